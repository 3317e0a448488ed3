/*
 * Holds the tuning values and filter lists from an init response, with defaults that apply when
 * the response omits a key. decode() reads either a fresh payload or the copy cached under
 * "kvinit_pref", resets every field, then overwrites fields from the "flags" object and from the
 * top-level lists. A fresh payload is written back to the store so later cached loads can replay
 * it. isDecoded() reports whether the last decode ran to completion.
 */
package com.kochava.android.tracker;

import org.json.JSONObject;

final class KvInitParams {

    /**
     * Set only at the end of decode(), so it stays false if decode returns early or throws partway
     * through.
     */
    private boolean decoded = false;

    String appId = null;
    boolean sessionTracking = true;
    boolean resendInitial = false;
    int delayForReferrerData = 60;
    int locationAccuracy = 50;
    int locationTimeout = 15;
    int locationStaleness = 15;
    int kvinitWait = 60;
    /**
     * -1 is the unset marker: decode keeps it unclamped unless the payload supplies a different
     * value.
     */
    int kvtrackerWait = -1;
    int getattributionWait = 7;
    boolean sendIdUpdates = false;
    Schema.Parameter[] blacklist = null;
    Schema.Parameter[] whitelist = null;
    String[] eventnameBlacklist = null;
    String[] messages = null;

    /**
     * True only when the "msg" array contains the exact string "resonance_cascade".
     */
    boolean resonanceCascade = false;

    final void decode(JSONObject payload, boolean isCachedLoad, PreferenceStore database) {
        // A cached load ignores payload and parses whatever the store holds, whether a JSONObject
        // or JSON text. Anything else becomes null.
        final JSONObject source = isCachedLoad ? Utils2.asJsonObject(database.get("kvinit_pref")) : payload;

        // Returning before reset() keeps every previously decoded value, and the decoded flag,
        // untouched.
        if (source == null) {
            Utils2.logDebugTesting("KvInitParams", "Decode", "No Payload. Returning.");
            return;
        }

        Utils2.logVerboseTesting("KvInitParams", "decode", "DEFAULT: ");
        Utils2.logVerboseTesting("KvInitParams", "decode", "PAYLOAD: " + source.toString());

        // Resetting first makes each key that is absent from this payload fall back to its
        // default, rather than keep a value from an earlier decode.
        reset();

        final JSONObject flagsObject = Utils2.asJsonObject(source.opt("flags"));
        if (flagsObject != null) {
            appId = Utils2.asString(flagsObject.opt(Schema.ParamName.APP_ID.key));
            // Tracking stays on unless the value is "none", ignoring case. A missing or non-string
            // value yields null, so tracking stays on.
            sessionTracking = !"none".equalsIgnoreCase(Utils2.asString(flagsObject.opt("session_tracking")));
            resendInitial = Utils2.getBooleanOrDefault(flagsObject.opt("resend_initial"), resendInitial);
            // Out-of-range values are pinned rather than rejected. For example, 200 becomes 120
            // and -5 becomes 0. Strings such as "30" are parsed, and unparseable values keep the
            // default.
            delayForReferrerData = Utils2.clamp(0, 120, Utils2.getIntOrDefault(flagsObject.opt("delay_for_referrer_data"), delayForReferrerData));
            locationAccuracy = Utils2.clamp(10, 10000, Utils2.getIntOrDefault(flagsObject.opt("location_accuracy"), locationAccuracy));
            locationTimeout = Utils2.clamp(3, 60, Utils2.getIntOrDefault(flagsObject.opt("location_timeout"), locationTimeout));
            locationStaleness = Utils2.clamp(1, 10080, Utils2.getIntOrDefault(flagsObject.opt("location_staleness"), locationStaleness));
            final int kvtrackerWaitTemp = Utils2.getIntOrDefault(flagsObject.opt("kvtracker_wait"), kvtrackerWait);
            // A value equal to the current -1 is left as-is, so the unset marker survives. For
            // example, 5 is clamped up to 15, and 100000 is clamped down to 86400.
            if (!(kvtrackerWaitTemp == kvtrackerWait)) {
                kvtrackerWait = Utils2.clamp(15, 24 * 60 * 60, kvtrackerWaitTemp);
            }
            kvinitWait = Utils2.clamp(15, 60 * 60 * 24 * 7, Utils2.getIntOrDefault(flagsObject.opt("kvinit_wait"), kvinitWait));
            getattributionWait = Utils2.clamp(1, 30, Utils2.getIntOrDefault(flagsObject.opt("getattribution_wait"), getattributionWait));
            sendIdUpdates = Utils2.getBooleanOrDefault(flagsObject.opt("send_id_updates"), sendIdUpdates);
        }

        // These lists come from the top level of the payload, not from "flags". A missing or
        // non-array key leaves them null.
        blacklist = Utils2.toItemArray(Utils2.asJsonArray(source.opt("blacklist")), true);
        whitelist = Utils2.toItemArray(Utils2.asJsonArray(source.opt("whitelist")), true);
        eventnameBlacklist = Utils2.toStringArray(Utils2.asJsonArray(source.opt("eventname_blacklist")));

        decodeMessages(source);

        if (isCachedLoad) {
            // A replayed payload never requests a resend; only a freshly received one can.
            resendInitial = false;
        } else {
            database.put("kvinit_pref", source);
        }

        decoded = true;

        Utils2.logVerbose("KvInitParams", "decode", "DECODED: ");
    }

    final void decodeMessages(final JSONObject payload) {
        // Non-string entries become null elements, so the array length always matches the JSON
        // array length.
        messages = Utils2.toStringArray(Utils2.asJsonArray(payload.opt("msg")));
        resonanceCascade = Utils2.containsString(messages, "resonance_cascade");
    }

    private void reset() {
        decoded = false;

        appId = null;
        sessionTracking = true;
        resendInitial = false;
        delayForReferrerData = 60;
        locationAccuracy = 50;
        locationTimeout = 15;
        locationStaleness = 15;
        kvinitWait = 60;
        kvtrackerWait = -1;
        getattributionWait = 7;
        sendIdUpdates = false;
        blacklist = null;
        whitelist = null;
        eventnameBlacklist = null;
        messages = null;

        resonanceCascade = false;
    }

    final boolean isDecoded() {
        return decoded;
    }
}
