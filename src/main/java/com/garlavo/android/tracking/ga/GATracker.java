/*
 * Sends Google Analytics screen views and events built from the output of a JavaScript mapping
 * script. GATrackerBuilder assembles a TrackerConfig, and the tracker creates its Analytics
 * Tracker once in the constructor and holds it from then on. track merges the global params with a
 * call's params and dispatches them to the script found at getJsPath. onJSResult takes a result
 * map with its request, validates it, and turns it into a screen view or an event, attaching
 * custom dimensions and metrics parsed from comma-separated strings.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.NLTrackingCustomEventParams;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.util.Map;

public class GATracker extends NLCommonTracker {

    /**
     * The built tracker keeps a reference to this same TrackerConfig object rather than a copy.
     */
    public static class GATrackerBuilder extends Builder {

        private Tracker tracker;

        private TrackerConfig config = new TrackerConfig();

        public GATrackerBuilder(Context applicationContext) {
            super(applicationContext);
        }

        public GATrackerBuilder setGaa(String gaa) {
            config.setGaa(gaa);
            return this;
        }

        /**
         * Problems are only logged: a missing gaa or a non-positive interval still yields a
         * tracker, and an empty gaa is passed on to newTracker as it is.
         */
        public GATracker buildTracker() throws IllegalStateException {
            if (TextUtils.isEmpty(config.getGaa()))
                NLTrackerLog.e("GATracker", "gaa is NULL!");

            if (config.getUpdateInterval() <= 0)
                NLTrackerLog.e("GATracker", "update interval is 0!");

            return new GATracker(this);
        }

    }

    public static final String DEFAULT_ID = "nl.lib.tracker.ga";
    public static final String JS_PATH = "js/ga.js";

    private final TrackerConfig config;
    private final Tracker tracker;

    /**
     * config must be assigned before createTracker runs, because createTracker reads the gaa and
     * the flags from this field and not from the builder.
     */
    private GATracker(GATrackerBuilder builder) {
        super(builder.applicationContext);
        config = builder.config;
        tracker = createTracker(mApplicationContext, builder);
    }

    private Tracker createTracker(Context context, GATrackerBuilder builder) {
        GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(context);
        // GoogleAnalytics.getInstance returns a shared instance, so this log level applies to
        // every tracker made from it: verbose in debug mode, errors only otherwise.
        gaInstance.getLogger().setLogLevel(NLTracking.getInstance().isDebugMode() ? Logger.LogLevel.VERBOSE : Logger.LogLevel.ERROR);

        Tracker tracker;
        // A tracker preset on the builder is used as it is, and none of the config flags are
        // applied to it.
        if (builder.tracker != null) {
            tracker = builder.tracker;
        } else {
            tracker = gaInstance.newTracker(config.getGaa());
            // Each flag reads false unless its key holds the text true, as
            // TrackerConfig.getBoolean works.
            tracker.enableAdvertisingIdCollection(config.isAdvertisingIdCollection());
            tracker.enableAutoActivityTracking(config.isAutoActivityTracking());
            tracker.enableExceptionReporting(config.isExceptionReporting());
        }

        return tracker;
    }

    @Override
    public String getDefaultId() {
        return DEFAULT_ID;
    }

    @Override
    public String getJsPath() {
        return JS_PATH;
    }

    @Override
    public NLCollectorExecutor newCollectorExecutor() {
        return new GACollectorExecutor(this);
    }

    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onJSResult(JSRequest jsRequest, Map<String, String> result) {
        // Nothing is sent when the result fails validation against the request's params.
        boolean paramsValid = GAUtils.GAParamUtil.checkParams(result, jsRequest.params);
        if (paramsValid) {
            // Post params are copied over the script's result, so a key present in both takes the
            // post value.
            if (jsRequest.postParams != null)
                result.putAll(jsRequest.postParams);

            // Only a _trackType of exactly PAGE becomes a screen view; any other type, including a
            // missing one, is sent as an event.
            if (TextUtils.equals((String) jsRequest.params.get("_trackType"), "PAGE")) {
                String appView = result.get("screenName");
                // The screen name is set on the tracker itself, so it stays in effect for later
                // hits sent through this tracker.
                tracker.setScreenName(appView);

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                applyCustomParams(builder, result.get("gaDimension"), result.get("gaMetric"));

                tracker.send(builder.build());
            } else {
                String category = result.get("category");
                String action = result.get("action");
                String label = result.get("label");
                // A null or non-numeric "value" is left off the event.
                Long value = null;
                try {
                    value = Long.parseLong(result.get("value"));
                } catch (NumberFormatException e) {
                    NLTrackerLog.e("GATracker", "value is not a number: " + result.get("value"));
                }
                // Category and action are null when the script leaves them out, and the label is
                // set even when it is null.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
                applyCustomParams(builder, result.get("gaDimension"), result.get("gaMetric"));
                builder.setLabel(label);
                if (value != null)
                    builder.setValue(value);
                tracker.send(builder.build());
                NLTrackerLog.i("GATracker", "googleTrack.send(" + builder.toString() + ")");
            }
        }
    }

    @Override
    public void track(NLTrackingBasicParams trackingParams) {
        if (!(trackingParams instanceof NLTrackingCustomEventParams)) {
            Object trackType = trackingParams.get("_trackType");
            if (trackType != null && trackType instanceof String) {
                NLTrackingBasicParams jsParams = new NLTrackingBasicParams();
                jsParams.putAll(NLTracking.getInstance().getGlobalParams());
                jsParams.putAll(trackingParams);
                dispatchJSTrack(jsParams.toMap());
            }
        }
    }

    /**
     * Each entry's position in its comma-separated list gives its 1-based index, and skipped
     * entries keep their slot. For example, gaDimension a,,c sets dimension 1 to a and dimension 3
     * to c, and gaMetric 1.5,x,2 sets metric 1 to 1.5 and metric 3 to 2.0.
     */
    private void applyCustomParams(HitBuilders.HitBuilder builder, String gaDimension, String gaMetric) {
        String[] array = splitCsv(gaDimension);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                String tempStr = array[i];
                if (!TextUtils.isEmpty(tempStr)) {
                    builder.setCustomDimension(i + 1, tempStr);
                }
            }
        }

        array = splitCsv(gaMetric);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                Float tempFloat = parseFloatOrNull(array[i]);
                if (tempFloat != null) {
                    builder.setCustomMetric(i + 1, tempFloat);
                }
            }
        }
    }

    /**
     * Returns null for null or empty input. String.split drops trailing empty pieces, so a,b,
     * yields two entries.
     */
    private String[] splitCsv(String arrayString) {
        return !TextUtils.isEmpty(arrayString) ? arrayString.split(",") : null;
    }

    /**
     * Null or empty text gives null without parsing. Text that cannot be parsed prints its stack
     * trace and also gives null, so the caller skips that slot.
     */
    private Float parseFloatOrNull(String str) {
        Float f = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                f = Float.parseFloat(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return f;
    }

}
