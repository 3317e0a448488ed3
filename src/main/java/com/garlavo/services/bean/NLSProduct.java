package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A product that can be bought.
 */
public class NLSProduct implements Serializable {
}
