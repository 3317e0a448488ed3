// Stand-in for com.google.android.gms.cast.ApplicationMetadata of Google Play services: the
// receiver application a session runs.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String applicationId;

    public ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{" + applicationId + "}";
    }
}
