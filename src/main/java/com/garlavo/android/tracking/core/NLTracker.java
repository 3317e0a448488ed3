/*
 * Declares what a tracker must handle. It answers identity and enabled queries, and receives four
 * tracking calls carrying basic, page, event or media params. It also gets application start,
 * stop, foreground and background changes, and each activity lifecycle step with its Activity.
 */
package com.garlavo.android.tracking.core;

import android.app.Activity;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

/**
 * A tracker registered with {@link NLTracking}: it receives the tracking calls and the
 * application/activity lifecycle.
 */
public interface NLTracker {

    String getDefaultId();

    String getJsPath();

    boolean isEnabled();

    void track(NLTrackingBasicParams params);

    void trackPage(NLTrackingPageParams params);

    void trackEvent(NLTrackingEventParams params);

    void trackMedia(NLTrackingMediaParams params);

    void onApplicationStart();

    void onApplicationStop();

    void onApplicationInForeground();

    void onApplicationInBackground();

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
