package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.DataType.SourceType;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend switch behind NeuPlayer: the engine player (NeuMediaPlayer) for the GarlaVo types,
 * android.media.MediaPlayer for Native, or the given AbstractPlayer for Extended. Backend events
 * are passed on to the NeuPlayer listeners with the owning NeuPlayer as source.
 */
public class UniformPlayer {
    private final NeuPlayer mOwner;

    private PlayerType mPlayerType = null;
    private NeuMediaPlayer mNeuMediaPlayer = null;
    private MediaPlayer mNativePlayer = null;
    private AbstractPlayer mExtendedPlayer = null;

    private NeuPlayer.OnCompletionListener mCompletionListener;
    private NeuPlayer.OnErrorListener mErrorListener;
    private NeuPlayer.OnDrmLicenseListener mDrmLicenseListener;
    private NeuPlayer.OnBitrateChangedListener mBitrateChangedListener;
    private NeuPlayer.OnSeekRangeChangedListener mSeekRangeChangedListener;
    private NeuPlayer.OnSeekCompletedListener mSeekCompletedListener;
    private NeuPlayer.OnClosedCaptionDetectedListener mClosedCaptionDetectedListener;
    private NeuPlayer.OnCodecInformationListener mCodecInformationListener;
    private NeuPlayer.OnBufferingStatusListener mBufferingStatusListener;
    private NeuPlayer.OnRenderListener mRenderListener;
    private NeuPlayer.OnPreparedListener mPreparedListener;
    private NeuPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    private NeuPlayer.OnID3DataStreamListener mID3DataStreamListener;
    private NeuPlayer.OnSubtitleStreamDataListener mSubtitleStreamDataListener;
    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener;
    private NeuPlayer.OnClosedCaptionTextListener mClosedCaptionTextListener;
    private NeuPlayer.OnBufferTimeListener mBufferTimeListener;

    /**
     * Native backend state; the extended player keeps its own.
     */
    private boolean mNativePrepared = false;
    private boolean mBuffering = false;
    private SeekRange mNativeSeekRange = new SeekRange(0, 0);
    private double mPlaybackSpeed = 1.0;

    public UniformPlayer(NeuPlayer owner) {
        mOwner = owner;
    }

    public static void releaseCookieManager(int id) {
        NeuMediaPlayer.releaseCookieManager(id);
    }

    /**
     * Creates the backend once; later calls with the same type keep it.
     */
    public void createPlayer(PlayerType type, AbstractPlayer abstractPlayer) {
        if (mPlayerType == type && (mNeuMediaPlayer != null || mNativePlayer != null || mExtendedPlayer != null)) {
            return;
        }
        release();
        mPlayerType = type;
        switch (type) {
        case Native:
            createNativePlayer();
            break;
        case Extended:
            createExtendedPlayer(abstractPlayer);
            break;
        default:
            createEnginePlayer(type == PlayerType.GarlaVoSoftware);
            break;
        }
    }

    private void createEnginePlayer(boolean software) {
        final NeuMediaPlayer player = new NeuMediaPlayer();
        if (software) {
            player.setDecodeMode(2);
        }
        player.createJavaPlayer();
        player.setOnPreparedListener(new NeuMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NeuMediaPlayer p) {
                if (mPreparedListener != null) mPreparedListener.onPrepared(mOwner);
            }
        });
        player.setOnVideoSizeChangedListener(new NeuMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(NeuMediaPlayer p, int width, int height) {
                if (mVideoSizeChangedListener != null) mVideoSizeChangedListener.onVideoSizeChanged(mOwner, width, height);
            }
        });
        player.setOnCompletionListener(new NeuMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NeuMediaPlayer p) {
                if (mCompletionListener != null) mCompletionListener.onCompletion(mOwner);
            }
        });
        player.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
            @Override
            public boolean onWarning(NeuMediaPlayer p, String message) {
                return mErrorListener != null && mErrorListener.onWarning(mOwner, message);
            }

            @Override
            public boolean onError(NeuMediaPlayer p, int category, int errorCode, String errorMessage) {
                if (mErrorListener != null) mErrorListener.onError(mOwner, category, errorCode, errorMessage);
                return true;
            }

            @Override
            public boolean onDownloadError(NeuMediaPlayer p, DataType.DownloadError downloadError) {
                return mErrorListener != null && mErrorListener.onDownloadError(mOwner, downloadError);
            }
        });
        player.setOnDrmLicenseListener(new NeuMediaPlayer.OnDrmLicenseListener() {
            @Override
            public void onDrmLicenseSuccess(NeuMediaPlayer p, String message) {
                if (mDrmLicenseListener != null) mDrmLicenseListener.onDrmLicenseSuccess(mOwner, message);
            }

            @Override
            public void onDrmLicenseFailed(NeuMediaPlayer p, int errorCode, int errorSubCode, String message) {
                if (mDrmLicenseListener != null) mDrmLicenseListener.onDrmLicenseFailed(mOwner, errorCode, errorSubCode, message);
            }
        });
        player.setOnBitrateChangedListener(new NeuMediaPlayer.OnBitrateChangedListener() {
            @Override
            public void onBitrateChanged(NeuMediaPlayer p, int bitrateId) {
                if (mBitrateChangedListener != null) mBitrateChangedListener.onBitrateChanged(mOwner, bitrateId);
            }
        });
        player.setOnSeekRangeChangedListener(new NeuMediaPlayer.OnSeekRangeChangedListener() {
            @Override
            public void onSeekRangeChanged(NeuMediaPlayer p, SeekRange seekRange) {
                if (mSeekRangeChangedListener != null) mSeekRangeChangedListener.onSeekRangeChanged(mOwner, seekRange);
            }
        });
        player.setOnSeekCompleteListener(new NeuMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(NeuMediaPlayer p, long actualPosition) {
                if (mSeekCompletedListener != null) mSeekCompletedListener.onSeekCompleted(mOwner);
            }
        });
        player.setOnClosedCaptionDetectedListener(new NeuMediaPlayer.OnClosedCaptionDetectedListener() {
            @Override
            public void onClosedCaptionDetected(NeuMediaPlayer p, boolean hasCaption) {
                if (mClosedCaptionDetectedListener != null) mClosedCaptionDetectedListener.onClosedCaptionDetected(mOwner, hasCaption);
            }

            @Override
            public void onClosedCaptionDetected(NeuMediaPlayer p, int channel, boolean hasText) {
                if (mClosedCaptionDetectedListener != null) mClosedCaptionDetectedListener.onClosedCaptionDetected(mOwner, channel, hasText);
            }
        });
        player.setOnClosedCaptionTextListener(new NeuMediaPlayer.OnClosedCaptionTextListener() {
            @Override
            public void onClosedCaptionReset(NeuMediaPlayer p) {
                if (mClosedCaptionTextListener != null) mClosedCaptionTextListener.onClosedCaptionReset(mOwner);
            }

            @Override
            public void onClosedCaptionText(NeuMediaPlayer p, int channel, long dts, String text) {
                if (mClosedCaptionTextListener != null) mClosedCaptionTextListener.onClosedCaptionText(mOwner, channel, dts, text);
            }
        });
        player.setOnID3DataStreamListener(new NeuMediaPlayer.OnID3DataStreamListener() {
            @Override
            public void onID3DataStream(NeuMediaPlayer p, long dts, long sequence, byte[] data, int length) {
                if (mID3DataStreamListener != null) mID3DataStreamListener.onID3DataStream(mOwner, dts, sequence, data, length);
            }
        });
        player.setOnUnKnownTagListener(new NeuPlayer.OnUnKnownTagListener() {
            @Override
            public void onUnknownTag(DataType.UnKnownTag tag) {
                if (mUnKnownTagListener != null) mUnKnownTagListener.onUnknownTag(tag);
            }
        });
        player.setSubtitleStreamDataListener(new NeuMediaPlayer.OnSubtitleStreamDataListener() {
            @Override
            public void onSubtitleStreamData(NeuMediaPlayer p, int codec, int flags, long beginTime, long endTime,
                    int left, int top, int width, int height, byte[] data, int size) {
                if (mSubtitleStreamDataListener != null) {
                    mSubtitleStreamDataListener.onSubtitleStreamData(mOwner, codec, flags, beginTime,
                            endTime - beginTime, left, top, width, height, data, size);
                }
            }
        });
        player.setOnBufferTimeListener(new NeuMediaPlayer.OnBufferTimeListener() {
            @Override
            public void onBufferStart() {
                mBuffering = true;
                if (mBufferingStatusListener != null) mBufferingStatusListener.onBufferingStatus(mOwner, true);
                if (mBufferTimeListener != null) mBufferTimeListener.onBufferStart(mOwner);
            }

            @Override
            public void onBufferFinish(long bufferTimeMs) {
                mBuffering = false;
                if (mBufferingStatusListener != null) mBufferingStatusListener.onBufferingStatus(mOwner, false);
                if (mBufferTimeListener != null) mBufferTimeListener.onBufferFinish(mOwner, bufferTimeMs);
            }
        });
        player.setOnCodecInformationListener(new NeuMediaPlayer.OnCodecInformationListener() {
            @Override
            public void onCodecInformationReady(NeuMediaPlayer p) {
                if (mCodecInformationListener != null) mCodecInformationListener.onCodecInformationReady(mOwner);
            }
        });
        player.setOnRenderListener(new NeuMediaPlayer.OnRenderListener() {
            @Override
            public void onVideoRender(NeuMediaPlayer p, long timestamp, int width, int height, int format, int[] buffer) {
                if (mRenderListener != null) mRenderListener.onVideoRender(mOwner, timestamp, width, height, format, buffer);
            }

            @Override
            public void onAudioRender(NeuMediaPlayer p, long timestamp, int sampleRate, int channels, byte[] pcm) {
                if (mRenderListener != null) mRenderListener.onAudioRender(mOwner, timestamp, sampleRate, channels, pcm);
            }
        });
        mNeuMediaPlayer = player;
    }

    private void createNativePlayer() {
        final MediaPlayer player = new MediaPlayer();
        mNativePrepared = false;
        mBuffering = false;
        mNativeSeekRange.setSeekRange(0, 0);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mNativePrepared = true;
                mNativeSeekRange.setSeekRange(0, Math.max(0, mp.getDuration()));
                if (mSeekRangeChangedListener != null) mSeekRangeChangedListener.onSeekRangeChanged(mOwner, mNativeSeekRange);
                if (mPreparedListener != null) mPreparedListener.onPrepared(mOwner);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mVideoSizeChangedListener != null) mVideoSizeChangedListener.onVideoSizeChanged(mOwner, width, height);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCompletionListener != null) mCompletionListener.onCompletion(mOwner);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mErrorListener != null) mErrorListener.onError(mOwner, what, extra, "MediaPlayer error " + what + "," + extra);
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mSeekCompletedListener != null) mSeekCompletedListener.onSeekCompleted(mOwner);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mBuffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
                    if (mBufferingStatusListener != null) mBufferingStatusListener.onBufferingStatus(mOwner, mBuffering);
                    if (mBufferTimeListener != null) {
                        if (mBuffering) mBufferTimeListener.onBufferStart(mOwner);
                        else mBufferTimeListener.onBufferFinish(mOwner, 0);
                    }
                }
                return false;
            }
        });
        mNativePlayer = player;
    }

    private void createExtendedPlayer(AbstractPlayer player) {
        player.setOnPreparedListener(new AbstractPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AbstractPlayer p) {
                if (mSeekRangeChangedListener != null) mSeekRangeChangedListener.onSeekRangeChanged(mOwner, getSeekRange());
                if (mPreparedListener != null) mPreparedListener.onPrepared(mOwner);
            }
        });
        player.setOnVideoSizeChangedListener(new AbstractPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(AbstractPlayer p, int width, int height) {
                if (mVideoSizeChangedListener != null) mVideoSizeChangedListener.onVideoSizeChanged(mOwner, width, height);
            }
        });
        player.setOnCompletionListener(new AbstractPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(AbstractPlayer p) {
                if (mCompletionListener != null) mCompletionListener.onCompletion(mOwner);
            }
        });
        player.setOnBufferingUpdateListener(new AbstractPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(AbstractPlayer p, int percent) {
            }
        });
        player.setOnBufferingStatusListener(new AbstractPlayer.OnBufferingStatusListener() {
            @Override
            public void onBufferingStatus(AbstractPlayer p, boolean isBuffering) {
                if (mBufferingStatusListener != null) mBufferingStatusListener.onBufferingStatus(mOwner, isBuffering);
            }
        });
        player.setOnClosedCaptionDetectedListener(new AbstractPlayer.OnClosedCaptionDetectedListener() {
            @Override
            public void onClosedCaptionDetected(AbstractPlayer p, boolean hasClosedCaption) {
                if (mClosedCaptionDetectedListener != null) mClosedCaptionDetectedListener.onClosedCaptionDetected(mOwner, hasClosedCaption);
            }
        });
        player.setOnSeekCompletedListener(new AbstractPlayer.OnSeekCompletedListener() {
            @Override
            public void onSeekCompleted(AbstractPlayer p) {
                if (mSeekCompletedListener != null) mSeekCompletedListener.onSeekCompleted(mOwner);
            }
        });
        player.setOnErrorListener(new AbstractPlayer.OnErrorListener() {
            @Override
            public void onError(AbstractPlayer p, int what, int extra, String message) {
                if (mErrorListener != null) mErrorListener.onError(mOwner, what, extra, message);
            }
        });
        mExtendedPlayer = player;
    }

    public Map<String, String> getInformations() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getInformations();
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("player_type", String.valueOf(mPlayerType));
        return map;
    }

    public void setCookieManager(int id) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setCookieManager(id);
    }

    public void setHttpProxy(int type, String proxy, String info) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setHttpProxy(type, proxy, info);
    }

    public void setHttpTimeout(int retries, int httpRequestTimeout, int readAllTimeout) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setHttpTimeout(retries, httpRequestTimeout, readAllTimeout);
    }

    public void addSubtitleStream(String url, String name, String language) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.addSubtitleStream(url, name, language);
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDisplay(holder);
        } else if (mNativePlayer != null) {
            mNativePlayer.setDisplay(holder);
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.setDisplay(holder);
        }
    }

    public void setSurface(Surface surface) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setSurface(surface);
        } else if (mNativePlayer != null) {
            mNativePlayer.setSurface(surface);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setScreenOnWhilePlaying(screenOn);
        } else if (mNativePlayer != null) {
            mNativePlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    public void setOnCompletionListener(NeuPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(NeuPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnDrmLicenseListener(NeuPlayer.OnDrmLicenseListener listener) {
        mDrmLicenseListener = listener;
    }

    public void setOnBitrateChangedListener(NeuPlayer.OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(NeuPlayer.OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener listener) {
        mSeekCompletedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(NeuPlayer.OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnCodecInformationListener(NeuPlayer.OnCodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    public void setOnBufferingStatusListener(NeuPlayer.OnBufferingStatusListener listener) {
        mBufferingStatusListener = listener;
    }

    public void setOnRenderListener(NeuPlayer.OnRenderListener listener) {
        mRenderListener = listener;
    }

    public void setOnPreparedListener(NeuPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnID3DataStreamListener(NeuPlayer.OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnSubtitleStreamDataListener(NeuPlayer.OnSubtitleStreamDataListener listener) {
        mSubtitleStreamDataListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mUnKnownTagListener = listener;
    }

    public void setOnClosedCaptionTextListener(NeuPlayer.OnClosedCaptionTextListener listener) {
        mClosedCaptionTextListener = listener;
    }

    public void setBufferTimeListener(NeuPlayer.OnBufferTimeListener listener) {
        mBufferTimeListener = listener;
    }

    public void setHandleRender(boolean isHandleRender) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setHandleRender(isHandleRender);
    }

    public void setPreciseSeek(boolean isPreciseSeek) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setPreciseSeek(isPreciseSeek);
    }

    public void setDataSource(String path, SourceType type, Map<String, String> headers) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDataSource(path, type, headers);
        } else if (mNativePlayer != null) {
            try {
                mNativePlayer.setDataSource(path);
            } catch (Exception e) {
                NLog.exception(e);
                if (mErrorListener != null) mErrorListener.onError(mOwner, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e.toString());
            }
        }
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setMediaDrmCallback(callback);
    }

    public void setKeyData(DataType.KeyData keyData) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setKeyData(keyData);
    }

    public void setKeySetId(byte[] keySetId) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setKeySetId(keySetId);
    }

    public void seekTo(long position) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.seekTo(position);
        } else if (mNativePlayer != null) {
            mNativePlayer.seekTo((int) position);
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.seekTo(position);
        }
    }

    public void prepareAsync() {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.prepareAsync();
        } else if (mNativePlayer != null) {
            mNativePlayer.prepareAsync();
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.prepareAsync();
        }
    }

    public long getCurrentPosition() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getCurrentPosition();
        } else if (mNativePlayer != null) {
            return mNativePrepared ? mNativePlayer.getCurrentPosition() : -1;
        } else if (mExtendedPlayer != null) {
            return mExtendedPlayer.getCurrentPosition();
        }
        return -1;
    }

    public SeekRange getSeekRange() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getSeekRange();
        } else if (mExtendedPlayer != null) {
            return new SeekRange(0, Math.max(0, mExtendedPlayer.getDuration()));
        }
        return mNativeSeekRange;
    }

    public int getVideoHeight() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getVideoSize().height;
        } else if (mNativePlayer != null) {
            return mNativePlayer.getVideoHeight();
        } else if (mExtendedPlayer != null) {
            return mExtendedPlayer.getVideoHeight();
        }
        return 0;
    }

    public int getVideoWidth() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getVideoSize().width;
        } else if (mNativePlayer != null) {
            return mNativePlayer.getVideoWidth();
        } else if (mExtendedPlayer != null) {
            return mExtendedPlayer.getVideoWidth();
        }
        return 0;
    }

    public boolean isLive() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.isLive();
        } else if (mExtendedPlayer != null) {
            return mExtendedPlayer.isLive();
        }
        return false;
    }

    public boolean isMbr() {
        return mNeuMediaPlayer != null && mNeuMediaPlayer.isMbr();
    }

    /**
     * The engine seeks within its seek range, so any stream with a range can be sought.
     */
    public boolean canSeek() {
        if (mExtendedPlayer != null) {
            return mExtendedPlayer.canSeek();
        }
        SeekRange range = getSeekRange();
        return range != null && range.endTime > range.beginTime;
    }

    /**
     * Only the engine takes a seek before it is prepared.
     */
    public boolean canPreSeek() {
        if (mExtendedPlayer != null) {
            return mExtendedPlayer.canPreSeek();
        }
        return mNeuMediaPlayer != null;
    }

    public int getExtendFlags() {
        return mExtendedPlayer != null ? mExtendedPlayer.getExtendFlags() : 0;
    }

    public void setBandwidthRange(int min, int max) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setBandwidthRange(min, max);
    }

    public void setDefaultBitrate(int bitrate) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setDefaultBitrate(bitrate);
    }

    public void setDefaultLanguage(String audioLanguage, String subtitleLanguage) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setDefaultLanguage(audioLanguage, subtitleLanguage);
    }

    public boolean hasClosedCaption() {
        return mNeuMediaPlayer != null && mNeuMediaPlayer.hasClosedCaption();
    }

    public void selectClosedCaption(int channel) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.selectClosedCaption(channel);
    }

    public int closedCaptionChannel() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.closedCaptionChannel() : 0;
    }

    public List<DataType.IdBitrate> getBitrates() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getBitrates() : new ArrayList<DataType.IdBitrate>();
    }

    public int getBitrateId() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getBitrateId() : -1;
    }

    public void switchBitrate(int id) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.switchBitrate(id);
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getAudioStreams() : new ArrayList<DataType.IdLanguage>();
    }

    public int getAudioStreamId() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getAudioStreamId() : -1;
    }

    public void switchAudioStream(int id) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.switchAudioStream(id);
    }

    public List<DataType.IdLanguage> getSubtitleStreams() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getSubtitleStreams() : new ArrayList<DataType.IdLanguage>();
    }

    public List<DataType.IdThumbnail> getThumbnailStreams() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getThumbnailStreams() : new ArrayList<DataType.IdThumbnail>();
    }

    public int getSubtitleStreamId() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getSubtitleStreamId() : -1;
    }

    public void switchSubtitleStream(int id) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.switchSubtitleStream(id);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setVolume(leftVolume, rightVolume);
        } else if (mNativePlayer != null) {
            mNativePlayer.setVolume(leftVolume, rightVolume);
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setKeyRedirect(String redirectUrl, byte[] serializedKeySetId) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setKeyRedirect(redirectUrl, serializedKeySetId);
    }

    public void start() {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.start();
        } else if (mNativePlayer != null) {
            mNativePlayer.start();
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.start();
        }
    }

    public void stop() {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.stop();
        } else if (mNativePlayer != null) {
            if (mNativePrepared) mNativePlayer.stop();
            mNativePrepared = false;
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.stop();
        }
    }

    /**
     * Frees the backend; the next createPlayer builds a new one.
     */
    public void release() {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.release();
            mNeuMediaPlayer = null;
        }
        if (mNativePlayer != null) {
            mNativePlayer.release();
            mNativePlayer = null;
            mNativePrepared = false;
        }
        if (mExtendedPlayer != null) {
            mExtendedPlayer.release();
            mExtendedPlayer = null;
        }
        mBuffering = false;
    }

    public void pause() {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.pause();
        } else if (mNativePlayer != null) {
            mNativePlayer.pause();
        } else if (mExtendedPlayer != null) {
            mExtendedPlayer.pause();
        }
    }

    public void setPlaybackSpeed(double speed) {
        mPlaybackSpeed = speed;
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setPlaybackSpeed(speed);
        } else if (mNativePlayer != null && Build.VERSION.SDK_INT >= 23 && speed > 0) {
            mNativePlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) speed));
        }
    }

    public double getPlaybackSpeed() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getPlaybackSpeed() : mPlaybackSpeed;
    }

    public boolean isPlaying() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.isPlaying();
        } else if (mNativePlayer != null) {
            return mNativePlayer.isPlaying();
        } else if (mExtendedPlayer != null) {
            return mExtendedPlayer.isPlaying();
        }
        return false;
    }

    public boolean isBuffering() {
        if (mExtendedPlayer != null) {
            return mExtendedPlayer.isBuffering();
        }
        return mBuffering;
    }

    public DataType.MetaDataInfo getMetadataInfoByTime(int metaCount, int metaIdx, long position) {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getMetadataInfoByTime(metaCount, metaIdx, position) : null;
    }

    public DataType.PlayerInfo getPlayerInfo() {
        if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getPlayerInfo();
        }
        DataType.PlayerInfo info = new DataType.PlayerInfo();
        info.videoWidth = getVideoWidth();
        info.videoHeight = getVideoHeight();
        return info;
    }

    public Bitmap getDisplayFrame() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getDisplayFrame() : null;
    }
}
