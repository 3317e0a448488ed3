package com.garlavo.etn.application;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (Robolectric picks up "Test" + the manifest's application class):
 * a phone without Google Play services, where binding to its advertising-id service fails. Robolectric
 * otherwise accepts the bind and never connects, and the Facebook SDK's install ping, started at each
 * app start, then waits for ever on an AsyncTask pool thread until the pool has none left for the
 * app's own tasks (sign-in, register...).
 */
public class TestAppApplication extends AppApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
