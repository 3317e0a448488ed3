// Stand-in for com.google.android.libraries.cast.companionlibrary.cast.exceptions
// .TransientNetworkDisconnectionException of the Cast Companion Library (not served): the
// connection to the Cast device is suspended.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
        super("connection to the cast device is suspended");
    }
}
