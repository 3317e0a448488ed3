// Stand-in for Google Play services' GooglePlayServicesNotAvailableException
// (com.google.android.gms.common), declared by the advertising-id client stand-in. Play services is
// a host program on the phone, absent here.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
