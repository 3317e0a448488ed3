/*
 * Reasons a background task produced no usable result.
 */
package com.garlavo.task;

/**
 * Error types
 */
public enum TaskError {
    DATA_NOT_FOUND, CONNECTION_ERROR, DATA_PARSE_ERROR
}
