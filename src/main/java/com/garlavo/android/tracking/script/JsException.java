package com.garlavo.android.tracking.script;

import org.mozilla.javascript.RhinoException;

/**
 * {@code JsException} is thrown when a script fails or a loaded module is invalid.
 */
public class JsException extends RuntimeException {

    private static final long serialVersionUID = -2050864031354819684L;

    /**
     * Unchecked, used for a module whose exports have the wrong shape.
     */
    public JsException(String message) {
        super(message);
    }

    public JsException(RhinoException cause) {
        super(cause);
    }
}
