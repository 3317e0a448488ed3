// Stand-in for Google Play services' GooglePlayServicesRepairableException
// (com.google.android.gms.common), declared by the advertising-id client stand-in. Play services is
// a host program on the phone, absent here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (" + connectionStatusCode + ")");
    }
}
