/*
 * Plays a video elementary stream. A producer pushes samples into a queue, and a dedicated
 * high-priority thread started by play or startThread pulls them, creates a NeuVideoDecoder on the
 * first key frame, feeds it, and then renders or drops each decoded frame by comparing its
 * timestamp with the playing position the listener reports. Sample objects are recycled through a
 * cache list once the decoder accepts them. When a DRM session manager is set, the thread waits
 * for the session to open before decoding, and it restarts the decoder on format changes. Decoder
 * errors are posted through the constructor's Handler; the other listener callbacks run on the
 * player thread.
 */
package com.garlavo.media.core;

import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeuVideoPlayer implements NeuVideoDecoder.OnNeuVideoDecoderListener{


    public static final String TAG = "NeuVideoPlayer";
    /**
     * Tolerance for choosing the first frame: a sample is accepted when its dts is no more than
     * 10000 behind the playing position, so with position 50000, dts 30000 (delta 20000) is
     * discarded while dts 45000 (delta 5000) or dts 60000 (delta -10000) is taken.
     */
    private static final long    VIDEO_DELTA = 10000;
    /**
     * When a decoded frame is more than this far ahead of the playing position, the render loop
     * polls every 2 ms and rereads the position instead of sleeping through the whole gap.
     */
    private static final long    VIDEO_RENDER_DISPLAYDELTA = 200000;
    /**
     * A decoded frame more than this far behind the playing position is counted as dropped instead
     * of rendered.
     */
    private static final long    VIDEO_RENDER_DROPDELTA = 2000000;

    /**
     * Callbacks from the player; a negative value from onNeuVideoPlayerGetPlayingPosition is
     * treated by the thread as a position that is not yet known.
     */
    public interface OnNeuVideoPlayerListener {
        void onNeuVideoPlayerError(int errorCode, String errorMsg);
        int onNeuVideoPlayerReadVideoSample(int readSamples);
        void onNeuVideoPlayerFirstFrameDisplayed();
        void onNeuVideoPlayerVideoSizeChanged(int width, int height);
        long onNeuVideoPlayerGetPlayingPosition();
        void onVideoPlayerEOS();

        void onVideoError(int ErrorCode, String ErrorMsgInJson);
        void onVideoException(Exception e);
    }

    private Surface                       mSurface = null;
    private PlayerThread                  mPlayerThread = null;
    private OnNeuVideoPlayerListener    mPlayerListener = null;
    /**
     * Pool of spent sample objects reused by allocStreamSample; every access locks the list
     * itself.
     */
    private List<DataType.StreamSample>       mCacheSamples = new LinkedList<DataType.StreamSample>();
    /**
     * FIFO of samples waiting for the decoder, filled by the producer and drained by the player
     * thread under the list's own lock.
     */
    private List<DataType.StreamSample>       mSourceSamples = new LinkedList<DataType.StreamSample>();
    /**
     * Last size reported by the decoder, locked on itself; starts at 0x0 and is reset to 0x0 by
     * stop.
     */
    private DataType.VideoSize             mVideoSize = new DataType.VideoSize();
    /**
     * Frame counters are written by the player thread and read by the getters, all under this
     * object's monitor.
     */
    private int                         mDisplayFrameCount = 0;
    private int                         mDropFrameCount = 0;

    /**
     * Guarded by this object's monitor; the player thread idles at the top of its loop while this
     * is false, except before the first frame.
     */
    private boolean                     mIsPlaying = false;

    /**
     * Used only to deliver decoder errors; when null, onError and onException drop the event.
     */
    private final Handler eventHandler;
    private StreamingDrmSessionManager mDrmSessionManager = null;


    public NeuVideoPlayer(Handler handler) {
        this.eventHandler = handler;
    }

    /**
     * Set by the producer once the source has no more samples; it ends the first-frame search and
     * makes the thread report EOS while no output is available.
     */
    private boolean                     mEOS = false;


    /**
     * Decoder callback, re-posted so that the listener receives the error on the handler's thread
     * instead of the decoder's.
     */
    @Override
    public void onError(int ErrorCode, String ErrorMsgInJson) {
        if (eventHandler != null && mPlayerListener != null) {
            eventHandler.post(new ErrorRunnable(mPlayerListener, ErrorCode, ErrorMsgInJson,null));
        }
    }

    @Override
    public void onException(Exception e) {
        if (eventHandler != null && mPlayerListener != null) {
            eventHandler.post(new ErrorRunnable(mPlayerListener, 0, null,e));
        }
    }


    /**
     * Carries either an error code and message or an exception; a non-null exception wins and goes
     * to onVideoException.
     */
    private class ErrorRunnable implements Runnable {

        private OnNeuVideoPlayerListener Listener;
        private Exception e;
        private  int ErrorCode;
        private  String ErrorMsgInJson;

        public ErrorRunnable(OnNeuVideoPlayerListener listener,int ErrorCode, String ErrorMsgInJson,Exception exception) {
            Listener = listener;
            e = exception;
            this.ErrorCode = ErrorCode;
            this.ErrorMsgInJson = ErrorMsgInJson;
        }

        @Override
        public void run() {
            if (Listener != null) {
                if(e == null){
                    Listener.onVideoError(ErrorCode,ErrorMsgInJson);
                }else{
                    Listener.onVideoException(e);
                }
            }
        }

    }

    public void setListener(OnNeuVideoPlayerListener Listener) {
        mPlayerListener = Listener;
    }

    public void setSourceEOS(boolean EOS) {
        mEOS = EOS;
    }

    public void setSurface(Surface Surf) {
        mSurface = Surf;
    }


    public void setDrmSessionMgr(StreamingDrmSessionManager drmSessionMgr) {
        mDrmSessionManager = drmSessionMgr;
    }

    /**
     * Only clears the playing flag, and the result is always true.
     */
    public boolean init() {
        boolean bResult = true;

        mIsPlaying = false;

        return bResult;
    }

    /**
     * Starts the player thread if needed and sets the playing flag, both under this object's
     * monitor.
     */
    public void play() {
        synchronized (this) {
            if (mPlayerThread == null) {
                mPlayerThread = new PlayerThread(this);
                mPlayerThread.start();
            }

            synchronized (this) {
                mIsPlaying = true;
            }
        }
    }

    /**
     * Starts the thread without setting the playing flag, so the first frame is decoded and shown
     * and the thread then waits for play.
     */
    public void startThread() {
        if (mPlayerThread == null) {
            mPlayerThread = new PlayerThread(this);
            mPlayerThread.start();
        }
    }

    /**
     * The thread is stopped and waited for first, so it is not popping samples while the queues
     * are cleared; queued samples are discarded, not returned to the pool.
     */
    public void stop() {

        if (mPlayerThread != null) {
            mPlayerThread.stopAndWait();
            mPlayerThread = null;
        }

        mCacheSamples.clear();
        mSourceSamples.clear();

        mVideoSize.setVideoSize(0, 0);

        mDisplayFrameCount = 0;
        mDropFrameCount = 0;

        mIsPlaying = false;

        mEOS = false;
    }

    /**
     * Only clears the flag; the thread keeps its decoder and pending sample and waits at the top
     * of its next iteration.
     */
    public void pause() {
        synchronized (this) {
            synchronized (this) {
                mIsPlaying = false;
            }

        }
    }

    /**
     * Copies the size into the caller's object under the size lock, so width and height come from
     * the same update.
     */
    public void getVideoSize(DataType.VideoSize videoSize) {
        synchronized (mVideoSize) {
            videoSize.setVideoSize(mVideoSize.width, mVideoSize.height);
        }
    }

    public synchronized int getDisplayFrameCount() {
        return mDisplayFrameCount;
    }

    public synchronized int getDropFrameCount() {
        return mDropFrameCount;
    }

    /**
     * The payload is copied into a pooled sample, so the caller may reuse its arrays after the
     * call; the presence of metadata alone marks the sample as encrypted.
     */
    public void pushStreamSample(int codec, int flags, long dts, long pts, int width, int height, boolean key,
                                 byte[] data, int size, byte[] metaData, int metaSize) {
        DataType.StreamSample streamSample = allocStreamSample(size);
        streamSample.codec = codec;
        streamSample.flags = flags;
        streamSample.dts = dts;
        streamSample.pts = pts;
        streamSample.width = width;
        streamSample.height = height;
        streamSample.isKey = key;
        streamSample.size = size;
        boolean isEncrypted = false;

        if ((metaData != null) && (metaSize > 0)) {
            isEncrypted = true;
            streamSample.metaData = new byte[metaSize];
            System.arraycopy(metaData, 0, streamSample.metaData, 0, metaSize);
            streamSample.metaSize = metaSize;
        }


        streamSample.isEncrypted = isEncrypted;

        if (size > 0) {
            System.arraycopy(data, 0, streamSample.data, 0, size);
        }

        pushStreamSample(streamSample);
    }

    /**
     * Takes the head of the pool, or a new sample if the pool is empty, and grows its buffer only
     * when it is too small. For example, a cached 4096-byte buffer is kept for size 1000 but
     * replaced for size 8000, so data.length can exceed the payload and readers must use size.
     */
    protected DataType.StreamSample allocStreamSample(int size) {
        DataType.StreamSample streamSample = null;

        synchronized (mCacheSamples) {
            if (!mCacheSamples.isEmpty()) {
                streamSample = mCacheSamples.get(0);
                mCacheSamples.remove(0);
            }
        }

        if (streamSample == null) {
            streamSample = new DataType.StreamSample();
        }

        if ((streamSample.data == null) || (streamSample.data.length < size)) {
            streamSample.data = new byte[size];
        }

        return streamSample;
    }

    /**
     * The sample goes back into the pool for reuse, so the caller must not touch it afterwards.
     */
    protected void releaseStreamSample(DataType.StreamSample streamSample) {
        synchronized (mCacheSamples) {

            mCacheSamples.add(streamSample);
        }
    }

    protected void pushStreamSample(DataType.StreamSample sample) {
        synchronized (mSourceSamples) {

            mSourceSamples.add(sample);
        }
    }

    /**
     * Removes and returns the oldest queued sample, or null when the queue is empty.
     */
    protected DataType.StreamSample popStreamSample() {
        DataType.StreamSample sample = null;

        synchronized (mSourceSamples) {

            if (!mSourceSamples.isEmpty()) {
                sample = mSourceSamples.get(0);
                mSourceSamples.remove(0);
            }
        }

        return sample;
    }

    /**
     * Returns -1 when no listener is set, which the player thread treats as an unknown position.
     */
    protected long getPlayingPosition() {

        long playingPosition = -1;

        if (mPlayerListener != null) {
            playingPosition = mPlayerListener.onNeuVideoPlayerGetPlayingPosition();
        }

        return playingPosition;

    }

    /**
     * Makes only one refill attempt per call, so it still returns null if the listener does not
     * push samples before returning.
     */
    protected DataType.StreamSample pullStreamSample() {
        DataType.StreamSample sample = popStreamSample();


        if (sample == null) {
            // Ask the source for more samples and try again.
            mPlayerListener.onNeuVideoPlayerReadVideoSample(3);
            sample = popStreamSample();
        }

        return sample;
    }


    /**
     * Builds a decoder from a key frame. Each parameter set found in the sample is passed to the
     * decoder with a 4-byte 00 00 00 01 prefix. Null is returned if the codec fails to start,
     * after the listener is told through error code 10004.
     */
    protected NeuVideoDecoder createVideoDecoder(DataType.StreamSample videoSample) {
        NeuVideoDecoder videoDecoder = null;

        videoDecoder = new NeuVideoDecoder();
        videoDecoder.setDrmSessionMgr(mDrmSessionManager);
        videoDecoder.setVideoDecoderListener(this);
        // Codec 4 is HEVC, codec 2 is H.264.
        if(videoSample.codec == 4){
            // For HEVC, the VPS is extracted first and passed through setVPS; only a positive
            // index counts as found.
            int vpsIndex = AVCHEVCUtil.findHEVCNALType(
                    videoSample.data, 0, videoSample.size, 32);
            if (vpsIndex > 0) {
                int nextNALIndex = AVCHEVCUtil.findH264NAL(videoSample.data, vpsIndex + 1, videoSample.size, true);
                if (nextNALIndex > 0) {
                    // Length is the span up to the next NAL plus the 4-byte prefix: with vpsIndex
                    // 10 and the next NAL at 30, 24 bytes are allocated and 20 bytes are copied
                    // after the prefix.
                    int vpsLength = nextNALIndex - vpsIndex + 4;

                    byte[] vps = new byte[vpsLength];
                    vps[0] = vps[1] = vps[2] = 0;
                    vps[3] = 1;

                    System.arraycopy(videoSample.data, vpsIndex, vps, 4, vpsLength - 4);
                    videoDecoder.setVPS(vps,0,vpsLength);
                }
            }
        }

        // Stays -1 for any other codec value, so no codec-specific data is set.
        int spsIndex = -1;
        if(videoSample.codec == 2) {
            spsIndex = AVCHEVCUtil.findH264NALType(videoSample.data, 0, videoSample.size, 7);
        } else if(videoSample.codec == 4) {
            spsIndex = AVCHEVCUtil.findHEVCNALType(videoSample.data, 0, videoSample.size, 33);
        }

        if (spsIndex > 0) {
            int nextNALIndex = AVCHEVCUtil.findH264NAL(videoSample.data, spsIndex + 1, videoSample.size, true);
            if (nextNALIndex > 0) {
                // Same span arithmetic as the VPS: nextNALIndex minus spsIndex bytes are copied
                // after the 4-byte prefix.
                int spsLength = nextNALIndex - spsIndex + 4;

                byte[] sps = new byte[spsLength];
                sps[0] = sps[1] = sps[2] = 0;
                sps[3] = 1;

                System.arraycopy(videoSample.data, spsIndex, sps, 4, spsLength - 4);
                videoDecoder.setCSD0(sps, 0, spsLength);
            }
        }
        int ppsIndex = -1;
        if(videoSample.codec == 2) {
            ppsIndex = AVCHEVCUtil.findH264NALType(videoSample.data, 0, videoSample.size, 8);
        } else if(videoSample.codec == 4) {
            ppsIndex = AVCHEVCUtil.findHEVCNALType(videoSample.data, 0, videoSample.size, 34);
        }

        if (ppsIndex > 0) {
            int nextNALIndex = AVCHEVCUtil.findH264NAL(videoSample.data, ppsIndex + 1, videoSample.size, true);
            if (nextNALIndex > 0) {
                // Same span arithmetic again; the PPS goes to the second codec-specific data slot.
                int ppsLength = nextNALIndex - ppsIndex + 4;

                byte[] pps = new byte[ppsLength];
                pps[0] = pps[1] = pps[2] = 0;
                pps[3] = 1;

                System.arraycopy(videoSample.data, ppsIndex, pps, 4, ppsLength - 4);
                videoDecoder.setCSD1(pps,0,ppsLength);
            }
        }

        // Any codec other than 4 is started as AVC.
        String mimeType = "video/avc";
        if(videoSample.codec == 4) {
            mimeType = "video/hevc";
        }

        // The listener is told of the failure; the caller drops the sample and waits for the next key frame.
        if (videoDecoder.start(mimeType, videoSample.width, videoSample.height, mSurface) == false) {
            if (mPlayerListener != null) {


                // The message sent is a JSON object holding the code and the decoder's last error;
                // if building it throws, the plain fallback text is sent instead.
                JSONObject jsonObject = new JSONObject();
                int code = 10004;
                String msg = videoDecoder.getLastError();
                String eMsg = "MediaCodec init failed(Video)";
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("message", msg);
                    eMsg = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                mPlayerListener.onNeuVideoPlayerError(code, eMsg);
            }

            videoDecoder = null;

        } else {
            Log.d(TAG, String.format("Create VideoDecoder, width:%d, height:%d",
                    videoSample.width, videoSample.height));

        }

        return videoDecoder;
    }

    /**
     * Returns the decoder's input index. On success the sample goes back to the pool; on failure
     * (or with no decoder) the caller keeps the sample and retries it on the next iteration.
     */
    protected int writeVideoDecoder(NeuVideoDecoder videoDecoder, DataType.StreamSample videoSample) {
        int inputIndex = -1;

        if (videoDecoder == null) {
            inputIndex = -1;
        } else {
            inputIndex = videoDecoder.write(videoSample);

            if (inputIndex >= 0) {
                releaseStreamSample(videoSample);
            }
        }

        return inputIndex;
    }

    /**
     * After each output buffer, the decoder's size is compared with the stored size. On a change
     * the stored size is updated and the listener is notified on the player thread; starting from
     * 0x0, the first output normally triggers this.
     */
    protected int readVideoDecoder(NeuVideoDecoder videoDecoder) {
        int outputIndex = -1;

        if (videoDecoder == null) {
            outputIndex = -1;
        } else {
            outputIndex = videoDecoder.read();
            if (outputIndex >= 0) {
                // Check the video size is changed or not.
                int oldWidth = 0;
                int oldHeight = 0;
                synchronized (mVideoSize) {
                    oldWidth = mVideoSize.width;
                    oldHeight = mVideoSize.height;
                }

                int newWidth = videoDecoder.getVideoWidth();
                int newHeight = videoDecoder.getVideoHeight();

                if ((oldWidth != newWidth) || (oldHeight != newHeight)) {
                    Log.d(TAG, String.format("Video size changed : %d x %d", newWidth, newHeight));
                    synchronized (mVideoSize) {
                        mVideoSize.setVideoSize(newWidth, newHeight);
                    }

                    mPlayerListener.onNeuVideoPlayerVideoSizeChanged(newWidth, newHeight);
                }
            }
        }

        return outputIndex;
    }

    /**
     * Body of the player thread. Each iteration waits for DRM and for play, takes a pending
     * sample, writes it to the decoder (creating or ending the decoder as needed), then reads one
     * output frame and shows it paced against the playing position. It returns when the thread
     * stops running or the DRM session reports failure.
     */
    public void onPlayerThread() {
        // The first decoded frame is shown at once, whatever the clock or pause state.
        boolean firstFrame = true;
        // Timestamp of the last frame accepted for rendering, used to reject frames that do not
        // move forward.
        long lastTimestamp = -1;
        long mediaTimestamp = -1;

        // Held across iterations until the decoder accepts it, so a full input queue only delays
        // the sample.
        DataType.StreamSample preparedSample = null;

        NeuVideoDecoder videoDecoder = null;

        // True until the first sample is written to a new decoder, so that a format-change flag on
        // the sample that created the decoder does not end it.
        boolean isNewSeat = true;

        // Set after writeEnd; blocks further writes until the old decoder has drained and been
        // replaced.
        boolean waitKey = false;

        // Only the first pull skips samples that are already too far behind the playing position.
        boolean firstPull = true;

        boolean isDrmSeesionMgrReady = false;

        while (mPlayerThread.isRunning()) {


            // Until the session reports state 4 the thread only polls; a failed session ends the
            // loop and the thread.
            if (!isDrmSeesionMgrReady
                    && (mDrmSessionManager != null)) {
                int drmState = mDrmSessionManager.getState();
                // State 0: the DRM session failed.
                if (drmState == 0) {
                    break;
                }

                // State 4: the DRM session is opened with keys.
                if (drmState != 4) {
                    Util.msleep(5);
                    continue;
                }
                isDrmSeesionMgrReady = true;

            }


            // DrmSession is ready!
            // Check play is running or not
            while (mPlayerThread.isRunning()) {
                // The firstFrame check lets the thread decode and show one frame before play is
                // called.
                synchronized (this) {
                    if (mIsPlaying == true) {
                        break;
                    }

                    if (firstFrame == true) {
                        break;
                    }
                }

                Util.msleep(5);
            }


            // Step 1. Get pending sample.
            if (preparedSample == null) {
                if (firstPull == true) {
                    // First frame display.
                    while (mPlayerThread.isRunning()) {
                        preparedSample = pullStreamSample();
                        if (preparedSample == null) {
                            Util.msleep(1);
                            continue;
                        }

                        // With no known position, the first sample is accepted as is.
                        mediaTimestamp = getPlayingPosition();
                        if (mediaTimestamp < 0) {
                            firstPull = false;
                            break;
                        }

                        long videoTimestamp = preparedSample.dts;

                        long delta = mediaTimestamp - videoTimestamp;
                        if (delta <= VIDEO_DELTA) {
                            // The first video frame can be display.
                            firstPull = false;

                            Log.d(TAG, String.format("First timestamp:%d, playingPosition:%d, delta:%d\n",
                                    videoTimestamp, mediaTimestamp, delta));

                            break;
                        }

                        // Samples too far behind are discarded; EOS stops the search so the thread
                        // does not wait forever on an empty source.
                        preparedSample = null;

                        if (mEOS) {
                            break;
                        }
                    }
                } else {
                    preparedSample = pullStreamSample();
                }
            }

            // Step 2. Write sample to video decoder.
            if (preparedSample != null) {
                // A decoder that supports adaptive playback ignores format-change flags and keeps
                // running across them.
                boolean formatChanged = false;
                if (videoDecoder == null) {
                    formatChanged = DataType.SampleType.isFormatChanged(preparedSample.flags);
                } else {
                    // Use different method to know the format is changed or not
                    // based on decoder is support adaptive or not.
                    if (videoDecoder.isSupportAdaptive()) {
                        formatChanged = false;
                    } else {
                        formatChanged = DataType.SampleType.isFormatChanged(preparedSample.flags);
                    }
                }

                boolean isSampleData = DataType.SampleType.isSampleData(preparedSample.flags);
                boolean isKeyFrame = false;

                if ((isSampleData == true) && (preparedSample.isKey == true)) {
                    isKeyFrame = true;
                }

                // Check format is changed or not.
                if (videoDecoder == null) {
                    // Without a decoder, only a key frame can create one; any other sample is
                    // discarded.
                    if (isKeyFrame) {
                        videoDecoder = createVideoDecoder(preparedSample);
                        if (videoDecoder == null) {
                            // Video decoder initialize failed, drop the sample and wait for the next key frame.
                            releaseStreamSample(preparedSample);
                            preparedSample = null;
                            continue;
                        } else {
                            waitKey = false;
                            isNewSeat = true;

                            // A new decoder waits again for the DRM session to open, and the
                            // pending sample is kept for that retry.
                            if ((mDrmSessionManager != null) && (mDrmSessionManager.getState() != 4)) {
                                isDrmSeesionMgrReady = false;
                                continue;
                            }
                        }
                    } else {
                        preparedSample = null;
                        continue;
                    }
                } else {
                    // On a format change with a non-adaptive decoder, writeEnd is issued once, and
                    // the pending sample is held until output shows the decoder ended. The decoder
                    // is then stopped and cleared, and the held sample, if it is a key frame,
                    // creates a new one.
                    if (formatChanged == true) {
                        if (isNewSeat == false) {
                            if (waitKey == false) {
                                videoDecoder.writeEnd();

                                waitKey = true;
                            }
                        }
                    }
                }

                if (waitKey == false) {
                    if (isSampleData == true) {
                        int inputIndex = writeVideoDecoder(videoDecoder, preparedSample);
                        if (inputIndex >= 0) {
                            // Write success.
                            // Fall through current state and process output data.
                            preparedSample = null;

                            isNewSeat = false;
                        }
                    } else {

                        // Samples that carry no data are only recycled.
                        releaseStreamSample(preparedSample);

                        preparedSample = null;

                        isNewSeat = false;
                    }
                }
            } else {
                Util.msleep(1);
            }

            // Step 3. Try to get output data and process.
            //
            int outputIndex = readVideoDecoder(videoDecoder);

            // While mEOS is set, onVideoPlayerEOS is called on every iteration that finds no
            // output.
            if (outputIndex < 0) {
                // Check EOS or not.
                if (mEOS) {
                    mPlayerListener.onVideoPlayerEOS();
                }


                if ((videoDecoder != null) && (videoDecoder.isEnd() == true)) {
                    videoDecoder.stop();
                    videoDecoder = null;
                }

                continue;
            } else if (videoDecoder.isEnd() == true) {
                videoDecoder.render(outputIndex, false);

                continue;
            }

            long timestamp = videoDecoder.getTimestamp();

            if (firstFrame == true) {

                videoDecoder.render(outputIndex, true);
                firstFrame = false;


                if (mPlayerListener != null) {
                    mPlayerListener.onNeuVideoPlayerFirstFrameDisplayed();
                }
            } else {
                // Before the first paced frame, the thread loops until the position is known,
                // repeating the EOS notice on each pass while mEOS is set.
                if (mediaTimestamp < 0) {
                    // Get current playing position.
                    while (mPlayerThread.isRunning()) {
                        mediaTimestamp = getPlayingPosition();

                        if (mediaTimestamp >= 0) {
                            break;
                        }

                        if (mEOS) {
                            // Notifies video is end.

                            mPlayerListener.onVideoPlayerEOS();

                        }

                        Util.msleep(5);
                    }
                }


                boolean isRender = false;

                // A timestamp not greater than the last accepted one is counted as dropped, for
                // example 40000 after 40000.
                if ( (lastTimestamp != -1) && (timestamp <= lastTimestamp) ) {
                    Log.w(TAG, String.format("Incorrect timestamp, %d, %d, delta : %d.",
                            timestamp, lastTimestamp, timestamp - lastTimestamp));
                    isRender = false;
                }
                else
                {
                    lastTimestamp = timestamp;
                    isRender = true;
                }

                if (isRender == true) {

                    long delta = 0;

                    // Pacing example: with timestamp 1000000 and position 700000, the delta of
                    // 300000 means a 2 ms poll; at position 900000 the delta of 100000 gives
                    // msleep(100) and then render; at position 3100000 the delta of -2100000 drops
                    // the frame; a delta of -500000 renders at once.
                    while (mPlayerThread.isRunning()) {
                        mediaTimestamp = getPlayingPosition();
                        delta = timestamp - mediaTimestamp;

                        if (delta < (-VIDEO_RENDER_DROPDELTA)) {
                            isRender = false;

                            Log.w(TAG, String.format("Drop video frame, delta : %d.", delta));

                            break;
                        }

                        if (delta > VIDEO_RENDER_DISPLAYDELTA) {

                            Util.msleep(2);

                            continue;
                        }

                        if (delta > 0) {
                            Util.msleep(delta / 1000);
                        }

                        break;
                    }
                }

                videoDecoder.render(outputIndex, isRender);


                // Counted under the same monitor as the synchronized getters.
                synchronized (this) {
                    if (isRender == true) {
                        mDisplayFrameCount++;
                    } else {
                        mDropFrameCount++;
                    }
                }
            }

        }


        // Also reached when the loop breaks on a DRM failure, so the decoder is stopped on every
        // exit path.
        if (videoDecoder != null) {
            videoDecoder.stop();
        }


        NLog.d(TAG, "Player thread - exit.");
    }



    /**
     * Runs onPlayerThread of its player at maximum thread priority; the running flag and
     * stopAndWait come from ThreadEx.
     */
    private class PlayerThread extends ThreadEx {
        private NeuVideoPlayer mPlayer = null;

        public PlayerThread(NeuVideoPlayer p) {
            mPlayer = p;

            setName("Video Player");
            setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {
            mPlayer.onPlayerThread();
        }
    }

}
