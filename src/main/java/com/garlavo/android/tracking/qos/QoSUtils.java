/*
 * Static helpers for QoS params and for session and app-version state, kept in the
 * SharedPreferences file named after the app package. A session id is the epoch second at which it
 * was created. markSessionReset records the uptime when the app goes to background and drops that
 * mark when the app returns within 30 minutes. getSessionId issues a new id once a mark is 30
 * minutes old or older. getUpgradeState compares the stored version code with the running one.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;

import java.util.Map;

class QoSUtils {
    static class ParamValidator {
        /**
         * Wraps the shared validator between two log separator lines and returns its verdict
         * unchanged.
         */
        static boolean checkParams(Map<String, String> dataResults, Map<String, Object> originalData) {
            NLTrackerLog.d("QoS_Tracker", "===================================================================");
            boolean validate = NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid("QoS_Tracker",
                    "QoS_MediaTracker", dataResults, originalData);
            NLTrackerLog.d("QoS_Tracker", "===================================================================");
            return validate;
        }
    }

    /**
     * 添加通用的参数信息
     */
    public static void addCommonParams(Context context, NLTrackingBasicParams dataParams) {
        if (dataParams != null) {
            // 当前的网络类型
            dataParams.put("_networkType", NLTrackerUtil.getNetworkType(context));
            // 用户会话id
            dataParams.put("_sessionID", QoSUtils.getSessionId(context, false));
            // 处理用户id
            Object uid = dataParams.get("userId");
            // A String userId is replaced by its encrypted form in the caller's params, and when
            // encryption yields an empty result the caller's userId becomes ""; non-String values
            // are left alone.
            if (uid != null && uid instanceof String) {
                String userIdEncrypt = NLTrackerUtil.NLTrackerParamUtil.encryptUserId((String) uid);
                if (!TextUtils.isEmpty(userIdEncrypt)) {
                    dataParams.put("userId", userIdEncrypt);
                } else {
                    dataParams.put("userId", "");
                    Map<String, Object> params = dataParams.toMap();
                    params.remove("userId");
                    dataParams = new NLTrackingBasicParams();
                    dataParams.putAll(params);
                }
            }
        }
    }

    /**
     * 清除Session ID
     */
    public static void clearSessionId(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Storing null through the editor removes the key, so the next getSessionId creates a
            // new id.
            sp.edit().putString("com.garlavo.android.tracking.qos.key.session_id", null).apply();
        }
    }

    /**
     * 设置session被重置了
     */
    public static void markSessionReset(Context context, boolean isOnBackground) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (isOnBackground) {
                editor.putLong("com.garlavo.android.tracking.qos.key.session_reset", SystemClock.uptimeMillis());
            } else {
                long at = sp.getLong("com.garlavo.android.tracking.qos.key.session_reset", -1);
                // 1800000 ms is 30 minutes. If the app is backgrounded at uptime 100000 and
                // returns at 700000, 600000 is under the limit, so the mark is cleared and the
                // session kept; on a return after 2000000 the mark stays. Uptime stops during deep
                // sleep, so sleep time does not count.
                if (SystemClock.uptimeMillis() - at < 1800000L) {
                    editor.putLong("com.garlavo.android.tracking.qos.key.session_reset", -1);
                }
            }
            editor.apply();
        }
    }

    /**
     * 获取Session ID,如果不存在，则创建之。
     * 如果Session的有效周期超过预设值，那么创建并保存新的Session ID
     */
    public static String getSessionId(Context context, boolean isOnBackground) {
        // Returns null for a null context.
        if (context == null) return null;

        // The background flag wipes the stored id first, so a fresh one is created below.
        if (isOnBackground) {
            clearSessionId(context);
        }

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String sessionID = sp.getString("com.garlavo.android.tracking.qos.key.session_id", null);
        if (TextUtils.isEmpty(sessionID)) {
            // Whole seconds since the epoch, so 12345678 ms gives "12345".
            sessionID = String.valueOf(System.currentTimeMillis() / 1000L);
            sp.edit().putString("com.garlavo.android.tracking.qos.key.session_id", sessionID).apply();
        } else {
            long backgroundTime = sp.getLong("com.garlavo.android.tracking.qos.key.session_reset", -1);
            // Only a set mark (above 0) that is at least 30 minutes old replaces the id, and the
            // mark is reset to -1 in the same write.
            if (backgroundTime > 0 && (SystemClock.uptimeMillis() - backgroundTime >= 1800000L)) {
                sessionID = String.valueOf(System.currentTimeMillis() / 1000L);
                sp.edit().putString("com.garlavo.android.tracking.qos.key.session_id", sessionID)
                        .putLong("com.garlavo.android.tracking.qos.key.session_reset", -1)
                        .apply();
            }
        }
        return sessionID;
    }

    public static String getUpgradeState(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // -1 when no version has been stored yet.
            int versionLast = sp.getInt("com.garlavo.android.tracking.qos.key.app_version_code", -1);
            int versionNow = NLTrackerUtil.getAppVersioCode(context);
            // The stored code is updated only when the running one is higher: stored 12 with
            // running 13 returns "UPGRADE" and stores 13, and the next call returns null.
            if (versionNow > versionLast) {
                // 更新版本code
                sp.edit().putInt("com.garlavo.android.tracking.qos.key.app_version_code", versionNow).apply();
                // A stored value of 0 or -1 both count as a first launch.
                if (versionLast > 0) {
                    return "UPGRADE";
                } else {
                    return "FIRSTLAUNCH";
                }
            }
        }

        return null;
    }
}
