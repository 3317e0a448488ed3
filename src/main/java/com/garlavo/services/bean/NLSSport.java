package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A sport of the home screen.
 */
public class NLSSport implements Serializable {
}
