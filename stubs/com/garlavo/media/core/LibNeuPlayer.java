/*
 * Stand-in for the native player engine (libneuplayer, reached through JNI) behind
 * com.garlavo.media.core.LibNeuPlayer. The engine is not in the tree and cannot be had.
 *
 * This plain Java engine keeps one state per created context. On prepare it reads the HLS
 * playlist it was given (http(s) or file), takes from it the bitrates, audio and subtitle
 * renditions, closed captions, duration and live/VOD kind, and reports through onEventHandler,
 * from its own thread as the native library does: seek range, video size, prepared. Playback
 * position runs on a wall clock; seeks are reported complete, custom playlist tags are reported
 * as the position reaches their segment, the end of a VOD stream is reported as completion, and
 * a playlist that cannot be read or is not HLS is reported as an error. It decodes nothing:
 * it never asks for the Java decoders (no MediaCodec / AudioTrack paths) and hands out no samples.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.os.Build;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each context id comes from one shared counter, which also numbers snapshot handles, and maps to
 * an Engine; every per-context call looks its engine up and throws IllegalStateException for an id
 * that was never created or was destroyed. The setters only record values on the engine, and
 * jni_prepare then loads the recorded source on that engine's single daemon thread, which fails
 * with a format error for any media type other than 2. Queries such as position, duration, seek
 * range and track lists return empty or zero values until that load has finished. Cookie stores
 * are static and keyed by cookie-manager id, so engines with the same id share them.
 */
public class LibNeuPlayer {

    static final int EVENT_PREPARED = 268828673;
    static final int EVENT_VIDEO_SIZE = 393224;
    static final int EVENT_SEEK_RANGE = 393225;
    static final int EVENT_BITRATE = 393226;
    static final int EVENT_SEEK_COMPLETE = 393227;
    static final int EVENT_CLOSED_CAPTION = 393228;
    static final int EVENT_UNKNOWN_TAGS = 393232;
    static final int EVENT_COMPLETED = 393250;
    static final int EVENT_ERROR = 393260;

    static final int ERROR_DOWNLOAD = 20001;
    static final int ERROR_FORMAT = 20002;

    private static final Map<Long, Engine> sEngines = new ConcurrentHashMap<Long, Engine>();
    private static final AtomicLong sNextContext = new AtomicLong(1);
    private static final Set<String> sModelBlacklist = new HashSet<String>();
    private static boolean sJavaVideoPlayerEnabled = true;
    private static volatile boolean sLoaded = false;

    public static boolean loadLibrary(Context context) {
        sLoaded = true;
        return true;
    }

    public static boolean init() {
        return sLoaded;
    }

    public static void jni_term() {
        for (Engine engine : sEngines.values()) {
            engine.destroy();
        }
        sEngines.clear();
    }

    public static void jni_test(int what, String arg) {
    }

    public static void jniSetLogLevel(int level) {
    }

    public static void jni_setLicense(String license) {
    }

    public static void initHttps(int certificateRaw) {
    }

    public static synchronized void setCodecLicense(String codecName, int certificateRaw) {
    }

    public static synchronized void enableJavaVideoPlayer(boolean enable) {
        sJavaVideoPlayerEnabled = enable;
    }

    public static synchronized void addOMXBlacklist(String codecName) {
    }

    public static synchronized void addModelBlacklist(String codecName, String deviceModel) {
        sModelBlacklist.add(deviceModel);
    }

    public static void jni_clearGlobalCookies() {
        for (Map<String, String> store : Engine.sCookies.values()) {
            synchronized (store) {
                store.clear();
            }
        }
    }

    public static void jni_releaseCookieManager(int id) {
        Engine.sCookies.remove(id);
    }

    /**
     * Media information as XML: format, duration (ms) and the top bit rate, with a Track element per
     * rendition of an HLS playlist.
     */
    public static byte[] jni_getMediaInfo(String path) {
        try {
            Playlist playlist = Playlist.load(path, new LinkedHashMap<String, String>(), 10000, 10000,
                    new HashMap<String, String>(), null);
            StringBuilder xml = new StringBuilder();
            int topBitrate = 0;
            for (Variant variant : playlist.variants) {
                topBitrate = Math.max(topBitrate, variant.bandwidth);
            }
            xml.append("<MediaInfo format=\"hls\" duration=\"").append(playlist.durationUs / 1000)
                    .append("\" bit_rate=\"").append(topBitrate).append("\">");
            for (Variant variant : playlist.variants) {
                xml.append("<Track codec=\"").append(variant.codecs).append("\" type=\"video\" codec_int=\"0\">")
                        .append("<bit_rate value=\"").append(variant.bandwidth).append("\"/>")
                        .append("<resolution value=\"").append(variant.resolution).append("\"/></Track>");
            }
            for (Rendition audio : playlist.audios) {
                xml.append("<Track codec=\"\" type=\"audio\" codec_int=\"0\"><language value=\"")
                        .append(audio.language).append("\"/></Track>");
            }
            xml.append("</MediaInfo>");
            return xml.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "1:public;device;private": a fresh RSA key pair (Base64) and a digest of the device name.
     */
    public static String jni_generateKeyData(String deviceName) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            byte[] device = MessageDigest.getInstance("SHA-256").digest(
                    (deviceName == null ? "" : deviceName).getBytes("UTF-8"));
            return "1:" + base64(pair.getPublic().getEncoded()) + ";" + Util.toHexString(device) + ";"
                    + base64(pair.getPrivate().getEncoded());
        } catch (Exception e) {
            return "";
        }
    }

    private static String base64(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    private static final Map<Long, String> sSnaps = new ConcurrentHashMap<Long, String>();

    public static long snapCreate(String path, long timeMs, int width, int height) {
        long handle = sNextContext.getAndIncrement();
        sSnaps.put(handle, path);
        return handle;
    }

    /**
     * Nothing decodes frames here, so there is never a snapshot.
     */
    public static boolean snapProcess(long handle) {
        return false;
    }

    public static byte[] snapGetData(long handle) {
        return null;
    }

    public static int[] snapGetRealWidthAndHeight(long handle) {
        return new int[] {0, 0};
    }

    public static void snapDestroy(long handle) {
        sSnaps.remove(handle);
    }

    public static void jni_convertRGBA2ARGB(int width, int height, byte[] src, int[] dst) {
        int count = Math.min(width * height, Math.min(src.length / 4, dst.length));
        for (int i = 0; i < count; i++) {
            int r = src[i * 4] & 0xff;
            int g = src[i * 4 + 1] & 0xff;
            int b = src[i * 4 + 2] & 0xff;
            int a = src[i * 4 + 3] & 0xff;
            dst[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    // ---- one engine per context ----

    protected long createContext() {
        long context = sNextContext.getAndIncrement();
        sEngines.put(context, new Engine(this));
        return context;
    }

    protected void closeContext(long context) {
        Engine engine = sEngines.get(context);
        if (engine != null) {
            engine.stop();
        }
    }

    protected void jni_destroy(long context) {
        Engine engine = sEngines.remove(context);
        if (engine != null) {
            engine.destroy();
        }
    }

    private static Engine engine(long context) {
        Engine engine = sEngines.get(context);
        if (engine == null) {
            throw new IllegalStateException("No player context " + context);
        }
        return engine;
    }

    protected void enableLogType(int type, boolean enable) {
    }

    protected boolean isJavaVideoPlayerEnabled() {
        return sJavaVideoPlayerEnabled;
    }

    protected String getSupportedCodecs() {
        StringBuilder codecs = new StringBuilder();
        for (String codec : new String[] {"video/avc", "video/hevc", "audio/mp4a-latm"}) {
            codecs.append(codecs.length() > 0 ? ";" : "").append(codec);
        }
        return codecs.toString();
    }

    protected void jni_setSupportedCodecs(long context, String codecs) {
        engine(context).supportedCodecs = codecs;
    }

    protected String jni_getLibraryVersion(String library) {
        return library + "-java";
    }

    protected boolean inModelBlacklist() {
        synchronized (LibNeuPlayer.class) {
            return sModelBlacklist.contains(Build.MODEL);
        }
    }

    protected void jni_setDecodeMode(long context, int mode) {
        engine(context).decodeMode = mode;
    }

    protected void jni_setCookieManager(long context, int id) {
        engine(context).cookieManager = id;
    }

    protected void jni_setHttpTimeout(long context, int openTimeout, int readTimeout, int readAllTimeout) {
        Engine engine = engine(context);
        if (openTimeout > 0) {
            engine.timeoutMs = openTimeout;
        }
        if (readTimeout > 0) {
            engine.readTimeoutMs = readTimeout;
        }
    }

    protected void jni_setHttpProxy(long context, int type, String proxy, String info) {
        engine(context).proxy = proxy;
    }

    protected void jni_removeHttpHeaders(long context) {
        engine(context).headers.clear();
    }

    protected void jni_setHttpHeader(long context, String key, String value) {
        engine(context).headers.put(key, value);
    }

    protected void jni_setDataSource(long context, String path, int mediaType) {
        Engine engine = engine(context);
        engine.source = path;
        engine.mediaType = mediaType;
    }

    protected void jni_setKeyData(long context, String privateKey, String decryptKey) {
    }

    protected void jni_setVideoSurface(long context, Surface surface) {
        engine(context).surface = surface;
    }

    protected void jni_setHandleRender(long context, boolean enable) {
    }

    protected void jni_setPreciseSeek(long context, boolean precise) {
    }

    protected void jni_setAudioFormat(long context, int channels, int bits, int sampleRate) {
    }

    protected void jni_prepare(long context) {
        engine(context).prepare();
    }

    protected void jni_setBandwidthRange(long context, int min, int max) {
        Engine engine = engine(context);
        engine.minBandwidth = min;
        engine.maxBandwidth = max;
    }

    protected void jni_setDefaultBitrate(long context, int bitrate) {
        engine(context).defaultBitrate = bitrate;
    }

    protected void jni_setDefaultLanguage(long context, String audioLanguage, String subtitleLanguage) {
        Engine engine = engine(context);
        engine.defaultAudioLanguage = audioLanguage;
        engine.defaultSubtitleLanguage = subtitleLanguage;
    }

    protected boolean jni_hasClosedCaption(long context) {
        return engine(context).hasClosedCaption();
    }

    protected void jni_selectClosedCaption(long context, int channel) {
        engine(context).closedCaptionChannel = channel;
    }

    protected int jni_closedCaptionChannel(long context) {
        return engine(context).closedCaptionChannel;
    }

    protected long jni_getCurrentPosition(long context) {
        return engine(context).positionUs();
    }

    protected long jni_getPlayingPosition(long context) {
        return engine(context).positionUs();
    }

    protected long jni_getDuration(long context) {
        return engine(context).durationUs();
    }

    protected void getVideoSize(long context, DataType.VideoSize size) {
        Variant variant = engine(context).currentVariant();
        size.setVideoSize(variant != null ? variant.width : 0, variant != null ? variant.height : 0);
    }

    protected void getSeekRange(long context, DataType.SeekRange range) {
        long[] window = engine(context).windowUs();
        range.setSeekRange(window[0] / 1000, window[1] / 1000);
    }

    protected List<DataType.IdBitrate> getBitrates(long context) {
        Engine engine = engine(context);
        List<DataType.IdBitrate> list = new ArrayList<DataType.IdBitrate>();
        List<Variant> variants = engine.variants();
        for (int i = 0; i < variants.size(); i++) {
            list.add(new DataType.IdBitrate(i, variants.get(i).bandwidth, variants.get(i).resolution));
        }
        return list;
    }

    protected List<DataType.IdLanguage> getAudioStreams(long context) {
        return engine(context).languages(true);
    }

    protected List<DataType.IdLanguage> getSubtitleStreams(long context) {
        return engine(context).languages(false);
    }

    protected List<DataType.IdThumbnail> getThumbnailStreams(long context) {
        return new ArrayList<DataType.IdThumbnail>();
    }

    protected int jni_getBitrateId(long context) {
        return engine(context).bitrateId;
    }

    protected void jni_switchBitrate(long context, int bitrateId) {
        engine(context).switchBitrate(bitrateId);
    }

    protected void jni_switchAudioStream(long context, int streamId) {
        engine(context).audioId = streamId;
    }

    protected void jni_switchSubtitleStream(long context, int streamId) {
        engine(context).subtitleId = streamId;
    }

    protected void jni_addSubtitleStream(long context, String url, String name, String language) {
        engine(context).addSubtitle(url, name, language);
    }

    protected int jni_getAudioStreamId(long context) {
        return engine(context).audioId;
    }

    protected int jni_getSubtitleStreamId(long context) {
        return engine(context).subtitleId;
    }

    protected void jni_setKeyRedirect(long context, String url, byte[] headers) {
    }

    protected boolean jni_isLive(long context) {
        return engine(context).isLive();
    }

    protected boolean jni_isMbr(long context) {
        return engine(context).variants().size() > 1;
    }

    protected void jni_play(long context) {
        engine(context).play();
    }

    protected void jni_pause(long context) {
        engine(context).pause();
    }

    protected void jni_stop(long context) {
        engine(context).stop();
    }

    protected void jni_seekTo(long context, long positionUs) {
        engine(context).seekTo(positionUs);
    }

    /**
     * No thumbnail metadata is read from the stream.
     */
    protected boolean jni_getMetadataInfoByTime(long context, int groupType, int index, long dts,
            DataType.MetaDataInfo info) {
        return false;
    }

    protected void jni_getPlayerInfo(long context, DataType.PlayerInfo info) {
        Engine engine = engine(context);
        Variant variant = engine.currentVariant();
        info.bufferLength = 0;
        info.bytesLoaded = engine.bytesLoaded;
        info.downloadSpeed = engine.downloadSpeed;
        info.videoWidth = variant != null ? variant.width : 0;
        info.videoHeight = variant != null ? variant.height : 0;
        info.videoCodec = variant != null ? variant.codecs : "";
        info.multiCDNBytes = "";
    }

    protected int[] jni_getDisplayFrame(long context, int[] wh) {
        return null;
    }

    protected int jni_readAudioSample(long context, int trickPlayDirection) {
        return 0;
    }

    protected void jni_updatePlayerPosition(long context, long dts, long bufferedLength) {
    }

    protected int jni_readPCMAudioSample(long context, byte[] buffer) {
        return 0;
    }

    protected void jni_writePCMAudioSample(long context, byte[] data, int flags, long dts, int channelCount,
            int channelConfig, int sampleRate, boolean pcm16Bit, boolean resample) {
    }

    protected int jni_readVideoSample(long context, int trickPlayDirection) {
        return 0;
    }

    protected void jni_setVideoFirstFrameDisplayed(long context) {
    }

    // ---- callbacks, overridden by the Java player ----

    protected void onEventHandler(int what, ArrayList<DataType.KeyValue> params) {
    }

    protected void onVideoRenderHandler(long dts, int width, int height, int colorFormat, int[] buffer) {
    }

    protected void onAudioRenderHandler(long dts, int sampleRate, int channels, byte[] pcm) {
    }

    protected void onVideoSampleHandler(int bufferSamples, int streamType, long dts, long pts, int width, int height,
            boolean rotate, byte[] sample, int sampleSize, byte[] sampleInfo, int sampleFlags) {
    }

    protected void onAudioSampleHandler(int bufferSamples, int streamType, long dts, byte[] sample, int sampleSize,
            byte[] sampleInfo, int sampleFlags) {
    }

    protected void onSubtitleRenderHandler(int codec, int flags, long beginDts, long endDts, int x, int y,
            int width, int height, byte[] sample, int sampleSize) {
    }

    // ---- the engine ----

    static class Variant {
        int bandwidth;
        String resolution = "";
        int width;
        int height;
        String codecs = "";
        String uri;
    }

    static class Rendition {
        String name;
        String language;
        String uri;
        boolean isDefault;
    }

    static class Segment {
        long startUs;
        long durationUs;
        long sequence;
        List<String> tags = new ArrayList<String>();
    }

    /**
     * What the engine read from an HLS playlist: a master playlist's renditions and the segments
     * of its first media playlist.
     */
    static class Playlist {
        final List<Variant> variants = new ArrayList<Variant>();
        final List<Rendition> audios = new ArrayList<Rendition>();
        final List<Rendition> subtitles = new ArrayList<Rendition>();
        final List<Segment> segments = new ArrayList<Segment>();
        boolean closedCaptions;
        boolean live = true;
        Map<String, String> cookies;
        String proxy;
        long durationUs;
        long bytes;

        static Playlist load(String url, Map<String, String> headers, int timeoutMs, int readTimeoutMs,
                Map<String, String> cookies, String proxy) throws Exception {
            Playlist playlist = new Playlist();
            playlist.cookies = cookies;
            playlist.proxy = proxy;
            String text = playlist.read(url, headers, timeoutMs, readTimeoutMs);
            if (!text.startsWith("#EXTM3U")) {
                throw new FormatException("Not an HLS playlist: " + url);
            }
            if (text.contains("#EXT-X-STREAM-INF")) {
                playlist.parseMaster(url, text);
                if (playlist.variants.isEmpty()) {
                    throw new FormatException("No variant in " + url);
                }
                text = playlist.read(playlist.variants.get(0).uri, headers, timeoutMs, readTimeoutMs);
            }
            playlist.parseMedia(text);
            return playlist;
        }

        String read(String url, Map<String, String> headers, int timeoutMs, int readTimeoutMs) throws Exception {
            InputStream in;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection;
                if (proxy != null && proxy.contains(":")) {
                    int colon = proxy.lastIndexOf(':');
                    connection = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(proxy.substring(0, colon), parseInt(proxy.substring(colon + 1)))));
                } else {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                }
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(readTimeoutMs);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                synchronized (cookies) {
                    StringBuilder cookie = new StringBuilder();
                    for (Map.Entry<String, String> entry : cookies.entrySet()) {
                        cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=')
                                .append(entry.getValue());
                    }
                    if (cookie.length() > 0) {
                        connection.setRequestProperty("Cookie", cookie.toString());
                    }
                }
                int code = connection.getResponseCode();
                List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
                if (setCookies != null) {
                    synchronized (cookies) {
                        for (String setCookie : setCookies) {
                            String pair = setCookie.split(";", 2)[0];
                            if (pair.contains("=")) {
                                cookies.put(pair.substring(0, pair.indexOf('=')).trim(),
                                        pair.substring(pair.indexOf('=') + 1).trim());
                            }
                        }
                    }
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    throw new DownloadException("HTTP " + code + " for " + url, code);
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(new File(url.startsWith("file://") ? url.substring(7) : url));
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                bytes += out.size();
                return out.toString("UTF-8").replace("\r", "").trim();
            } finally {
                in.close();
            }
        }

        private void parseMaster(String base, String text) {
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    Map<String, String> attributes = attributes(line);
                    Variant variant = new Variant();
                    variant.bandwidth = parseInt(attributes.get("BANDWIDTH"));
                    String resolution = attributes.get("RESOLUTION");
                    if (resolution != null && resolution.contains("x")) {
                        variant.resolution = resolution;
                        variant.width = parseInt(resolution.substring(0, resolution.indexOf('x')));
                        variant.height = parseInt(resolution.substring(resolution.indexOf('x') + 1));
                    }
                    if (attributes.get("CODECS") != null) {
                        variant.codecs = attributes.get("CODECS");
                    }
                    while (++i < lines.length && (lines[i].trim().isEmpty() || lines[i].startsWith("#"))) {
                    }
                    if (i < lines.length) {
                        variant.uri = resolve(base, lines[i].trim());
                        variants.add(variant);
                    }
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> attributes = attributes(line);
                    String type = attributes.get("TYPE");
                    Rendition rendition = new Rendition();
                    rendition.name = attributes.get("NAME");
                    rendition.language = attributes.get("LANGUAGE");
                    rendition.isDefault = "YES".equals(attributes.get("DEFAULT"));
                    if (attributes.get("URI") != null) {
                        rendition.uri = resolve(base, attributes.get("URI"));
                    }
                    if ("AUDIO".equals(type)) {
                        audios.add(rendition);
                    } else if ("SUBTITLES".equals(type)) {
                        subtitles.add(rendition);
                    } else if ("CLOSED-CAPTIONS".equals(type)) {
                        closedCaptions = true;
                    }
                }
            }
        }

        private void parseMedia(String text) {
            long sequence = 0;
            long startUs = 0;
            List<String> pendingTags = new ArrayList<String>();
            long segmentDurationUs = -1;
            for (String raw : text.split("\n")) {
                String line = raw.trim();
                if (line.isEmpty() || line.equals("#EXTM3U")) {
                    continue;
                }
                if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    sequence = parseInt(line.substring(line.indexOf(':') + 1));
                } else if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    if (value.contains(",")) {
                        value = value.substring(0, value.indexOf(','));
                    }
                    segmentDurationUs = (long) (Double.parseDouble(value.trim()) * 1000000);
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    live = false;
                } else if (line.startsWith("#EXT-X-CST")) {
                    pendingTags.add(line);
                } else if (!line.startsWith("#") && segmentDurationUs >= 0) {
                    Segment segment = new Segment();
                    segment.startUs = startUs;
                    segment.durationUs = segmentDurationUs;
                    segment.sequence = sequence++;
                    segment.tags.addAll(pendingTags);
                    pendingTags.clear();
                    segments.add(segment);
                    startUs += segmentDurationUs;
                    segmentDurationUs = -1;
                }
            }
            durationUs = startUs;
        }

        private static Map<String, String> attributes(String line) {
            Map<String, String> map = new HashMap<String, String>();
            String list = line.substring(line.indexOf(':') + 1);
            int i = 0;
            while (i < list.length()) {
                int eq = list.indexOf('=', i);
                if (eq < 0) {
                    break;
                }
                String key = list.substring(i, eq).trim();
                String value;
                int next;
                if (eq + 1 < list.length() && list.charAt(eq + 1) == '"') {
                    int close = list.indexOf('"', eq + 2);
                    close = close < 0 ? list.length() : close;
                    value = list.substring(eq + 2, close);
                    next = list.indexOf(',', close);
                } else {
                    next = list.indexOf(',', eq);
                    value = list.substring(eq + 1, next < 0 ? list.length() : next);
                }
                map.put(key, value.trim());
                if (next < 0) {
                    break;
                }
                i = next + 1;
            }
            return map;
        }

        private static String resolve(String base, String uri) {
            try {
                if (base.startsWith("http://") || base.startsWith("https://") || base.startsWith("file:")) {
                    return new URI(base).resolve(uri).toString();
                }
                return new File(new File(base).getParentFile(), uri).getPath();
            } catch (Exception e) {
                return uri;
            }
        }

        private static int parseInt(String value) {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                return 0;
            }
        }
    }

    static class FormatException extends Exception {
        FormatException(String message) {
            super(message);
        }
    }

    static class DownloadException extends Exception {
        final int httpCode;

        DownloadException(String message, int httpCode) {
            super(message);
            this.httpCode = httpCode;
        }
    }

    /**
     * The state of one context. Events go out on the engine's own thread.
     */
    static class Engine {
        static final Map<Integer, Map<String, String>> sCookies = new ConcurrentHashMap<Integer, Map<String, String>>();

        private final LibNeuPlayer owner;
        private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "NeuPlayerEngine");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        private ScheduledFuture<?> ticker;

        final Map<String, String> headers = new LinkedHashMap<String, String>();
        String source;
        int mediaType;
        String supportedCodecs;
        String proxy;
        Surface surface;
        int decodeMode;
        int cookieManager;
        int timeoutMs = 10000;
        int readTimeoutMs = 10000;
        int minBandwidth = -1;
        int maxBandwidth = -1;
        int defaultBitrate = -1;
        String defaultAudioLanguage;
        String defaultSubtitleLanguage;
        volatile int closedCaptionChannel = 1;
        volatile int bitrateId = -1;
        volatile int audioId = -1;
        volatile int subtitleId = -1;
        volatile long bytesLoaded;
        volatile int downloadSpeed;

        private volatile Playlist playlist;
        private final List<Rendition> addedSubtitles = new ArrayList<Rendition>();
        private boolean prepared;
        private boolean playing;
        private boolean completed;
        private long basePositionUs;
        private long baseNanos;
        private long preparedNanos;
        private long pendingSeekUs = -1;
        private long lastTagSequence = -1;

        Engine(LibNeuPlayer owner) {
            this.owner = owner;
        }

        /**
         * The cookies kept by the player's cookie manager (one store per manager id).
         */
        static Map<String, String> cookies(int id) {
            Map<String, String> store = sCookies.get(id);
            if (store == null) {
                sCookies.putIfAbsent(id, new HashMap<String, String>());
                store = sCookies.get(id);
            }
            return store;
        }

        void prepare() {
            final String url = source;
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    load(url);
                }
            });
        }

        private void load(String url) {
            long started = System.nanoTime();
            Playlist loaded;
            try {
                if (mediaType != 2) {
                    throw new FormatException("Unsupported media type " + mediaType + " for " + url);
                }
                loaded = Playlist.load(url, new LinkedHashMap<String, String>(headers), timeoutMs, readTimeoutMs,
                        cookies(cookieManager), proxy);
            } catch (DownloadException e) {
                error(ERROR_DOWNLOAD, e.getMessage(), e.httpCode);
                return;
            } catch (FormatException e) {
                error(ERROR_FORMAT, e.getMessage(), -1);
                return;
            } catch (Exception e) {
                error(ERROR_DOWNLOAD, String.valueOf(e), -1);
                return;
            }
            long elapsedMs = Math.max(1, (System.nanoTime() - started) / 1000000);
            synchronized (this) {
                playlist = loaded;
                bytesLoaded = loaded.bytes;
                downloadSpeed = (int) (loaded.bytes * 8 * 1000 / elapsedMs);
                bitrateId = chooseBitrate(loaded.variants);
                audioId = chooseLanguage(loaded.audios, defaultAudioLanguage);
                subtitleId = chooseLanguage(loaded.subtitles, defaultSubtitleLanguage);
                prepared = true;
                preparedNanos = System.nanoTime();
                long[] window = windowUs();
                basePositionUs = loaded.live ? window[1] : window[0];
                if (pendingSeekUs >= 0) {
                    basePositionUs = clamp(pendingSeekUs);
                    pendingSeekUs = -1;
                }
                baseNanos = System.nanoTime();
            }
            long[] window = windowUs();
            event(EVENT_SEEK_RANGE, "start", String.valueOf(window[0]), "end", String.valueOf(window[1]));
            Variant variant = currentVariant();
            if (variant != null && variant.width > 0) {
                event(EVENT_VIDEO_SIZE, "width", String.valueOf(variant.width), "height",
                        String.valueOf(variant.height));
            }
            if (loaded.closedCaptions) {
                event(EVENT_CLOSED_CAPTION, "hasClosedCaption", "1");
            }
            event(EVENT_PREPARED);
        }

        private int chooseBitrate(List<Variant> variants) {
            int chosen = variants.isEmpty() ? -1 : 0;
            int best = -1;
            for (int i = 0; i < variants.size(); i++) {
                int bandwidth = variants.get(i).bandwidth;
                int limit = defaultBitrate > 0 ? defaultBitrate : maxBandwidth;
                boolean fits = (limit <= 0 || bandwidth <= limit) && bandwidth >= minBandwidth;
                if (fits && bandwidth > best) {
                    best = bandwidth;
                    chosen = i;
                }
            }
            return chosen;
        }

        private static int chooseLanguage(List<Rendition> renditions, String language) {
            int chosen = -1;
            for (int i = 0; i < renditions.size(); i++) {
                Rendition rendition = renditions.get(i);
                if (language != null && language.equalsIgnoreCase(rendition.language)) {
                    return i;
                }
                if (rendition.isDefault && chosen < 0) {
                    chosen = i;
                }
            }
            return chosen < 0 && !renditions.isEmpty() ? 0 : chosen;
        }

        synchronized List<Variant> variants() {
            return playlist != null ? playlist.variants : new ArrayList<Variant>();
        }

        synchronized Variant currentVariant() {
            List<Variant> variants = variants();
            return bitrateId >= 0 && bitrateId < variants.size() ? variants.get(bitrateId) : null;
        }

        synchronized List<DataType.IdLanguage> languages(boolean audio) {
            List<DataType.IdLanguage> list = new ArrayList<DataType.IdLanguage>();
            List<Rendition> renditions = new ArrayList<Rendition>();
            if (playlist != null) {
                renditions.addAll(audio ? playlist.audios : playlist.subtitles);
            }
            if (!audio) {
                renditions.addAll(addedSubtitles);
            }
            for (int i = 0; i < renditions.size(); i++) {
                list.add(new DataType.IdLanguage(i, renditions.get(i).name, renditions.get(i).language));
            }
            return list;
        }

        synchronized void addSubtitle(String url, String name, String language) {
            Rendition rendition = new Rendition();
            rendition.uri = url;
            rendition.name = name;
            rendition.language = language;
            addedSubtitles.add(rendition);
        }

        synchronized boolean hasClosedCaption() {
            return playlist != null && playlist.closedCaptions;
        }

        synchronized boolean isLive() {
            return playlist != null && playlist.live;
        }

        synchronized long durationUs() {
            return playlist != null && !playlist.live ? playlist.durationUs : 0;
        }

        /**
         * VOD: the whole stream. Live: the playlist's span, sliding on with the wall clock since
         * prepare.
         */
        synchronized long[] windowUs() {
            if (playlist == null) {
                return new long[] {0, 0};
            }
            if (!playlist.live) {
                return new long[] {0, playlist.durationUs};
            }
            long elapsedUs = (System.nanoTime() - preparedNanos) / 1000;
            return new long[] {elapsedUs, elapsedUs + playlist.durationUs};
        }

        private synchronized long clamp(long positionUs) {
            long[] window = windowUs();
            return Math.max(window[0], Math.min(window[1], positionUs));
        }

        synchronized long positionUs() {
            if (!prepared) {
                return -1;
            }
            long position = basePositionUs;
            if (playing) {
                position += (System.nanoTime() - baseNanos) / 1000;
            }
            return clamp(position);
        }

        synchronized void play() {
            if (!prepared || playing) {
                return;
            }
            baseNanos = System.nanoTime();
            playing = true;
            if (ticker == null) {
                ticker = thread.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                }, 50, 50, TimeUnit.MILLISECONDS);
            }
        }

        synchronized void pause() {
            if (playing) {
                basePositionUs = positionUs();
                playing = false;
            }
        }

        synchronized void stop() {
            if (prepared) {
                basePositionUs = positionUs();
            }
            playing = false;
            if (ticker != null) {
                ticker.cancel(false);
                ticker = null;
            }
        }

        void seekTo(final long positionUs) {
            final long actual;
            synchronized (this) {
                if (!prepared) {
                    pendingSeekUs = positionUs;
                    return;
                }
                actual = clamp(positionUs);
                basePositionUs = actual;
                baseNanos = System.nanoTime();
                completed = false;
                lastTagSequence = -1;
            }
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    event(EVENT_SEEK_COMPLETE, "actualPosition", String.valueOf(actual / 1000));
                }
            });
        }

        synchronized void switchBitrate(int id) {
            if (id < 0 || id >= variants().size()) {
                id = chooseBitrate(variants());
            }
            bitrateId = id;
            final Variant variant = currentVariant();
            final int chosen = id;
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    event(EVENT_BITRATE, "bitrateId", String.valueOf(chosen));
                    if (variant != null && variant.width > 0) {
                        event(EVENT_VIDEO_SIZE, "width", String.valueOf(variant.width), "height",
                                String.valueOf(variant.height));
                    }
                }
            });
        }

        /**
         * Runs on the engine thread while playing: reports the tags of the segment being played
         * and, at the end of a VOD stream, completion.
         */
        private void tick() {
            Segment reached = null;
            boolean finished = false;
            synchronized (this) {
                if (!playing || playlist == null) {
                    return;
                }
                long position = positionUs();
                long offset = playlist.live ? windowUs()[0] : 0;
                for (Segment segment : playlist.segments) {
                    if (segment.startUs + offset <= position && segment.sequence > lastTagSequence) {
                        lastTagSequence = segment.sequence;
                        if (!segment.tags.isEmpty()) {
                            reached = segment;
                        }
                    }
                }
                if (!playlist.live && !completed && position >= playlist.durationUs) {
                    completed = true;
                    finished = true;
                    basePositionUs = playlist.durationUs;
                    playing = false;
                }
            }
            if (reached != null) {
                ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
                params.add(new DataType.KeyValue("sequenceIndex", String.valueOf(reached.sequence)));
                params.add(new DataType.KeyValue("tagCount", String.valueOf(reached.tags.size())));
                for (int i = 0; i < reached.tags.size(); i++) {
                    params.add(new DataType.KeyValue(String.valueOf(i), hex(reached.tags.get(i))));
                }
                owner.onEventHandler(EVENT_UNKNOWN_TAGS, params);
            }
            if (finished) {
                event(EVENT_COMPLETED);
            }
        }

        private static String hex(String text) {
            try {
                return Util.toHexString(text.getBytes("UTF-8"));
            } catch (Exception e) {
                return "";
            }
        }

        private void error(int code, String message, int httpCode) {
            String json = "{\"code\":" + code + ",\"message\":" + org.json.JSONObject.quote(message)
                    + (httpCode > 0 ? ",\"httpCode\":\"" + httpCode + "\"" : "") + "}";
            event(EVENT_ERROR, "message", json);
        }

        private void event(int what, String... keyValues) {
            ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.add(new DataType.KeyValue(keyValues[i], keyValues[i + 1]));
            }
            owner.onEventHandler(what, params);
        }

        void destroy() {
            stop();
            thread.shutdownNow();
        }
    }
}
