package com.garlavo.services;

import android.text.TextUtils;

import com.garlavo.services.bean.NLSFailedgeoInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of all NLS responses. Besides the parsed fields it keeps the raw reply, so that subclasses
 * can read keys by name. Messages for result codes come from the MsgGenerator the application
 * sets.
 */
public class Response implements Serializable {
    private static final long serialVersionUID = 2467390116271549330L;

    private static MsgGenerator msgGenerator;

    private String code;

    /**
     * The raw reply, set by ResponseParser after parsing.
     */
    private String responseData;

    public interface MsgGenerator {
        String generateMsg(String nlkey);
    }

    public static void setMsgGenerator(MsgGenerator generator) {
        msgGenerator = generator;
    }

    public static MsgGenerator getMsgGenerator() {
        return msgGenerator;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /**
     * A top-level value of the reply as text, or null when the key is missing.
     */
    public String getString(String key) {
        JSONObject json = toJson();
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    /**
     * A top-level value of the reply as boolean; false when missing.
     */
    public boolean getBoolean(String key) {
        JSONObject json = toJson();
        return json != null && json.optBoolean(key);
    }

    /**
     * A value of the reply's "data" object, or of the reply itself when it has none.
     */
    public String getData(String key) {
        JSONObject json = toJson();
        if (json == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            json = data;
        }
        return json.isNull(key) ? null : json.optString(key);
    }

    public boolean isFailedGeo() {
        return "failedgeo".equalsIgnoreCase(getCode());
    }

    public NLSFailedgeoInfo getGeoInfo() {
        return new NLSFailedgeoInfo(getString("ip"), getString("geoCoord"), getString("country"),
                getString("countryName"), getString("state"), getString("city"), getString("postalCode"));
    }

    private JSONObject toJson() {
        if (TextUtils.isEmpty(responseData)) {
            return null;
        }
        try {
            return new JSONObject(responseData);
        } catch (JSONException e) {
            return null;
        }
    }
}
