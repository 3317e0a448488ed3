/*
 * Wraps a native playback engine, reached through a context handle passed to every jni_ call,
 * behind a media-player style API, and optionally feeds its demuxed samples to Java audio and
 * video decoders. Native events arrive in onEventHandler and are posted as EventHandlerRunnable
 * tasks to mHandler, where they update cached state, create or rebuild decoders and call the
 * registered listeners. The decoders pull samples and report end of stream back through the
 * listener methods, and completion fires once, when both audio and video end-of-stream flags are
 * set. A monitor thread, replaced by start and seekTo, holds queued errors until the buffer runs
 * dry and then delivers the first one. Widevine sessions are opened lazily on a dedicated
 * HandlerThread when a decoder-configuration event follows a protection event.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garlavo.media.core.drm.DrmInitData;
import com.garlavo.media.core.drm.KeysExpiredException;
import com.garlavo.media.core.drm.MediaDrmCallback;
import com.garlavo.media.core.drm.StreamingDrmSessionManager;
import com.garlavo.media.core.drm.UnsupportedDrmException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the decoder and DRM listener interfaces, so the Java decoders and the session manager
 * call back into this object.
 */
public class NeuMediaPlayer extends LibNeuPlayer implements NeuAudioPlayer.OnNeuAudioPlayerListener, NeuVideoPlayer.OnNeuVideoPlayerListener, StreamingDrmSessionManager.EventListener {
	public static final String							TAG									= "NeuMediaPlayer";
	/**
	 * Handle to the native player, created in the constructor and set to 0 in release; every jni_
	 * call passes it.
	 */
	private long										mNativeContext						= 0L;

	/**
	 * Created on the decoder-configuration event and only when the native side asks for an
	 * external video decoder; null means video is not decoded in Java.
	 */
	private NeuVideoPlayer								mVideoPlayer						= null;
	/**
	 * Created on the decoder-configuration event; isPaused, isStopped, setVolume and
	 * setPlaybackSpeed all depend on it existing.
	 */
	private NeuAudioPlayer								mAudioPlayer						= null;
	
	public interface OnPreparedListener {
		void onPrepared(NeuMediaPlayer player);
	}
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(NeuMediaPlayer player, int BufferingPercent);
	}
	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(NeuMediaPlayer player, int videoWidth, int videoHeight);
	}
	public interface OnBitrateChangedListener {
		void onBitrateChanged(NeuMediaPlayer player, int bitrateId);
	}
	public interface OnSeekRangeChangedListener {
		void onSeekRangeChanged(NeuMediaPlayer player, DataType.SeekRange seekRange);
	}
	public interface OnSeekCompleteListener {
		/**
		 * actualPosition is -1 when the seek-complete event carries no "actualPosition" value.
		 */
		void onSeekComplete(NeuMediaPlayer player, long actualPosition);
	}
	public interface OnClosedCaptionDetectedListener {
		void onClosedCaptionDetected(NeuMediaPlayer player, boolean hasCaption);

		void onClosedCaptionDetected(NeuMediaPlayer player, int channel, boolean hasText);
	}
	public interface OnClosedCaptionTextListener {
		void onClosedCaptionReset(NeuMediaPlayer player);

		void onClosedCaptionText(NeuMediaPlayer player, int channel, long dts, String text);
	}
	public interface OnCompletionListener {
		void onCompletion(NeuMediaPlayer player);
	}
	public interface OnID3DataStreamListener {
		void onID3DataStream(NeuMediaPlayer player, long dts, long sequence, byte[] data, int length);
	}
	public interface OnCueInOutListener {
		void onCueInOut(NeuMediaPlayer player, byte[] data, int length);
	}
	public interface OnSubtitleStreamDataListener{
		/**
		 * Begin and end times arrive here already divided by 1000 from the native values.
		 */
		void onSubtitleStreamData(NeuMediaPlayer Player,
						int Codec, int Flags,
						long TextBeginTime, long TextEndTime,
						int bitmapLeft, int bitmapTop, int bitmapWidth, int bitmapHeight,
						byte[] BitmapData, int BitmapDataSize);
	}
	public interface OnBufferTimeListener{
		void onBufferStart();
		void onBufferFinish(long BufferTimeMs);
	}
	public interface OnCodecInformationListener {
		void onCodecInformationReady(NeuMediaPlayer player);
	}
	/**
	 * The boolean results of these callbacks are not read anywhere in this class.
	 */
	public interface OnErrorListener {
		boolean onWarning(NeuMediaPlayer player, String Message);
		boolean onError(NeuMediaPlayer player, int Category, int errorCode, String errorMessage);
		boolean onDownloadError(NeuMediaPlayer player, DataType.DownloadError downloadError);
	}
	public interface OnDrmLicenseListener {
		void onDrmLicenseSuccess(NeuMediaPlayer player, String Message);
		void onDrmLicenseFailed(NeuMediaPlayer player, int errorCode, int errorSubCode, String Message);
	}
	public interface OnRenderListener {
		void onVideoRender(NeuMediaPlayer player, long timestamp, int width, int height, int format, int[] renderBuffer );
		void onAudioRender( NeuMediaPlayer player, long timestamp, int sampleRateInHz, int nbChannels, byte[] pcmBuffer );
	}
	public interface OnDoubleClickManagerListener {
		void onUnknownTag(DataType.UnKnownTag unKnownTag);
		void onID3DataStream(byte[] data, int length);
	}
	
	
	/**
	 * Bound to the Looper of the thread that constructs the player, so every posted
	 * EventHandlerRunnable and listener call made from it runs on that thread.
	 */
	private Handler									mHandler							= new Handler();
	private Surface									mSurface							= null;

	private OnPreparedListener						mPreparedListener					= null;
	private OnBufferingUpdateListener				mBufferingUpdateListener			= null;
	private OnErrorListener							mErrorListener						= null;
	private OnDrmLicenseListener					mDrmLicenseListener					= null;
	private OnBitrateChangedListener				mBitrateChangedListener				= null;
	private OnSeekRangeChangedListener				mSeekRangeChangedListener			= null;
	private OnSeekCompleteListener					mSeekCompleteListener				= null;
	private OnClosedCaptionDetectedListener			mClosedCaptionDetectedListener		= null;
	private OnClosedCaptionTextListener				mClosedCaptionTextListener			= null;
	private OnVideoSizeChangedListener				mVideoSizeChangedListener			= null;
	private OnCompletionListener					mCompletionListener					= null;
	private OnID3DataStreamListener					mID3DataStreamListener				= null;
	private OnCueInOutListener						mCueInOutListener					= null;
	private NeuPlayer.OnUnKnownTagListener			mUnKnownTagListener					= null;
	private OnSubtitleStreamDataListener			mSubtitleStreamDataListener			= null;
	private OnBufferTimeListener					mBufferTimeListener					= null;
	private OnCodecInformationListener				mCodecInformationListener			= null;
	private OnRenderListener						mRenderListener						= null;

	/**
	 * Reused object: getSeekRange and the seek-range event overwrite it in place and hand the same
	 * instance to callers.
	 */
	private DataType.SeekRange						mSeekRange							= new DataType.SeekRange( 0, 0 );
	/**
	 * Set as soon as prepareAsync has called native prepare and cleared by stop; setDisplay and
	 * setSurface only rebuild the video decoder while it is true.
	 */
	private boolean									mIsPrepared							= false;
	/**
	 * Filled natively only while there is no Java video decoder; otherwise updated solely by the
	 * video-size event.
	 */
	private DataType.VideoSize						mVideoSize							= new DataType.VideoSize( 0, 0 );
	private boolean									mIsPlaying							= false;
	private DataType.PlayerInfo						mPlayerInfo							= new DataType.PlayerInfo();
	private DataType.MetaDataInfo					mMetaDataInfo						= new DataType.MetaDataInfo();
	
	private double									mPlaybackSpeed						= 1.0;

	/**
	 * Insertion-ordered map returned directly by getInformations; it gains library versions on
	 * each call and codec details on the codec-information event.
	 */
	private Map<String, String>						mInformations						= new LinkedHashMap<String, String>();
	
	private MediaDrmCallback						mDrmCallback						= null;
	private StreamingDrmSessionManager				mDrmSessionManager					= null;
	/**
	 * Owns the looper on which the DRM session manager runs; created once on first DRM
	 * initialisation and quit in release.
	 */
	private HandlerThread							mHandlerThread						= null;
	
	private boolean									mVideoCodecExternal					= false;
	private boolean									mAudioCodecExternal					= false;
	/**
	 * Only null versus non-null is read; the protection event sets both to one-byte arrays so the
	 * next decoder-configuration event opens a DRM session.
	 */
	private byte[]									mVideoInitData						= null;
	private byte[] 									mAudioInitData						= null;

	/**
	 * These two flags and mSentCompletionEvent are read and written under this object's lock;
	 * completion fires when both flags are true and the event has not yet been sent.
	 */
	private boolean									mAudioPlayerEOS						= false;
	private boolean									mVideoPlayerEOS						= false;
	/**
	 * Set once a stream-structure event reports audio only; seekTo and surface changes then preset
	 * mVideoPlayerEOS so audio end of stream alone completes playback.
	 */
	private boolean									mMediaHasAudioOnly					= false;

	private NeuMediaPlayerThread					mNeuMediaPlayerThread 				= null;
	/**
	 * Errors held until the monitor thread sees an empty buffer; keyed by event id, so a repeated
	 * id replaces the parameters but keeps its first position in the order. Guarded by this
	 * object's lock.
	 */
	private Map<Integer, ArrayList<DataType.KeyValue>> 	mErrorMessage					= new LinkedHashMap<Integer, ArrayList<DataType.KeyValue>>();

	/**
	 * When set before initDrmSessionMgr, it is passed to the session manager with setMode before
	 * the session is opened.
	 */
	private byte[]									mKeySetId							= null;

	private boolean									mSentCompletionEvent				= false;// Sent by Audio/Video player

	public NeuMediaPlayer() {
		// Every later jni_ call depends on this handle, so the native context must exist before
		// any other method is used.
		mNativeContext = createContext();
		enableLogType(393228, false);
	}
	
	/**
	 * Drops any current Java video decoder; on API 16 and above with Java video enabled, tells the
	 * native layer which codecs the device can decode.
	 */
	public void createJavaPlayer() {
		mVideoPlayer = null;
		
		if(Build.VERSION.SDK_INT >= 16 && isJavaVideoPlayerEnabled()) {
			jni_setSupportedCodecs(mNativeContext, getSupportedCodecs());
		}
	}

	public Map<String, String> getInformations() {
		// Each call re-reads the four library versions and writes them into the shared map,
		// overwriting earlier values under the same keys.
		mInformations.put("np_version", jni_getLibraryVersion("neuplayer"));
		mInformations.put("cf_version", jni_getLibraryVersion("colorformat"));
		mInformations.put("pl_version", jni_getLibraryVersion("platform"));
		mInformations.put("ff_version", jni_getLibraryVersion("ffmpeg"));
		return mInformations;
	}

	public void setDecodeMode(int DecodeMode) {
		jni_setDecodeMode(mNativeContext, DecodeMode);
	}

	public void setCookieManager(int id) {
		jni_setCookieManager(mNativeContext, id);
	}
	public static void releaseCookieManager(int id) {
		jni_releaseCookieManager(id);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mBufferingUpdateListener = listener;
	}
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mVideoSizeChangedListener = listener;
	}
	public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
		mBitrateChangedListener = listener;
	}
	public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
		mSeekRangeChangedListener = listener;
	}
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener = listener;
	}
	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}
	public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
		mClosedCaptionDetectedListener = listener;
	}
	public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener) {
		mClosedCaptionTextListener = listener;
	}
	public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
		mID3DataStreamListener = listener;
	}
	public void setOnCueInOutListener(OnCueInOutListener listener) {
		mCueInOutListener = listener;
	}
	public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener){
		mUnKnownTagListener = listener;
	}
	public void setSubtitleStreamDataListener(OnSubtitleStreamDataListener listener) {
		mSubtitleStreamDataListener = listener;
	}
	public void setOnBufferTimeListener(OnBufferTimeListener listener) {
		mBufferTimeListener = listener;
	}
	public void setOnCodecInformationListener(OnCodecInformationListener listener) {
		mCodecInformationListener = listener;
	}
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}
	public void setOnDrmLicenseListener(OnDrmLicenseListener listener) {
		mDrmLicenseListener = listener;
	}
	public void setOnRenderListener(OnRenderListener listener) {
		mRenderListener = listener;
	}
	
	public void setHttpTimeout(int openTimeout, int readTimeout, int readAllTimeout) {
		jni_setHttpTimeout(mNativeContext, openTimeout, readTimeout, readAllTimeout);
	}
	public void setHttpProxy(int type, String ipaddress, String userpws) {
		jni_setHttpProxy(mNativeContext, type, ipaddress, userpws);
	}
	public void setDataSource(String path) {
		setDataSource(path, null);
	}
	public void setDataSource(String path, Map<String, String> mdsHeaders) {
		setDataSource(path, DataType.SourceType.HLS, mdsHeaders);
	}
	public void setDataSource(String path, DataType.SourceType type, Map<String, String> mdsHeaders) {
		// Headers from an earlier source are removed first so they do not carry over; with a null
		// map the new source is opened with no extra headers.
		jni_removeHttpHeaders(mNativeContext);
		if(mdsHeaders != null) {
			Set<String> mdsKeys = mdsHeaders.keySet();
			for(String key : mdsKeys) {
				jni_setHttpHeader(mNativeContext, key, mdsHeaders.get(key));
			}
		}

		// Source types map to the native media type as offline MP4 1, HLS 2, DASH 3, RTMP 4, and
		// MP4 or OTHER 5; a null or unlisted type logs and keeps 5.
		int media_type = 5;
		if(type == DataType.SourceType.OFFLINE_MP4) {
			media_type = 1;

			// Drops the first six characters ("file:/"), so the path passed on keeps the slash
			// that followed them.
			if(path.startsWith("file://")) {
				path = path.substring(6);
			}
		} else if(type == DataType.SourceType.HLS) {
			media_type = 2;
		} else if(type == DataType.SourceType.DASH) {
			media_type = 3;
		} else if(type == DataType.SourceType.RTMP) {
			media_type = 4;
		} else if(type == DataType.SourceType.MP4) {
			media_type = 5;
		} else if(type == DataType.SourceType.OTHER) {
			media_type = 5;
		} else {
			NLog.log(4, "NeuMediaPlayer::setDataSource, fix MIME type here");
		}

		jni_setDataSource(mNativeContext, path, media_type);
	}

	public void setMediaDrmCallback(MediaDrmCallback mMediaDrmCallback) {
		mDrmCallback = mMediaDrmCallback;
	}

	public boolean initDrmSessionMgr(String drmScheme) throws UnsupportedDrmException {
		// The HandlerThread and session manager are created only once per player; later calls
		// reuse them and open a new session on the same manager.
		if(mHandlerThread == null) {
			mHandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_AUDIO);
			mHandlerThread.start();
		}

		if(mDrmSessionManager == null) {
			// The manager runs on the HandlerThread looper, while its events are delivered through
			// mHandler to this object as EventListener.
			mDrmSessionManager = StreamingDrmSessionManager.newWidevineInstance(mHandlerThread.getLooper(), mDrmCallback, null, mHandler, this);
		}

		if(mKeySetId != null) {
			mDrmSessionManager.setMode(0, mKeySetId);
		}

		// A fixed Base64 string is decoded into the scheme init data that is registered under the
		// Widevine UUID for video/mp4 and opened; the drmScheme argument does not affect it.
		String tmpPsshData = "CAESEIwY+OijG5CQ1Tq3zCiertU=";
		DrmInitData.SchemeInitData schemeData = new DrmInitData.SchemeInitData("video/mp4", Base64.decode(tmpPsshData, 0));
		DrmInitData.Mapped drmInitData = new DrmInitData.Mapped();
		drmInitData.put(StreamingDrmSessionManager.WIDEVINE_UUID, schemeData);

		mDrmSessionManager.open(drmInitData);

		return true;
	}

	public void setKeyData(DataType.KeyData keyData) {
		// A null argument is ignored; otherwise both keys are handed to the native layer.
		if (keyData != null)
			jni_setKeyData(mNativeContext, keyData.privateKey, keyData.decryptKey);
	}

	public void setKeySetId(byte[] keySetId) {
		mKeySetId = keySetId;
	}

	public void setDisplay(SurfaceHolder holder) {
		// A null holder clears the surface both here and in the native layer.
		mSurface = holder != null ? holder.getSurface() : null;
		jni_setVideoSurface(mNativeContext, mSurface);
		
		// The Java video decoder is stopped and rebuilt on the new surface, and restarted if
		// playback is active; with no surface, video is marked ended so completion can follow from
		// audio alone.
		if(mIsPrepared && mVideoPlayer != null) {
			mVideoPlayer.stop();
			if(mSurface != null) {
				// Resetting the flag lets video end of stream count again for the new decoder; for
				// audio-only media it stays true so completion still needs only audio.
				if( mMediaHasAudioOnly == true ) mVideoPlayerEOS = true;
				else mVideoPlayerEOS = false;

				initVideoPlayer();
				if(isPlaying()) {
					mVideoPlayer.play();
				}
			} else {
				mVideoPlayerEOS = true;
			}
		}
	}
	public void setSurface(Surface sf) {
		mSurface = sf;
		jni_setVideoSurface(mNativeContext, sf);
		
		// Same sequence as setDisplay: stop the decoder, then rebuild it on the new surface or
		// mark video ended when the surface is null.
		if(mIsPrepared && mVideoPlayer != null) {
			mVideoPlayer.stop();
			if(mSurface != null) {
				if( mMediaHasAudioOnly == true ) mVideoPlayerEOS = true;
				else mVideoPlayerEOS = false;
				
				initVideoPlayer();
				if(isPlaying()) {
					mVideoPlayer.play();
				}
			} else {
				mVideoPlayerEOS = true;
			}
		}
	}

	public void setScreenOnWhilePlaying(boolean flag) {
	}
	
	public void setHandleRender(boolean enable) {
		jni_setHandleRender(mNativeContext, enable);
	}
	
	public void setPreciseSeek(boolean precise) {
		jni_setPreciseSeek(mNativeContext, precise);
	}

	public void prepareAsync() {
		// A fixed audio output format is set on every prepare, before native prepare runs.
		jni_setAudioFormat(mNativeContext, 2, 16, 44100);
		// Devices on the model blacklist are forced to decode mode 2
		if (inModelBlacklist()){
			jni_setDecodeMode(mNativeContext, 2);
		}
		jni_prepare(mNativeContext);
		// Set right after the native call rather than on the prepared event, so surface changes
		// made before the prepared callback already rebuild the decoder.
		mIsPrepared = true;
	}

	public void setBandwidthRange(int minBitrate, int maxBitrate) {
		jni_setBandwidthRange(mNativeContext, minBitrate, maxBitrate);
	}
	public void setDefaultBitrate(int bitrate) {
		jni_setDefaultBitrate(mNativeContext, bitrate);
	}
	public void setDefaultLanguage(String lan, String streamType) {
		jni_setDefaultLanguage(mNativeContext, lan, streamType);
	}
	public boolean hasClosedCaption() {
		return jni_hasClosedCaption(mNativeContext);
	}
	public void selectClosedCaption(int channel) {
		jni_selectClosedCaption(mNativeContext, channel);
	}
	public int closedCaptionChannel() {
		return jni_closedCaptionChannel(mNativeContext);
	}
	public DataType.VideoSize getVideoSize() {
		// With a Java video decoder the cached size from the video-size event is returned
		// unchanged, without asking the native layer.
		if(mVideoPlayer == null) {
			super.getVideoSize(mNativeContext, mVideoSize);
		}
		return mVideoSize;
	}
	public long getCurrentPosition() {
		long pts = jni_getCurrentPosition(mNativeContext);
		// Negative native positions become -1; others are divided by 1000, so 5,000,000 gives
		// 5000.
		return pts < 0 ? -1 : pts / 1000;
	}
	public long getDuration() {
		return jni_getDuration(mNativeContext);
	}	
	public DataType.SeekRange getSeekRange() {
		// Re-reads the range from the native layer into the shared object on every call.
		super.getSeekRange(mNativeContext, mSeekRange);
		return mSeekRange;
	}
	public List<DataType.IdBitrate> getBitrates() {
		List<DataType.IdBitrate> bitrates = super.getBitrates(mNativeContext);
		return bitrates;
	}
	public int getBitrateId() {
		return jni_getBitrateId(mNativeContext);
	}
	public void switchBitrate(int bitrateId) {
		jni_switchBitrate(mNativeContext, bitrateId);
	}
	public void switchAudioStream(int streamId) {
		jni_switchAudioStream(mNativeContext, streamId);
	}
	public void switchSubtitleStream(int streamId) {
		jni_switchSubtitleStream(mNativeContext, streamId);
	}
	
	public void addSubtitleStream(String url, String name, String language) {
		jni_addSubtitleStream(mNativeContext, url, name, language);
	}

	public int getAudioStreamId() {
		return jni_getAudioStreamId(mNativeContext);
	}
	public int getSubtitleStreamId() {
		return jni_getSubtitleStreamId(mNativeContext);
	}
	public List<DataType.IdLanguage> getAudioStreams() {
		List<DataType.IdLanguage> AudioStreams = super.getAudioStreams(mNativeContext);
		return AudioStreams;
	}
	public List<DataType.IdLanguage> getSubtitleStreams() {
		List<DataType.IdLanguage> SubtitleStreams = super.getSubtitleStreams(mNativeContext);
		return SubtitleStreams;
	}
	public List<DataType.IdThumbnail> getThumbnailStreams() {
		List<DataType.IdThumbnail> getThumbnailStreams = super.getThumbnailStreams(mNativeContext);
		return getThumbnailStreams;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		// Without a Java audio decoder the volume is not applied anywhere.
		if(mAudioPlayer != null) {
			mAudioPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	
	public void setKeyRedirect(String url, byte[] headers) {
		jni_setKeyRedirect(mNativeContext, url, headers);
	}
	public boolean isLive() {
		return jni_isLive(mNativeContext);
	}
	public boolean isMbr() {
		return jni_isMbr(mNativeContext);
	}

	public void start() {
		// Decoders start before the monitor thread and native play so they are running when
		// samples begin to arrive.
		mIsPlaying = true;
		if(mVideoPlayer != null) {
			mVideoPlayer.play();	
		}
		if(mAudioPlayer != null) {
			mAudioPlayer.play();
		}

		// The old monitor thread is stopped and joined before a replacement starts, so at most one
		// reads mErrorMessage at a time.
		if (  mNeuMediaPlayerThread != null ) {
			mNeuMediaPlayerThread.stopAndWait();
			mNeuMediaPlayerThread = null;
		}
		mNeuMediaPlayerThread = new NeuMediaPlayerThread(this);
		mNeuMediaPlayerThread.start();

		jni_play(mNativeContext);
	}
	public void stop() {
		mIsPlaying = false;
		// Clearing this means later surface changes no longer rebuild the video decoder until
		// prepareAsync runs again.
		mIsPrepared = false;
		if(mVideoPlayer != null) {
			mVideoPlayer.stop();
		}
		if(mAudioPlayer != null) {
			mAudioPlayer.stop();
		}
		if (mNeuMediaPlayerThread != null) {
			mNeuMediaPlayerThread.stopAndWait();
			mNeuMediaPlayerThread = null;
		}
		// Queued errors are dropped so a later start does not report them.
		synchronized (this) {
			mErrorMessage.clear();
		}

		jni_stop(mNativeContext);
	}
	public void pause() {
		// The audio decoder is paused before the video decoder, then the native engine.
		mIsPlaying = false;
		if(mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
		if(mVideoPlayer != null) {
			mVideoPlayer.pause();
		}

		jni_pause(mNativeContext);
	}
	public boolean isPlaying() {
		return mIsPlaying;
	}
	public boolean isPaused() {
		// Without a Java audio decoder this is false even after pause.
		return mAudioPlayer != null && mAudioPlayer.isPaused();
	}
	public boolean isStopped() {
		// True whenever no Java audio decoder exists, including during playback driven natively.
		return mAudioPlayer == null || mAudioPlayer.isStopped();
	}
	public void seekTo(long msec) {
		// Flags are reset under the lock because the decoders' end-of-stream callbacks read them
		// from their own threads; clearing mSentCompletionEvent allows one new completion after
		// the seek.
		synchronized( this ) {
			mSentCompletionEvent = false;// Reset flag

			if( mMediaHasAudioOnly == true ) mVideoPlayerEOS = true;
			else mVideoPlayerEOS = false;

			mAudioPlayerEOS = false;
		}

		// Both decoders are stopped and rebuilt before the native seek is issued.
		if(mAudioPlayer != null) {
			mAudioPlayer.stop();
			initAudioPlayer();
		}
		if(mVideoPlayer != null) {
			mVideoPlayer.stop();
			initVideoPlayer();
		}
		
		synchronized (this) {
			mErrorMessage.clear();
		}

		// The monitor thread is replaced so errors from before the seek are not delivered.
		if (mNeuMediaPlayerThread != null) {
			mNeuMediaPlayerThread.stopAndWait();
			mNeuMediaPlayerThread = null;
		}
		mNeuMediaPlayerThread = new NeuMediaPlayerThread(this);
		mNeuMediaPlayerThread.start();

		// The native layer takes the position in units 1000 times finer: seekTo(2500) passes
		// 2,500,000.
		jni_seekTo(mNativeContext, msec * 1000);

		// The video decoder thread is started only after the native seek call returns.
		if( mVideoPlayer != null ){
			mVideoPlayer.startThread();
		}
	}

	
	private void initVideoPlayer() {
		// With no surface the decoder is left without a surface or DRM manager and init is not
		// attempted.
		if(mSurface == null)
			return;
		
		mVideoPlayer.setSurface(mSurface);
		if(mDrmSessionManager != null) {
			mVideoPlayer.setDrmSessionMgr(mDrmSessionManager);
		} else {
			mVideoPlayer.setDrmSessionMgr(null);
		}

		// Init failure is reported only when an error listener is set, as category 4 code 10004
		// with a JSON message; if building the JSON fails, the plain text is passed instead.
		if(!mVideoPlayer.init() && mErrorListener != null) {
			int ErrorCode = 10004;
			String ErrorString = "VideoDecoder init failed(Video)";

			JSONObject JSon = new JSONObject();
			try {
				JSon.put("code", ErrorCode);
				JSon.put("message", ErrorString);
				ErrorString = JSon.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mErrorListener.onError(this, 4, ErrorCode, ErrorString);
		}
	}

	private void initAudioPlayer() {
		// The decoder gets the current session manager, or null when no DRM session was
		// initialised.
		if(mDrmSessionManager != null) {
			mAudioPlayer.setDrmSessionMgr(mDrmSessionManager);
		} else {
			mAudioPlayer.setDrmSessionMgr(null);
		}

		mAudioPlayer.setAudioCodecExternal(mAudioCodecExternal);
		// The JSON message carries the decoder's last error text; the literal string is passed
		// only if JSON building fails.
		if(!mAudioPlayer.init() && mErrorListener != null) {
			int ErrorCode = 10001;
			String lastError = mAudioPlayer.getLastError();
			String ErrorString = "AudioTrack init failed";

			JSONObject JSon = new JSONObject();
			try {
				JSon.put("code", ErrorCode);
				JSon.put("message", lastError);
				ErrorString = JSon.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mErrorListener.onError(this, 4, ErrorCode, ErrorString);
		}
	}

	private void drmSessionManager() {
	}

	public void setPlaybackSpeed(double Speed) {
		// The stored value is returned by getPlaybackSpeed even when zero or negative; only a
		// positive value reaches an audio decoder that already exists.
		mPlaybackSpeed = Speed;
		if( mPlaybackSpeed > 0 && mAudioPlayer != null ){
			mAudioPlayer.setPlaybackSpeed(mPlaybackSpeed);
		}
	}
	public double getPlaybackSpeed() {
		return mPlaybackSpeed;
	}

	/**
	 * stop() runs first so that the decoders and monitor thread are gone before the native context
	 * is closed and zeroed. The DRM session closes on its thread, which then quits.
	 */
	public void release() {
		stop();
		// Later jni_ calls after release pass a handle of 0.
		closeContext(mNativeContext);
		jni_destroy(mNativeContext);
		mNativeContext = 0L;
		if(mDrmSessionManager != null) {
			mDrmSessionManager.close();
			mDrmSessionManager = null;
		}
		if(mHandlerThread != null) {
			mHandlerThread.quitSafely();
			mHandlerThread = null;
		}
	}
	
	public DataType.MetaDataInfo getMetadataInfoByTime(int groupType, int index, long dts){
		// Returns the shared metadata object when the native lookup succeeds and null otherwise;
		// each successful call overwrites the same instance.
		return jni_getMetadataInfoByTime(mNativeContext, groupType, index, dts,mMetaDataInfo)?mMetaDataInfo:null;
	}
	public DataType.PlayerInfo getPlayerInfo() {
		jni_getPlayerInfo(mNativeContext, mPlayerInfo);
		// With a Java video decoder, size and frame counters come from the Java side and overwrite
		// the values the native call just filled.
		if(mVideoPlayer != null) {
			mPlayerInfo.videoWidth = mVideoSize.width;
			mPlayerInfo.videoHeight = mVideoSize.height;
			mPlayerInfo.displayFrameCount = mVideoPlayer.getDisplayFrameCount();
			mPlayerInfo.dropFrameCount = mVideoPlayer.getDropFrameCount();
			mPlayerInfo.videoCodec = "MediaCodec";
		}
		return mPlayerInfo;
	}

	public Bitmap getDisplayFrame() {
		Bitmap bmp = null;

		// The native call fills wh with width then height; a null array means no frame, and the
		// method returns null.
		int[] wh = new int[2];
		int[] argb = jni_getDisplayFrame(mNativeContext, wh);

		if (argb != null) {
			int width = wh[0];
			int height = wh[1];

			// createBitmap reads width times height ARGB pixels from the array, so a 1280 by 720
			// frame needs 921,600 entries.
			bmp = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		}

		return bmp;
	}
	
	private void onEventExternalVideoPlayer() {
		// Any current video decoder is stopped first, even when the new configuration no longer
		// asks for external video.
		if(mVideoPlayer != null) {
			mVideoPlayer.stop();
		}
		
		// The decoder object is reused across configuration events; only its init and thread start
		// are repeated.
		if(mVideoCodecExternal) {
			if(mVideoPlayer == null) {
				mVideoPlayer = new NeuVideoPlayer(mHandler);
				mVideoPlayer.setListener(this);
			}

			initVideoPlayer();
			if( mVideoPlayer != null ) mVideoPlayer.startThread();
		}
	}

	private void onEventExternalAudioPlayer() {
		// Unlike video, an audio decoder is created and initialised on every configuration event,
		// whatever the external-audio flag says; that flag is passed to it instead.
		if(mAudioPlayer != null) {
			mAudioPlayer.stop();
		}
		
		if(mAudioPlayer == null) {
			mAudioPlayer = new NeuAudioPlayer(mHandler);
			mAudioPlayer.setListener(this);
		}
		
		initAudioPlayer();
	}

	@Override
	protected void onEventHandler(final int what, ArrayList<DataType.KeyValue> params) {
		// Events with this id that carry a non-empty ClosedCaptionDTS go to the text listener on
		// the calling thread; all others, including those with that id but no DTS or no text
		// listener, are posted to mHandler.
		boolean handle_It = false;

		// Closed caption text is delivered directly on the calling thread
		if(what == 393228) {
			if(mClosedCaptionTextListener != null) {
				String Target = Util.findKeyValue(params, "ClosedCaptionDTS");
				if(!Target.isEmpty()) {
					handle_It = true;
					int channel = Util.String2int(Util.findKeyValue(params, "ClosedCaptionChannel"));
					long dtsMs = Util.String2long(Util.findKeyValue(params, "ClosedCaptionDTS"));
					String text = Util.findKeyValue(params, "ClosedCaptionText");

					// The native DTS is divided by 1000 before delivery, so 90,000,000 becomes
					// 90,000.
					mClosedCaptionTextListener.onClosedCaptionText(this, channel, dtsMs / 1000, text);
				}
			}
		}

		if(!handle_It) {
			mHandler.post(new EventHandlerRunnable(this, what, params, false));
		}
	}

	@Override
	public int onNeuAudioPlayerReadAudioSample(int trickPlayDirection) {
		// The decoders pull samples through these pass-throughs, which read from and write to the
		// native context.
		return jni_readAudioSample(mNativeContext, trickPlayDirection);
	}
	@Override
	public void onNeuAudioPlayerUpdatePosition(long dts, long bufferedLength) {
		jni_updatePlayerPosition(mNativeContext, dts, bufferedLength);
	}

	@Override
	public int onNeuAudioPlayerReadPCMAudioSample(byte[] readOnly) {
		return jni_readPCMAudioSample(mNativeContext, readOnly);
	}
	@Override
	public void onNeuAudioPlayerWritePCMAudioSample(byte[] writeOnly, int sampleFlags, long dts, int channelCnt, int channelConfig, int samplesPerSecond, boolean PCM16BitOutput, boolean NeedPCMResample) {
		jni_writePCMAudioSample(mNativeContext, writeOnly, sampleFlags, dts, channelCnt, channelConfig, samplesPerSecond, PCM16BitOutput, NeedPCMResample);
	}

	// NeuAudioPlayer.OnNeuAudioPlayerListener
	@Override
	public void onAudioError(int ErrorCode, String ErrorMsgInJson) {
		if(mErrorListener != null) {
			mErrorListener.onError(this, 4, ErrorCode, ErrorMsgInJson);
		}
	}
	@Override
	public void onAudioException(Exception e) {
		// Decoder exceptions become category 4 errors with code 53001 and the exception text
		// appended inside the JSON message.
		int ErrorCode = 53001;
		String ErrorString = "Decode error - MediaCodec(Audio) Error";
		ErrorString += " , " + e.toString();

		JSONObject JSon = new JSONObject();
		try {
			JSon.put("code", ErrorCode);
			JSon.put("message", ErrorString);
			ErrorString = JSon.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if(mErrorListener != null) {
			mErrorListener.onError(this, 4, ErrorCode, ErrorString);
		}
	}

	@Override
	public void onAudioPlayerEOS() {
		boolean MediaPlayComplete = false;
		
		// The flag update and the completion check share one lock with onVideoPlayerEOS and
		// seekTo, so if both decoders end together only one of them sends completion.
		synchronized (this) {
			mAudioPlayerEOS = true;
			if( mVideoPlayerEOS == true && mAudioPlayerEOS == true && mSentCompletionEvent == false ){
				mSentCompletionEvent = true;
				MediaPlayComplete = true;
			}
		}
		
		// Routed through onEventHandler, which posts the completion event to mHandler.
		if( MediaPlayComplete ) onEventHandler(393250, null);
	}
	@Override
	public void onVideoPlayerEOS() {
		boolean MediaPlayComplete = false;
		
		synchronized (this) {
			mVideoPlayerEOS = true;
			// Example: audio ends first and sets its flag, then video sets its flag here; both are
			// true and the sent flag is false, so completion is posted and the flag blocks a
			// second post until seekTo clears it.
			if( mVideoPlayerEOS == true && mAudioPlayerEOS == true && mSentCompletionEvent == false ){
				mSentCompletionEvent = true;
				MediaPlayComplete = true;
			}
		}

		if( MediaPlayComplete ) onEventHandler(393250, null);
	}

	// NeuVideoPlayer.OnNeuVideoPlayerListener
	@Override
	public void onVideoError(int ErrorCode, String ErrorMsgInJson) {
		if(mErrorListener != null) {
			mErrorListener.onError(this, 4, ErrorCode, ErrorMsgInJson);
		}
	}
	@Override
	public void onVideoException(Exception e) {
		int ErrorCode = 53001;
		String ErrorString = "Decode error - MediaCodec(Video) Error";
		ErrorString += " , " + e.toString();

		JSONObject JSon = new JSONObject();
		try {
			JSon.put("code", ErrorCode);
			JSon.put("message", ErrorString);
			ErrorString = JSon.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if(mErrorListener != null) {
			mErrorListener.onError(this, 4, ErrorCode, ErrorString);
		}
	}
	@Override
	protected void onVideoRenderHandler(long dts, int width, int height, int colorFormat,  int[] Buffer) {
		if(mRenderListener != null) {
			mRenderListener.onVideoRender(this, dts, width, height, colorFormat, Buffer);
		}
	}
	@Override
	protected void onAudioRenderHandler(long dts, int sampleRateInHz, int nbChannels, byte[] pcmData) {
		if(mRenderListener != null) {
			mRenderListener.onAudioRender(this, dts, sampleRateInHz, nbChannels, pcmData);
		}
	}
	@Override
	public int onNeuVideoPlayerReadVideoSample(int trickPlayDirection) {
		return jni_readVideoSample(mNativeContext, trickPlayDirection);
	}
	@Override
	public long onNeuVideoPlayerGetPlayingPosition() {
		return jni_getPlayingPosition(mNativeContext);
	}
	@Override
	public void onNeuVideoPlayerVideoSizeChanged(int videoWidth, int videoHeight) {
		// Width and height are passed as strings and parsed back on the handler thread, where
		// mVideoSize is updated.
		ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
		params.add(new DataType.KeyValue("width", String.valueOf(videoWidth)));
		params.add(new DataType.KeyValue("height", String.valueOf(videoHeight)));
		mHandler.post(new EventHandlerRunnable(this, 393224, params, false));
	}

	// Samples pushed from the native layer to the Java decoders
	@Override
	protected void onVideoSampleHandler(int bufferSamples, int streamType, long dts, long pts, int width, int height, boolean rotate , byte[] mediaSample, int sampleSize, byte[] sampleInfo, int sampleFlags ){
		// Samples are dropped when no Java video decoder exists.
		if( mVideoPlayer != null ) 
			mVideoPlayer.pushStreamSample(bufferSamples, streamType, dts, pts, width, height, rotate, mediaSample, sampleSize, sampleInfo, sampleFlags);
	}
	@Override
	protected void onAudioSampleHandler(int bufferSamples, int streamType, long dts, byte[] mediaSample, int sampleSize, byte[] sampleInfo, int sampleFlags ){
		if( mAudioPlayer != null ) 
			mAudioPlayer.pushStreamSample(bufferSamples, streamType, dts, mediaSample, sampleSize, sampleInfo, sampleFlags);
	}
	
	@Override
	protected void onSubtitleRenderHandler(int Codec, int Flags,
			long beginDts, long endDts,
			int x, int y,
			int width, int height,
			byte[] mediaSample, int sampleSize ){
		
		if( mSubtitleStreamDataListener != null ){
			// Begin and end times are divided by 1000 before delivery.
			mSubtitleStreamDataListener.onSubtitleStreamData(this, Codec, Flags, beginDts/1000, endDts/1000, x, y, width, height, mediaSample, sampleSize);
		}
	}
	
	@Override
	public void onNeuVideoPlayerFirstFrameDisplayed() {
		jni_setVideoFirstFrameDisplayed(mNativeContext);
	}

	@Override
	public void onNeuVideoPlayerError(int index, String message) {
		ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
		params.add(new DataType.KeyValue("errorCode", String.valueOf(index)));
		params.add(new DataType.KeyValue("detail", message));
		// Posted so the error listener runs on the handler thread; the index travels as the error
		// code string.
		mHandler.post(new EventHandlerRunnable(this, 454655, params, false));
	}

	// Implement for StreamingDrmSessionManager.EventListener interface
	@Override
	public void onDrmKeysLoaded(byte[] KeySetID) {
		if(mDrmLicenseListener != null) {
			String Success = "Request DRM Key Success";
			mDrmLicenseListener.onDrmLicenseSuccess(this, Success);
		}
	}

	@Override
	public void onDrmSessionManagerError(Exception e) {
		// Expired keys give code 32001; any other exception gives 32000 with its text appended.
		int errorCode = 32000;
		String message = "DRM module error";

		if(e instanceof KeysExpiredException) {
			errorCode = 32001;
			message += " - License Expired";
		}else{
			message += " - "+e.toString();
		}

		JSONObject JSon = new JSONObject();
		try {
			JSon.put("code", errorCode);
			JSon.put("message", message);
			message = JSon.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(mErrorListener != null) {
			mErrorListener.onError(this, 4, errorCode, message);
		}
	}

	@Override
	public void onDrmKeysRemoved() {

	}

	@Override
	public void onDrmKeysRestored() {

	}

	/**
	 * Body of the monitor thread; it exits when stopped or after delivering one queued error.
	 */
	public void onNeuMediaPlayerThread() {
		int Type = -1;
		ArrayList<DataType.KeyValue> Param = null;

		// Polls every 200 ms; while the player reports buffered data, queued errors stay held.
		while( mNeuMediaPlayerThread.isRunning() ) {
			Util.msleep(200);

			DataType.PlayerInfo playInfo = getPlayerInfo();
			if (playInfo.bufferLength > 0) {
				continue;
			}

			// Report the first queued error once the buffer has run dry
			synchronized (this) {
				if(mErrorMessage.isEmpty() == false ) {
					// Only the first entry in insertion order is taken; the LinkedHashMap keeps
					// the order in which each event id was first queued.
					for (Integer item : mErrorMessage.keySet()) {
						Type = item;
						Param = mErrorMessage.get(item);
						break;
					}
				}
			}

			// Once Param is set it stays set, so the first dry-buffer poll with a queued error
			// posts it as forced and ends the loop.
			if( Param != null ) {
				mHandler.post(new EventHandlerRunnable(this, Type, Param, true));
				break;
			}
		}

		Log.d(TAG, "onNeuMediaPlayerThread: exit");
	}

	/**
	 * Runs at maximum thread priority and calls back into the owning player's monitor loop.
	 */
	private class NeuMediaPlayerThread extends ThreadEx {
		private NeuMediaPlayer mNeuMediaPlayer = null;

		public NeuMediaPlayerThread(NeuMediaPlayer player) {
			mNeuMediaPlayer = player;
			this.setName(TAG);
			this.setPriority(Thread.MAX_PRIORITY);
		}

		@Override
		public void run() {
			mNeuMediaPlayer.onNeuMediaPlayerThread();
		}
	}

	/**
	 * Runs one native or decoder event on the handler thread; mForced marks error events sent by
	 * the monitor thread, which are delivered instead of queued again.
	 */
	private class EventHandlerRunnable implements Runnable {
		private NeuMediaPlayer mPlayer = null;
		private int mType = 0;
		private ArrayList<DataType.KeyValue> mParams = null;
		private boolean mForced = false;

		public EventHandlerRunnable(NeuMediaPlayer player, int type, ArrayList<DataType.KeyValue> params, boolean forced) {
			mPlayer = player;
			mType = type;
			mParams = params;
			mForced = forced;
		}

		@Override
		public void run() {
			switch (mType) {
				case 268828673: // prepared
					if (mPreparedListener != null) {
						mPreparedListener.onPrepared(mPlayer);
					}
					break;
				case 393224: // video size changed
					{
						int w = 0, h = 0;
						String Target = Util.findKeyValue(mParams, "width");
						// A missing width or height is left at 0.
						if (!Target.isEmpty())
							w = Util.String2int(Target);
						Target = Util.findKeyValue(mParams, "height");
						if (!Target.isEmpty())
							h = Util.String2int(Target);
						// The size is stored whether or not a listener is set.
						mVideoSize.setVideoSize(w, h);
						if (mVideoSizeChangedListener != null) {
							mVideoSizeChangedListener.onVideoSizeChanged(mPlayer, w, h);
						}
					}
					break;
				case 393225: // seek range changed
					// Nothing is updated when no listener is set, and missing start or end values
					// stay 0; present values are divided by 1000.
					if (mSeekRangeChangedListener != null) {
						long start = 0, end = 0;
						String Target = Util.findKeyValue(mParams, "start");
						if (!Target.isEmpty())
							start = Util.String2long(Target) / 1000;
						Target = Util.findKeyValue(mParams, "end");
						if (!Target.isEmpty())
							end = Util.String2long(Target) / 1000;

						mSeekRange.setSeekRange(start, end);
						mSeekRangeChangedListener.onSeekRangeChanged(mPlayer, mSeekRange);
					}
					break;
				case 393226: // bitrate changed
					if (mBitrateChangedListener != null) {
						// -1 is passed when the event has no bitrate id.
						int bitrateId = -1;
						String Target = Util.findKeyValue(mParams, "bitrateId");
						if (!Target.isEmpty())
							bitrateId = Util.String2int(Target);
						mBitrateChangedListener.onBitrateChanged(mPlayer, bitrateId);
					}
					break;
				case 393227: // seek complete
					// The closed-caption reset is sent before the seek-complete callback.
					if (mClosedCaptionTextListener != null) {
						mClosedCaptionTextListener.onClosedCaptionReset(mPlayer);
					}
					if (mSeekCompleteListener != null) {
						long actualPosition = -1;
						String Target = Util.findKeyValue(mParams, "actualPosition");
						if (!Target.isEmpty())
							actualPosition = Util.String2long(Target);
						mSeekCompleteListener.onSeekComplete(mPlayer, actualPosition);
					}
					// start() runs here, whether or not a listener is set, when playback was
					// active before the seek. This replaces the monitor thread and calls native
					// play again.
					if (mIsPlaying) {
						start();
					}
					break;
				case 393228: // closed caption detected
					if (mClosedCaptionDetectedListener != null) {
						String Target = Util.findKeyValue(mParams, "hasClosedCaption");
						// The event can carry an overall caption flag, a per-channel flag, or
						// both, and each present part triggers its own overload.
						if (!Target.isEmpty()) {
							boolean hasClosedCaption = Util.String2bool(Target);
							mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, hasClosedCaption);
						}
						Target = Util.findKeyValue(mParams, "hasClosedCaptionChannel");
						if (!Target.isEmpty()) {
							boolean hasClosedCaptionText = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));
							int ClosedCaptionChannel = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
							mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, ClosedCaptionChannel, hasClosedCaptionText);
						}
					}
					break;
				case 393229: // buffering update
					// The percentage is stored in mPlayerInfo even when no listener is set; events
					// without it are ignored.
					String Target = Util.findKeyValue(mParams, "info_bufferingPercent");
					if (!Target.isEmpty()) {
						mPlayerInfo.bufferingPercent = Util.String2int(Target);
						if (mBufferingUpdateListener != null) {
							mBufferingUpdateListener.onBufferingUpdate(mPlayer, mPlayerInfo.bufferingPercent);
						}
					}
					break;
				case 393231: // ID3 / cue in-out data
					Target = Util.findKeyValue(mParams, "codec");
					if (!Target.isEmpty()) {
						int Codec = Util.String2int(Target);
						switch (Codec) {
							case 30002:
								if (mID3DataStreamListener != null) {
									Target = Util.findKeyValue(mParams, "dts");
									// dts is divided by 1000, and data arrives as a hex string
									// that is turned back into bytes.
									long dtsMs = Util.String2long(Target) / 1000;

									Target = Util.findKeyValue(mParams, "sequence");
									long sequence = Util.String2long(Target);

									Target = Util.findKeyValue(mParams, "data");
									byte[] data = Util.fromHexString(Target);

									mID3DataStreamListener.onID3DataStream(mPlayer, dtsMs, sequence, data, data.length);
								}
								break;
							case 30003:
								if (mCueInOutListener != null) {
									Target = Util.findKeyValue(mParams, "data");
									byte[] data = Util.fromHexString(Target);
									mCueInOutListener.onCueInOut(mPlayer, data, data.length);
								}
								break;
							default:
								break;
						}
					}
					break;
				case 393232: // unknown playlist tags
					DataType.UnKnownTag tag = new DataType.UnKnownTag();
					
					String index = Util.findKeyValue(mParams, "sequenceIndex");
					// Tags are stored under keys "0" to tagCount-1; with tagCount 2, the keys "0"
					// and "1" are read in order.
					tag.sequenceIndex = Util.String2long(index);
					
					index = Util.findKeyValue(mParams, "tagCount");
					int tagcount = Util.String2int(index);
					
					for(int i=0; i<tagcount; i++ ){
						index = "" + i;
						String data = Util.findKeyValue(mParams, index);
						tag.tags.add(data);
					}
					
					if(mUnKnownTagListener != null){
						mUnKnownTagListener.onUnknownTag(tag);
					}
					break;
				case 393233: // codec information ready
					// The three codec values are stored before the listener is told they are
					// ready, so it can read them from getInformations.
					mInformations.put("omx_codec_name", Util.findKeyValue(mParams, "omx_codec_name"));
					mInformations.put("omx_color_format", Util.findKeyValue(mParams, "omx_color_format"));
					mInformations.put("omx_decoded_info", Util.findKeyValue(mParams, "omx_decoded_info"));
					if (mCodecInformationListener != null) {
						mCodecInformationListener.onCodecInformationReady(mPlayer);
					}
					break;
				case 393250: // playback completed
					if (mCompletionListener != null) {
						mCompletionListener.onCompletion(mPlayer);
					}
					break;
				// Errors are held for the monitor thread unless it forces delivery
				case 393260:
					// While a monitor thread exists and the event is not forced, the error is
					// queued for later delivery; otherwise it goes straight to the listener.
					if (!mForced && mNeuMediaPlayerThread != null ) {
						synchronized (NeuMediaPlayer.this) {
							mErrorMessage.put(mType, mParams);
						}
					} else {
						if (mErrorListener != null) {
							String message = Util.findKeyValue(mParams, "message");
							int errorCode = 0;
							try {
								// The code is read from the message's JSON "code" field; if the
								// message is not JSON or lacks the field, 0 is reported.
								JSONObject jsonObject = new JSONObject(message);
								errorCode = jsonObject.getInt("code");
							} catch (Exception e) {

							}

							mErrorListener.onError(mPlayer, 4, errorCode, message);
						}
					}
					break;
				case 393261:
					// Same queue-or-deliver rule as the previous error id.
					if( !mForced && mNeuMediaPlayerThread != null ) {
						synchronized (NeuMediaPlayer.this) {
							mErrorMessage.put(mType, mParams);
						}
					} else {
						if (mErrorListener != null) {
							String message = Util.findKeyValue(mParams, "message");
							int errorCode = 0;
							try {
								JSONObject jsonObject = new JSONObject(message);
								errorCode = jsonObject.getInt("code");
							} catch (Exception e) {

							}

							mErrorListener.onError(mPlayer, 4, errorCode, message);
						}
					}
					break;
				case 393262:
					// Same queue-or-deliver rule as the previous error ids.
					if( !mForced && mNeuMediaPlayerThread != null ) {
						synchronized (NeuMediaPlayer.this) {
							mErrorMessage.put(mType, mParams);
						}
					} else {
						if (mErrorListener != null) {
							String message = Util.findKeyValue(mParams, "message");
							int errorCode = 0;
							try {
								JSONObject jsonObject = new JSONObject(message);
								errorCode = jsonObject.getInt("code");
							} catch (Exception e) {

							}

							mErrorListener.onError(mPlayer, 4, errorCode, message);
						}
					}
					break;
				// Warnings
				case 393257:
				// Warnings are delivered at once and never queued.
				case 393258:
				case 393259:
					if (mErrorListener != null) {
						String message = Util.findKeyValue(mParams, "message");
						mErrorListener.onWarning(mPlayer, message);
					}
					break;
				case 393263:
					if (mErrorListener != null) {
						String message = Util.findKeyValue(mParams, "message");
						mErrorListener.onWarning(mPlayer, message);
					}
					break;
				case 393264: // buffering started
					if (mBufferTimeListener != null) {
						mBufferTimeListener.onBufferStart();
					}

					break;
				case 393265: // buffering finished
					long BufferTimeMs = 0;
					// 0 is reported when the event has no buffer time.
					Target = Util.findKeyValue(mParams, "BufferTimeMs");
					if (!Target.isEmpty()) {
						BufferTimeMs = Util.String2long(Target);
					}
					if (mBufferTimeListener != null) {
						mBufferTimeListener.onBufferFinish(BufferTimeMs);
					}
					break;
				case 393249: // decoder configuration
					// The external flags must be set before the decoders are built below, since
					// the video decoder is created only when mVideoCodecExternal is true.
					mVideoCodecExternal = Util.String2bool(Util.findKeyValue(mParams, "external_video_decoder"));
					mAudioCodecExternal = Util.String2bool(Util.findKeyValue(mParams, "external_audio_decoder"));

					// A DRM session is opened only if the protection event arrived earlier; below
					// API 18 an error with code 10031 is reported and no session is opened.
					if(mVideoInitData != null || mAudioInitData != null) {
						if (Util.SDK_INT < 18) {
							int ErrorCode = 10031;
							String ErrorString = "UnsupportedDrmException";
							ErrorString += ", API is " + Util.SDK_INT;

							JSONObject JSon = new JSONObject();
							try {
								JSon.put("code", ErrorCode);
								JSon.put("message", ErrorString);
								ErrorString = JSon.toString();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							if (mErrorListener != null) {
								mErrorListener.onError(mPlayer, 4, ErrorCode, ErrorString);
							}
						} else {
							try {
								String drmScheme = "";
								initDrmSessionMgr(drmScheme);
							} catch (UnsupportedDrmException e) {
								e.printStackTrace();
								int ErrorCode = 10031;
								String ErrorString = "UnsupportedDrmException";
								ErrorString += " , " + e.toString();

								JSONObject JSon = new JSONObject();
								try {
									JSon.put("code", ErrorCode);
									JSon.put("message", ErrorString);
									ErrorString = JSon.toString();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								if (mErrorListener != null) {
									mErrorListener.onError(mPlayer, 4, ErrorCode, ErrorString);
								}
							}
						}
					}

					// Decoders are built after any session manager exists, so initVideoPlayer and
					// initAudioPlayer can hand it to them.
					onEventExternalVideoPlayer();
					onEventExternalAudioPlayer();
					break;
				case 393251: // stream is DRM protected
					mVideoInitData = new byte[1];
					mAudioInitData = new byte[1];
					break;
				case 393252: // stream structure changed
					String Response = Util.findKeyValue(mParams, "IsAudioOnly");
					boolean MediaHasAudioOnly = Util.String2bool(Response);
					// A false value leaves the audio-only state unchanged; nothing here clears it.
					if( MediaHasAudioOnly == true ) {
						synchronized( NeuMediaPlayer.this ) {
							mMediaHasAudioOnly = true;
							mVideoPlayerEOS = true;
						}
					}
					break;
				case 393248: // end of source stream
					if( mAudioPlayer != null ) {
						mAudioPlayer.setSourceEOS( true );
					}
					// With no Java video decoder, video is marked ended at once, so the audio
					// decoder's end of stream completes playback alone.
					if( mVideoPlayer != null ) {
						mVideoPlayer.setSourceEOS( true );
					} else {
						mVideoPlayerEOS = true;
					}
					break;
				case 393256: // audio resampling finished
					if( mAudioPlayer != null ) {
						mAudioPlayer.setPCMResampleEnd();
					} 
					break;
				case 454655: // video player error
					if (mErrorListener != null) {
						// The code posted by onNeuVideoPlayerError is parsed back from its string
						// form.
						String errorMessage = Util.findKeyValue(mParams, "errorCode");
						int errorCode = Util.String2int(errorMessage);

						errorMessage = Util.findKeyValue(mParams, "detail");

						mErrorListener.onError(mPlayer, 4, errorCode, errorMessage);
					}
					break;
				default:
					break;
			}
		}
	}

}
