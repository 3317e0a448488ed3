package com.garlavo.services;

/**
 * A request that cannot be sent as it is.
 */
public class ServiceException extends Exception {
}
