package com.garlavo.android.tracking.core.param;

import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;

/**
 * Event params meant for custom trackers only; GATracker skips them.
 */
public class NLTrackingCustomEventParams extends NLTrackingEventParams {
    private static final long serialVersionUID = 5188476829405212365L;
}
