/*
 * Holds ConfigSetupException, a checked exception that does nothing beyond wrapping the throwable
 * passed to its constructor.
 */
package com.garlavo.engine.application.config;

public interface ConfigExceptions {

    final class ConfigSetupException extends Exception {

        private static final long serialVersionUID = -129506813981728752L;

        public ConfigSetupException(Throwable throwable) {
            super(throwable);
        }
    }
}
