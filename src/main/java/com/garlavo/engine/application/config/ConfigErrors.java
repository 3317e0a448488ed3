/*
 * Holds ConfigException, the unchecked wrapper XmlConfigParser throws when reading configuration
 * fails.
 */
package com.garlavo.engine.application.config;

public interface ConfigErrors {

    final class ConfigException extends RuntimeException {

        private static final long serialVersionUID = 6088446351510263920L;

        public ConfigException(Throwable throwable) {
            super(throwable);
        }
    }
}
