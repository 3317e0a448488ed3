/*
 * Validates a script result against its request params through checkParamsMapValid, passing the
 * two fixed tag strings this tracker uses.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;

import java.util.Map;

class GAUtils {

    static class GAParamUtil extends NLTrackerUtil.NLTrackerParamUtil {

        static boolean checkParams(Map<String, String> result, Map<String, Object> params) {
            return NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid(
                    "GA_Tracker", "GA_MediaTracker", result, params);
        }

    }

}
