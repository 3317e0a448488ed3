package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodec.CryptoInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garlavo.media.core.DataType.AudioRawSample;
import com.garlavo.media.core.DataType.StreamSample;
import com.garlavo.media.core.drm.StreamingDrmSessionManager;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Use android.media.MediaCodec to decode the input StreamSample to output AudioRawSample with PCM
 * data.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeuAudioDecoder {

    public static final String TAG = "NeuAudioDecoder";

    /**
     * This is null until the first successful write() and again after stop().
     */
    private MediaCodec mCodec = null;
    private StreamingDrmSessionManager mDrmSessionManager = null;
    private BufferInfo mOutputBufferInfo = null;
    private MediaFormat mMediaFormat = null;
    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;
    private int mInputIndex = -1;
    private int mOutputIndex = -1;

    private ByteBuffer mExtraData = null;

    private OnNeuAudioDecoderListener mNeuAudioDecoderListener = null;

    private int mChannelCount = 2;
    private int mBitsPerSample = 16;
    private int mSampleRate = 44100;

    private Vector<Long> mSampleDts = new Vector<Long>();

    public interface OnNeuAudioDecoderListener {

        /**
         * Callback trigged when NeuAudioDecoder output format changed.
         *
         * @param channel the channel count of decoded media
         * @param bitsPerSample the sample size of decoded media
         * @param sampleRate the sample rate of decoded media
         */
        void onNeuAudioDecoderOutputFormatChanged(int channel, int bitsPerSample, int sampleRate);

        /**
         * Callback trigged when NeuAudioDecoder allocate an AudioRawSample.
         *
         * @param size the byte size of data buffer of the output sample
         * @return an allocated AudioRawSample
         */
        AudioRawSample onNeuAudioDecoderAllocSample(int size);

        /**
         * Callback trigged when NeuAudioDecoder get new decoded buffer, which shall be push into a
         * corresponding pool.
         *
         * @param sample newly allocated sample
         */
        void onNeuAudioDecoderPushSample(AudioRawSample sample);

        /**
         * Callback trigged when any Exception is caught in NeuAudioDecoder
         *
         * @param e exception caught
         */
        void onException(Exception e);

        /**
         * Callback trigged when any Error occurs in NeuAudioDecoder
         *
         * @param errorCode error number
         * @param errorMsg error detail information
         */
        void onError(int errorCode, String errorMsg);
    }

    /**
     * Set the Drm Session Manager for current decoder.
     *
     * @param drmSessionMgr the Drm Session Manager
     */
    public void setDrmSessionMgr(StreamingDrmSessionManager drmSessionMgr) {
        this.mDrmSessionManager = drmSessionMgr;
    }

    /**
     * Set the listener for current decoder to push the decoded PCM sample.
     *
     * @param listener the implement of {@link OnNeuAudioDecoderListener}
     */
    public void setAudioDecoderListener(OnNeuAudioDecoderListener listener) {
        this.mNeuAudioDecoderListener = listener;
    }

    public void setExtraData(ByteBuffer audioExtraData) {
        // A null argument is ignored and the previous extra data is kept.
        if (null != audioExtraData) {
            this.mExtraData = audioExtraData;
        }
    }

    /**
     * Start current decoder. The actual MediaCodec is created when the first sample is written.
     * If any error occurs during creating, it is notified by the callback interface.
     */
    public boolean start() {
        // Don't do anything here
        return true;
    }

    /**
     * Stop and release current decoder.
     */
    public void stop() {
        if (null != mCodec) {
            try {
                mCodec.stop();
            } catch (Exception e) {

            } finally {
                // The codec is released in a finally block so it is freed even when stop() fails.
                try {
                    mCodec.release();
                } catch (Exception e) {

                } finally {
                    // Setting mCodec to null lets the next write() build a fresh codec. This runs
                    // even if stop() or release() throws.
                    mCodec = null;
                }
            }
        }
    }

    /**
     * Write the input stream sample to android MediaCodec, tell the MediaCodec the sample is ready
     * to be decode.
     *
     * @param streamSample input sample which will be decode by current media codec, or null to
     *         signal end of stream
     * @return -1 if the MediaCodec can't be created or no input buffer is available, else the
     *         index of the input buffer used.
     */
    public int write(StreamSample streamSample) {

        if (!maybeInitMediaCodec()) {
            return -1;
        }

        mInputIndex = dequeueInputBuffer();

        // can't get dequeueInputBuffer
        if (mInputIndex < 0) {
            return -1;
        }

        if (streamSample != null) {
            // DTS values form a FIFO that read() consumes one per output buffer. This assumes
            // outputs come back in input order, one per sample. The value is added before
            // queueing, even for empty samples, and removed again if copying or queueing throws.
            mSampleDts.add(streamSample.dts);

            if (!streamSample.isEncrypted) {
                if (streamSample.data == null || streamSample.size <= 0) {
                    // An empty sample ends the stream.
                    mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    try {
                        ByteBuffer[] codecInputBuffers = mCodec.getInputBuffers();
                        ByteBuffer buffer = codecInputBuffers[mInputIndex];
                        buffer.clear();
                        // The first 7 bytes of each sample are never passed to the codec, so size
                        // must be greater than 7 or the negative length throws. For example, size
                        // 100 queues 93 bytes copied from offset 7.
                        buffer.put(streamSample.data, 7, streamSample.size - 7);
                        mCodec.queueInputBuffer(mInputIndex, 0, streamSample.size - 7,
                                streamSample.pts, 0);
                    } catch (Exception e) {
                        mSampleDts.removeElementAt(mSampleDts.size() - 1);
                        try {
                            mCodec.queueInputBuffer(mInputIndex, 0, 0, streamSample.pts, 0);
                        } catch (Exception ignored) {
                        }
                        e.printStackTrace();
                        if (null != mNeuAudioDecoderListener) {
                            mNeuAudioDecoderListener.onException(e);
                        }
                    }
                }
            } else {
                if (streamSample.data == null || streamSample.size <= 0) {
                    mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    try {
                        ByteBuffer buffer = mInputBuffers[mInputIndex];
                        buffer.clear();
                        buffer.put(streamSample.data, 7, (streamSample.size - 7));

                        if (streamSample.isEncrypted) {
                            // encrypted data, parse encrypt parameter from meta
                            CryptoInfo cryptoInfo = CryptoInfoHelper.parseCryptoInfo(
                                    streamSample.metaData, streamSample.metaSize, 0);

                            if (cryptoInfo == null) {
                                NLog.e(TAG, "NeuVideoDecoder, No CryptoInfo in Sample");
                                mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                mCodec.queueSecureInputBuffer(mInputIndex, 0, cryptoInfo,
                                        streamSample.pts, 0);
                            }
                        } else {
                            mCodec.queueInputBuffer(mInputIndex, 0, streamSample.size - 7,
                                    streamSample.pts, 0);
                        }
                    } catch (Exception e) {
                        mSampleDts.removeElementAt(mSampleDts.size() - 1);
                        try {
                            mCodec.queueInputBuffer(mInputIndex, 0, 0, streamSample.pts, 0);
                        } catch (Exception ignored) {
                        }
                        e.printStackTrace();
                        if (null != mNeuAudioDecoderListener) {
                            mNeuAudioDecoderListener.onException(e);
                        }
                    }
                }
            }
        } else {
            // An empty end-of-stream buffer carries no data, so the plain queue call is used
            // whether or not the codec is configured with MediaCrypto.
            mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        return mInputIndex;
    }

    /**
     * Read the decoded sample which will be pushed into the sample pool.
     *
     * @return true if some sample pushed into the decoded pool or the output format or buffers
     *         changed, else return false.
     *
     */
    public boolean read() {
        if (null == mCodec) {
            return false;
        }

        try {
            // The index is kept across calls, so a buffer that was dequeued but not yet consumed
            // is processed before another is dequeued.
            if (mOutputIndex < 0) {
                // The timeout is in microseconds, so this waits at most 50 µs.
                mOutputIndex = mCodec.dequeueOutputBuffer(mOutputBufferInfo, 50);
            }

            if (mOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }

            if (mOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Subsequent data will conform to new format.
                mMediaFormat = mCodec.getOutputFormat();
                parseMediaFormat();
                // The listener is not null-checked here or below, so it must be set before read()
                // is called.
                mNeuAudioDecoderListener.onNeuAudioDecoderOutputFormatChanged(mChannelCount,
                        mBitsPerSample, mSampleRate);
                return true;
            }

            if (mOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Cached buffer arrays are stale after this event. The encrypted path in write()
                // indexes mInputBuffers, so both arrays are refreshed.
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
                return true;
            }

            if (mOutputIndex < 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mNeuAudioDecoderListener) {
                mNeuAudioDecoderListener.onException(e);
            }
        }

        if (mOutputIndex < 0) {
            return false;
        }

        try {
            ByteBuffer pcmDataInCodec = mOutputBuffers[mOutputIndex];
            pcmDataInCodec.position(mOutputBufferInfo.offset);

            int pcmSizeInCodec = mOutputBufferInfo.size;
            AudioRawSample audioRawSample = mNeuAudioDecoderListener
                    .onNeuAudioDecoderAllocSample(pcmSizeInCodec);
            audioRawSample.config.sampleRateInHz = mSampleRate;
            audioRawSample.config.channelCount = mChannelCount;
            audioRawSample.config.bitsPerSample = mBitsPerSample;

            // This copies exactly audioRawSample.data.length bytes and throws if fewer remain
            // after the offset. The allocated array must not be larger than pcmSizeInCodec.
            pcmDataInCodec.get(audioRawSample.data);

            // When the queue is empty, the sample keeps whatever dts the listener allocated it
            // with.
            if (!mSampleDts.isEmpty()) {
                audioRawSample.dts = mSampleDts.elementAt(0);
                mSampleDts.removeElementAt(0);
            }

            mNeuAudioDecoderListener.onNeuAudioDecoderPushSample(audioRawSample);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mNeuAudioDecoderListener) {
                mNeuAudioDecoderListener.onException(e);
            }
        }
        // The output buffer is released even if allocating or copying the sample threw, so the
        // codec does not run out of output buffers.
        mCodec.releaseOutputBuffer(mOutputIndex, false);
        mOutputIndex = -1;

        return true;
    }

    /**
     * Flush the decoder: signal end of stream, then read until no more output is available.
     */
    public void flush() {
        // If no input buffer is free, write(null) returns -1 and end-of-stream is not queued. The
        // loop still drains until read() returns false.
        write(null);
        // read() returns false on INFO_TRY_AGAIN_LATER, so the loop also ends on the first 50 µs
        // wait that yields nothing.
        while (read()) {
            ;
        }
    }

    /**
     * Create the MediaCodec instance.
     *
     * @return true if MediaCodec created successfully or already in created, otherwise false
     */
    private boolean maybeInitMediaCodec() {
        if (null != mCodec) {
            return true;
        }

        // The codec cannot be configured without csd-0. Until setExtraData() receives non-null
        // data, write() keeps returning -1.
        if (mExtraData == null) {
            return false;
        }

        try {
            String mime = "audio/mp4a-latm";
            // Uses the defaults of 44100 Hz and 2 channels, or the values from the last format
            // change if the decoder was stopped and recreated.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(mime, mSampleRate, mChannelCount);
            mediaFormat.setByteBuffer("csd-0", mExtraData);
            mCodec = MediaCodec.createDecoderByType(mime);

            MediaCrypto media_crypto = null;

            if (null != mDrmSessionManager) {
                media_crypto = mDrmSessionManager.getMediaCrypto();
                if (null == media_crypto) {
                    android.util.Log.e(TAG, "initMediaCodec: audio mediaCrypto == null");
                    mCodec.release();
                    mCodec = null;
                    return false;
                }
            }

            mCodec.configure(mediaFormat, null, media_crypto, 0);
            mCodec.start();

            mInputBuffers = mCodec.getInputBuffers();
            mOutputBuffers = mCodec.getOutputBuffers();

            mOutputBufferInfo = new BufferInfo();
            // Per-codec state is reset so that stale indices and formats from a previous codec are
            // not reused.
            mMediaFormat = null;
            mInputIndex = -1;
            mOutputIndex = -1;
            mSampleDts.clear();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mNeuAudioDecoderListener) {
                mNeuAudioDecoderListener.onException(e);
            }

            return false;
        }

        return true;
    }

    /**
     * @return -1 if not get available input buffer, if error occurs output the exception
     */
    private int dequeueInputBuffer() {
        int inputBufferIndex = -1;

        try {
            // Waits up to 1000 µs for a free input buffer. It returns -1 on timeout or on an
            // exception.
            inputBufferIndex = mCodec.dequeueInputBuffer(1000);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mNeuAudioDecoderListener) {
                mNeuAudioDecoderListener.onException(e);
            }
        }

        return inputBufferIndex;
    }

    private void parseMediaFormat() {
        // Only the channel count and sample rate are taken from the output format. mBitsPerSample
        // stays at 16.
        mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }
}
