/*
 * Groups two checked exceptions that do nothing beyond wrapping a cause: LoadException, and
 * NestedLoadException, which sits inside the otherwise empty ErrorHolder interface.
 */
package com.garlavo.engine.application.config;

public interface ResourceErrors {

    final class LoadException extends Exception {

        private static final long serialVersionUID = -6122504050240548049L;

        public LoadException(Throwable throwable) {
            super(throwable);
        }
    }

    interface ErrorHolder {

        final class NestedLoadException extends Exception {

            private static final long serialVersionUID = -2165922050634273008L;

            public NestedLoadException(Throwable throwable) {
                super(throwable);
            }
        }
    }
}
