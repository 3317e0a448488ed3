package com.garlavo.services;

/**
 * A request whose fields fail validation.
 */
public class ValidationException extends ServiceException {
}
