// Stand-in for com.google.android.libraries.cast.companionlibrary.cast.exceptions
// .NoConnectionException of the Cast Companion Library (not served): no Cast device connected.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
        super("not connected to a cast device");
    }
}
