/*
 * Builds the parameter map for the "/service/publishpoint" call and parses its reply with
 * ResponseParser into NLSPublishPointResponse. The constructor records the type and id, and
 * captures the current network type and device id from the application context. Optional fields
 * are added to the map only when set: non-empty strings, non-null enums, booleans that are true
 * and a camera of zero or more. toJsonObject reuses the same map to build a JSON body. Entries
 * from getExtraParams are merged last.
 */
package com.garlavo.services.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.response.NLSPublishPointResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPointRequest extends BaseRequest {

    /**
     * Each constant carries the literal string sent as the "type" parameter.
     */
    public enum PublishPointType {
        VIDEO("video"),
        CHANNEL("channel"),
        GAME("game");

        private String value;

        private PublishPointType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Its value is sent as "nt". getConnectionType maps only Wi-Fi and mobile networks to a
     * constant.
     */
    public enum ConnectionType {
        WIFI("1"),
        CARRIER("2");

        private String value;

        private ConnectionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each value is a distinct power of two, from "1" to "1024", sent as the "gt" parameter.
     */
    public enum ViewType {
        BROADCAST("1"),
        HOME("2"),
        AWAY("4"),
        CONDENSED("8"),
        CONDENSED_HOME("16"),
        CONDENSED_AWAY("32"),
        CONTINUOUS_HIGHLIGHT("64"),
        HALFTIME_HIGHLIGHT("128"),
        AUDIO("256"),
        AUDIO_HOME("512"),
        AUDIO_AWAY("1024");

        private String value;

        private ViewType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Its value is sent as the "gs" parameter.
     */
    public enum StreamType {
        LIVE("1"),
        DVR_LIVE("2"),
        ARCHIVE("3");

        private String value;

        private StreamType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private PublishPointType publishPointType;
    private String publishPointId;
    private String publishPoint;
    private String bitrate;
    private String startTime;
    private String duration;
    private ViewType viewType;
    private StreamType streamType;
    private boolean trailer;
    private boolean audio;
    private boolean drmEnabled;
    /**
     * -1 means no camera. Since "cam" is sent when the value is 0 or more, camera 0 is a real
     * choice.
     */
    private int camera = -1;
    private String event;
    private String token;
    private ConnectionType connectionType;
    private String aprId;
    private String aprToken;
    private String aprIdRss;
    private String sku;
    private boolean live;
    private Map<String, String> extraParams;
    private String deviceId;
    private boolean useExtId;

    public PublishPointRequest() {
    }

    /**
     * Network type and device id are read once, here. A later change of network is not reflected
     * unless a new request is built.
     */
    public PublishPointRequest(Context context, PublishPointType publishPointType, String publishPointId) {
        this.publishPointType = publishPointType;
        this.publishPointId = publishPointId;
        this.connectionType = getConnectionType(context.getApplicationContext());
        this.deviceId = ServiceUtils.getDeviceId(context.getApplicationContext());
    }

    /**
     * Returns null, not an empty object, when getDefaultParams produces no entries. A key whose
     * put throws JSONException is logged and left out, while the remaining keys are still added.
     */
    public JSONObject toJsonObject() {
        JSONObject map = null;
        Map<String, String> params = getDefaultParams();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (map == null) {
                map = new JSONObject();
            }
            try {
                map.put(param.getKey(), param.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Returns null for a null context, when there is no active network, or for any network type
     * other than Wi-Fi or mobile. In those cases getDefaultParams omits "nt".
     */
    private ConnectionType getConnectionType(Context context) {
        ConnectionType type = null;
        if (context == null) {
            return type;
        }

        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            int networkType = info.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                type = ConnectionType.WIFI;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                type = ConnectionType.CARRIER;
            }
        }

        return type;
    }

    /**
     * Returns false, so this call is not made over HTTPS.
     */
    @Override
    public boolean isUseHttps() {
        return false;
    }

    @Override
    public String getMethodName() {
        return "/service/publishpoint";
    }

    @Override
    public Response parseResponse(String inputString) throws ParseException2 {
        return parsePublishPointResponse(inputString);
    }

    /**
     * Public so callers that need the concrete response type can skip the cast that parseResponse
     * would require.
     */
    public NLSPublishPointResponse parsePublishPointResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSPublishPointResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> values = new HashMap<String, String>();
        if (publishPointType != null) {
            values.put("type", publishPointType.getValue());
        }
        // useExtId decides whether the same id is sent under "extid" or under "id". Only one of
        // the two keys is ever sent.
        if (!TextUtils.isEmpty(publishPointId)) {
            if(useExtId) {
                values.put("extid", publishPointId);
            } else {
                values.put("id", publishPointId);
            }
        }
        if (!TextUtils.isEmpty(publishPoint)) {
            values.put("pp", publishPoint);
        }
        if (!TextUtils.isEmpty(bitrate)) {
            values.put("bitrate", bitrate);
        }
        if (!TextUtils.isEmpty(startTime)) {
            values.put("st", startTime);
        }
        if (!TextUtils.isEmpty(duration)) {
            values.put("dur", duration);
        }
        if (viewType != null) {
            values.put("gt", viewType.getValue());
        }
        if (streamType != null) {
            values.put("gs", streamType.getValue());
        }
        if (trailer) {
            values.put("trailer", "true");
        }
        if (audio) {
            values.put("audio", "true");
        }
        if (camera >= 0) {
            values.put("cam", String.valueOf(camera));
        }
        if (!TextUtils.isEmpty(event)) {
            values.put("event", event);
        }
        if (!TextUtils.isEmpty(token)) {
            values.put("token", token);
        }
        if (connectionType != null) {
            values.put("nt", connectionType.getValue());
        }
        if (!TextUtils.isEmpty(aprId)) {
            values.put("aprid", aprId);
        }
        if (!TextUtils.isEmpty(aprToken)) {
            values.put("aptoken", aprToken);
        }
        if (!TextUtils.isEmpty(aprIdRss)) {
            values.put("apridrss", aprIdRss);
        }
        if (!TextUtils.isEmpty(sku)) {
            values.put("sku", sku);
        }
        if (live) {
            values.put("live", "true");
        }

        // a DRM token request also sends the device id
        if(drmEnabled) {
            values.put("drmtoken", "true");
            values.put("deviceid", deviceId);
        }

        // putAll runs after every built-in key, so an extra param with the same name, for example
        // "type", overwrites the value set above.
        Map<String, String> extraParams = getExtraParams();
        if (extraParams != null && !extraParams.isEmpty()) {
            values.putAll(extraParams);
        }

        return values;
    }
}
