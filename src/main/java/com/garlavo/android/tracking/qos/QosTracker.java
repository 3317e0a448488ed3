/*
 * Tracks app and page quality events. Each event is enriched with config, global and common params
 * and handed to a JavaScript dispatcher, and whatever the script returns is posted to the
 * configured server. App lifecycle callbacks pause and resume a heartbeat timer that emits
 * HEARTBEAT events. They also walk a PageManager of open pages, stopping their views on background
 * and restarting them on foreground. Page START and STOP events go through the page bookkeeping,
 * while events built for lifecycle transitions carry an ignorePage flag that bypasses it.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.JSDispatcher;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.util.Map;

/**
 * QosTracker backed with JavaScript mechanism.
 */
public class QosTracker extends NLCommonTracker implements QoSTimer.TimerListener {

    private final QosConfig config;
    private final QoSTimer heartbeat;
    private final PageManager pages;

    private QosTracker(QosTrackerBuilder builder) {
        super(builder.applicationContext);
        config = builder.config;
        // The session id is cleared at construction, before any event can be tracked.
        QoSUtils.clearSessionId(mApplicationContext);
        // The timer gets the interval in the units stored in the config, which is 60000 by
        // default.
        heartbeat = new QoSTimer(this, config.getUpdateInterval());
        pages = new PageManager();
    }

    /**
     * Attach a {@code JSDispatcher} to the tracker to complete this track process.
     *
     * @param dispatcher a {@code JSDispatcher} instance to complete this track process.
     */
    @Override
    public void attachJSDispatcher(JSDispatcher dispatcher) {
        super.attachJSDispatcher(dispatcher);
        // The upgrade state is checked only once the dispatcher is attached, and a non-empty value
        // is sent as an APP event.
        String upgradeState = QoSUtils.getUpgradeState(mApplicationContext);
        if (!TextUtils.isEmpty(upgradeState)) {
            track(new NLTrackingEventParams("APP", null, upgradeState));
        }
    }

    @Override
    public void onJSResult(JSRequest request, Map<String, String> params) {
        // The script's output is checked against the request's params. Only a valid result, with
        // any postParams merged over it, is posted through HttpSender.
        boolean result = QoSUtils.ParamValidator.checkParams(params, request.params);

        if (result) {
            if (request.postParams != null) {
                params.putAll(request.postParams);
            }
            HttpSender.send(config.getServerUrl(), params);
        }
    }

    @Override
    public void onApplicationStart() {
        track(new NLTrackingEventParams("APP", null, "OPEN"));
    }

    @Override
    public void onApplicationStop() {
        track(new NLTrackingEventParams("APP", null, "STOP"));
    }

    @Override
    public void onApplicationInForeground() {
        // The session reset flag is cleared and the heartbeat resumes before the FOREGROUND event
        // is tracked, and pages stopped on background are started again after it.
        QoSUtils.markSessionReset(mApplicationContext, false);
        heartbeat.start();
        track(new NLTrackingEventParams("APP", null, "FOREGROUND"));
        trackPageLifecycle(pages, "START");
    }

    @Override
    public void onApplicationInBackground() {
        // This mirrors the foreground order: the heartbeat pauses, then every page not yet marked
        // background gets a STOP with its view duration.
        QoSUtils.markSessionReset(mApplicationContext, true);
        heartbeat.pause();
        track(new NLTrackingEventParams("APP", null, "BACKGROUND"));
        trackPageLifecycle(pages, "STOP");
    }

    @Override
    public void onTick(int tick) {
        track(new NLTrackingEventParams("APP", null, "HEARTBEAT"));
    }

    /**
     * Track the given {@code NLTrackingBasicParams}.
     *
     * @param trackingParams the tracking event params which want to track.
     */
    @Override
    public void track(NLTrackingBasicParams trackingParams) {
        if (trackingParams != null) {
            Object ignorePage = trackingParams.get("ignorePage");
            // The ignorePage flag marks events built by trackPageLifecycle. Without it, a
            // lifecycle STOP would remove the page from the list and, because the page is already
            // marked background, would never be sent.
            if (ignorePage == null && trackingParams.matches("_trackType", "PAGE")) {
                trackPage2(trackingParams);
            } else {
                dispatch(trackingParams);
            }
        }
    }

    /**
     * Track the given {@code NLTrackingMediaParams}.
     *
     * @param trackingMediaParams the tracking media event params which want to track.
     */
    @Override
    public void trackMedia(NLTrackingMediaParams trackingMediaParams) {
        if (trackingMediaParams != null) {
            // Media events get the same common params as other events but go to the media entry of
            // the script.
            dispatchJSTrackMedia(withCommonParams(trackingMediaParams).toMap());
        }
    }

    @Override
    public NLCollectorExecutor newCollectorExecutor() {
        return new QoSMediaExecutor(this);
    }

    //  Getters

    @Override
    public String getDefaultId() {
        return "nl.lib.tracker.qos";
    }

    @Override
    public String getJsPath() {
        return "js/qos.js";
    }

    QosConfig getConfig() {
        return config;
    }

    /**
     * On equal keys, later putAll calls win: config params are overridden by global params, which
     * are overridden by the caller's params. QoSUtils then adds its common params last.
     */
    private NLTrackingBasicParams withCommonParams(NLTrackingBasicParams params) {
        NLTrackingBasicParams basicParams = new NLTrackingBasicParams();
        basicParams.putAll(config.toParams());
        basicParams.putAll(NLTracking.getInstance().getGlobalParams());
        basicParams.putAll(params);
        QoSUtils.addCommonParams(mApplicationContext, basicParams);
        return basicParams;
    }

    private void dispatch(NLTrackingBasicParams trackingParams) {
        NLTrackingBasicParams basicParams = withCommonParams(trackingParams);
        dispatchJSTrack(basicParams.toMap());
    }

    private void trackPage2(NLTrackingBasicParams trackingParams) {
        Object pageName = trackingParams.get("pageName");
        // Page events without a String pageName are dropped.
        if (pageName != null && pageName instanceof String) {
            String name = (String) pageName;
            if (trackingParams.matches("_trackAction", "START")) {
                // A START for a name already held keeps the older page and its start time, but the
                // event is still dispatched.
                pages.addPage(new PageManager.Page(name, trackingParams.getString("_trackCategory")));
                dispatch(trackingParams);
            } else if (trackingParams.matches("_trackAction", "STOP")) {
                PageManager.Page page = pages.removePage(name);
                // A STOP for an unknown page, or for a page already stopped when the app went to
                // background, is not sent again. Otherwise the view duration in seconds is
                // attached.
                if (page != null && !page.isBackground()) {
                    trackingParams.put("_pageViewDuration", page.getDurationSeconds());
                    dispatch(trackingParams);
                }
            } else {
                dispatch(trackingParams);
            }
        }
    }

    private void trackPageLifecycle(PageManager pages, String action) {
        if ("START".equals(action)) {
            // Pages are restarted in the order they were added, and only pages marked background
            // are restarted.
            for (int i = 0; i < pages.size(); i++) {
                PageManager.Page page = pages.getPage(i);
                if (page.isBackground()) {
                    page.setBackground(false);
                    NLTrackingPageParams trackingPageParams = new NLTrackingPageParams(page.category, "START");
                    trackingPageParams.setPageName(page.name);
                    trackingPageParams.put("ignorePage", true);
                    track(trackingPageParams);
                }
            }
        } else if ("STOP".equals(action)) {
            // Stops run from the most recently added page back to the first, and each carries its
            // duration since the page was created.
            for (int i = pages.size() - 1; i >= 0; i--) {
                PageManager.Page page = pages.getPage(i);
                if (!page.isBackground()) {
                    page.setBackground(true);
                    NLTrackingPageParams trackingPageParams = new NLTrackingPageParams(page.category, "STOP");
                    trackingPageParams.setPageName(page.name);
                    trackingPageParams.put("_pageViewDuration", page.getDurationSeconds());
                    trackingPageParams.put("ignorePage", true);
                    track(trackingPageParams);
                }
            }
        }
    }

    public static class QosTrackerBuilder extends NLCommonTracker.Builder {
        private QosConfig config = new QosConfig();

        public QosTrackerBuilder(Context context) {
            super(context);
        }

        public QosTrackerBuilder setInterval(long interval) {
            config.setUpdateInterval(interval);
            return this;
        }

        public QosTrackerBuilder setServerUrl(String url) {
            config.setServerUrl(url);
            return this;
        }

        public QosTrackerBuilder setSiteId(String siteId) {
            config.setSiteId(siteId);
            return this;
        }

        public QosTrackerBuilder setProductId(String productId) {
            config.setProductId(productId);
            return this;
        }

        /**
         * A missing URL or a non-positive interval is only logged; the tracker is still built.
         */
        public QosTracker create() throws IllegalStateException {
            if (TextUtils.isEmpty(config.getServerUrl()))
                NLTrackerLog.e("QoS", "qos server is NULL!");
            if (config.getUpdateInterval() <= 0)
                NLTrackerLog.e("QoS", "qos track interval is 0!");
            return new QosTracker(this);
        }
    }
}
