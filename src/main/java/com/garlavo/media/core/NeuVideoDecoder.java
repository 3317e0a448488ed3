/*
 * Wraps an Android MediaCodec video decoder that takes samples from the caller and decodes them
 * onto a Surface, with DRM through a MediaCrypto when a session manager is set. Codec setup bytes
 * are copied in by the setters before start(), which picks a secure or plain decoder, builds the
 * MediaFormat and starts the codec. The caller then alternates write() to queue input and read()
 * to dequeue output, and hands each non-negative index from read() to render(). writeEnd() queues
 * end-of-stream, and isEnd() reports when output is finished. Input timestamps are made relative
 * to the first written sample and turned back into absolute times on output; exceptions are caught
 * and passed to the optional listener.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;
import com.garlavo.media.core.mediacodec.MediaCodecInfo;
import com.garlavo.media.core.mediacodec.MediaCodecUtil;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeuVideoDecoder {

    public static final String TAG = "NeuVideoDecoder";
    private MediaCodec mCodec;
    private MediaFormat mMediaFormat;
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Holds the pts of the first sample written since start() or stop(), and is -1 until then.
     * write() sends times relative to it and read() adds it back.
     */
    private long mBaseTimestamp;
    /**
     * Holds the absolute presentation time of the last output buffer returned by read().
     */
    private long mTimestamp;

    /**
     * Counts written samples that carried data. read() returns -1 until it is positive, and
     * writeEnd() sends end-of-stream only when it is.
     */
    private long mWriteCount;
    private long mReadCount;
    /**
     * Set once writeEnd() has queued end-of-stream. mIsEnd is set when the codec reports
     * end-of-stream or the retry budget runs out.
     */
    private boolean mIsWriteEnd;
    private boolean mIsEnd;
    /**
     * Counts read() calls made after writeEnd(), to limit how long end-of-stream is awaited.
     */
    private int mRetryCount;

    /**
     * When more than this many reads follow writeEnd() without an end-of-stream output, read()
     * forces mIsEnd.
     */
    public static final int RETRY_COUNT = 100;

    /**
     * These are codec-specific setup bytes. A non-null VPS selects the HEVC path in start(), which
     * joins all three into csd-0.
     */
    private byte[] mVPS;
    private byte[] mCSD0;
    private byte[] mCSD1;

    private String mLastError;

    private StreamingDrmSessionManager mDrmSessionManager;

    /**
     * Filled in by start(), so isSupportAdaptive() returns false before the first start.
     */
    private MediaCodecInfo mMediaCodecInfo;

    private OnNeuVideoDecoderListener mVideoListener;

    public static interface OnNeuVideoDecoderListener {
        void onException(Exception ex);
        void onError(int errCode, String msg);
    }

    public NeuVideoDecoder() {
        mVideoListener = null;
        mCodec = null;
        mMediaFormat = null;
        mBufferInfo = new MediaCodec.BufferInfo();
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        mRetryCount = 0;
        mVPS = null;
        mCSD0 = null;
        mCSD1 = null;
        mLastError = "";
        mDrmSessionManager = null;
        mMediaCodecInfo = null;

    }

    public void setVideoDecoderListener(OnNeuVideoDecoderListener listener) {
        mVideoListener = listener;
    }

    public String getLastError() {
        return mLastError;
    }

    public boolean isSupportAdaptive() {
        return (mMediaCodecInfo == null ? false : mMediaCodecInfo.adaptive);
    }

    public void setDrmSessionMgr(StreamingDrmSessionManager drmSessionMgr) {
        mDrmSessionManager = drmSessionMgr;
    }

    /**
     * Copies len bytes from offset, so the caller may reuse its array; null clears the value. It
     * only takes effect on the next start().
     */
    public void setVPS(byte[] data, int offset, int len) {
        if (data != null) {
            mVPS = new byte[len];
            System.arraycopy(data, offset, mVPS, 0, len);
        } else {
            mVPS = null;
        }
    }

    public void setCSD0(byte[] data, int offset, int len) {
        if (data != null) {
            mCSD0 = new byte[len];
            System.arraycopy(data, offset, mCSD0, 0, len);
        } else {
            mCSD0 = null;
        }
    }

    public void setCSD1(byte[] data, int offset, int len) {
        if (data != null) {
            mCSD1 = new byte[len];
            System.arraycopy(data, offset, mCSD1, 0, len);
        } else {
            mCSD1 = null;
        }
    }

    /**
     * Returns true only when the codec was created, configured and started. The counters are reset
     * first, so a restart begins with a fresh timestamp base.
     */
    public boolean start(String mime, int width, int height, Surface surface) {
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        mRetryCount = 0;

        try {
            MediaCrypto mediaCrypto = null;

            // If a DRM manager is set but it has no crypto yet, start fails at once, and the
            // listener is not told.
            if (mDrmSessionManager != null) {
                mediaCrypto = mDrmSessionManager.getMediaCrypto();
                if (mediaCrypto == null) {
                    Log.e(TAG, "start: mediaCrypto == null");
                    mCodec = null;
                    return false;
                }
            }

            boolean isEmulator = false;
            String cpuAbi;
            if (Build.VERSION.SDK_INT < 21) {
                cpuAbi = Build.CPU_ABI;
            } else {
                cpuAbi = Build.SUPPORTED_ABIS[0];
            }
            // An x86 ABI turns off the secure-decoder requirement below. An ABI that is neither
            // x86 nor ARM is only logged and handled like ARM.
            if (cpuAbi.toLowerCase().contains("x86")) {
                isEmulator = true;
            } else if (cpuAbi.toLowerCase().contains("arm")) {
                isEmulator = false;
            } else {
                Log.w(TAG, "start: Unknown");
            }

            // The secure requirement comes from the crypto for this mime type. It is then cleared
            // on x86 and on devices that Util flags by brand and model.
            boolean requireSecureDecoder = (mediaCrypto == null ? false : mediaCrypto.requiresSecureDecoderComponent(mime));
            boolean changeForCrash = Util.needChangeToNonSecureCodec(Build.BRAND, Build.MODEL);

            if (isEmulator) {
                requireSecureDecoder = false;
            }

            if (changeForCrash) {
                requireSecureDecoder = false;
            }

            mMediaCodecInfo = MediaCodecUtil.getDecoderInfo(mime, requireSecureDecoder);
            // Falls back to non-secure decoder info, so the adaptive flag is still known when no
            // secure decoder is listed.
            if (mMediaCodecInfo == null) {
                mMediaCodecInfo = MediaCodecUtil.getDecoderInfo(mime, false);
            }

            // Only the secure path creates the codec by its listed name. The plain path lets the
            // platform choose by mime type.
            if (!requireSecureDecoder) {
                mCodec = MediaCodec.createDecoderByType(mime);
            } else {
                if (mMediaCodecInfo != null) {
                    mCodec = MediaCodec.createByCodecName(mMediaCodecInfo.name);
                } else {
                    mCodec = MediaCodec.createDecoderByType(mime);
                }
            }

            if (mCodec == null) {
                return false;
            }

            MediaFormat videoMediaFormat = MediaFormat.createVideoFormat(mime, width, height);

            // Without a VPS, csd-0 and csd-1 are passed separately, each only if it was set.
            if (mVPS == null) {
                if (mCSD0 != null) {
                    videoMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mCSD0));
                }
                if (mCSD1 != null) {
                    videoMediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(mCSD1));
                }
            } else {
                // HEVC: VPS, SPS and PPS are concatenated into csd-0
                int vpsSize = mVPS.length, sps0Size = mCSD0.length, sps1Size = mCSD1.length;
                // For example, a 24-byte VPS, 40-byte SPS and 8-byte PPS give a 72-byte csd-0 with
                // the SPS at offset 24 and the PPS at offset 64. Both csd arrays must be set when
                // a VPS is set; otherwise this throws, reaches the catch block, and start returns
                // false.
                byte[] vps = new byte[vpsSize + sps0Size + sps1Size];
                int offset = 0;
                System.arraycopy(mVPS, 0, vps, offset, vpsSize); offset += vpsSize;
                System.arraycopy(mCSD0, 0, vps, offset, sps0Size); offset += sps0Size;
                System.arraycopy(mCSD1, 0, vps, offset, sps1Size);
                videoMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(vps));
            }

            // Frames are decoded to the given surface and shown through render(); mediaCrypto
            // stays null for clear content.
            mCodec.configure(videoMediaFormat, surface, mediaCrypto, 0);
            mCodec.start();
        } catch (Exception ex) {
            // Any failure releases a codec that was already created, so the null mCodec makes the
            // final return false.
            mLastError = ex.toString();
            ex.printStackTrace();
            if (mCodec != null) {
                try {
                    mCodec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCodec = null;
            if (mVideoListener != null) {
                mVideoListener.onException(ex);
            }
        }
        return (mCodec != null);
    }

    /**
     * stop and release are tried separately, so a failing stop still releases the codec; only
     * release errors reach the listener. The setup bytes, DRM manager and last output format are
     * kept.
     */
    public void stop() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mCodec.release();
            } catch (Exception ex) {
                if (mVideoListener != null) {
                    mVideoListener.onException(ex);
                }
            }
            mCodec = null;
        }
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;

        Log.d(TAG, "stop");
    }

    /**
     * Waits up to 1000 microseconds and returns a negative value when no input buffer is free or
     * the call throws.
     */
    protected int dequeueInputBuffer() {
        int inputBufferIndex = -1;
        try {
            inputBufferIndex = mCodec.dequeueInputBuffer(1000);
        } catch (Exception e) {
            e.printStackTrace();
            if (mVideoListener != null) {
                mVideoListener.onException(e);
            }
        }
        return inputBufferIndex;
    }

    /**
     * Returns the input buffer index it used, or -1 when there is no codec or no free input
     * buffer, in which case the caller can retry later. A null sample queues end-of-stream.
     */
    public int write(DataType.StreamSample sampleData) {
        if (mCodec == null) {
            return -1;
        }

        int inputBufferIndex = dequeueInputBuffer();

        if (inputBufferIndex < 0) {
            return -1;
        }

        if (sampleData == null) {
            mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return inputBufferIndex;
        }

        if (!sampleData.isEncrypted) {
            // A sample without data is queued as end-of-stream, but mIsWriteEnd is not set.
            if (sampleData.data != null && sampleData.size > 0) {
                try {
                    ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                    inputBuffer.clear();

                    inputBuffer.put(sampleData.data, 0, sampleData.size);

                    // The first sample fixes the base. For example, if the first pts is 5000000, a
                    // later pts of 5033333 is queued as 33333.
                    if (mBaseTimestamp == -1) {
                        mBaseTimestamp = sampleData.pts;
                    }
                    mCodec.queueInputBuffer(inputBufferIndex, 0, sampleData.size, sampleData.pts - mBaseTimestamp, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mVideoListener != null) {
                        mVideoListener.onException(ex);
                    }
                }
                mWriteCount++;
            } else {
                mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        } else {
            if (sampleData.data != null && sampleData.size > 0) {
                // On key frames, the encrypted payload starts at the NAL unit following the PPS
                int pos = 0;
                // On key frames, pos becomes the offset of the NAL unit after the PPS (H.264 type
                // 8, HEVC type 34). The H.264 start-code search locates that next unit for both
                // codecs, and pos stays 0 if the PPS or the next unit is not found.
                if (sampleData.isKey) {
                    int posPPS = -1;
                    if (sampleData.codec == 2) {
                        posPPS = AVCHEVCUtil.findH264NALType(sampleData.data, 0, sampleData.size, 8);
                    } else if (sampleData.codec == 4) {
                        posPPS = AVCHEVCUtil.findHEVCNALType(sampleData.data, 0, sampleData.size, 34);
                    }
                    if (posPPS > 0) {
                        int posNext = AVCHEVCUtil.findH264NAL(sampleData.data, posPPS + 1, sampleData.size, true);
                        if (posNext > 0) {
                            pos = posNext;
                        }
                    }
                }

                try {
                    boolean isEncrypted = sampleData.isEncrypted;

                    ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                    inputBuffer.clear();
                    inputBuffer.put(sampleData.data, 0, sampleData.size);

                    if (mBaseTimestamp == -1) {
                        mBaseTimestamp = sampleData.pts;
                    }

                    if (isEncrypted) {
                        MediaCodec.CryptoInfo cryptoInfo = null;
                        // pos tells the parser where the encrypted part of the sample begins.
                        cryptoInfo = CryptoInfoHelper.parseCryptoInfo(sampleData.metaData, sampleData.metaSize, pos);
                        if (cryptoInfo == null) {
                            NLog.e(TAG, "NeuVideoDecoder, No CryptoInfo in Sample");
                            // A sample without crypto metadata is not decoded; end-of-stream is
                            // queued in its place.
                            mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            // For secure input, the subsample sizes in cryptoInfo describe the
                            // data, so no size argument is passed.
                            mCodec.queueSecureInputBuffer(inputBufferIndex, 0, cryptoInfo, sampleData.pts - mBaseTimestamp, 0);
                        }
                    } else {
                        mCodec.queueInputBuffer(inputBufferIndex, 0, sampleData.size, sampleData.pts - mBaseTimestamp, 0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mVideoListener != null) {
                        mVideoListener.onException(ex);
                    }
                }
                mWriteCount++;
            } else {
                mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }

        return inputBufferIndex;
    }

    /**
     * Sends end-of-stream at most once, and only after some data was written; the retry budget
     * restarts for read(). Returns write()'s result, or -1 when skipped.
     */
    public int writeEnd() {
        int retValue = -1;
        if (mWriteCount > 0 && !mIsWriteEnd) {
            mIsWriteEnd = true;
            mRetryCount = 0;
            retValue = write(null);
        }
        return  retValue;
    }

    public boolean isEnd() {
        return  mIsEnd;
    }

    /**
     * The crop rectangle is inclusive: crop-left 0 and crop-right 1919 give 1920. Falls back to
     * the width key, and returns 0 before any output format change.
     */
    public int getVideoWidth() {
        int width = 0;
        if (mMediaFormat == null) {
            return 0;
        }

        if (mMediaFormat.containsKey("crop-right") && mMediaFormat.containsKey("crop-left")) {
            width = mMediaFormat.getInteger("crop-right") + 1 - mMediaFormat.getInteger("crop-left");
        } else if (mMediaFormat.containsKey("width")) {
            width = mMediaFormat.getInteger("width");
        }
        return width;
    }

    public int getVideoHeight() {
        int height = 0;
        if (mMediaFormat == null) {
            return 0;
        }
        if (mMediaFormat.containsKey("crop-bottom") && mMediaFormat.containsKey("crop-top")) {
            height = mMediaFormat.getInteger("crop-bottom") + 1 - mMediaFormat.getInteger("crop-top");
        } else if (mMediaFormat.containsKey("height")) {
            height = mMediaFormat.getInteger("height");
        }
        return height;
    }

    /**
     * Returns an output index of at least 0 that must be passed to render(). It returns -1 when
     * there is no codec, nothing was written yet, the wait timed out, the format changed or an
     * error occurred.
     */
    public int read() {
        if (mCodec == null) {
            return -1;
        }

        if (mWriteCount <= 0) {
            return -1;
        }

        int outputBufferIndex = -1;
        try {
            outputBufferIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 1000);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mIsEnd = true;
            }
            // After writeEnd(), each read uses one retry whether or not a buffer came back.
            if (mIsWriteEnd) {
                ++mRetryCount;
            }
            if (mIsWriteEnd && !mIsEnd && (mRetryCount > RETRY_COUNT)) {
                Log.d(TAG, String.format("Retry count > %d, set EOS flag.", RETRY_COUNT));
                mIsEnd = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mVideoListener != null) {
                mVideoListener.onException(ex);
            }
        }
        // The new format is kept for getVideoWidth() and getVideoHeight(). This case still returns
        // -1, so the caller reads again.
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            try {
                mMediaFormat = mCodec.getOutputFormat();
            } catch (Exception ex) {
                mMediaFormat = null;
                ex.printStackTrace();
                if (mVideoListener != null) {
                    mVideoListener.onException(ex);
                }
            }
        }
        if (outputBufferIndex < 0) {
            return -1;
        }
        // Restores the absolute time, e.g. presentationTimeUs 33333 plus base 5000000 gives
        // 5033333.
        mTimestamp = mBufferInfo.presentationTimeUs + mBaseTimestamp;
        mReadCount++;
        return outputBufferIndex;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Returns an output buffer to the codec, drawing it to the surface when render is true and
     * dropping it otherwise. Each index from read() has to come back here, or the codec runs out
     * of output buffers.
     */
    public void render(int index, boolean render) {
        if (mCodec == null) {
            return;
        }
        if (index >= 0) {
            try {
                mCodec.releaseOutputBuffer(index, render);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mVideoListener != null) {
                    mVideoListener.onException(ex);
                }
            }
        }
    }
}
