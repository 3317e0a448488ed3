package com.garlavo.media.control;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Provide data source such as URI, content type and parameters to the player.
 */

public class DataSource implements Serializable {

    /**
     * Data source type unspecified.
     */

    public static final int TYPE_UNSPECIFIED = 0;

    /**
     * Data source type normal.
     */

    public static final int TYPE_NORMAL = 1;

    /**
     * Data source type live.
     */

    public static final int TYPE_LIVE = 2;

    /**
     * Data source type GarlaVo Offline Mp4 Support
     */

    public static final int TYPE_OFFLINE_MP4 = 3;

    /**
     * Changing this value makes previously serialized DataSource instances fail to deserialize.
     */
    private static final long serialVersionUID = 3890759293564429196L;

    private String uri;
    private int type;
    private Long duration;
    private boolean enabled;
    private KeyDataHolder config;

    private String fallbackUri;
    private String drmUri;
    private String contentType;

    /**
     * Some information for extensions.
     */

    private HashMap<String, Object> parameters;

    /**
     * Construct an empty data source without uri.
     */

    public DataSource() {
        this(null);
    }

    /**
     * Construct a data source with uri.
     *
     * @param uri The URI of data source.
     */

    public DataSource(String uri) {
        this(uri, TYPE_UNSPECIFIED);
    }

    /**
     * Construct a data source with uri and type.
     *
     * @param uri The URI of data source.
     * @param type The type of data source.
     */

    public DataSource(String uri, int type) {
        // All constructors end here, so every new data source starts enabled, with no duration,
        // config or parameters.
        this.uri = uri;
        this.type = type;
        this.enabled = true;
    }

    /**
     * For TYPE_OFFLINE_MP4 the stored uri gets a scheme-like prefix, e.g. "a.mp4" becomes
     * "GarlaVoOfflineMp4:a.mp4". A null uri becomes "GarlaVoOfflineMp4:null". Other types return
     * the stored uri as is.
     */
    public String getUri() {
        switch (type) {
            case TYPE_OFFLINE_MP4:
                return "GarlaVoOfflineMp4:" + uri;
            default:
                return uri;
        }
    }

    public int getType() {
        return type;
    }

    public KeyDataHolder getConfig() {
        return config;
    }

    /**
     * Get duration of this data source.
     *
     * @return The duration, or {@code null} if unknown.
     */

    @Deprecated
    public Long getDurationCompat() {
        return getDuration();
    }

    /**
     * Get duration of this data source.
     *
     * @return The duration, or {@code null} if unknown.
     */

    public Long getDuration() {
        return duration;
    }

    /**
     * Determine whether data source is enabled.
     *
     * @return {@code true} if data source is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the content type of this data source.
     *
     * @return The content type of this data source, or {@code null} if unspecified.
     */

    public String getContentType() {
        return contentType;
    }

    /**
     * Get the drm uri of this data source.
     *
     * @return The drm uri of this data source, or {@code null} if unspecified.
     */

    public String getDrmUri() {
        return drmUri;
    }

    /**
     * Get the fallback uri of this data source.
     *
     * @return the fall back uri of this data source, or {@code null} if unspecified.
     */

    public String getFallbackUri() {
        return fallbackUri;
    }

    /**
     * Add parameters to data source.
     *
     * @param key The key of parameter.
     * @param value The value of parameter.
     * @return This data source.
     */

    public DataSource setParameter(String key, Object value) {
        // This creates the parameter map on first use. The "httpProxyEnabled" key also switches
        // MediaLogger on or off for the whole process, not just this source. A non-Boolean value
        // is stored but does not change logging.
        getParameters().put(key, value);
        if (TextUtils.equals(key, "httpProxyEnabled") && value instanceof Boolean) {
            MediaLogger.setEnabled((Boolean) value);
        }
        return this;
    }

    /**
     * Get specified parameter from data source.
     *
     * @param key The key of parameter.
     * @return The value of this parameter, or {@code null} if no such parameter.
     */

    public Object getParameter(String key) {
        // Reads the field directly, so looking up a key on a source with no parameters returns
        // null without allocating a map.
        Map<String, Object> parameters = this.parameters;
        if (parameters != null) {
            return parameters.get(key);
        }
        return null;
    }

    /**
     * Get all parameters this data source contained.
     *
     * @return A map of all parameters this data source contained.
     */

    public Map<String, Object> getParameters() {
        // Returns the live backing map, so changes made through it change this data source's
        // parameters.
        HashMap<String, Object> parameters = this.parameters;
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
            this.parameters = parameters;
        }
        return parameters;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendDescription(buffer, null);
        return buffer.toString();
    }

    /**
     * A null prefix adds no indentation. The type prints "unknown" for TYPE_UNSPECIFIED and
     * TYPE_OFFLINE_MP4. Duration, enabled, config and the drm and fallback uris are not printed.
     */
    public void appendDescription(StringBuffer buffer, String prefix) {
        if (prefix != null) buffer.append(prefix);
        buffer.append("uri: '").append(uri).append("'\n");

        if (prefix != null) buffer.append(prefix);
        buffer.append("type: '");
        switch (type) {
            case TYPE_NORMAL:
                buffer.append("normal");
                break;
            case TYPE_LIVE:
                buffer.append("live");
                break;
            default:
                buffer.append("unknown");
                break;
        }
        buffer.append("'\n");

        if (prefix != null) buffer.append(prefix);
        buffer.append("content type: '");
        buffer.append(contentType != null ? contentType : "unspecified").append("'\n");

        if (prefix != null) buffer.append(prefix);
        buffer.append("parameters: {");
        Map<String, Object> parameters = this.parameters;
        if (parameters != null && !parameters.isEmpty()) {
            // Parameter entries go on their own lines, indented with the prefix twice. For
            // example, a prefix of "  " gives each entry a four-space indent.
            String prefixUnit = "\n";
            if (prefix != null) {
                prefixUnit += prefix + prefix;
            }
            Set<Entry<String, Object>> entries = parameters.entrySet();
            for (Entry<String, Object> entry : entries) {
                buffer.append(prefixUnit);
                buffer.append(entry.getKey());
                buffer.append(": ");
                buffer.append(entry.getValue());
            }
        }
        buffer.append("}");
    }

}
