/*
 * Holds the description of one piece of media to cast and turns it into a Cast MediaInfo:
 * getMediaInfo combines buildMetadata (title, subtitle, images) with buildCustomData, which nests
 * the ppt, pptad, team and app-data objects built by the helper methods. MediaInfoParser goes the
 * other way, reading a MediaInfo and its custom data back into a provider under the same key
 * names. accept matches a received MediaInfo by the contentId in its custom data. The two builder
 * classes configure a provider through the setters and hand back that same instance. All fields
 * are mutable and read afresh on every build.
 */
package com.garlavo.android.chromecast.provider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.garlavo.android.chromecast.b.CastLog;
import com.garlavo.android.chromecast.b.CastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Cast Provider for cast MediaInfo customData.
 */
public class NLCastProvider implements MediaInfoProvider {

    private static final long serialVersionUID = 8439722537284497563L;

    private static final String logTag = CastLog.buildTag(NLCastProvider.class);

    /**
     * This is the default content type sent when setContentType is never called; MediaInfoParser
     * replaces it with the type carried by a parsed MediaInfo.
     */
    private String contentType = "video/mp4";
    /**
     * These three are fixed per instance and are emitted together as the appdata object by
     * buildAppDataJson.
     */
    private final String packageName;
    private final String deviceType;
    private final String deviceId;
    /**
     * Used both as the MediaInfo content id and as the contentId key that accept compares against.
     */
    private String contentId;
    private boolean isLive;
    private String name;
    private String description;
    private String uid;
    private String tuid;
    private String nldc;
    private String jsessionId;
    private String customImage;
    private String bigImage;
    private boolean sessionPoll;
    private boolean cc608;
    private boolean isGame;
    private String publishPoint;
    /**
     * Only written to custom data when above zero, so zero or a negative value means the freetrial
     * key is left out.
     */
    private int freeTrial;
    /**
     * Copied into the ppt object; an entry keyed jsessionid is masked by toString and stripped
     * from the logged copy in getMediaInfo.
     */
    private Map<String, String> pptParams;
    private Map<String, String> pptAdParams;
    private String dateTimeGmt;
    private String homeTeamId;
    private String homeTeamName;
    private String homeTeamLogo;
    private String awayTeamId;
    private String awayTeamName;
    private String awayTeamLogo;

    public NLCastProvider(final String packageName, final String deviceType, final String deviceId) {
        this.packageName = packageName;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
    }


    public NLCastProvider(final Context context) {
        // Fills the fixed app fields from the running app: its package name, the literal device
        // type Android and the id returned by CastUtil.getDeviceId.
        this(context.getPackageName(), "Android", CastUtil.getDeviceId(context));
    }


    public String getContentId() {
        return contentId;
    }


    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }


    public void setLive(final boolean isLive) {
        this.isLive = isLive;
    }


    public String getName() {
        return name;
    }


    public void setName(final String name) {
        this.name = name;
    }


    public void setDescription(final String description) {
        this.description = description;
    }


    public String getCustomImage() {
        return customImage;
    }


    public void setCustomImage(final String customImage) {
        this.customImage = customImage;
    }


    public void setJsessionId(final String jsessionId) {
        this.jsessionId = jsessionId;
    }


    public void setSessionPoll(final boolean sessionPoll) {
        this.sessionPoll = sessionPoll;
    }


    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }


    public void setCc608(final boolean cc608) {
        this.cc608 = cc608;
    }


    public void setHomeTeamId(final String homeTeamId) {
        this.homeTeamId = homeTeamId;
    }


    public void setHomeTeamName(final String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }


    public void setHomeTeamLogo(final String homeTeamLogo) {
        this.homeTeamLogo = homeTeamLogo;
    }


    public void setAwayTeamId(final String awayTeamId) {
        this.awayTeamId = awayTeamId;
    }


    public void setAwayTeamName(final String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }


    public void setAwayTeamLogo(final String awayTeamLogo) {
        this.awayTeamLogo = awayTeamLogo;
    }


    public void setBigImage(final String bigImage) {
        this.bigImage = bigImage;
    }


    public void setPptParams(final Map<String, String> pptParams) {
        this.pptParams = pptParams;
    }


    /**
     * Still written and read as the publishPoint custom-data key despite the deprecation.
     */
    @Deprecated
    public void setPublishPoint(final String publishPoint) {
        this.publishPoint = publishPoint;
    }


    public void setGame(final boolean isGame) {
        this.isGame = isGame;
    }


    public void setFreeTrial(final int freeTrial) {
        this.freeTrial = freeTrial;
    }


    public void setUid(final String uid) {
        this.uid = uid;
    }


    public void setDateTimeGmt(final String dateTimeGmt) {
        this.dateTimeGmt = dateTimeGmt;
    }


    public void setPptAdParams(final Map<String, String> pptAdParams) {
        this.pptAdParams = pptAdParams;
    }


    public void setTuid(final String tuid) {
        this.tuid = tuid;
    }


    public void setNldc(final String nldc) {
        this.nldc = nldc;
    }


    @Override
    public String toString() {
        // Works on a copy, so masking the session id never alters the caller's map, which the
        // provider still holds and sends.
        final Map<String, String> shownPpt = pptParams == null ? null : new HashMap<>(pptParams);
        if (shownPpt != null && shownPpt.get("jsessionid") != null) {
            shownPpt.put("jsessionid", "***");
        }
        // The jsessionId field shows as *** when set and as null otherwise.
        return "NLCastProvider{"
                + "packageName='" + packageName + '\''
                + ", deviceType='" + deviceType + '\''
                + ", deviceId='" + deviceId + '\''
                + ", contentId='" + contentId + '\''
                + ", isLive=" + isLive
                + ", name='" + name + '\''
                + ", description='" + description + '\''
                + ", uid='" + uid + '\''
                + ", tuid='" + tuid + '\''
                + ", nldc='" + nldc + '\''
                + ", customImage='" + customImage + '\''
                + ", bigImage='" + bigImage + '\''
                + ", jsessionId=" + (jsessionId == null ? null : "'***'")
                + ", sessionpoll=" + sessionPoll
                + ", contentType='" + contentType + '\''
                + ", cc608=" + cc608
                + ", homeTeamId='" + homeTeamId + '\''
                + ", homeTeamName='" + homeTeamName + '\''
                + ", homeTeamLogo='" + homeTeamLogo + '\''
                + ", awayTeamId='" + awayTeamId + '\''
                + ", awayTeamName='" + awayTeamName + '\''
                + ", awayTeamLogo='" + awayTeamLogo + '\''
                + ", publishPoint='" + publishPoint + '\''
                + ", isGame=" + isGame
                + ", freetrial=" + freeTrial
                + ", pptParams=" + shownPpt
                + ", dateTimeGMT='" + dateTimeGmt + '\''
                + ", pptAdParams=" + pptAdParams
                + '}';
    }

    @Override
    public MediaInfo getMediaInfo() {
        // Each call builds a new MediaInfo from the current fields, so setters called later do not
        // change an info already returned.
        final MediaInfo.Builder builder = new MediaInfo.Builder(contentId);
        builder.setMetadata(buildMetadata());
        builder.setCustomData(buildCustomData());
        // isLive alone selects the stream type: true gives STREAM_TYPE_LIVE and false gives
        // STREAM_TYPE_BUFFERED; MediaInfoParser reverses this by testing for STREAM_TYPE_LIVE.
        builder.setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setContentType(contentType);
        final MediaInfo info = builder.build();
        // Both log lines include the custom data and the fields of this provider, except the
        // session id.
        final JSONObject sent = info == null ? null : info.toJson();
        if (sent != null) {
            // A fresh custom-data object is built for the log, so removing keys here leaves the
            // one inside info untouched.
            final JSONObject sentData = buildCustomData();
            sentData.remove("jsessionid");
            final JSONObject sentPpt = sentData.optJSONObject("ppt");
            if (sentPpt != null) {
                sentPpt.remove("jsessionid");
            }
            try {
                sent.put("customData", sentData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CastLog.logInfo(logTag, "MediaInfo Sent:" + sent);
        // toString masks the session id, so the provider can be logged right after the MediaInfo.
        CastLog.logInfo(logTag, "Current Provider:" + this);
        return info;
    }


    protected MediaMetadata buildMetadata() {
        // Uses the generic media type; title and subtitle are added only when set, so a null name
        // or description leaves those keys absent.
        final MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        if (name != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, name);
        }
        if (description != null) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        }
        // The first image is always added, even without customImage, so bigImage when set always
        // sits at index 1, which is where MediaInfoParser reads it back.
        metadata.addImage(new WebImage(Uri.parse(customImage == null ? "" : customImage)));
        if (bigImage != null) {
            metadata.addImage(new WebImage(Uri.parse(bigImage)));
        }
        return metadata;
    }


    @Override
    public boolean accept(final MediaInfo info) {
        // A null info, or an info without custom data, never matches.
        final JSONObject customData = info == null ? null : info.getCustomData();
        // optString never returns null, so a provider whose contentId is null never matches; a
        // provider with contentId 123 accepts any info whose custom data has contentId 123.
        return customData != null && TextUtils.equals(contentId, customData.optString("contentId"));
    }


    protected JSONObject buildCustomData() {
        // putOpt skips null values, so every unset string field is absent from the result, while
        // the three booleans are always present.
        final JSONObject customData = new JSONObject();
        try {
            customData.putOpt("publishPoint", publishPoint);
            customData.putOpt("contentId", contentId);
            customData.putOpt("name", name);
            customData.putOpt("description", description);
            customData.putOpt("uid", uid);
            customData.putOpt("tuid", tuid);
            customData.putOpt("nldc", nldc);
            customData.putOpt("image", customImage);
            customData.putOpt("jsessionid", jsessionId);
            customData.putOpt("sessionpoll", sessionPoll);
            customData.putOpt("cc608", cc608);
            customData.putOpt("isGame", isGame);
            customData.putOpt("dateTimeGMT", dateTimeGmt);
            // Each nested helper returns null when it has nothing to add, which makes putOpt leave
            // the ppt, data, appdata and pptad keys out.
            customData.putOpt("ppt", buildPptJson(pptParams));
            customData.putOpt("data", buildTeamJson());
            customData.putOpt("appdata", buildAppDataJson());
            customData.putOpt("pptad", buildPptAdJson(pptAdParams));
            // freeTrial 3 gives freetrial 3; 0 omits the key, and MediaInfoParser reads a missing
            // key back as 0.
            if (freeTrial > 0) {
                customData.putOpt("freetrial", freeTrial);
            }
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the keys added so far are still
            // returned.
            e.printStackTrace();
        }
        return customData;
    }


    protected JSONObject buildPptAdJson(final Map<String, String> pptAdParams) {
        // A null map gives null; an empty map, or one whose entries all have a null key or value,
        // also ends as null through the length check below.
        final Set<Map.Entry<String, String>> entries = pptAdParams == null ? null : pptAdParams.entrySet();
        JSONObject ppt = entries == null ? null : new JSONObject();
        if (ppt != null) {
            for (final Map.Entry<String, String> entry : entries) {
                // putOpt drops an entry with a null key or value rather than throwing.
                if (entry != null) {
                    try {
                        ppt.putOpt(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // For example a map of {a=1, b=null} yields {"a":"1"}, while {b=null} yields null.
            if (ppt.length() <= 0) {
                ppt = null;
            }
        }
        return ppt;
    }


    protected JSONObject buildTeamJson() {
        // The six team keys go into one object; it becomes null when all six fields are null, so
        // customData then gets no data key.
        JSONObject data = new JSONObject();
        try {
            data.putOpt("homeTeamId", homeTeamId);
            data.putOpt("homeTeamName", homeTeamName);
            data.putOpt("homeTeamLogo", homeTeamLogo);
            data.putOpt("awayTeamId", awayTeamId);
            data.putOpt("awayTeamName", awayTeamName);
            data.putOpt("awayTeamLogo", awayTeamLogo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data.length() <= 0) {
            data = null;
        }
        return data;
    }


    protected JSONObject buildAppDataJson() {
        // The result becomes null only when package name, device type and device id are all null;
        // the Context constructor always sets the device type, so its providers always send
        // appdata.
        JSONObject appData = new JSONObject();
        try {
            appData.putOpt("appPackage", packageName);
            appData.putOpt("deviceType", deviceType);
            appData.putOpt("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (appData.length() <= 0) {
            appData = null;
        }
        return appData;
    }


    protected JSONObject buildPptJson(final Map<String, String> pptParams) {
        // Follows the same rules as buildPptAdJson: a null map or no usable entries gives null, so
        // customData omits ppt.
        final Set<Map.Entry<String, String>> entries = pptParams == null ? null : pptParams.entrySet();
        JSONObject ppt = entries == null ? null : new JSONObject();
        if (ppt != null) {
            for (final Map.Entry<String, String> entry : entries) {
                if (entry != null) {
                    try {
                        ppt.putOpt(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ppt.length() <= 0) {
                ppt = null;
            }
        }
        return ppt;
    }

    /**
     * Configures a provider for a game: the content id and isGame are set up front, and the with
     * methods forward to the setters.
     */
    public static class GameProviderBuilder {
        private final NLCastProvider provider;


        /**
         * Marks the provider as a game; isLive keeps its default false unless set on the provider
         * directly.
         */
        public GameProviderBuilder(final Context context, final String id) {
            provider = new NLCastProvider(context);
            provider.setContentId(id);
            provider.setGame(true);
        }

        public GameProviderBuilder withName(final String name) {
            provider.setName(name);
            return this;
        }

        public GameProviderBuilder withDescription(final String description) {
            provider.setDescription(description);
            return this;
        }

        public GameProviderBuilder withJsessionId(final String jsessionId) {
            provider.setJsessionId(jsessionId);
            return this;
        }

        public GameProviderBuilder withSessionPoll(final boolean sessionPoll) {
            provider.setSessionPoll(sessionPoll);
            return this;
        }


        public GameProviderBuilder withPptParams(final Map<String, String> pptParams) {
            provider.setPptParams(pptParams);
            return this;
        }


        /**
         * Returns the instance the builder wraps, not a copy, so further with calls still change
         * it.
         */
        public NLCastProvider build() {
            return provider;
        }
    }

    /**
     * Rebuilds a provider from a received MediaInfo, with all the work done in the constructor.
     */
    public static class MediaInfoParser {
        private final NLCastProvider provider;


        public MediaInfoParser(final MediaInfo mediaInfo) {
            // Each missing level (null info, no custom data or no appdata) leaves the three fixed
            // fields null.
            final JSONObject customData = mediaInfo == null ? null : mediaInfo.getCustomData();
            final JSONObject appData = customData == null ? null : customData.optJSONObject("appdata");
            String packageName = null;
            String deviceType = null;
            String deviceId = null;
            if (appData != null) {
                // optString with a null fallback keeps absent keys as null instead of empty
                // strings.
                packageName = appData.optString("appPackage", null);
                deviceType = appData.optString("deviceType", null);
                deviceId = appData.optString("deviceId", null);
            }
            provider = new NLCastProvider(packageName, deviceType, deviceId);

            if (mediaInfo != null) {
                // Values from the MediaInfo itself are set first; the custom-data values below are
                // applied afterwards and replace contentId and customImage.
                provider.setContentId(mediaInfo.getContentId());
                // Only STREAM_TYPE_LIVE counts as live; any other stream type, including buffered,
                // gives false.
                provider.setLive(MediaInfo.STREAM_TYPE_LIVE == mediaInfo.getStreamType());
                provider.setContentType(mediaInfo.getContentType());
                final MediaMetadata metadata = mediaInfo.getMetadata();
                if (metadata != null) {
                    final List<WebImage> images = metadata.getImages();
                    if (images != null) {
                        // Index 0 is the custom image and index 1 the big image, matching the
                        // order in which buildMetadata adds them.
                        if (images.size() >= 1 && images.get(0).getUrl() != null) {
                            provider.setCustomImage(images.get(0).getUrl().toString());
                        }
                        if (images.size() >= 2 && images.get(1).getUrl() != null) {
                            provider.setBigImage(images.get(1).getUrl().toString());
                        }
                    }
                }
                if (customData != null) {
                    provider.setPublishPoint(customData.optString("publishPoint", null));
                    provider.setContentId(customData.optString("contentId", null));
                    provider.setName(customData.optString("name", null));
                    provider.setDescription(customData.optString("description", null));
                    provider.setUid(customData.optString("uid", null));
                    provider.setTuid(customData.optString("tuid", null));
                    provider.setNldc(customData.optString("nldc", null));
                    provider.setCustomImage(customData.optString("image", null));
                    provider.setJsessionId(customData.optString("jsessionid", null));
                    // Booleans fall back to false and freetrial to 0 when absent, matching the
                    // defaults the fields have on a new provider.
                    provider.setSessionPoll(customData.optBoolean("sessionpoll", false));
                    provider.setCc608(customData.optBoolean("cc608", false));
                    provider.setGame(customData.optBoolean("isGame", false));
                    provider.setDateTimeGmt(customData.optString("dateTimeGMT", null));
                    provider.setFreeTrial(customData.optInt("freetrial", 0));
                    // Every key of the ppt object is copied into a new HashMap with its value as a
                    // string; optString converts non-string JSON values to text.
                    final JSONObject json = customData.optJSONObject("ppt");
                    if (json != null) {
                        final Iterator<String> it = json.keys();
                        final Map<String, String> pptParams = new HashMap<>();
                        while (it.hasNext()) {
                            final String key = it.next();
                            pptParams.put(key, json.optString(key, null));
                        }
                        provider.setPptParams(pptParams);
                    }

                    // pptad is rebuilt the same way into its own map.
                    final JSONObject jsonAd = customData.optJSONObject("pptad");
                    if (jsonAd != null) {
                        final Iterator<String> it = jsonAd.keys();
                        final Map<String, String> pptParams = new HashMap<>();
                        while (it.hasNext()) {
                            final String key = it.next();
                            pptParams.put(key, jsonAd.optString(key, null));
                        }
                        provider.setPptAdParams(pptParams);
                    }

                    // Team fields are only set when the data object exists, so otherwise they stay
                    // null.
                    final JSONObject team = customData.optJSONObject("data");
                    if (team != null) {
                        provider.setHomeTeamId(team.optString("homeTeamId", null));
                        provider.setHomeTeamName(team.optString("homeTeamName", null));
                        provider.setHomeTeamLogo(team.optString("homeTeamLogo", null));
                        provider.setAwayTeamId(team.optString("awayTeamId", null));
                        provider.setAwayTeamName(team.optString("awayTeamName", null));
                        provider.setAwayTeamLogo(team.optString("awayTeamLogo", null));
                    }
                }
            }
        }


        /**
         * Returns the same provider on each call; it was fully filled in the constructor.
         */
        public NLCastProvider getProvider() {
            return provider;
        }
    }

    public static class ProviderBuilder {
        private final NLCastProvider provider;


        /**
         * Sets up an explicitly non-live, non-game provider; the other fields keep their defaults
         * until a with method sets them.
         */
        public ProviderBuilder(final Context context, final String id) {
            provider = new NLCastProvider(context);
            provider.setContentId(id);
            provider.setLive(false);
            provider.setGame(false);
        }

        public ProviderBuilder withName(final String name) {
            provider.setName(name);
            return this;
        }

        public ProviderBuilder withDescription(final String description) {
            provider.setDescription(description);
            return this;
        }

        public ProviderBuilder withCustomImage(final String customImage) {
            provider.setCustomImage(customImage);
            return this;
        }

        public ProviderBuilder withBigImage(final String bigImage) {
            provider.setBigImage(bigImage);
            return this;
        }

        public ProviderBuilder withJsessionId(final String jsessionId) {
            provider.setJsessionId(jsessionId);
            return this;
        }

        public ProviderBuilder withSessionPoll(final boolean sessionPoll) {
            provider.setSessionPoll(sessionPoll);
            return this;
        }


        public ProviderBuilder withPptParams(final Map<String, String> pptParams) {
            provider.setPptParams(pptParams);
            return this;
        }


        /**
         * Like GameProviderBuilder.build, this hands back the wrapped instance itself.
         */
        public NLCastProvider build() {
            return provider;
        }
    }

}
