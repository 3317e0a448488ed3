// Stand-in for the Google Play billing helper's IabResult (com.garlavo.iab.util): the response code
// and message of one billing operation. Google Play billing is a service on the phone, absent here;
// see IabHelper.
package com.garlavo.iab.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
