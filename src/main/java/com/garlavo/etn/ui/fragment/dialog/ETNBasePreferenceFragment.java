/*
 * Base preference fragment that reports page start and stop to the tracking library and lets
 * subclasses react to a language-change broadcast. onActivityCreated sends the start event and
 * registers the receiver on the activity. onDestroyView sends the stop event and unregisters the
 * receiver, so the two calls bracket the view's lifetime. Subclasses supply getPageName and
 * onLanguageChanged.
 */
package com.garlavo.etn.ui.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;

public class ETNBasePreferenceFragment extends android.support.v7.preference.PreferenceFragmentCompat {

    private boolean paused = true;
    private boolean inactive = true;
    private BroadcastReceiver languageReceiver;

    /**
     * Loads no preferences itself.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trackPageStart();
        inactive = false;
        // The receiver only calls the overridable hook, so subclasses can refresh their content
        // without handling registration.
        languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLanguageChanged();
            }
        };
        // The receiver is registered on the activity, so onDestroyView must unregister it from
        // that same activity.
        getActivity().registerReceiver(languageReceiver, new IntentFilter("com.univision.univisionnow.Language_Changed"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            paused = true;
        }else{
            paused = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trackPageStop();
        // The null check and reset stop a second onDestroyView from unregistering again, which
        // Android rejects with IllegalArgumentException.
        if (languageReceiver != null){
            getActivity().unregisterReceiver(languageReceiver);
            languageReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        inactive = true;
        super.onDestroy();
    }

    protected void onLanguageChanged(){};

    protected void trackPageStart() {
        final String page = getPageName();
        // Only a null name skips the event; the empty string that getPageName returns by default
        // is still sent.
        if(page != null) {
            NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", page));
        }
    }

    protected void trackPageStop(){
        final String page = getPageName();
        if(page != null) {
            NLTracking.getInstance().track(new NLTrackingPageParams(null, "STOP", page));
        }
    }

    /**
     * Override to return the screen's tracking name.
     */
    protected String getPageName(){
        return "";
    }
}
