package com.garlavo.media.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value types shared by the player classes and the engine.
 */
public class DataType {

    public enum PlayerType {
        Auto, Native, GarlaVoAuto, GarlaVoSoftware, Extended
    }

    public enum SourceType {
        HLS, DASH, RTMP, OFFLINE_MP4, MP4, OTHER
    }

    public enum PlayerState {
        Stopped, Playing, Paused
    }

    public enum CPUType {
        Unknown, NEON, VFPV3, VFP
    }

    public static class IdBitrate {
        public int id;
        public int bitrate;
        public String resolution;
        public String alias;

        public IdBitrate(int id, int bitrate, String resolution) {
            this.id = id;
            this.bitrate = bitrate;
            this.resolution = resolution;
        }

        @Override
        public String toString() {
            return "IdBitrate{id=" + id + ", bitrate=" + bitrate + ", resolution=" + resolution + "}";
        }
    }

    public static class IdLanguage {
        public int id;
        public String name;
        public String language;

        public IdLanguage(int id, String name, String language) {
            this.id = id;
            this.name = name;
            this.language = language;
        }

        @Override
        public String toString() {
            return "IdLanguage{id=" + id + ", name=" + name + ", language=" + language + "}";
        }
    }

    public static class IdThumbnail {
        public int id;

        public IdThumbnail(int id) {
            this.id = id;
        }
    }

    /**
     * Thumbnail metadata found for a position: the uri of the WebVTT file and the times it covers.
     */
    public static class MetaDataInfo {
        public String uri;
        public long actualStartTime;
        public long requestPosition;
    }

    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public SeekRange(long beginTime, long endTime) {
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }
    }

    public static class VideoSize {
        public int width;
        public int height;

        public VideoSize() {
        }

        public VideoSize(int width, int height) {
            setVideoSize(width, height);
        }

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class PlayerInfo {
        public int downloadSpeed;
        public int dropFrameCount;
        public int displayFrameCount;
        public int bufferingPercent;
        public int videoWidth;
        public int videoHeight;
        public long bytesLoaded;
        public long bufferLength;
        public String videoCodec;
        public String multiCDNBytes;

        @Override
        public String toString() {
            return "downloadSpeed: " + downloadSpeed + "\ndropFrameCount: " + dropFrameCount
                    + "\ndisplayFrameCount: " + displayFrameCount + "\nbufferingPercent: " + bufferingPercent
                    + "\nvideoSize: " + videoWidth + "x" + videoHeight + "\nbytesLoaded: " + bytesLoaded
                    + "\nbufferLength: " + bufferLength + "\nvideoCodec: " + videoCodec;
        }
    }

    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class KeyData implements Serializable {
        public String publicKey;
        public String deviceKey;
        public String privateKey;
        public String decryptKey;
    }

    public static class MetaData {
        public byte[] data;
        public int size;
        public long dts;
        public long sequence;
    }

    public static class StreamSample {
        public int codec;
        public int flags;
        public long dts;
        public long pts;
        public int width;
        public int height;
        public boolean isKey;
        public byte[] data;
        public int size;
        public byte[] metaData;
        public int metaSize;
        public boolean isEncrypted;
    }

    public static class AudioRawSample {
        public byte[] data;
        public int size;
        public long dts;
        public AudioConfig config = new AudioConfig();
    }

    public static class AudioConfig {
        public int sampleRateInHz;
        public int channelCount;
        public int bitsPerSample;
    }

    /**
     * Flag bits of a sample read from the engine: bit 0 marks sample data, bit 1 a format change.
     */
    public static class SampleType {
        public static final int SAMPLE_DATA = 0x01;
        public static final int FORMAT_CHANGED = 0x02;

        public static boolean isSampleData(int flags) {
            return (flags & SAMPLE_DATA) != 0;
        }

        public static boolean isFormatChanged(int flags) {
            return (flags & FORMAT_CHANGED) != 0;
        }
    }

    public static class UnKnownTag {
        public long sequenceIndex;
        public List<String> tags = new ArrayList<String>();
    }

    public static class DownloadError {
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;

        @Override
        public String toString() {
            return "m3u8Count: " + m3u8Count + ", tsCount: " + tsCount + ", keyCount: " + keyCount + ", " + description;
        }
    }

    public static class DoubleClickCMD {
        public long sequenceIndex;
        public String adID;
        public boolean thisCommandHasNoMedia;
        public boolean sendslotimpression;
        public boolean sendslotend;
        public boolean alreadySendthisCommandHasNoMedia;
        public boolean isStartSend;
        public boolean isFirstQuartileSend;
        public boolean isMidPointSend;
        public boolean isThirdQSend;
        public boolean isCompleteSend;
        public List<String> start = new ArrayList<String>();
        public List<String> firstQuartile = new ArrayList<String>();
        public List<String> midpoint = new ArrayList<String>();
        public List<String> thirdQuartile = new ArrayList<String>();
        public List<String> complete = new ArrayList<String>();
        public List<String> impression = new ArrayList<String>();
        public List<String> creativeView = new ArrayList<String>();
        public List<String> slotimpression = new ArrayList<String>();
        public List<String> slotend = new ArrayList<String>();
        public List<String> defaultImpression = new ArrayList<String>();
        public List<String> defaultclick = new ArrayList<String>();
        public List<String> tracktclick = new ArrayList<String>();
    }
}
