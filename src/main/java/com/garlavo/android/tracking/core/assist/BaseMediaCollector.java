/*
 * Tracks one media playback as a small state machine and turns it into flat key/value maps for
 * tracking reports. Player callbacks such as mediaOpened, mediaPrepared, mediaPaused, mediaResume,
 * mediaError and mediaReset update the status and timing fields. collect(), getCNDBytes() and
 * getBufferTime() then read the player through NLPlayerInfoProvider and build the report values.
 * mediaOpened must come first, because collect() returns only an EVENTUNDEFINED error map until a
 * player is set, and most other paths read mMediaParams and mMediaPlayer. mediaReset stores one
 * snapshot of collect() and getCNDBytes() that the next call of each returns instead of fresh
 * data; all fields are shared without synchronization.
 */
package com.garlavo.android.tracking.core.assist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.bean.Epg;
import com.garlavo.android.tracking.core.bean.EpgHelper;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMediaCollector {
    private static final String TAG = "MediaCollector";

    /**
     * Divisor that turns uptime milliseconds into the whole seconds reported for play time,
     * watched time and pause logging.
     */
    private static final long MILL_SEC = 1000L;

    //播放器播放状态
    private static final int MEDIA_STATUS_UNKNOWN = 0x0;
    /**
     * Each status below selects the _mediaAction that collect() writes; UNKNOWN means mediaOpened
     * has not run yet and yields an error map instead.
     */
    private static final int MEDIA_STATUS_OPEN = 0x01;
    private static final int MEDIA_STATUS_PLAYING = 0x02;
    private static final int MEDIA_STATUS_PAUSED = 0x03;
    private static final int MEDIA_STATUS_COMPLETE = 0x04;
    private static final int MEDIA_STATUS_ERROR = 0x05;
    private static final int MEDIA_STATUS_RESET = 0x06;
    private static final int MEDIA_STATUS_RELEASE = 0x07;
    private static final int MEDIA_STATUS_PREPARED = 0x08;


    private static final int BITRATE_KBPS = 1000;

    //全局参数
    private NLTrackingMediaParams mMediaParams;
    private NLTrackingBasicParams mExtrasParams;
    private EpgHelper mEpgHelper;
    //播放器
    private NLPlayerInfoProvider mMediaPlayer;
    private Context mAppContext;

    //播放时间记录
    private long mPrepareMediaTimestamp;
    /**
     * Startup time in ms as passed to mediaPrepared; it is clamped to 0..300000 only when it is
     * read for a report.
     */
    private long mStartupTime;
    private int mDuration;
    /**
     * A random UUID made on each mediaOpened and sent as _viewID, so every report of one playback
     * carries the same value.
     */
    private String mViewID;
    /**
     * Snapshot taken by mediaReset; collect() returns a copy of it once and then sets the field to
     * null.
     */
    private HashMap<String, Object> mResetMapData;
    private HashMap<String, String> mResetBytesData;
    /**
     * Buffering durations in ms gathered since the last getBufferTime(), which drains the list.
     */
    private List<Long> mBufferList;
    /**
     * Uptime of the latest mediaPaused, set back to 0 on resume; mPausedDuration holds the sum of
     * finished pauses in ms.
     */
    private long mPausedTimeStamp;
    private long mPausedDuration;
    /**
     * Two entries: the error code (default "-1") and the message (default "UNKNOWN"), set by
     * mediaError.
     */
    private String[] mLastError;
    private int mPlayerStatus;
    private String mStreamType;

    /**
     * Total dropped-frame count at the previous report, so that only the increase is sent.
     */
    private int mLastDropCount;
    private String mPlayerInfo;
    /**
     * Raw CDN byte string from the previous getCNDBytes() call, used as the baseline for the
     * deltas.
     */
    private String mMultiCDNBytes;

    public BaseMediaCollector(Context context) {
        // Only the application context is kept; it is used for the network type lookup.
        mAppContext = context.getApplicationContext();
        mPlayerStatus = MEDIA_STATUS_UNKNOWN;
        mBufferList = new ArrayList<>();
    }

    /**
     * These extras are merged into every report after the media params, so their keys win when
     * names clash.
     */
    public void updateParams(NLTrackingBasicParams params) {
        mExtrasParams = params;
    }

    /**
     * 打开视频
     *
     * @param params 打点参数
     */
    public void mediaOpened(NLTrackingMediaParams params, NLPlayerInfoProvider player) {
        // Drops the previous playback's timing, drop-frame baseline, CDN baseline, reset snapshots
        // and buffer list before the new params and player are set.
        clear();

        mMediaParams = params;
        mMediaPlayer = player;
        mPlayerStatus = MEDIA_STATUS_OPEN;
        //生成本次播放的viewID
        mViewID = generateViewID();
        mEpgHelper = new EpgHelper();
        NLTrackerLog.i(TAG, "mediaOpen [" + SystemClock.uptimeMillis() + "]");
    }

    /**
     * 视频解析成功后,对视频相关参数赋值
     */
    public void mediaPrepared(int startupTime, String streamType, long duration) {
        // Read before the status is overwritten: a prepare that follows mediaReset keeps the first
        // prepare time, duration and player info, so watched time keeps running across the reset.
        boolean isReset = mPlayerStatus == MEDIA_STATUS_RESET;
        mPlayerStatus = MEDIA_STATUS_PREPARED;

        mStreamType = streamType;
        boolean isLiveStream = isLiveStream();
        if (!isReset || mPrepareMediaTimestamp == 0) {
            mPrepareMediaTimestamp = SystemClock.uptimeMillis();

            mDuration = getDuration(duration, isLiveStream);
            mPlayerInfo = getPlayerInfo();
            NLTrackerLog.i(TAG, "mediaPrepared [" + mPrepareMediaTimestamp + "]");
        }

        // Startup time and LIVE/VOD status are updated on every prepare, including one after a
        // reset.
        mStartupTime = startupTime;
        mMediaParams.setMediaStatus(isLiveStream ? "LIVE" : "VOD");
        NLTrackerLog.i(TAG, "mediaStartupTime [" + startupTime + "ms]");
        NLTrackerLog.i(TAG, "mediaType [" + (isLiveStream ? "LIVE" : "VOD") + "]");
    }

    /**
     * 从暂停播放和初始化播放进入resume状态
     */
    public void mediaResume() {
        // Only PREPARED and PAUSED move to PLAYING; any other status is left as it is.
        if (mPlayerStatus == MEDIA_STATUS_PREPARED) {
            mPlayerStatus = MEDIA_STATUS_PLAYING;
        } else if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
            mPlayerStatus = MEDIA_STATUS_PLAYING;
            // If no pause time was recorded, it is set to now so the span added below is zero.
            if (mPausedTimeStamp == 0) {
                mPausedTimeStamp = SystemClock.uptimeMillis();
            }
            // Example: paused at 50000 ms and resumed at 62000 ms adds 12000 ms to
            // mPausedDuration.
            mPausedDuration += SystemClock.uptimeMillis() - mPausedTimeStamp;
            mPausedTimeStamp = 0;
            NLTrackerLog.i(TAG, "mediaResume [" + SystemClock.uptimeMillis() + "] [" + mPausedDuration / MILL_SEC + "s]");
        }
    }

    /**
     * 暂停播放
     */
    public void mediaPaused() {
        if (mPlayerStatus == MEDIA_STATUS_PLAYING) {
            mPlayerStatus = MEDIA_STATUS_PAUSED;
        }
        // The pause time is stored even when the status was not PLAYING, so a later pause
        // overwrites an earlier one.
        mPausedTimeStamp = SystemClock.uptimeMillis();
        NLTrackerLog.i(TAG, "mediaPaused [" + mPausedTimeStamp + "]");
    }

    /**
     * 播放结束
     */
    public void mediaComplete() {
        mPlayerStatus = MEDIA_STATUS_COMPLETE;
        NLTrackerLog.i(TAG, "mediaComplete");
    }

    /**
     * 播放出错
     */
    public void mediaError(String errorCode, String errorMsg) {
        mPlayerStatus = MEDIA_STATUS_ERROR;
        // The message is later parsed by parseErrorMsg in collect(), which may also supply its own
        // error code.
        mLastError = new String[]{TextUtils.isEmpty(errorCode) ? "-1" : errorCode, TextUtils.isEmpty(errorMsg) ? "UNKNOWN" : errorMsg};
        NLTrackerLog.i(TAG, "mediaError");
    }

    /**
     * 重置播放,保存当前数据供下次collect使用
     */
    public void mediaReset() {
        mPlayerStatus = MEDIA_STATUS_RESET;
        NLTrackerLog.i(TAG, "mediaReset");
        // collect() runs while the status is RESET, so the snapshot has no _mediaAction; the next
        // collect() adds the action of that moment.
        mResetMapData = collect();
        mResetBytesData = getCNDBytes();
        // Clearing the baseline after the snapshot makes the next CDN delta count from zero.
        mMultiCDNBytes = null;
    }

    /**
     * 释放播放器
     */
    public void mediaRelease() {
        mPlayerStatus = MEDIA_STATUS_RELEASE;
        NLTrackerLog.i(TAG, "mediaRelease");
    }

    public void mediaBuffer(long bufferMs) {
        // Kept until getBufferTime() joins and clears them.
        mBufferList.add(bufferMs);
        NLTrackerLog.i(TAG, "media buffering [" + bufferMs + "ms]");
    }

    /**
     * 获取待发送数据
     * 注意避免多线程问题
     *
     * @return 数据集合;
     */
    public HashMap<String, Object> collect() {
        HashMap<String, Object> data;

        // Before mediaOpened, or when the player given was null, an error map naming the status is
        // returned instead of report data.
        if (mPlayerStatus == MEDIA_STATUS_UNKNOWN || mMediaPlayer == null) {
            data = new HashMap<>();
            data.put("errorCode", "EVENTUNDEFINED");
            data.put("errorMsg", "playerStatus:" + mPlayerStatus);
            return data;
        }

        // A reset snapshot stands in for fresh common params, and only once.
        if (mResetMapData != null) {
            data = new HashMap<>(mResetMapData);
            mResetMapData = null;
        } else {
            data = makeCommonParams();
        }

        switch (mPlayerStatus) {
            case MEDIA_STATUS_OPEN:
            case MEDIA_STATUS_RESET:
                //不设置_mediaAction
                break;
            case MEDIA_STATUS_PLAYING:
                data.put("_mediaAction", "RESUME");
                break;
            case MEDIA_STATUS_PAUSED:
                data.put("_mediaAction", "PAUSE");
                break;
            case MEDIA_STATUS_COMPLETE:
                data.put("_mediaAction", "COMPLETE");
                break;
            case MEDIA_STATUS_ERROR:
                data.put("_mediaAction", "ERROR");
                // Keys parsed from the JSON message go in first; the stored code is used only when
                // the message gave no code.
                if (mLastError != null) {
                    data.putAll(parseErrorMsg(mLastError[1]));
                    if (!data.containsKey("errorCode")) {
                        data.put("errorCode", mLastError[0]);
                    }
                }
                break;
            case MEDIA_STATUS_PREPARED:
                data.put("_mediaAction", "START");
                break;
            case MEDIA_STATUS_RELEASE:
                data.put("_mediaAction", "QUIT");
                break;
            default:
                NLTrackerLog.e(TAG, "MediaPlay status is error!");
                break;
        }

        return data;
    }

    /**
     * A paused session counts as in playing: it has started and has not ended.
     */
    public boolean isInPlaying() {
        switch (mPlayerStatus) {
            case MEDIA_STATUS_PAUSED:
            case MEDIA_STATUS_PLAYING:
                return true;
        }
        return false;
    }

    /**
     * 视频载入时间毫秒
     *
     * @return long
     */
    public long getStartupTime() {
        return getStartupTime(mStartupTime);
    }


    /**
     * live or vod
     */
    public boolean isLiveStream() {
        // A non-empty streamType decides, with "0" meaning live and any other value VOD; otherwise
        // the _mediaStatus param must equal "LIVE".
        return !TextUtils.isEmpty(mStreamType) ?
                TextUtils.equals(mStreamType, "0") : TextUtils.equals(mMediaParams.getString("_mediaStatus"), "LIVE");
    }

    public HashMap<String, String> getCNDBytes() {
        // After a reset the snapshot is returned once and the player is not read.
        if (mResetBytesData != null) {
            HashMap<String, String> result = new HashMap<>(mResetBytesData);
            mResetBytesData = null;
            return result;
        }

        HashMap<String, String> data = new HashMap<>();
        String cdnBytes = mMediaPlayer.getMultiCDNBytesString();
        if (!TextUtils.isEmpty(cdnBytes)) {
            // Example: previous "a,100;b,50" and current "a,300;b,50;c,10" give cdnName "a|b|c",
            // bytesLoaded "300|50|10" and bytesLoadedDelta "200|0|10".
            parseCDNBytes(data, cdnBytes, mMultiCDNBytes);
        }
        // Stored even when empty, so the next call computes its delta against this one.
        mMultiCDNBytes = cdnBytes;
        return data;
    }

    private HashMap<String, Object> makeCommonParams() {
        String windowMode = mMediaPlayer.getWindowMode();

        int bitrate = getBitrate(mMediaPlayer);
        int dropCount = mMediaPlayer.getDropFrameCount();
        // Sends frames dropped since the last report. Example: last total 10 and now 15 gives 5
        // sent and 15 kept.
        int lastTotalDropCount = mLastDropCount;
        mLastDropCount = dropCount;
        dropCount = dropCount - lastTotalDropCount;
        // When the player's total falls, for example from 15 to 3, the difference -12 is sent and
        // the baseline goes to 0 so the next report counts from zero.
        if (dropCount < 0) {
            //丢帧总数变小时重置计数
            mLastDropCount = 0;
        }
        // Before prepare the reference is now, so live play time comes out as 0.
        long refenceTime = mPrepareMediaTimestamp == 0 ? SystemClock.uptimeMillis() : mPrepareMediaTimestamp;
        int playTime = getCurrentPosition(mMediaPlayer.getCurrentPosition(), isLiveStream(), refenceTime);
        HashMap<String, Object> data = new HashMap<>();

        data.put("_viewID", mViewID);
        data.put("_startupTime", String.valueOf(getStartupTime(mStartupTime)));
        data.put("_playTime", String.valueOf(playTime));
        data.put("_streamLength", String.valueOf(mDuration));
        data.put("_bitrate", String.valueOf(bitrate));
        data.put("_dropFrameCount", String.valueOf(dropCount));
        data.put("streamType", mStreamType);
        data.put("_mediaStatus", formatMediaStatus(mStreamType, mMediaParams.getString("_mediaStatus")));
        data.put("_windowMode", windowMode);
        data.put("_switchMethod", mMediaPlayer.getBitrateMode());
        data.put("player", mPlayerInfo);
        data.put("playerVersion", NeuPlayer.getVersion());
        data.put("_bandwidth", String.valueOf(mMediaPlayer.getBandwidth()));
        data.put("_watchedTime", getWatchedTime());
        fillMediaParams(data);

        return data;
    }

    private void fillMediaParams(HashMap<String, Object> data) {
        // Global params first, then media params, then extras; each later putAll wins on a key
        // clash.
        data.putAll(NLTracking.getInstance().getGlobalParams().toMap());
        data.putAll(mMediaParams.toMap());
        if (mExtrasParams != null) {
            data.putAll(mExtrasParams.toMap());
        }
        // Network type, userId handling and EPG fields come after the merges, so they override any
        // params of the same name.
        data.put("_networkType", NLTrackerUtil.getNetworkType(mAppContext));
        encryptUserId(data);
        // The EPG is chosen from whatever value sits under epgList after all merges.
        Epg epg = mEpgHelper.getEpg(data.get("epgList"));
        if (epg != null) {
            data.putAll(epg.toMap());
        }
    }

    /**
     * Replaces userId with its encrypted form, or removes it when encryption yields an empty
     * string, so the plain value is not sent.
     */
    private void encryptUserId(HashMap<String, Object> data) {
        Object str = data.get("userId");
        if (str != null && str instanceof String) {
            String userId = NLTrackerUtil.NLTrackerParamUtil.encryptUserId((String) str);
            if (!TextUtils.isEmpty(userId)) {
                data.put("userId", userId);
            } else {
                data.remove("userId");
            }
        }
    }

    private long getWatchedTime() {
        long result = 0;

        // Stays 0 until mediaPrepared has run.
        if (mPrepareMediaTimestamp > 0) {
            long currentTime = SystemClock.uptimeMillis();
            long pausedTime = 0;
            // A pause still in progress is subtracted as well as finished ones.
            if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
                pausedTime = mPausedTimeStamp > 0 ? SystemClock.uptimeMillis() - mPausedTimeStamp : 0;
            }
            // Example: prepared at 10000 ms, now 70000, finished pauses 20000, paused since 65000
            // gives (60000 - 20000 - 5000) / 1000 = 35 s.
            result = (currentTime - mPrepareMediaTimestamp - mPausedDuration - pausedTime) / MILL_SEC;
        }

        return result;
    }

    /**
     * 打开新视频时重置状态
     * 避免多线程问题
     */
    private void clear() {
        mMediaParams = null;
        mMediaPlayer = null;

        //播放时间记录
        mStartupTime = 0;
        mPrepareMediaTimestamp = 0;
        mLastDropCount = 0;
        mPausedDuration = 0;
        mPausedTimeStamp = 0;
        mMultiCDNBytes = null;
        mResetMapData = null;
        mResetBytesData = null;
        // Cleared in place, since the list is created once in the constructor.
        mBufferList.clear();
    }

    /**
     * 解析CDN Bytes
     * 实现为:
     * 1. 通过';'分割各家cdn
     * 2. 再通过','分割cdn名称及流量
     * 3. 各家cdn名称、流量及增量分别以'|'连接
     */
    private void parseCDNBytes(HashMap<String, String> data, String oldCDNBytes, String oldCDNBytesStr) {
        // The first array comes from the player's current string, the second from the previous
        // baseline, which is null on the first call.
        MultiCDNBytes[] multiCDNBytes = parseMultiCDNBytes(oldCDNBytes);
        MultiCDNBytes[] tempMultiCDNBytes = parseMultiCDNBytes(oldCDNBytesStr);

        StringBuilder cdnName = new StringBuilder();
        StringBuilder cdnBytes = new StringBuilder();
        StringBuilder cdnBytesDelta = new StringBuilder();
        // Entries that failed to parse are null slots and are skipped; the separator test uses the
        // built length, so the strings never start with "|".
        for (int i = 0; i < multiCDNBytes.length; i++) {
            MultiCDNBytes be = multiCDNBytes[i];
            if (be == null) {
                continue;
            }
            if (cdnBytes.length() > 0) {
                cdnName.append("|");
                cdnBytes.append("|");
                cdnBytesDelta.append("|");
            }
            long bytesLoaded = be.bytesLoaded;
            // A CDN absent from the baseline counts from 0, so its delta equals its total.
            long tempBytesLoaded = findCDNBytes(tempMultiCDNBytes, be.cdnName);
            cdnName.append(be.cdnName);
            cdnBytes.append(String.valueOf(be.bytesLoaded));
            cdnBytesDelta.append(String.valueOf(bytesLoaded - tempBytesLoaded));
        }
        data.put("cdnName", cdnName.toString());
        data.put("bytesLoaded", cdnBytes.toString());
        data.put("bytesLoadedDelta", cdnBytesDelta.toString());
    }

    private long findCDNBytes(MultiCDNBytes[] tempMultiCDNBytes, String cdnName) {
        if (tempMultiCDNBytes != null) {
            for (MultiCDNBytes be : tempMultiCDNBytes) {
                if (be != null && cdnName.equals(be.cdnName)) {
                    return be.bytesLoaded;
                }
            }
        }

        return 0;
    }

    public String getBufferTime() {
        // Example: buffers of 120 ms and 45 ms give "120|45"; the list is then emptied so each
        // buffering is reported once.
        String result = getBufferTime(mBufferList);
        mBufferList.clear();
        return result;
    }

    private String getBufferTime(List<Long> bufferList) {
        // Returns null rather than an empty string when nothing was buffered.
        if (bufferList == null || bufferList.size() == 0) {
            return null;
        }

        int count = bufferList.size();

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(bufferList.get(i));
            if (i < count - 1) {
                result.append("|");
            }
        }

        return result.toString();
    }

    /**
     * Live: seconds elapsed since the reference time; VOD: player position in ms divided by 1000.
     */
    private int getCurrentPosition(long currentPosition, boolean isLiveStream, long prepareTimestamp) {
        return isLiveStream ? (int) ((SystemClock.uptimeMillis() - prepareTimestamp) / 1000)
                : (int) (currentPosition / 1000);
    }

    private long getStartupTime(long startupTime) {
        // Values out of range are logged, then clamped: -5 becomes 0 and 450000 becomes 300000.
        if (startupTime < 0 || startupTime > 300 * MILL_SEC) {
            NLTrackerLog.e(TAG, "getStartupTime [" + startupTime + "ms]");
        }
        startupTime = Math.max(startupTime, 0);
        return Math.min(startupTime, 300 * MILL_SEC);
    }

    private int getDuration(long duration, boolean isLiveStream) {
        // Live streams report -1 as length; VOD converts ms to whole seconds.
        return isLiveStream ? -1 : (int) (duration / 1000);
    }

    private int getBitrate(NLPlayerInfoProvider mediaPlayer) {
        return mediaPlayer.getCurrentBitrate();
    }

    private String getPlayerInfo() {
        if (mMediaPlayer != null) {
            Map<String, String> info = mMediaPlayer.getCodecInfo();
            // The codec map's toString() form is what gets sent as "player".
            return info != null ? info.toString() : "UNKNOWN";
        } else {
            return "UNKNOWN";
        }
    }

    private String generateViewID() {
        return UUID.randomUUID().toString();
    }

    private String formatMediaStatus(String streamType, String mediaStatus) {
        // With a streamType the computed LIVE/VOD is used; without one the raw param value is
        // passed through.
        return !TextUtils.isEmpty(streamType) ? (isLiveStream() ? "LIVE" : "VOD") : mediaStatus;
    }

    /**
     * 解析JSONObject,JSONObject可能是一个包含键值对的文本
     *
     * @param str 符合JSON格式的字符串
     * @return 返回Map<String, Object>，如果str为null或空串，返回空Map
     */
    public static Map<String, Object> parseErrorMsg(String str) {
        //检查字符串是否为空
        if (TextUtils.isEmpty(str)) {
            return Collections.emptyMap();
        }

        // Text that is not JSON gives null and falls to the else branch.
        JSONObject jsonObject = parseErrorMsgToJSON(str);
        Map<String, Object> result = new HashMap<>();
        if (jsonObject != null) {
            // optString returns "" for a missing key, so absent fields are skipped by the isEmpty
            // checks below.
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            String nativeMessage = jsonObject.optString("nativeMessage");
            String url = jsonObject.optString("url");
            String httpCode = jsonObject.optString("httpCode");
            boolean isUrlB64Encoded = jsonObject.optBoolean("isUrlB64Encoded", false);

            if (!TextUtils.isEmpty(code)) {
                result.put("errorCode", code);
            }
            if (!TextUtils.isEmpty(message)) {
                result.put("errorMessage", message);
            }
            if (!TextUtils.isEmpty(nativeMessage)) {
                result.put("nativeErrorMsg", nativeMessage);
            }
            if (!TextUtils.isEmpty(url)) {
                result.put("errorUrl", getErrorUrl(url, isUrlB64Encoded));
            }
            if (!TextUtils.isEmpty(httpCode)) {
                result.put("httpCode", httpCode);
            }
        } else {
            // Plain-text messages are kept under both message keys.
            result.put("errorMessage", str);
            result.put("nativeErrorMsg", str);
        }

        return result;
    }

    private static String getErrorUrl(String url, boolean isUrlB64Encoded) {
        // When decoding fails the raw url is returned; decoded bytes become a String in the
        // platform default charset.
        if (isUrlB64Encoded) {
            try {
                byte[] bytes = Base64.decode(url, Base64.NO_WRAP);
                if (bytes != null) {
                    url = new String(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 尝试解码JSONObject
     *
     * @return 如果能解码，返回JSONObject，否则返回null
     */
    private static JSONObject parseErrorMsgToJSON(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private MultiCDNBytes[] parseMultiCDNBytes(String bytes) {
        MultiCDNBytes[] result = null;
        if (!TextUtils.isEmpty(bytes)) {
            // Expected form is "name,bytes" entries joined by ";"; an entry that does not split
            // into exactly two parts leaves a null slot.
            String[] cdnsBytesArray = bytes.trim().split(";");
            result = new MultiCDNBytes[cdnsBytesArray.length];
            for (int i = 0, size = cdnsBytesArray.length; i < size; i++) {
                String item = cdnsBytesArray[i];
                String[] items = item.split(",");
                if (items.length == 2) {
                    result[i] = new MultiCDNBytes(items[0], Long.parseLong(items[1]));
                }
            }
        }
        return result;
    }

    /**
     * One CDN name with its cumulative byte count.
     */
    private class MultiCDNBytes {
        public final String cdnName;
        public final long bytesLoaded;

        public MultiCDNBytes(String cdnName, long bytesLoaded) {
            this.cdnName = cdnName;
            this.bytesLoaded = bytesLoaded;
        }
    }
}
