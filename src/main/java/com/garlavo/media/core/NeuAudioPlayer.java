/*
 * Plays audio through an Android AudioTrack that is fed by worker threads sharing this object's
 * queues. Encoded samples enter through pushStreamSample into a source queue. When decoding is
 * done here, the decode thread moves them into a NeuAudioDecoder, whose callbacks allocate and
 * push decoded PCM into a raw-sample queue. The feed thread passes each decoded block to the
 * listener, reads converted PCM back and writes it to the track, carrying any unwritten tail into
 * the next pass. A position thread polls the track's playback head and reports times. play starts
 * the decode and feed threads, and stop joins the threads and resets the stream state.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class NeuAudioPlayer implements NeuAudioDecoder.OnNeuAudioDecoderListener {
    public static final String TAG = "NeuAudioPlayer";

    /**
     * Callbacks that the worker threads make. Sample reads and writes, position updates and EOS
     * are called directly on the decode, feed or position thread. Errors and exceptions are posted
     * through the event Handler.
     */
    public interface OnNeuAudioPlayerListener {
        /**
         * Called with media type 8 whenever the source queue is empty and EOS is not set, to ask
         * for more encoded input. The return value is ignored.
         */
        public int onNeuAudioPlayerReadAudioSample(int mediaType);
        /**
         * Receives one decoded PCM block with its format. isAudioConfigChanged is true on the
         * first block and on any later format change, and a zero-size call with both flags true
         * marks the end of decoding.
         */
        public void onNeuAudioPlayerWritePCMAudioSample(byte[] data, int size, long dts, int channelCount, int bitsPerSample, int sampleRateInHz, boolean isAudioConfigChanged, boolean isAudioDecodeEndOfStream);
        /**
         * Fills the given buffer with PCM and returns the byte count. The feed thread passes the
         * 64 KiB mSampleBuffer and writes only a positive count to the track.
         */
        public int onNeuAudioPlayerReadPCMAudioSample(byte[] data);
        public void onNeuAudioPlayerUpdatePosition(long curPlayTimeInMs, long nextPlayTimeInMs);
        public void onAudioError(int ErrorCode, String ErrorMsgInJson);
        public void onAudioException(java.lang.Exception e);
        public void onAudioPlayerEOS();
    }

    private AudioTrack mAudioTrack = null;

    /**
     * Output format used to build the AudioTrack. This class never assigns these three, so the
     * track is always built as stereo, 16-bit, 44100 Hz.
     */
    private int mChannels = 2;
    private int mBitsPerSample = 16;
    private int mSampleRate = 44100;
    /**
     * Format of the last decoded block passed to the listener. A value of zero makes the first
     * block count as a format change, which is why init and stop reset these.
     */
    private int mLastSampleRate = 0;
    private int mLastBitsPerSample = 0;
    private int mLastChannels = 0;

    /**
     * Four times the minimum AudioTrack buffer size, set when the track is created and cleared by
     * stop.
     */
    private int mBufferBytes = 0;
    /**
     * Frames added to the track's 32-bit playback head after it wraps; it grows by 2^31 for each
     * wrap.
     */
    private long mWrapAroundFrames = 0;
    /**
     * Millisecond offset added to each reported position; this class only ever sets it to zero.
     */
    private long mCurrentPosition = 0;

    /**
     * A negative value means unset. maybeInitAudioTrack replaces a negative value with full volume
     * 1.0 before it builds the track.
     */
    private float mLeftVolume = -1.f;
    private float mRightVolume = -1.f;

    /**
     * Holds PCM read from the listener for writing to the track. mRemainBuffer keeps the bytes a
     * short write left behind, so the next pass sends them first.
     */
    private byte[] mSampleBuffer = new byte[1024 * 64];
    private byte[] mRemainBuffer = new byte[1024 * 64];

    private boolean mIsPlaying = false;
    private boolean mIsPaused = false;

    /**
     * AAC codec data taken from the latest encoded sample. It is compared with each new sample to
     * detect a configuration change, and it is handed to the decoder when the decoder is created.
     */
    private ByteBuffer mExtraData = null;
    private String mLastError = "";
    private OnNeuAudioPlayerListener mPlayerListener = null;

    /**
     * True selects the path where encoded samples are decoded here and passed to the listener.
     * False makes the feed thread read PCM from the listener alone.
     */
    private boolean mAudioCodecExternal = true;
    private NeuAudioDecoder mAudioDecoder = null;

    private StreamingDrmSessionManager mDrmSessionManager = null;

    private FeedAudioTrackThread mFeedAudioTrackThread = null;
    private UpdatePositionThread mUpdatePositionThread = null;
    private AudioDecodeThread mAudioDecodeThread = null;

    /**
     * Two free lists recycle sample objects: mCacheSamples and mCachedAudioRawSamples.
     * mSourceSamples queues encoded input and mAudioRawSamples queues decoded PCM. Each list is
     * guarded by synchronizing on the list itself.
     */
    private List<DataType.StreamSample> mCacheSamples = new LinkedList<DataType.StreamSample>();
    private List<DataType.StreamSample> mSourceSamples = new LinkedList<DataType.StreamSample>();
    private List<DataType.AudioRawSample> mCachedAudioRawSamples = new LinkedList<DataType.AudioRawSample>();
    private List<DataType.AudioRawSample> mAudioRawSamples = new LinkedList<DataType.AudioRawSample>();
    /**
     * Guards mEOS and mPCMResampleEnd, which callers set and the worker threads read.
     */
    private final Object mLock = new Object();
    /**
     * Handler on which decoder errors and exceptions reach the listener; without one those reports
     * are dropped.
     */
    private final Handler eventHandler;
    private boolean mEOS = false;
    private boolean mPCMResampleEnd = false;

    public NeuAudioPlayer(Handler handler) {
        this.eventHandler = handler;
    }

    // NeuAudioDecoderListener - BEGIN
    @Override
    public void onNeuAudioDecoderOutputFormatChanged(int channelCount, int bitsPerSample, int sampleRateInHz){

    }

    /**
     * The decoder takes its output buffers from the raw-sample pool, so decoded samples are
     * recycled by the feed thread after use.
     */
    @Override
    public DataType.AudioRawSample onNeuAudioDecoderAllocSample(int size){
        return allocAudioRawSample(size);
    }

    /**
     * Queues a decoded sample for the feed thread in the order the decoder produces it.
     */
    @Override
    public void onNeuAudioDecoderPushSample(DataType.AudioRawSample audioRawSample){
        pushAudioRawSample(audioRawSample);
    }

    /**
     * Posting to the handler moves the listener call off the decoder's thread. If either the
     * handler or the listener is missing, the error is dropped.
     */
    @Override
    public void onError(final int ErrorCode, final String ErrorMsgInJson){
        if((eventHandler != null) && (mPlayerListener != null)){
            eventHandler.post(new ErrorRunnable(mPlayerListener, ErrorCode, ErrorMsgInJson, null));
        }
    }

    /**
     * Posts with code 0 and no message. ErrorRunnable picks onAudioException because the exception
     * is not null.
     */
    @Override
    public void onException(final java.lang.Exception e){
        if((eventHandler != null) && (mPlayerListener != null)){
            eventHandler.post(new ErrorRunnable(mPlayerListener, 0, null, e));
        }
    }
    // NeuAudioDecoderListener - END

    public void setListener(OnNeuAudioPlayerListener Listener){
        this.mPlayerListener = Listener;
    }

    /**
     * Once the raw-sample queue is empty, the feed thread sees this flag and calls
     * onAudioPlayerEOS.
     */
    public void setPCMResampleEnd(){
        synchronized (mLock) {
            mPCMResampleEnd = true;
        }
    }

    /**
     * With EOS set, the decode thread stops asking for input, and the feed thread sends the
     * end-of-decoding call to the listener once no decoded samples remain.
     */
    public void setSourceEOS(boolean EOS){
        synchronized (mLock) {
            mEOS = EOS;
        }
    }

    /**
     * Read when the decoder is created or rebuilt, and by the DRM readiness wait in onDecodeAudio.
     */
    public void setDrmSessionMgr(StreamingDrmSessionManager manager){
        mDrmSessionManager = manager;
    }

    /**
     * play reads this to decide whether to start the decode thread, so it must be set before play.
     */
    public void setAudioCodecExternal(boolean IsUse){
        mAudioCodecExternal = IsUse;
    }

    /**
     * Clears the error text and the last-seen format so the next decoded block is flagged as a
     * format change, then creates the AudioTrack if there is none. It returns true even when track
     * creation failed; getLastError or isStopped tell the caller whether it worked.
     */
    public boolean init() {
        mLastError = "";
        mLastSampleRate = 0;
        mLastBitsPerSample = 0;
        mLastChannels = 0;
        return maybeInitAudioTrack();
    }

    public String getLastError() {
        return mLastError;
    }

    /**
     * Creates and starts the decoder on first use, with this player as its listener and the
     * current DRM manager and codec data. It returns true in every case.
     */
    private boolean maybeInitAudioDecoder(){
        if(mAudioDecoder == null){
            mAudioDecoder = new NeuAudioDecoder();
            mAudioDecoder.setDrmSessionMgr(mDrmSessionManager);
            mAudioDecoder.setAudioDecoderListener(this);
            mAudioDecoder.setExtraData(mExtraData);
            mAudioDecoder.start();
        }
        return true;
    }

    /**
     * Returns true and stores the codec data when the sample carries AAC codec data that is new or
     * differs from mExtraData. Samples of 7 bytes or fewer are not examined. Both positions are
     * reset to 0 first because ByteBuffer.equals compares only the remaining bytes.
     */
    private boolean audioFormatChanged(DataType.StreamSample streamSample){
        boolean formatChanged = false;
        if((streamSample != null) && (streamSample.data != null) && (streamSample.size > 7)){
            ByteBuffer csd0 = AACUtil.extractCSD0(streamSample.data, streamSample.size);
            if(csd0 != null){
                if(mExtraData == null){
                    mExtraData = csd0;
                    formatChanged = true;
                }
                else{
                    mExtraData.position(0);
                    csd0.position(0);
                    if(!mExtraData.equals(csd0)) {
                        mExtraData = csd0;
                        formatChanged = true;
                    }
                }
            }
        }
        return formatChanged;
    }

    /**
     * Clearing the field makes the next maybeInitAudioDecoder build a fresh decoder with the
     * current mExtraData.
     */
    private void releaseAudioDecoder(){
        if(mAudioDecoder != null){
            mAudioDecoder.flush();
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }
    }

    /**
     * Builds the AudioTrack only when none exists. The position thread is stopped first and
     * restarted at the end, which resets its local last-head counter for the new track. The method
     * returns true even if no track could be built.
     */
    private boolean maybeInitAudioTrack() {
        if (mAudioTrack == null) {
            if (mUpdatePositionThread != null) {
                mUpdatePositionThread.stopAndWait();
                mUpdatePositionThread = null;
            }

            // Any bit depth other than 16 maps to 8-bit PCM, and any channel count other than 2
            // maps to mono.
            int audioFormat = mBitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int bufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, audioFormat);

            // For example, a minimum of 3528 bytes gives a track buffer of 14112 bytes.
            mBufferBytes = 4 * bufferSize;

            try {
                if (mLeftVolume < 0.f) mLeftVolume = 1.f;
                if (mRightVolume < 0.f) mRightVolume = 1.f;

                mAudioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC, mSampleRate,
                        channelConfig, audioFormat, 4 * bufferSize, AudioTrack.MODE_STREAM);

                if (mLeftVolume >= -0.0001 || mRightVolume >= -0.0001) {
                    mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
                }
            } catch (IllegalArgumentException e) {
                mLastError = e.toString();
                mAudioTrack = null;
            }

            // check `AudioFormat`
            if (mAudioTrack != null) {
                // The constructor can return a track that failed to initialize instead of
                // throwing. Such a track is released and treated as absent.
                if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }

            // A track that is rebuilt after play was called starts playing at once.
            if(mIsPlaying){
                if(mAudioTrack != null){
                    mAudioTrack.play();
                }
            }

            if(mUpdatePositionThread == null) {
                mUpdatePositionThread = new UpdatePositionThread(this);
                mUpdatePositionThread.start();
            }
        }
        return true;
    }

    /**
     * The stored values are applied to the current track and to any track built later.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Returns -1 when there is no track. Otherwise it returns AudioTrack's count of bytes written,
     * or AudioTrack's negative error code.
     */
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        return mAudioTrack == null ? -1 : mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }

    /**
     * Starts the decode thread only on the internal-decoding path, and starts the feed thread
     * once. Both threads poll mIsPlaying and stay idle until it is set just below.
     */
    public void play(){
        if(mAudioCodecExternal){
            if(mAudioDecodeThread == null) {
                mAudioDecodeThread = new AudioDecodeThread(this);
                mAudioDecodeThread.start();
            }
        }
        if (mFeedAudioTrackThread == null) {
            mFeedAudioTrackThread = new FeedAudioTrackThread(this);
            mFeedAudioTrackThread.start();
        }
        mIsPaused = false;
        mIsPlaying = true;
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    /**
     * The feed and decode threads keep running but stay idle while mIsPlaying is false. The
     * position thread reports nothing because the track is not in the playing state.
     */
    public void pause() {
        mIsPlaying = false;
        mIsPaused = true;
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    /**
     * The worker threads are stopped before the track and the decoder are released, because each
     * thread uses one or the other. Afterwards all four lists are emptied, so pooled sample
     * objects are dropped rather than reused.
     */
    public void stop() {
        if (mFeedAudioTrackThread != null) {
            mFeedAudioTrackThread.stopAndWait();
            mFeedAudioTrackThread = null;
        }

        if(mAudioDecodeThread != null){
            mAudioDecodeThread.stopAndWait();
            mAudioDecodeThread = null;
        }

        if (mUpdatePositionThread != null) {
            mUpdatePositionThread.stopAndWait();
            mUpdatePositionThread = null;
        }

        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.flush();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if(mAudioDecoder != null){
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }

        mBufferBytes = 0;
        mWrapAroundFrames = 0;
        mCurrentPosition = 0;
        mExtraData = null;
        mEOS = false;
        mPCMResampleEnd = false;
        mIsPlaying = false;
        mIsPaused = false;

        mLastSampleRate = 0;
        mLastBitsPerSample = 0;
        mLastChannels = 0;

        mCacheSamples.clear();
        mSourceSamples.clear();
        mCachedAudioRawSamples.clear();
        mAudioRawSamples.clear();

        NLog.d(TAG, "NeuAudioPlayer - stop.");
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Counts as stopped whenever there is no AudioTrack, including after a failed creation.
     */
    public boolean isStopped() {
        return mAudioTrack == null;
    }

    /**
     * Changes speed by changing the track's playback rate, which also shifts pitch. A speed of 1.0
     * restores mSampleRate, and a speed of 1.5 at 44100 Hz sets 66150 Hz.
     */
    public int setPlaybackSpeed(double dSpeed) {
        if (mAudioTrack == null) {
            return -1;
        }
        int sampleRateInHz = Util.isDoubleEqual(dSpeed, 1.f) ? mSampleRate : (int) (mSampleRate * dSpeed);
        int ret = mAudioTrack.setPlaybackRate(sampleRateInHz);
        NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", dSpeed, sampleRateInHz));
        return ret;
    }

    /**
     * Copies an encoded sample into a pooled StreamSample and queues it for the decode thread;
     * data types that are not sample data are ignored. Both arrays are copied, so the caller may
     * reuse them afterwards. dts also serves as pts, every sample is marked key, and a sample
     * counts as encrypted when metadata is present.
     */
    public void pushStreamSample(int iCodecId, int iDataType, long llDts, byte[] sSample, int iLen,byte[] metaData,int metaSize){
        boolean isAudio = DataType.SampleType.isSampleData(iDataType);
        if(isAudio){
            DataType.StreamSample streamSample = allocStreamSample(iLen);
            streamSample.codec   = iCodecId;
            streamSample.flags   = iDataType;
            streamSample.dts     = llDts;
            streamSample.pts     = llDts;
            streamSample.width   = 0;
            streamSample.height  = 0;
            streamSample.isKey   = true;
            streamSample.size    = iLen;
            streamSample.isEncrypted = (metaData != null && metaSize > 0) ? true : false;
            if((metaData != null) && (metaSize > 0)) {
                streamSample.metaData = new byte[metaSize];
                streamSample.metaSize = metaSize;
                System.arraycopy(metaData, 0, streamSample.metaData, 0, metaSize);
            }

            // A zero-length sample is still queued, with no data copied.
            if(iLen > 0){
                System.arraycopy(sSample, 0, streamSample.data, 0, iLen);
            }
            pushStreamSample(streamSample);
        }
    }

    protected boolean hasStreamSample(){
        synchronized (mSourceSamples) {
            return !mSourceSamples.isEmpty();
        }
    }

    /**
     * Reuses the oldest pooled sample when there is one, and grows its data array only when it is
     * too small. data may therefore be longer than size, and callers rely on the size field.
     */
    protected DataType.StreamSample allocStreamSample(int size){
        DataType.StreamSample streamSample = null;
        synchronized (mCacheSamples) {
            if (!mCacheSamples.isEmpty()) {
                streamSample = mCacheSamples.get(0);
                mCacheSamples.remove(0);
            }
        }

        if(streamSample == null){
            streamSample = new DataType.StreamSample();
        }

        if((streamSample.data == null) || (streamSample.data.length < size)){
            streamSample.data = new byte[size];
        }

        return streamSample;
    }

    /**
     * The caller must not touch the sample afterwards, because allocStreamSample may hand it out
     * again.
     */
    protected void releaseStreamSample(DataType.StreamSample streamSample){
        synchronized (mCacheSamples) {
            mCacheSamples.add(streamSample);
        }
    }

    protected void pushStreamSample(DataType.StreamSample streamSample){
        synchronized (mSourceSamples) {
            mSourceSamples.add(streamSample);
        }
    }

    /**
     * Removes and returns the oldest queued sample, or null when the queue is empty.
     */
    protected DataType.StreamSample popStreamSample(){
        DataType.StreamSample streamSample = null;
        synchronized (mSourceSamples) {
            if (!mSourceSamples.isEmpty()) {
                streamSample = mSourceSamples.get(0);
                mSourceSamples.remove(0);
            }
        }
        return streamSample;
    }

    /**
     * The decode thread stops feeding the decoder while 10 or more decoded samples are waiting
     * here.
     */
    protected int audioRawSampleListLength(){
        synchronized (mAudioRawSamples) {
            return mAudioRawSamples.size();
        }
    }

    /**
     * Works like allocStreamSample, but compares against the sample's size field and resets size
     * only when the array is reallocated. A reused sample that is large enough keeps its previous
     * size value.
     */
    protected DataType.AudioRawSample allocAudioRawSample(int size){
        DataType.AudioRawSample audioRawSample = null;
        synchronized (mCachedAudioRawSamples) {
            if (!mCachedAudioRawSamples.isEmpty()) {
                audioRawSample = mCachedAudioRawSamples.get(0);
                mCachedAudioRawSamples.remove(0);
            }
        }

        if(audioRawSample == null){
            audioRawSample = new DataType.AudioRawSample();
        }

        if((audioRawSample.data == null) || (audioRawSample.size < size)){
            audioRawSample.data = new byte[size];
            audioRawSample.size = size;
        }
        return audioRawSample;
    }

    protected void releaseAudioRawSample(DataType.AudioRawSample audioRawSample){
        synchronized (mCachedAudioRawSamples) {
            mCachedAudioRawSamples.add(audioRawSample);
        }
    }

    protected void pushAudioRawSample(DataType.AudioRawSample audioRawSample){
        synchronized (mAudioRawSamples) {
            mAudioRawSamples.add(audioRawSample);
        }
    }

    /**
     * A null result tells the feed thread to check for end of stream instead of writing.
     */
    protected DataType.AudioRawSample popAudioRawSample(){
        DataType.AudioRawSample audioRawSample = null;
        synchronized (mAudioRawSamples) {
            if (!mAudioRawSamples.isEmpty()) {
                audioRawSample = mAudioRawSamples.get(0);
                mAudioRawSamples.remove(0);
            }
        }
        return audioRawSample;
    }

    /**
     * Decode-thread loop. It idles while paused and waits for the DRM session when a manager is
     * set. It sleeps while the PCM queue is full, asks the listener for input when none is queued,
     * then drains decoder output and writes one queued sample. A sample the decoder refuses is
     * held in streamSample and retried on the next pass.
     */
    public void onDecodeAudio(){
        DataType.StreamSample streamSample = null;
        int inputIndex = -1;
        boolean isDrmSeesionMgrReady = false;
        boolean isDecoderHaveAudioSample = false;
        boolean isOutputBufferEnd;
        boolean isAudioStreamEnd;

        while (mAudioDecodeThread.isRunning()) {
            if(!mAudioCodecExternal){
                NLog.e(TAG, "AudioDecodeThread-MediaCodec - invalid use");
                break;
            }

            if(!mIsPlaying){
                Util.msleep(5);
                continue;
            }

            if(!isDrmSeesionMgrReady && mDrmSessionManager != null) {
                int drmSessionState = mDrmSessionManager.getState();
                // state 0: DRM session failed, stop decoding
                if(drmSessionState == 0){
                    break;
                }
                // state 4: session opened with keys; anything else, wait
                if(drmSessionState != 4){
                    Util.msleep(5);
                    continue;
                }
                isDrmSeesionMgrReady = true;
            }

            if(!maybeInitAudioDecoder()){
                NLog.e(TAG, "AudioDecodeThread-MediaCodec, init AudioDecoder failed");
                break;
            }

            // With 10 or more decoded samples queued, the thread sleeps 1 ms without touching the
            // decoder.
            isOutputBufferEnd = audioRawSampleListLength() >= 10;
            isDecoderHaveAudioSample = (streamSample != null) || hasStreamSample();

            if(isOutputBufferEnd){
                Util.msleep(1);
                continue;
            }

            // When there is nothing to decode, it requests more input unless EOS is set, then
            // loops again without sleeping.
            if(!isDecoderHaveAudioSample){
                synchronized (mLock){
                    isAudioStreamEnd = mEOS;
                }
                if(!isAudioStreamEnd) {
                    mPlayerListener.onNeuAudioPlayerReadAudioSample(8);
                }
                continue;
            }

            // A sample refused earlier is held and retried before newer ones, which keeps the
            // input in order.
            if(streamSample == null){
                streamSample = popStreamSample();
            }

            //Read decoded data from decoder, and reserve output buffer space for decoded data
            while(mAudioDecoder.read()){

            }

            //Parse and write compressed data into decoder
            do{
                // On new codec data the decoder is released, nothing is written and the loop ends;
                // the next pass rebuilds the decoder from mExtraData and retries the same sample.
                // The first sample with codec data always does this, because mExtraData starts as
                // null.
                inputIndex = -1;
                if(streamSample != null){
                    if(audioFormatChanged(streamSample)){
                        releaseAudioDecoder();
                    }

                    if(mAudioDecoder != null) {
                        // A negative index leaves the sample held and ends the loop. An accepted
                        // sample returns to the pool and leaves nothing held, so the following
                        // check also ends the loop. At most one sample is written per pass.
                        inputIndex = mAudioDecoder.write(streamSample);
                        if (inputIndex >= 0) {
                            releaseStreamSample(streamSample);
                            streamSample = null;
                        }
                    }
                }
            }while(inputIndex >= 0);
        }
        NLog.d(TAG, "AudioDecodeThread-MediaCodec - exit.");
    }

    /**
     * Feed-thread loop. Each pass fills mSampleBuffer from leftover bytes of a short write, from
     * PCM the listener converts from a decoded block, or on the direct path from the listener
     * alone, and then writes it to the track. It sleeps 5 ms unless the whole buffer was written,
     * so it cycles quickly while the track keeps accepting data.
     */
    public void onFeedAudioTrackData() {
        boolean needSleep = true;
        int readLen = 0;
        int remainLen = 0;
        boolean hasReachEOS = false;
        boolean writeSampleEnd = false;
        DataType.AudioRawSample audioRawSample;
        while (mFeedAudioTrackThread.isRunning()) {
            needSleep = true;
            if (mIsPlaying) {
                readLen = 0;
                // Leftover bytes go first, and no new data is read on this pass.
                if (remainLen > 0) {
                    System.arraycopy(mRemainBuffer, 0, mSampleBuffer, 0, remainLen);
                    readLen = remainLen;
                } else if(mAudioCodecExternal) {
                    audioRawSample = popAudioRawSample();
                    if (audioRawSample != null) {
                        // Comparing with the last format flags the first block after init or stop,
                        // and any later change, as a new format for the listener.
                        boolean sampleRateChanged = audioRawSample.config.sampleRateInHz != mLastSampleRate;
                        boolean channelChanged = audioRawSample.config.channelCount != mLastChannels;
                        boolean bitsPerSampleChanged = audioRawSample.config.bitsPerSample != mLastBitsPerSample;

                        if (!sampleRateChanged && !channelChanged && !bitsPerSampleChanged) {
                            mPlayerListener.onNeuAudioPlayerWritePCMAudioSample(audioRawSample.data, audioRawSample.size, audioRawSample.dts, audioRawSample.config.channelCount, audioRawSample.config.bitsPerSample, audioRawSample.config.sampleRateInHz, false, false);
                        } else {
                            mLastSampleRate = audioRawSample.config.sampleRateInHz;
                            mLastBitsPerSample = audioRawSample.config.bitsPerSample;
                            mLastChannels = audioRawSample.config.channelCount;
                            mPlayerListener.onNeuAudioPlayerWritePCMAudioSample(audioRawSample.data, audioRawSample.size, audioRawSample.dts, audioRawSample.config.channelCount, audioRawSample.config.bitsPerSample, audioRawSample.config.sampleRateInHz, true, false);
                        }
                        // The listener returns PCM for the block just written. The track is then
                        // created if it is missing, for example when play was called before init.
                        readLen = mPlayerListener.onNeuAudioPlayerReadPCMAudioSample(mSampleBuffer);
                        releaseAudioRawSample(audioRawSample);
                        maybeInitAudioTrack();
                    } else {
                        // With no decoded sample, onAudioPlayerEOS is called on each empty pass
                        // for as long as the resample-end flag stays set.
                        synchronized (mLock) {
                            hasReachEOS = mPCMResampleEnd;
                        }
                        if (hasReachEOS) {
                            mPlayerListener.onAudioPlayerEOS();
                        }

                        // After source EOS, one zero-size call with both flags true tells the
                        // listener that decoding has ended. Each later empty pass keeps reading,
                        // so the listener's remaining PCM still reaches the track.
                        if (mEOS) {
                            if (!writeSampleEnd) {
                                writeSampleEnd = true;
                                byte[] buffer = new byte[1];
                                buffer[0] = 0;
                                mPlayerListener.onNeuAudioPlayerWritePCMAudioSample(buffer, 0, 0, 0, 0, 0, true, true);
                            }
                            readLen = mPlayerListener.onNeuAudioPlayerReadPCMAudioSample(mSampleBuffer);
                        }
                    }
                }
                else{
                    // Direct path: the listener supplies all PCM. EOS is reported once the source
                    // has ended and the listener returns nothing.
                    maybeInitAudioTrack();
                    readLen = mPlayerListener.onNeuAudioPlayerReadPCMAudioSample(mSampleBuffer);
                    if(mEOS && (readLen <= 0)){
                        mPlayerListener.onAudioPlayerEOS();
                    }
                }
                // Example: reading 4096 bytes and writing 1000 leaves 3096 bytes in mRemainBuffer,
                // which are written first on the next pass after a 5 ms sleep. When the write
                // returns a negative value, that pass's bytes are not kept.
                if (readLen > 0) {
                    remainLen = 0;
                    int writeLen = write(mSampleBuffer, 0, readLen);
                    if (writeLen < 0) {
                        NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", writeLen));
                    } else if (writeLen < readLen) {
                        if (writeLen >= 0) {
                            remainLen = readLen - writeLen;
                            System.arraycopy(mSampleBuffer, writeLen, mRemainBuffer, 0, remainLen);
                        }
                        NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", writeLen, readLen));
                    } else if (writeLen == readLen) {
                        needSleep = false;
                    } else {
                        NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", writeLen));
                    }
                }
            }

            if (needSleep) {
                Util.msleep(5);
            }
        }
        NLog.d(TAG, "onFeedAudioTrackData - exit.");
    }

    /**
     * Position-thread loop, polling every 2 ms. Without a track the state counts as playing with
     * head 0. A position is reported only when the head has moved forward, so a paused or stalled
     * track reports nothing. The next position is computed one 1024-frame block past the current
     * one.
     */
    public void onUpdatePosition() {
        long lastAudioHeadFrames = 0;
        long frameSize = 1024;
        while (mUpdatePositionThread.isRunning()) {
            int audioState = AudioTrack.PLAYSTATE_PLAYING;
            long audioHeadFrames = 0;
            if (mAudioTrack != null) {
                audioState = mAudioTrack.getPlayState();
                audioHeadFrames = mAudioTrack.getPlaybackHeadPosition();
            }

            if (audioState == AudioTrack.PLAYSTATE_PLAYING) {
                // getPlaybackHeadPosition returns a 32-bit count that wraps. Each detected wrap
                // adds 2^31 frames to the running offset, which stop resets.
                if (Util.IsInt32WrapAround(audioHeadFrames, lastAudioHeadFrames)) {
                    mWrapAroundFrames += 1L << 31;
                    NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
                }

                if (lastAudioHeadFrames >= 0 && audioHeadFrames > lastAudioHeadFrames) {
                    long totalFrames = mWrapAroundFrames + audioHeadFrames;
                    long curPlayPosInMs = Util.ConvertFrame2Time(totalFrames, mSampleRate);
                    long nextPlayPosInMs = Util.ConvertFrame2Time((totalFrames + frameSize), mSampleRate);
                    // Both times are shifted by the millisecond base offset.
                    curPlayPosInMs += mCurrentPosition;
                    nextPlayPosInMs += mCurrentPosition;

                    if (mPlayerListener != null) {
                        mPlayerListener.onNeuAudioPlayerUpdatePosition(curPlayPosInMs, nextPlayPosInMs);
                    }
                }
                lastAudioHeadFrames = audioHeadFrames;
            }
            Util.msleep(2);
        }
        NLog.d(TAG, "onUpdatePosition - exit.");
    }


    /**
     * Delivers one error to the listener on the handler thread. A non-null exception selects
     * onAudioException; otherwise onAudioError receives the code and the message.
     */
    private class ErrorRunnable implements Runnable {
        private Exception e;
        private OnNeuAudioPlayerListener Listener;
        private int ErrorCode;
        private String ErrorMsgInJson;

        public ErrorRunnable(OnNeuAudioPlayerListener Listener, int ErrorCode, String ErrorMsgInJson, Exception e) {
            this.Listener = Listener;
            this.e = e;
            this.ErrorCode = ErrorCode;
            this.ErrorMsgInJson = ErrorMsgInJson;
        }

        @Override
        public void run() {
            if (this.Listener != null) {
                if(e == null){
                    this.Listener.onAudioError(ErrorCode, ErrorMsgInJson);
                }
                else {
                    this.Listener.onAudioException(e);
                }
            }
        }
    }


    /**
     * Each worker thread only calls the matching player loop, and that loop exits once isRunning
     * turns false. All of them run at maximum priority.
     */
    private class UpdatePositionThread extends ThreadEx {
        private NeuAudioPlayer mPlayer = null;

        public UpdatePositionThread(final NeuAudioPlayer player) {
            mPlayer = player;
            this.setName("UpdatePosition Thread");
            this.setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onUpdatePosition();
        }
    }


    private class FeedAudioTrackThread extends ThreadEx {
        private NeuAudioPlayer mPlayer = null;

        public FeedAudioTrackThread(final NeuAudioPlayer player) {
            mPlayer = player;
            this.setName("FeedAudioTrackThread");
            this.setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onFeedAudioTrackData();
        }
    };


    /**
     * play starts this thread only when decoding is done in this player.
     */
    private class AudioDecodeThread extends ThreadEx {
        private NeuAudioPlayer mPlayer = null;

        public AudioDecodeThread(final NeuAudioPlayer player) {
            mPlayer = player;
            this.setName("AudioDecodeThread-MediaCodec");
            this.setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onDecodeAudio();
        }
    };
}
