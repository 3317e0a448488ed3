// Stand-in for the Google Play billing helper's IabBroadcastReceiver (com.garlavo.iab.util): tells
// its listener when Google Play broadcasts that the user's purchases changed. Google Play billing is
// a service on the phone, absent here; see IabHelper.
package com.garlavo.iab.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
