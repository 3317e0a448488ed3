/*
 * Base for trackers that run tracking scripts. A tracker counts as enabled only once a
 * JSDispatcher is attached. It then builds JSRequests for getJsPath() with itself as the delivery,
 * so results return through onJSResult on the main thread. Page and event calls go to track, and
 * the lifecycle hooks here do nothing.
 */
package com.garlavo.android.tracking.core.tracker;

import android.app.Activity;
import android.content.Context;

import com.garlavo.android.tracking.core.NLTracker;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.Collections;
import java.util.Map;

public abstract class NLCommonTracker implements NLTracker, JSDispatcher.JSResultDelivery {
    public static class Builder {
        public final Context applicationContext;

        public Builder(Context context) {
            // Keeps the application context, not the caller's context.
            this.applicationContext = context.getApplicationContext();
        }
    }

    protected final Context mApplicationContext;

    private JSDispatcher mDispatcher;

    public NLCommonTracker(final Context appContext) {
        mApplicationContext = appContext;
    }

    public void attachJSDispatcher(final JSDispatcher dispatcher) {
        // Attaching replaces any earlier dispatcher, and passing null disables the tracker.
        mDispatcher = dispatcher;
    }

    public void dispatchJS(final JSRequest request) {
        // While disabled, requests are dropped without a callback.
        if (isEnabled()) {
            mDispatcher.addRequest(request);
        }
    }

    public JSRequest newJSTrack(final Map<String, Object> params) {
        return JSRequest.newTrack(getJsPath(), params, this);
    }

    public JSRequest newJSTrackMedia(final Map<String, Object> params) {
        return JSRequest.newTrackMedia(getJsPath(), params, this);
    }

    public void dispatchJSTrack(final Map<String, Object> params) {
        final JSRequest request = newJSTrack(params);
        dispatchJS(request);
    }

    public void dispatchJSTrackMedia(final Map<String, Object> params) {
        final JSRequest request = newJSTrackMedia(params);
        dispatchJS(request);
    }

    public Map<String, String> getJSSettings() {
        // While disabled it returns an empty map, so settings lookups give null. While enabled it
        // returns the dispatcher's cached map for the path, which is null if that module has not
        // been loaded.
        return (!isEnabled() ? Collections.<String, String>emptyMap() : mDispatcher.getJSSettings(getJsPath()));
    }

    @Override
    public void trackPage(NLTrackingPageParams params) {
        track(params);
    }

    @Override
    public void trackEvent(NLTrackingEventParams params) {
        track(params);
    }

    @Override
    public void trackMedia(NLTrackingMediaParams params) {

    }

    @Override
    public void onApplicationInForeground() {

    }

    @Override
    public void onApplicationInBackground() {

    }

    @Override
    public void onApplicationStart() {

    }

    @Override
    public void onApplicationStop() {

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public boolean isEnabled() {
        // Checks only that a dispatcher is attached, not that its thread is running.
        return (mDispatcher != null);
    }

    public Context getAppContext() {
        return mApplicationContext;
    }

    /**
     * Each subclass supplies the executor that reacts to player events for this tracker.
     */
    public abstract NLCollectorExecutor newCollectorExecutor();
}
