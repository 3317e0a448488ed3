// Stand-in for the Google Play billing helper's IabException (com.garlavo.iab.util): a billing
// operation that failed, with its result. Google Play billing is a service on the phone, absent
// here; see IabHelper.
package com.garlavo.iab.util;

public class IabException extends Exception {

    private final IabResult result;

    public IabException(IabResult result) {
        super(result.toString());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
