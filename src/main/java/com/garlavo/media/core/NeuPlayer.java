/*
 * Wraps a UniformPlayer engine behind a MediaPlayer-like API, storing source, display, DRM, volume
 * and listener settings and handing them to the engine in prepareAsync. Calls are expected in this
 * order: construct, then setDataSource, which picks the engine type and creates the engine, then
 * optional display and listener setup, then prepareAsync, and after that start, pause, seekTo and
 * stop. Several engine callbacks are wrapped. ID3 metadata is queued and released by a 50 ms
 * main-looper task once the playback position reaches each sample's dts, position updates feed the
 * caption render and ad manager, and subtitle and caption data go to their renders. A seek
 * requested before the first prepared callback is kept in mSeekPosition and applied later. Static
 * helpers load and initialise the native library and read media info, key data and still frames
 * without a player instance.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garlavo.media.core.DataType.DownloadError;
import com.garlavo.media.core.DataType.MetaDataInfo;
import com.garlavo.media.core.DataType.PlayerState;
import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.DataType.SourceType;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NeuPlayer {

    private static ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Auto is replaced by a concrete type on the first setDataSource; Extended is set only by the
     * AbstractPlayer constructor.
     */
    private PlayerType mPlayerType = PlayerType.Auto;
    private SourceType mSourceType = SourceType.HLS;
    /**
     * Holds this same instance so anonymous listeners and timer tasks can pass the player to
     * callbacks.
     */
    private NeuPlayer mNeuPlayer = null;
    /**
     * Set only by the AbstractPlayer constructor and null for the others; it is passed to
     * createPlayer on every setDataSource.
     */
    private AbstractPlayer mAbstractPlayer = null;

    private SurfaceHolder mSurfaceHolder = null;
    private Surface mSurface = null;

    private UniformPlayer mMediaPlayer = null;
    /**
     * Bound to the main looper, so both timer tasks and the deferred cleanup in stopPlayer run on
     * the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mPreparedListener = null;
    private OnStartTimeListener mStartTimeListener = null;
    private OnID3DataStreamListener mID3DataStreamListener = null;
    private OnADClickListener mADClickListener = null;
    private OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private OnBufferTimeListener mBufferTimeListener = null;
    /**
     * Created once per instance. The cleanup that stopPlayer posts stops it and sets it to null,
     * and every use checks for null, so ad handling is skipped from then on.
     */
    private DoubleClickManager mDoubleClickManager = new DoubleClickManager();
    private String mDataSource = "";
    private Map<String, String> mHeaders = null;
    private ClosedCaptionRender mCCRender = null;
    private SubtitleRender mSubtitleRender = null;

    /**
     * Reflects only the last call among start, pause and stop; isPaused and isStopped read it,
     * while isPlaying asks the engine.
     */
    private PlayerState mPlayerState = PlayerState.Stopped;
    /**
     * False from prepareAsync until the first onPrepared callback; seekTo uses it to decide
     * whether to defer a seek.
     */
    private boolean mIsFirstPrepared = false;

    private boolean mStayAwake = false;
    private boolean mScreenOnWhilePlaying = false;

    /**
     * -1 means no pending seek. Any other value is a target saved before the first prepared
     * callback, applied either before prepare when canPreSeek allows or in the first onPrepared.
     */
    private long mSeekPosition = -1;

    private DataType.KeyData mKeyData = null;
    private MediaDrmCallback mMediaDrmCallback = null;
    private boolean mIsMute = false;
    /**
     * -1 marks a volume never set; mute(false) turns an unset channel into 1.0.
     */
    private float mLeftVolume = -1.0f;
    private float mRightVolume = -1.0f;

    /**
     * Cleared by switchSubtitleStream with a negative index; the subtitle data wrapper drops
     * samples while it is false.
     */
    private boolean mSubtitleDisplay = true;

    private boolean mIsAutoSwitch = true;

    private boolean mIsEnableADStitcher = true;

    private byte[] mKeySetId = null;

    private boolean mEnableProxy = false;
    /**
     * Wall-clock time in ms stored by prepareAsync; onPrepared subtracts it to report the start
     * time.
     */
    private long mPreparedStartTick = 0;

    /**
     * Pool of spent MetaData objects reused by allocMetaSample; every access synchronizes on the
     * list itself.
     */
    private List<DataType.MetaData> mCachedMetaSamples = new LinkedList<DataType.MetaData>();
    /**
     * FIFO of ID3 samples waiting for playback to reach their dts. The engine's ID3 callback fills
     * it, MetaTimerTask drains it, and every access synchronizes on the list.
     */
    private List<DataType.MetaData> mMetaSamples = new LinkedList<DataType.MetaData>();

    /**
     * Reposts itself every 50 ms on mHandler from start() until stopInternal removes it, pushing
     * the current position to the caption render and the ad manager.
     */
    private TimerTask mUpdatePosition = new TimerTask() {
		@Override
		public void run() {
		 	long position = getCurrentPosition();
            // Positions of 0 or below, including -1 for unknown, are skipped, but the task still
            // reposts.
            if (position > 0) {
                if( mCCRender != null){
                    mCCRender.updatePosition(position);
                }
                if(mDoubleClickManager != null) {
                    mDoubleClickManager.updatePosition(position);
                }
	 		}
	 		mHandler.postDelayed(mUpdatePosition, 50);
		}
	};

    /**
     * Delivers at most one queued ID3 sample per 50 ms tick, and only once the position has
     * reached the head sample's dts.
     */
    private TimerTask MetaTimerTask = new TimerTask() {
        @Override
        public void run() {
            final long position = getCurrentPosition();
            if (position > 0) {
                DataType.MetaData sample = null;
                synchronized (mMetaSamples) {
                    // Only the head is examined, so samples are released in arrival order and a
                    // head with a later dts holds back everything behind it. Example: with dts
                    // 1000 and 1020 queued at position 1030, this tick delivers 1000 and the next
                    // delivers 1020.
                    if (!mMetaSamples.isEmpty()) {
                        sample = mMetaSamples.get(0);
                        if (sample.dts <= position) {
                            mMetaSamples.remove(0);
                        } else {
                            sample = null;
                        }
                    }
                }

                // The sample is taken out under the lock, but the listeners run outside it, so the
                // ID3 callback can keep adding samples meanwhile.
                if (sample != null) {
                    if (mID3DataStreamListener != null) {
                        mID3DataStreamListener.onID3DataStream(NeuPlayer.this.mNeuPlayer, sample.dts, sample.sequence, sample.data, sample.size);
                    }

                    if(mDoubleClickManager != null && mIsEnableADStitcher) {
                        mDoubleClickManager.onID3DataStream(sample.data, sample.size, sample.sequence);
                    }

                    // Returns the object to mCachedMetaSamples for reuse by allocMetaSample.
                    releaseMetaSample(sample);
                }
            }

            // Reposted even when nothing was due; seekTo and stopInternal remove it.
            mHandler.postDelayed(MetaTimerTask, 50);
        }
    };

    /**
     * The engine type is chosen later from the source type in setDataSource.
     */
    public NeuPlayer() {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mPlayerType = PlayerType.Auto;
    }

    public NeuPlayer(PlayerType playerType) {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mPlayerType = playerType;
    }

    /**
     * The supplied player becomes the Extended engine and is handed to createPlayer when
     * setDataSource runs.
     */
    public NeuPlayer(AbstractPlayer abstractPlayer) {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mPlayerType = PlayerType.Extended;
        mAbstractPlayer = abstractPlayer;
    }

	@Deprecated
    public final static String TAG = "NeuPlayer";

    public final static String getTag() {
        return TAG;
    }

	@Deprecated
    public final static String VERSION = "18.11.30";

    public final static String getVersion() {
        return VERSION;
    }

    /**
     * Calls the native test entry with fixed arguments; both parameters are ignored.
     */
    public static void test(Context iContext, int[] DRV){
        LibNeuPlayer.jni_test(3, "");
    }

    public static void addOMXBlacklist(String codecName) {
        LibNeuPlayer.addOMXBlacklist(codecName);
    }

    public static void addModelBlacklist(String codecName, String deviceModel) {
        LibNeuPlayer.addModelBlacklist(codecName, deviceModel);
    }

    /**
     * Loads and initialises the native library and asks it for an XML description of the file at
     * path. The root's format, duration and bit_rate attributes go into MediaInfo_map, and each
     * Track element adds one map to List_Tracks. Returns false if loading, init or the native call
     * fails, if either output is null, or if parsing throws.
     */
    public static boolean getMediaInfo(Context iContext, String path, Map MediaInfo_map, List<Map> List_Tracks){
        if(!NeuPlayer.loadLibrary(iContext))
            return false;
        if(!NeuPlayer.init())
            return false;
        // Null outputs are rejected only after the library has been loaded and initialised.
        if (MediaInfo_map == null) return false;
        if (List_Tracks == null) return false;
        byte[] XMLByteArray = LibNeuPlayer.jni_getMediaInfo(path);
        if (XMLByteArray != null) {
            InputStream XMLStream = new ByteArrayInputStream(XMLByteArray);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document dom = builder.parse(XMLStream);
                Element root = dom.getDocumentElement();

                root.getSchemaTypeInfo();

                String name_mediafmt = "format";
                String mediafmt = root.getAttribute(name_mediafmt);
                String name_mediaduration = "duration";
                // The value is parsed as an int and then widened to long. Any parse failure here
                // or below is caught and returns false; tracks added before the failure stay in
                // List_Tracks.
                long mediaduration = Integer.valueOf(root.getAttribute(name_mediaduration)).longValue();
                String name_mediabitrate = "bit_rate";
                int mediabitrate = Integer.valueOf(root.getAttribute(name_mediabitrate));

                MediaInfo_map.put(name_mediafmt, mediafmt);
                MediaInfo_map.put(name_mediaduration, mediaduration);
                MediaInfo_map.put(name_mediabitrate, mediabitrate);

                String name_codec = "codec";
                String name_type = "type";
                String name_codecint = "codec_int";

                // Each track map holds the codec, type and codec_int attributes plus, for every
                // element child, its tag name mapped to its value attribute. A child whose tag
                // equals one of those three names overwrites that entry.
                NodeList TrackNodeList = root.getElementsByTagName("Track");
                for (int i = 0; i < TrackNodeList.getLength(); i++) {
                    Element Node1 = (Element) TrackNodeList.item(i);
                    Map<String, Object> map = new HashMap<String, Object>();

                    String trackCodec = Node1.getAttribute(name_codec);
                    String trackType = Node1.getAttribute(name_type);
                    String trackCodecInt = Node1.getAttribute(name_codecint);

                    map.put(name_codec, trackCodec);
                    map.put(name_type, trackType);
                    map.put(name_codecint, trackCodecInt);

                    NodeList childsNodes = Node1.getChildNodes();

                    for (int n = 0; n < childsNodes.getLength(); n++) {
                        Node childNode = childsNodes.item(n);

                        // Text and other non-element children, such as whitespace between tags,
                        // are ignored.
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element childEle = (Element) childNode;

                            String name = childEle.getTagName();
                            String value = childEle.getAttribute("value");

                            map.put(name, value);
                        }
                    }

                    List_Tracks.add(map);
                }

                XMLStream.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Asks native code for a key string and splits it into public, device and private keys. The
     * version digit is at index 0, index 1 is skipped, and three fields joined by ';' follow, so
     * "1:a;b;c" yields a, b and c. Returns null when the string is shorter than 7 characters, the
     * version is not 1, or there are not exactly three fields.
     */
    public static DataType.KeyData generateKeyData(String deviceName)
    {
        DataType.KeyData keyData = null;
        String strKeyData = LibNeuPlayer.jni_generateKeyData(deviceName);
        if(strKeyData.length() >= 7) {
            int version = Util.String2int(strKeyData.substring(0, 1));
            if(version == 1) {
                String[] array = strKeyData.substring(2).split(";");
                // String.split drops trailing empty strings, so "1:a;b;" gives two fields and is
                // rejected.
                if(array.length == 3) {
                    keyData = new DataType.KeyData();
                    keyData.publicKey = array[0];
                    keyData.deviceKey = array[1];
                    keyData.privateKey = array[2];
                }
            }
        }
        return keyData;
    }

    /**
     * Must succeed before init; the static helpers getMediaInfo and extractFrameFromFile call both
     * on each use.
     */
    public static boolean loadLibrary(Context iContext){
        boolean result = LibNeuPlayer.loadLibrary(iContext);
        return result;
    }

    public static boolean init(){
        NLog.d(TAG, "NeuPlayer Version : " + VERSION);
        boolean result = LibNeuPlayer.init();
        return result;
    }

    /**
     * Decodes one frame near timeMs from the file at path through a native snapshot handle, then
     * JPEG-encodes the NV21 data at quality 80. Returns null when loading, init, native processing
     * or encoding fails.
     */
    public static byte[] extractFrameFromFile(Context iContext, String path, long timeMs, int width, int height) {
        if(!NeuPlayer.loadLibrary(iContext))
            return null;
        if(!NeuPlayer.init())
            return null;

        byte[] snapData = null;

        long handle = LibNeuPlayer.snapCreate(path, timeMs, width, height);
        boolean ret = LibNeuPlayer.snapProcess(handle);
        if (ret) {
            byte[] dataTo = LibNeuPlayer.snapGetData(handle);
            // Native code reports the real frame size, which can differ from the requested width
            // and height, and the NV21 buffer is read with that real size.
            int[] wh = LibNeuPlayer.snapGetRealWidthAndHeight(handle);
            int realWidth = wh[0];
            int realHeight = wh[1];

            try {
                YuvImage yuvImage = new YuvImage(dataTo, ImageFormat.NV21, realWidth, realHeight, null);
                if(yuvImage != null){
                    ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0, realWidth, realHeight), 80, outputSteam);

                    snapData = outputSteam.toByteArray();
                    outputSteam.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Snap-Error:" + e.getMessage());
            }
        }
        // The handle is destroyed whether or not processing succeeded.
        LibNeuPlayer.snapDestroy(handle);
        return snapData;
    }

    public static void term() {
        LibNeuPlayer.jni_term();
    }

    /**
     * Sets the level in both native code and the Java NLog wrapper.
     */
    public static void setLogLevel(int level){
        LibNeuPlayer.jniSetLogLevel(level);
        NLog.setLevel(level);
    }

    public static void clearGlobalCookies(){
         LibNeuPlayer.jni_clearGlobalCookies();
    }

    public static void setLicense(String license) {
        LibNeuPlayer.jni_setLicense(license);
    }

    public static void enableJavaVideoPlayer(boolean isEnable) {
        LibNeuPlayer.enableJavaVideoPlayer(isEnable);
    }

    public static void initHttps(int certificateRaw) {
        LibNeuPlayer.initHttps(certificateRaw);
    }

    public static void setCodecLicense(String codecName, int certificateRaw) {
        LibNeuPlayer.setCodecLicense(codecName, certificateRaw);
    }


    public boolean isIp(String addr) {
        // 定义正则表达式
        String regex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        // 判断ip地址是否与正则表达式匹配
        if(addr.matches(regex)) {
            String[] ips = addr.split("\\.");
            if (Integer.parseInt(ips[0]) < 255)
                if (Integer.parseInt(ips[1]) < 255)
                    if (Integer.parseInt(ips[2]) < 255)
                       if (Integer.parseInt(ips[3]) < 255)
                          return true;
        }
        return false;
    }

    public void setEnableProxy(boolean b){
        mEnableProxy = b;
    }

    /**
     * Does nothing unless setEnableProxy(true) was called earlier. setDataSource calls it right
     * after creating the engine, so proxying must be enabled before setDataSource. It reads the
     * JVM http.proxyHost and http.proxyPort properties and hands "host:port" to the engine as type
     * 0.
     */
    public void InitHTTPProxySetting(){
        if(mEnableProxy == true) {
            String setting = ""; // ip:port
            String ProxyHost = System.getProperty("http.proxyHost");
            String ProxyPort = System.getProperty("http.proxyPort");
            Integer port = 0;
            if (ProxyHost != null && ProxyPort != null && !ProxyHost.isEmpty() && !ProxyPort.isEmpty()) {
                try {
                    // A non-numeric port leaves port at 0, which the range check below rejects.
                    port = Integer.parseInt(ProxyPort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failed check leaves setting empty, and the empty string is still passed to
                // the engine.
                if (port > 0 && port <= 65535 && isIp(ProxyHost)) {
                    setting = ProxyHost + ":" + ProxyPort;
                }
            }

            NLog.w(TAG, setting);

            if(mMediaPlayer != null) {
                NLog.e(TAG, "InitHTTPProxySetting" + setting);
                mMediaPlayer.setHttpProxy(0, setting, "");
            }
        }
    }

    /**
     * Adds the wrapper's version under "mp_version" to the map returned by the engine, modifying
     * that map.
     */
    public Map<String,String> getInformations(){
        Map<String,String> map = mMediaPlayer.getInformations();
        map.put("mp_version", VERSION);
        return map;
    }

    public void setCookieManager(int id){
         mMediaPlayer.setCookieManager(id);
    }

    public static void releaseCookieManager(int id){
        UniformPlayer.releaseCookieManager(id);
    }

    /**
     * The checks run in order and the first match wins, so a path matching both the HLS and MP4
     * tests is HLS; a path that matches none is OTHER.
     */
    public static SourceType checkSourceType(String path){
        SourceType type = SourceType.MP4;
        if (Util.isHLSDataSource(path)) {
            type = SourceType.HLS;
        } else if (Util.isDASHDataSource(path)) {
            type = SourceType.DASH;
        } else if (Util.isRTMPDataSource(path)) {
            type = SourceType.RTMP;
        } else if (Util.isOfflineMP4DataSource(path)) {
            type = SourceType.OFFLINE_MP4;
        } else if (Util.isMP4DataSource(path)) {
            type = SourceType.MP4;
        } else {
            type = SourceType.OTHER ;
        }

        return type;
    }

    /**
     * Records the source and creates the engine but does not open the source; prepareAsync later
     * passes the stored path, type and headers to the engine.
     */
    public void setDataSource(String path, SourceType type, Map<String, String> headers){
        mDataSource = path;
        mHeaders = headers;
        mSourceType = type;

        String info ="NeuPlayer Infomation -";

        // Auto is resolved once and written back, so later setDataSource calls keep the first
        // choice. MP4 sources use Native; everything else uses GarlaVoAuto.
        if(mPlayerType == PlayerType.Auto){
            if (mSourceType == SourceType.MP4) {
                mPlayerType = PlayerType.Native;
            } else{
                mPlayerType = PlayerType.GarlaVoAuto;
            }
        }

        info += " OS Version : " + Build.VERSION.SDK_INT;
        info += ", CPU : " + Build.CPU_ABI;
        info += ", SourceType : " + mSourceType.toString();
        info += ", PlayerType : " + mPlayerType.toString();

        // A new engine is created on each call, using the resolved type and the optional extended
        // player.
        mMediaPlayer.createPlayer(mPlayerType, mAbstractPlayer);

        InitHTTPProxySetting();

        NLog.w(TAG, info);
     }

    public void setKeySetId(byte[] key){
        mKeySetId = key;
    }

    public void setHttpTimeout(int retries, int httpRequestTimeout, int readAllTimeout){
        mMediaPlayer.setHttpTimeout(retries, httpRequestTimeout, readAllTimeout);
    }

    public void setHttpProxy(int type, String proxy, String info){
        mMediaPlayer.setHttpProxy(type, proxy, info);
    }

    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    /**
     * Derives the source type from the path before delegating.
     */
    public void setDataSource(String path, Map<String, String> headers){
        SourceType sourceType = checkSourceType(path);
        if (sourceType == SourceType.OFFLINE_MP4)
        {
             // The prefix is cut by its length. For example, "GarlaVoOfflineMp4:/data/a.mp4"
             // becomes "/data/a.mp4".
             path = path.substring("GarlaVoOfflineMp4:".length());
        }
        setDataSource(path, sourceType, headers);
    }

    public void addSubtitleStream(String url, String name , String language){
        mMediaPlayer.addSubtitleStream(url, name, language);
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mMediaDrmCallback = callback;
    }

    public void setKeyData(DataType.KeyData keyData) {
        mKeyData = keyData;
    }

    /**
     * stayAwake(false) runs while the old holder is still stored, so the outgoing holder has
     * keep-screen-on cleared before it is dropped.
     */
    public void setDisplay(SurfaceHolder holder){
        if (holder == null) {
            stayAwake(false);
            mSurfaceHolder = holder;
        } else {
            mSurfaceHolder = holder;
            updateSurfaceScreenOn();
        }
        mMediaPlayer.setDisplay(mSurfaceHolder);
    }

    public void setSurface(Surface sf){
        mSurface = sf;
        mMediaPlayer.setSurface(sf);
    }

    public void setClosedCaptionRender(ClosedCaptionRender render) {
        mCCRender = render;
    }

    public void setSubtitleRender(SubtitleRender render){
        mSubtitleRender = render;
    }

    /**
     * Only a real change triggers an update.
     */
    public void setScreenOnWhilePlaying(boolean screenOn){
       if (mScreenOnWhilePlaying != screenOn) {
             mScreenOnWhilePlaying = screenOn;
             updateSurfaceScreenOn();
        }
    }

    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * Keep-screen-on needs both flags. For example, after setScreenOnWhilePlaying(true), pause
     * leaves it off and start turns it on.
     */
    private void updateSurfaceScreenOn(){
        boolean keepScreenOn = mScreenOnWhilePlaying && mStayAwake;
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(keepScreenOn);
        }
        mMediaPlayer.setScreenOnWhilePlaying(keepScreenOn);
    }

    /**
     * Held locally and invoked from the wrapper installed in prepareAsync, so it can be set before
     * or after prepareAsync.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnStartTimeListener(OnStartTimeListener l) { mStartTimeListener = l; }

    /**
     * Handed straight to the engine, unlike the prepared, size, ID3, ad and buffer-time listeners,
     * which are wrapped in prepareAsync.
     */
    public void setOnCompletionListener(OnCompletionListener listener){
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {mVideoSizeChangedListener = l;}

    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnDrmLicenseListener(OnDrmLicenseListener listener) {
        mMediaPlayer.setOnDrmLicenseListener(listener);
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener){
        mMediaPlayer.setOnBitrateChangedListener(listener);
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener){
        mMediaPlayer.setOnSeekRangeChangedListener(listener);
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener){
        mMediaPlayer.setOnSeekCompletedListener(listener);
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener){
        mMediaPlayer.setOnClosedCaptionDetectedListener(listener);
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener){
        mID3DataStreamListener = listener;
    }

    public void setOnADClickListener(OnADClickListener listener){
        mADClickListener = listener;
    }

    public void setOnBufferTimeListener(OnBufferTimeListener listener){ mBufferTimeListener = listener;}

    public void setOnCodecInformationListener(OnCodecInformationListener listener){
        mMediaPlayer.setOnCodecInformationListener(listener);
    }

    public void setOnBufferingStatusListener(OnBufferingStatusListener listener){
        mMediaPlayer.setOnBufferingStatusListener(listener);
    }

    public void setOnRenderListener(OnRenderListener listener) {
        mMediaPlayer.setOnRenderListener(listener);
    }

    /**
     * When false, ID3 samples and unknown tags are not passed to the ad manager; the ID3 listener
     * still receives samples.
     */
    public void setEnableOrDisableADStitcher(boolean flag){
        mIsEnableADStitcher = flag;
    }

    public void setHandleRender(boolean isHandleRender) {
        mMediaPlayer.setHandleRender(isHandleRender);
    }

    public void setPreciseSeek(boolean isPreciseSeek) {
        mMediaPlayer.setPreciseSeek(isPreciseSeek);
    }

    /**
     * Pushes all stored configuration into the engine, installs the wrapper listeners and starts
     * asynchronous preparation. setDataSource must have run first so the engine exists.
     */
    public void prepareAsync(){
        mPreparedStartTick = System.currentTimeMillis();
        if(mDoubleClickManager != null) {
            mDoubleClickManager.start();
        }
        // Reset so that the first onPrepared of this preparation applies a deferred seek.
        mIsFirstPrepared = false;
        mMediaPlayer.setDataSource(mDataSource, mSourceType, mHeaders);
        mMediaPlayer.setMediaDrmCallback(mMediaDrmCallback);
        mMediaPlayer.setKeyData(mKeyData);
        mMediaPlayer.setKeySetId(mKeySetId);
        mMediaPlayer.setDisplay(mSurfaceHolder);
        if(mSurface != null)
            mMediaPlayer.setSurface(mSurface);
        // If the engine supports seeking before preparation, the saved target is sent now and
        // cleared; otherwise it waits for onPrepared.
        if (mSeekPosition != -1 && canPreSeek()) {
            mMediaPlayer.seekTo(mSeekPosition);
            mSeekPosition = -1;
        }
        if(mDoubleClickManager != null) {
            mDoubleClickManager.setOnADClickListener(new DoubleClickManager.OnADClickListener() {
                @Override
                public void onADClickStart(String uri, String trackUrl) {
                    if(null != mADClickListener){
                        mADClickListener.onADClickStart(uri, trackUrl);
                    }
                }

                @Override
                public void onADClickEnd() {
                    if(null != mADClickListener){
                        mADClickListener.onADClickEnd();
                    }
                }
            });
        }

        mMediaPlayer.setOnPreparedListener(new NeuPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(NeuPlayer mp) {
                // Only the first prepared callback after prepareAsync applies the pending seek;
                // later ones only forward.
                if (!mIsFirstPrepared){
                    if (mSeekPosition != -1) {
                        mMediaPlayer.seekTo(mSeekPosition);
                    mSeekPosition = -1;
                }
                    mIsFirstPrepared = true;
                }

                if( mPreparedListener != null){
                    mPreparedListener.onPrepared(mNeuPlayer);
                }

                // The start time is the wall-clock gap since prepareAsync: prepareAsync at 10000
                // ms and prepared at 10750 ms reports 750.
                if (mStartTimeListener != null) {
                    long startTime = System.currentTimeMillis() - mPreparedStartTick;
                    mStartTimeListener.onStartTime(startTime);
                }
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener(new NeuPlayer.OnVideoSizeChangedListener(){

            @Override
            public void onVideoSizeChanged(NeuPlayer mp, int width, int height) {
                if(mSubtitleRender != null) {
                    mSubtitleRender.videoSizeChanged(width, height);
                }
                if(mVideoSizeChangedListener != null) {
                    mVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            }

        });

        mMediaPlayer.setOnID3DataStreamListener(new NeuPlayer.OnID3DataStreamListener(){
            @Override
            public void onID3DataStream(NeuPlayer mp, final long dts, long sequence, byte[] data, int size) {
                // The sample comes from the pool and is queued for MetaTimerTask. Its data is
                // cloned so that later changes to the caller's array do not alter the queued copy.
                DataType.MetaData sample = allocMetaSample(size);
                sample.data = data.clone();
                sample.size = size;
                sample.dts = dts;
                sample.sequence = sequence;
                synchronized (mMetaSamples) {
                    mMetaSamples.add(sample);
                }
            }
        });

        mMediaPlayer.setBufferTimeListener(new NeuPlayer.OnBufferTimeListener(){
            @Override
            public void onBufferStart(NeuPlayer mp) {
               if(mBufferTimeListener != null) {
                    mBufferTimeListener.onBufferStart(mp);
                }
            }

            @Override
            public void onBufferFinish(NeuPlayer mp, long time) {
                if(mBufferTimeListener != null) {
                    mBufferTimeListener.onBufferFinish(mp, time);
                }
           }
        });

        mMediaPlayer.setOnSubtitleStreamDataListener(new NeuPlayer.OnSubtitleStreamDataListener(){
            @Override
            public void onSubtitleStreamData(NeuPlayer mp, int index, int trackId, long dts, long duration, int x, int y, int w, int h, byte[] dataBuffer, int size){
                // trackId, dts and duration are not passed on, and samples are dropped while
                // subtitles are switched off.
                if(mSubtitleRender != null && mSubtitleDisplay)
                    mSubtitleRender.postSample(index, x, y, w, h, dataBuffer, size);
            }
        });

        mMediaPlayer.setOnUnKnownTagListener(new OnUnKnownTagListener(){
            @Override
            public void onUnknownTag(DataType.UnKnownTag uk) {
                if(mDoubleClickManager != null && mIsEnableADStitcher) {
                   mDoubleClickManager.onUnknownTag(uk);
                }
            }
        });

        mMediaPlayer.setOnClosedCaptionTextListener(new OnClosedCaptionTextListener(){
            @Override
            public void onClosedCaptionReset(NeuPlayer mp){
                if(mCCRender != null)
                    mCCRender.reset();
            }

            @Override
            public void onClosedCaptionText(NeuPlayer mp, int type, long dts, String str) {
                // The caption type is ignored; only dts and text reach the render.
                if(mCCRender != null)
                    mCCRender.postSample(dts, str);
            }
        });

        // Reapplies the stored mute state and volumes to the engine before preparation.
        mute(mIsMute);

        mMediaPlayer.prepareAsync();

        // Re-evaluates keep-screen-on for the display just handed to the engine.
        updateSurfaceScreenOn();
    }

    /**
     * A negative engine position means none is known yet, so the pending seek target is reported
     * instead if there is one, else -1. Example: seekTo(5000) before preparation makes this return
     * 5000 until the engine reports a position.
     */
    public long getCurrentPosition() {
        long playerPosition = mMediaPlayer.getCurrentPosition();

        if(playerPosition < 0) {
            if(mSeekPosition != -1) {
                playerPosition = mSeekPosition;
            } else {
                playerPosition = -1;
            }
        }

        return playerPosition;
    }

    /**
     * Returns the length of the seekable window: a begin of 2000 and an end of 62000 give 60000.
     */
    public int getDuration(){
        SeekRange seekRange = getSeekRange();
        return (int)(seekRange.endTime - seekRange.beginTime);
    }

    public SeekRange getSeekRange() {
        return mMediaPlayer.getSeekRange();
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public boolean isLive(){
        return mMediaPlayer.isLive();
    }

    public boolean isMbr(){
        return mMediaPlayer.isMbr();
    }

    public boolean canSeek(){
        return mMediaPlayer.canSeek();
    }

    public boolean canPreSeek(){
        return mMediaPlayer.canPreSeek();
    }

    public int getExtendFlags() {
        return mMediaPlayer.getExtendFlags();
    }

    public boolean isAutoSwitch(){
        return mIsAutoSwitch;
    }

    public void setBandwidthRange(int min, int max) {
        mMediaPlayer.setBandwidthRange(min, max);
    }

    public void setDefaultBitrate(int maxBitrate){
        mMediaPlayer.setDefaultBitrate(maxBitrate);
    }

    public void setDefaultLanguage(String defaultLanguageForAudio, String defaultLanguageForSubtitle) {
        mMediaPlayer.setDefaultLanguage(defaultLanguageForAudio, defaultLanguageForSubtitle);
    }

    public boolean hasClosedCaption(){
        return mMediaPlayer.hasClosedCaption();
    }

    /**
     * Clears the render so captions from the old channel are not left showing.
     */
    public void selectClosedCaption(int idx){
        mMediaPlayer.selectClosedCaption(idx);
        if(mCCRender != null)
            mCCRender.reset();
    }

    public int closedCaptionChannel(){
        return mMediaPlayer.closedCaptionChannel();
    }

    public List<DataType.IdBitrate> getBitrates(){
        return mMediaPlayer.getBitrates();
    }

    public int getBitrateId(){
        return mMediaPlayer.getBitrateId();
    }

    public void switchBitrate(int idx){
        mMediaPlayer.switchBitrate(idx);
    }

    public List<DataType.IdLanguage> getAudioStreams(){
        return mMediaPlayer.getAudioStreams();
    }

    public int getAudioStreamId(){
        return mMediaPlayer.getAudioStreamId();
    }

    public void switchAudioStream(int idx) {
        mMediaPlayer.switchAudioStream(idx);
    }

    public List<DataType.IdLanguage> getSubtitleStreams(){
        return mMediaPlayer.getSubtitleStreams();
    }

    public  List<DataType.IdThumbnail>  getThumbnailStreams() {
        return mMediaPlayer.getThumbnailStreams();
    }

    public int getSubtitleStreamId(){
        return mMediaPlayer.getSubtitleStreamId();
    }

    /**
     * A negative index hides subtitles and clears the render before the engine is told; an index
     * of 0 or more shows them again.
     */
    public void switchSubtitleStream(int idx) {
        if(idx < 0) {
            mSubtitleDisplay = false;
            if(mSubtitleRender != null) {
                mSubtitleRender.reset();
            }
        }else {
            mSubtitleDisplay = true;
        }
        mMediaPlayer.switchSubtitleStream(idx);
    }

    /**
     * Stored so mute(false) can restore them; while muted, this call still sets the engine volume
     * directly.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Muting sends 0,0 but keeps the stored volumes. Unmuting restores them, treating the -1 unset
     * marker as 1.0.
     */
    public void mute(boolean isMute){
        mIsMute = isMute;
        if (mIsMute){
            mMediaPlayer.setVolume(0f, 0f);
        }else {
            if(mLeftVolume < -0.001f) {
                mLeftVolume = 1.0f;
            }
            if(mRightVolume < -0.001f) {
                mRightVolume = 1.0f;
            }
            mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    public boolean isMute() {
        return mIsMute;
    }

    public void setKeyRedirect(final String redirectUrl, final byte[] serializedKeySetId) {
        mMediaPlayer.setKeyRedirect(redirectUrl, serializedKeySetId);
    }

    /**
     * Starts the engine and posts both 50 ms tasks, which stopInternal removes. Always returns
     * true.
     */
    public boolean start(){
        mPlayerState = PlayerState.Playing;
        stayAwake(true);
        mMediaPlayer.start();
        mHandler.post(mUpdatePosition);
        mHandler.post(MetaTimerTask);
        return true;
    }

    /**
     * Seeks to a fixed very large position through the normal seekTo path.
     */
    public void goLive(){
        long live = 9223372036854775L;
        seekTo(live);
    }

    /**
     * Stops and releases the engine at once. The render resets and the ad manager shutdown are
     * posted to the main looper and run later.
     */
    private void stopPlayer(){
        stayAwake(false);
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if( mCCRender != null){
                    mCCRender.reset();
                }
                if(mSubtitleRender != null){
                    mSubtitleRender.reset();
                }
                if(mDoubleClickManager != null) {
                    mDoubleClickManager.stop();
                    mDoubleClickManager = null;
                 }
            }
        });
    }

    /**
     * Removing both tasks ends position updates and ID3 delivery; the state becomes Stopped
     * whatever the engine reports.
     */
    public void stopInternal(){
        stopPlayer();
        mHandler.removeCallbacks(mUpdatePosition);
        mHandler.removeCallbacks(MetaTimerTask);
        mPlayerState = PlayerState.Stopped;
    }

    public void stop(){
        stopInternal();
    }

    /**
     * Does not remove the timer tasks, so they keep polling the position while paused.
     */
    public void pause(){
        stayAwake(false);
        mMediaPlayer.pause();
        mPlayerState = PlayerState.Paused;
    }

    /**
     * Drops all queued and pooled ID3 samples and restarts the ad manager, so old metadata is not
     * delivered against the new position. Before the first prepared callback the target is saved
     * in mSeekPosition; after it, the target goes to the engine at once.
     */
    public void seekTo(final long position){
        mHandler.removeCallbacks(MetaTimerTask);
        synchronized (mCachedMetaSamples) {
            mCachedMetaSamples.clear();
        }
        synchronized (mMetaSamples) {
            mMetaSamples.clear();
        }
        if(mDoubleClickManager != null) {
            mDoubleClickManager.stop();
        	mDoubleClickManager.start();
        }
        if (!mIsFirstPrepared){
            mSeekPosition = position;
        }else{
            mSeekPosition = -1;
        	mMediaPlayer.seekTo(position);
        }
        // The meta task is reposted after the queues are cleared, even if it was not running
        // before.
        mHandler.post(MetaTimerTask);
    }

    public void setPlaybackSpeed(double speed) {
        mMediaPlayer.setPlaybackSpeed(speed);
    }

    public double getPlaybackSpeed() {
        return mMediaPlayer.getPlaybackSpeed();
    }

    public boolean isPlaying(){
        return mMediaPlayer.isPlaying();
    }

    /**
     * Reads the local state set by start, pause and stop, not the engine.
     */
    public boolean isPaused(){
        return (mPlayerState == PlayerState.Paused);
    }

    public boolean isStopped(){
        return (mPlayerState == PlayerState.Stopped);
    }

    public boolean isBuffering(){
        return mMediaPlayer.isBuffering();
    }

    public MetaDataInfo getMetadataInfoByTime(int metaCount, int metaIdx, long position){
        return mMediaPlayer.getMetadataInfoByTime(metaCount, metaIdx, position);
    }

    public DataType.PlayerInfo getPlayerInfo()
    {
       return mMediaPlayer.getPlayerInfo();
    }

    public int getDownloadSpeed()
    {
        return mMediaPlayer.getPlayerInfo().downloadSpeed;
    }

    public int getDropFrameCount()
    {
        return  mMediaPlayer.getPlayerInfo().dropFrameCount;
    }

    public long getBytesLoaded()
    {
        return mMediaPlayer.getPlayerInfo().bytesLoaded;
    }

    /**
     * Live streams report -1 instead of a percentage.
     */
    public int getBufferingPercent()
    {
        return isLive() ? -1 : mMediaPlayer.getPlayerInfo().bufferingPercent;
    }

    public Bitmap  getDisplayFrame(){
        return mMediaPlayer.getDisplayFrame();
    }

    /**
     * Also discards any pending seek target.
     */
    private void release(){
        mMediaPlayer.release();
        mSeekPosition = -1;
    }

    public String getStreamUrl(){
        return mDataSource;
    }

    public DataType.PlayerType getPlayerType(){
        return mPlayerType;
    }

    public DataType.SourceType getSourceType(){
        return mSourceType;
    }

    /**
     * Takes the head of the pool or makes a new object, and reallocates data only when there is
     * none or the stored size is smaller than requested. Example: a pooled sample of size 64 asked
     * for 128 gets a new 128-byte array, while one asked for 32 keeps its 64-byte array and size
     * 64.
     */
    private DataType.MetaData allocMetaSample(int size) {
        DataType.MetaData sample = null;
        synchronized (mCachedMetaSamples) {
            if (!mCachedMetaSamples.isEmpty()) {
                sample = mCachedMetaSamples.get(0);
                mCachedMetaSamples.remove(0);
            }
        }
        if (sample == null) {
            sample = new DataType.MetaData();
        }
        if (sample.data == null || sample.size < size) {
            sample.data = new byte[size];
            sample.size = size;
        }
        return sample;
    }

    /**
     * The pool grows with each delivered sample and is cleared only by seekTo.
     */
    private void releaseMetaSample(DataType.MetaData sample) {
        synchronized (mCachedMetaSamples) {
            mCachedMetaSamples.add(sample);
        }
    }

    /**
     * Runnable that calls stopInternal when built with "stop"; any other operator string does
     * nothing.
     */
    private class PlayerOperator implements Runnable{
        private String operator;
        public PlayerOperator(String operator){
            this.operator = operator;
        }

        @Override
        public void run() {
            if (TextUtils.equals(operator, "stop")){
                stopInternal();
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when the media source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the NeuPlayer that is ready for playback
         */
        void onPrepared(NeuPlayer mp);
    }

    /**
     * Receives the milliseconds from prepareAsync to the engine's prepared callback.
     */
    public interface OnStartTimeListener {
        void onStartTime(long time);
    }

    /**
     * Interface definition for a callback to be invoked when playback of a media source has
     * completed.
     */
    public interface OnCompletionListener{
        /**
         * Called when the end of a media source is reached during playback.
         *
         * @param mp the NeuPlayer that reached the end of the file
         */
        void onCompletion(NeuPlayer mp);
    }

    /**
     * Called after the subtitle render has been told the new size.
     */
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuPlayer mp, int width, int height);
    }

    public interface OnReadyToPlayListener {
        boolean onReadyToPlay(NeuPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate errors and warnings
     * about the media or its playback.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         * @param mp     the NeuPlayer the error pertains to
         * @param whatError  the type of error that has occurred
         */
        void onError(NeuPlayer mp, int whatError, int forBitrate, String extra);

        /**
         * Called to indicate an warning.
         * @param mp     the NeuPlayer the warning pertains to
         * @param what  the type of warning that has occurred
         */
        boolean onWarning(NeuPlayer mp, String what);

        boolean onDownloadError(NeuPlayer mp, DownloadError downloadError);
    }

    /**
     * Interface definition for a callback that receives Ad Metadata
     */
    public interface OnDoubleClickManagerListener {
        void onID3DataStream(byte[] src, int length, long pts);
        void onUnknownTag(DataType.UnKnownTag uk);
    }

    /**
     * Called on the main looper by MetaTimerTask once playback reaches dts, with a copy of the
     * engine's bytes.
     */
    public interface OnID3DataStreamListener {
        void onID3DataStream(NeuPlayer mp, long dts, long sequence, byte[] dataBuffer, int size);
    }

    /**
     * Relayed from the ad manager through the wrapper that prepareAsync installs.
     */
    public interface OnADClickListener {
        void onADClickStart(String uri, String trackUrl);
        void onADClickEnd();
    }

    /**
     * Relayed unchanged from the engine through the wrapper installed in prepareAsync.
     */
    public interface OnBufferTimeListener {
        void onBufferStart(NeuPlayer mp);
        void onBufferFinish(NeuPlayer mp, long time);
    }

    /**
     * The engine's unknown tags go only to the ad manager, and only while ad stitching is enabled.
     */
    public interface OnUnKnownTagListener {
        void onUnknownTag(DataType.UnKnownTag uk);
    }

    /**
     * The wrapper in prepareAsync passes only index, position, size and data to the subtitle
     * render.
     */
    public interface OnSubtitleStreamDataListener {
        void onSubtitleStreamData(NeuPlayer mp, int index, int trackId, long dts, long duration, int x, int y, int w, int h, byte[] dataBuffer, int size);
    }

    /**
     * Text is posted to the caption render with its dts, and a reset clears the render.
     */
    public interface OnClosedCaptionTextListener{
        void onClosedCaptionText(NeuPlayer mp, int type, long dts, String captionText);
        void onClosedCaptionReset(NeuPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media source.
         *
         * @param mp      the NeuPlayer the update pertains to
         * @param percent the buffering percentage
         */
        void onBufferingUpdate(NeuPlayer mp, int percent);
    }

    public interface OnClosedCaptionDetectedListener {
        /**
         * Called to indicate default channel of ClosedCaption(EIA-CC 608/708)
         *
         * @param mp         the NeuPlayer that reports default channel of ClosedCaption
         * @param channel    default channel of ClosedCaption
         * @param isReadyNow if true, caption of default channel will be deliverd, if no, will not
         */
        void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean isReadyNow);

        /**
         * Called to indicate whether ClosedCaption(EIA-CC 608/708) is detected.
         *
         * @param mp              the NeuPlayer that reports ClosedCaption
         */
        void onClosedCaptionDetected(NeuPlayer mp, boolean isReadyNow);
    }

    public interface OnSeekCompletedListener {
        void onSeekCompleted(NeuPlayer mp);
    }

    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuPlayer mp, final SeekRange seekRange);
    }

    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuPlayer mp, int bitrate);
    }

    public interface OnDrmLicenseListener {
        void onDrmLicenseSuccess(NeuPlayer mp, String callbackParams);

        void onDrmLicenseFailed(NeuPlayer mp, int errorType, int code, String description);
    }

    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuPlayer mp);
    }

    public interface OnBufferingStatusListener {
        void onBufferingStatus(NeuPlayer mp, boolean isBuffering);
    }

    public interface OnRenderListener {
        void onVideoRender(NeuPlayer mp,
                           long dts,
                           int width,
                           int height,
                           int pixel_format,
                           int pixels[]);
        void onAudioRender(NeuPlayer mp,
                           long dts,
                           int rate,
                           int channels,
                           byte data[]);
    };

    public interface OnCreateSurfaceViewListener {
        void onCreateSurfaceView(NeuPlayer mp);
    }
}
