/*
 * Buffers video error and warning reports whose severity passes the tracking level, keyed by code
 * plus message plus url so that repeats of one problem share an entry. handleWarning and
 * handleError parse the report text, ask NLTracking for a severity and store the caller's own map,
 * which they write to in place. drainPending returns every buffered map in insertion order and
 * empties the buffer. The three public methods are synchronized on the instance, so draining never
 * interleaves with adding.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ErrorTracker {

    /**
     * A put on an existing key replaces the stored map but keeps the key's first position in
     * iteration order.
     */
    private Map<String, Map<String, Object>> pendingErrors = new LinkedHashMap<>();

    public synchronized void handleWarning(String warning, Map<String, Object> mediaData) {
        String[] params = new String[3];
        // Slots that are not found stay null and concatenate as "null", so code 7 with message m
        // and no url gives the key "7mnull".
        parseErrorCodes(warning, params);

        String code = params[0];

        int severity = NLTracking.getInstance().getVideoErrorSeverity(code, 3);
        if (NLTracking.getInstance().checkVideoErrorTrackLevel(severity)) {
            mediaData.put("_mediaAction", "ERROR");
            mediaData.putAll(BaseMediaCollector.parseErrorMsg(warning));
            mediaData.put("errorSeverity", String.valueOf(severity));

            String key = code + params[1] + params[2];
            Map<String, Object> existParam = pendingErrors.get(key);
            if (existParam != null) {
                // Each repeat adds one to the stored count, and a stored entry without errorCount
                // counts as 1, so the second report carries 2 and the third carries 3.
                mediaData.put("errorCount", (getErrorCount(existParam) + 1));
            }
            pendingErrors.put(key, mediaData);
        }
    }

    // fills params with the code, message and url found in a "{key:value,...}" text
    private void parseErrorCodes(String warning, String[] params) {
        if (!TextUtils.isEmpty(warning)) {
            // Drops the first and last characters, the braces, so "{code:7,url:a:b}" becomes
            // "code:7,url:a:b" before it is split into pairs; the limit of 2 keeps "a:b" whole as
            // the url, and values are not trimmed.
            String trim = warning.substring(1, warning.length() - 1);
            String[] split = trim.split(",");
            for (String s : split) {
                String[] spl = s.split(":", 2);
                if (spl != null && spl.length >= 2) {
                    // Names are matched by substring on the whole pair, tested in the order code,
                    // message, url, so the first name that matches decides the slot.
                    if (s.contains("code")) {
                        params[0] = spl[1];
                    } else if (s.contains("message")) {
                        params[1] = spl[1];
                    } else if (s.contains("url")) {
                        params[2] = spl[1];
                    }
                }
            }
        }
    }

    public synchronized void handleError(boolean prepared, String errorCode, String errorMessage, Map<String, Object>
            mediaData) {
        try {
            int code = Integer.parseInt(errorCode);
            // Codes reported after prepare are shifted by 20 for the severity lookup: "5" is
            // looked up as "25" with 2 as the second argument, and before prepare as "5" with 1.
            code = prepared ? (20 + code) : code;
            String codeStringCombine = String.valueOf(code);
            int severity = NLTracking.getInstance().getVideoErrorSeverity(codeStringCombine,
                    prepared ? 2 : 1);
            mediaData.put("errorSeverity", String.valueOf(severity));
            if (NLTracking.getInstance().checkVideoErrorTrackLevel(severity)) {
                String[] params = new String[3];
                parseErrorCodes(errorMessage, params);

                // The key uses the unshifted errorCode, and no errorCount is kept here, so a
                // repeat simply replaces the stored map.
                String key = errorCode + params[1] + params[2];
                pendingErrors.put(key, mediaData);
            }
        } catch (NumberFormatException e) {
            // A non-numeric errorCode lands here and nothing is buffered.
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when errorCount is missing or is neither an Integer nor a parsable String; a null
     * value fails the parse and is caught.
     */
    private int getErrorCount(Map<String, Object> warningParams) {
        Object codeObj = warningParams.get("errorCount");
        int code = 1;
        if (codeObj instanceof Integer) {
            code = (int) codeObj;
        } else {
            try {
                code = Integer.valueOf((String) codeObj);
            } catch (Exception ignored) {
            }
        }
        return code;
    }

    public synchronized List<Map<String, Object>> drainPending() {
        // Returns null, not an empty list, when nothing is buffered, so callers check for null.
        if (pendingErrors == null || pendingErrors.size() == 0) {
            return null;
        }
        List<Map<String, Object>> errorValues = new ArrayList<>();
        for (String key : pendingErrors.keySet()) {
            errorValues.add(pendingErrors.get(key));
        }
        pendingErrors.clear();
        return errorValues;
    }
}
