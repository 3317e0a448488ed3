/*
 * Serializable programme entry: local and UTC start times as strings, a duration, and title and
 * description text under short field names. getTime turns the start into epoch millis through
 * EpgHelper.parse, and toMap exports the fields that are set under "epg"-prefixed keys.
 */
package com.garlavo.android.tracking.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Epg implements Serializable{

    /**
     * A fixed value lets serialized instances load across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1869679626083036617L;

    private static final String KEY_EPG_SL = "epgSl";

    private static final String KEY_EPG_SU = "epgSu";

    private static final String KEY_EPG_D = "epgD";

    private static final String KEY_EPG_T  = "epgT";

    private static final String KEY_EPG_E  = "epgE";

    private static final String KEY_EPG_ED  = "epgEd";

    private String sl;

    private String su;

    private String t;

    private String e;

    private String ed;

    private int d;

    /**
     * Uses the UTC start first and falls back to the local one. Returns -1 when neither parses,
     * which getEpg counts as already started.
     */
    public long getTime() {
        long time = EpgHelper.parse(su);
        if (time == -1) {
            time = EpgHelper.parse(sl);
        }
        return time;
    }

    public String getStartTimeLocal() {
        return sl;
    }

    public void setStartTimeLocal(String startTimeLocal) {
        this.sl = startTimeLocal;
    }

    public String getStartTimeUTC() {
        return su;
    }

    public void setStartTimeUTC(String startTimeUTC) {
        this.su = startTimeUTC;
    }

    public int getDuration() {
        return d;
    }

    public void setDuration(int duration) {
        this.d = duration;
    }

    public String getTitle() {
        return t;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    public String getDescription() {
        return e;
    }

    public void setDescription(String description) {
        this.e = description;
    }

    public String getDescriptionDetails() {
        return ed;
    }

    public void setDescriptionDetails(String descriptionDetails) {
        this.ed = descriptionDetails;
    }

    /**
     * Empty strings and a duration of 0 or less are left out, so a bare Epg gives an empty map.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(sl)) {
            params.put(KEY_EPG_SL, sl);
        }
        if (!TextUtils.isEmpty(su)) {
            params.put(KEY_EPG_SU, su);
        }
        if (d > 0) {
            params.put(KEY_EPG_D, d);
        }
        if (!TextUtils.isEmpty(t)) {
            params.put(KEY_EPG_T, t);
        }
        if (!TextUtils.isEmpty(e)) {
            params.put(KEY_EPG_E, e);
        }
        if (!TextUtils.isEmpty(ed)) {
            params.put(KEY_EPG_ED, ed);
        }
        return params;
    }

    @Override
    public String toString() {
        // Fields are printed as they are, including null.
        return "{sl:" + sl
                + ",su:" + su
                + ",d:" + d
                + ",t:" + t + ",e:" + e + ",ed:" + ed + "}";
    }
}
