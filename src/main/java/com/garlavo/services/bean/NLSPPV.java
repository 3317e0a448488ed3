package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Pay-per-view details of a program purchase.
 */
public class NLSPPV implements Serializable {
}
