/*
 * Static helpers for the player's networking and device identification. buildBaseUrl trims a URL
 * to its directory, fetchUrlContent performs a blocking GET and returns the body as one joined
 * string, parseCdnList turns a semicolon list into CdnLoadInfo entries, and buildUserAgent
 * composes a User-Agent from the system agent, a fixed player token, a device class and the app's
 * label and version. The stream readers close what they read, and closeQuietly swallows close
 * failures so cleanup in finally blocks cannot throw IOException.
 */
package com.garlavo.media.control.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garlavo.media.control.CdnLoadInfo;
import com.garlavo.media.control.MediaLogger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

public class NetworkUtils {
    public static String buildBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(uri.getScheme())) {
            sb.append(uri.getScheme()).append("://");
        } else {
            sb.append("http").append("://");
        }
        sb.append(uri.getAuthority()).append("/");
        if (!TextUtils.isEmpty(uri.getPath())) {
            // a path like "/" has no last segment
            String lastSegment = uri.getLastPathSegment();
            String path = lastSegment == null ? uri.getPath()
                    : uri.getPath().substring(0, uri.getPath().lastIndexOf(lastSegment));
            // The leading '/' is dropped because one was already appended after the authority, and
            // a trailing '/' is added when missing.
            sb.append(path.startsWith("/") ? path.substring(1) : path);
            if (!path.endsWith("/")) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    public static void sendMusicPauseBroadcast(Context context) {
        // Uses the music-service command action with command "pause", which listening music
        // players may act on to stop playback.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);
    }

    public static String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line, including the last, gets a trailing newline; on a read error the text
                // read so far is returned.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(in);
        }
        return sb.toString();
    }


    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects "first,second;first,second" with the second field a decimal long, e.g. "a,10;b,20"
     * gives two entries; entries without exactly two fields leave null slots, an unparsable number
     * throws NumberFormatException, and empty input returns null.
     */
    public static CdnLoadInfo[] parseCdnList(String multi_cdns) {
        CdnLoadInfo[] cdnLoadInfos = null;
        if (!TextUtils.isEmpty(multi_cdns)) {
            String[] cdnList = multi_cdns.trim().split(";");
            cdnLoadInfos = new CdnLoadInfo[cdnList.length];
            for (int n = 0, cdnCount = cdnList.length; n < cdnCount; n++) {
                String[] info = cdnList[n].split(",");
                if (info.length == 2) {
                    cdnLoadInfos[n] = new CdnLoadInfo(info[0], Long.parseLong(info[1]));
                }
            }
        }
        return cdnLoadInfos;
    }

    public static String fetchUrlContent(String url) {
        String content = null;
        // Logged before the empty check, so a null URL is logged too.
        MediaLogger.debug("NeuPlayer", "Request URL:" + url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL urlWrap = new URL(url);
            connection = (HttpURLConnection) urlWrap.openConnection();
            // Both timeouts are 3000 ms, so a stalled connect or read ends in an IOException,
            // caught below, and a null result.
            connection.setReadTimeout(3 * 1000);
            connection.setConnectTimeout(3 * 1000);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Only HTTP 200 yields content; other codes, including other 2xx, return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                MediaLogger.debug("NeuPlayer", "HTTP Request success");
                in = connection.getInputStream();
                if (in != null) {
                    content = readStreamNoNewlines(in);
                }
            } else {
                MediaLogger.debug("NeuPlayer", "HTTP Request failed, Response Code is:" + responseCode);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                closeQuietly(in);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }

    private static String readStreamNoNewlines(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are concatenated without separators, so a multi-line body comes back as
                // one line.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike readStream, a read error returns null here instead of partial text.
            return null;
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    public static String buildUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();
        // The system agent falls back to "Android" when missing or containing characters outside
        // printable ASCII.
        String appUa = System.getProperty("http.agent");
        if (!isPrintable(appUa)) {
            appUa = "Android";
        }
        sb.append(appUa);
        // Example result: "<agent> nlmediaplayer(5.8.6) android mobile myapp 1.2", with the label
        // lowercased and parts omitted when unprintable.
        sb.append(" nlmediaplayer(").append("5.8.6").append(")");
        sb.append(" ").append(getDeviceType(context));
        String appName = getAppName(context);
        if (isPrintable(appName)) {
            sb.append(" ").append(appName.toLowerCase(Locale.US));
        }
        String appVersion = getAppVersion(context);
        if (isPrintable(appVersion)) {
            sb.append(" ").append(getAppVersion(context));
        }
        return sb.toString();
    }

    private static String getDeviceType(Context context) {
        String deviceType;
        // Manufacturer and UI mode pick one of five strings: firetv, kindle, androidtv, or android
        // versus android mobile by screen size.
        if (isAmazonDevice()) {
            if (isTelevision(context)) {
                deviceType = "firetv";
            } else {
                deviceType = "kindle";
            }
        } else {
            if (isTelevision(context)) {
                deviceType = "androidtv";
            } else {
                if (isTablet(context)) {
                    deviceType = "android";
                } else {
                    deviceType = "android mobile";
                }
            }
        }
        return deviceType;
    }

    private static boolean isTablet(Context context) {
        // Television mode is never a tablet; from API 13 a smallest width of 600 dp or more counts
        // as one, while API 11 and 12 always count as tablets and earlier versions never do.
        if (isTelevision(context)) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        } else return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A device currently in television UI mode reports true here.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static boolean isAmazonDevice() {
        return TextUtils.equals(Build.MANUFACTURER, "Amazon");
    }

    private static boolean isPrintable(String parts) {
        if (TextUtils.isEmpty(parts)) {
            return false;
        }
        for (int i = 0, len = parts.length(); i < len; i++) {
            char c = parts.charAt(i);
            // Accepts only characters 0x20 through 0x7E; null, empty, control and non-ASCII text
            // fail.
            if (c <= '\u001f' || c >= '\u007f') {
                return false;
            }
        }
        return true;
    }


    private static String getAppVersion(Context context) {
        // "UNKNOWN" survives a failed lookup and, being printable, is still appended to the agent;
        // a null versionName is dropped by isPrintable instead.
        String appVersionName = "UNKNOWN";
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            appVersionName = info.versionName;
        } catch (Exception ignore) {

        }
        return appVersionName;
    }

    private static String getAppName(Context context) {
        String appName = null;
        try {
            int labelRes = context.getApplicationInfo().labelRes;
            // When labelRes does not name a resource the lookup throws, the exception is swallowed
            // and null is returned, so the name is left out of the agent.
            appName = context.getResources().getString(labelRes);
        } catch (Exception ignore) {

        }
        return appName;
    }
}
