/*
 * Static helpers for a media player. They cover lenient string-to-number parsing, clock and sleep
 * wrappers, and time formatting. They also split key-value lists, classify data-source strings by
 * scheme and extension, read CPU and build details from /proc and Build, convert hex, drain
 * streams, and perform an HTTP POST. The methods keep no shared mutable state. A few compose:
 * getCPUType scans getCPUInfo output with findSubString, getProcessCpuRate samples getTotalCpuTime
 * and getAppCpuTime twice, and executePost reads bodies through toByteArray and toString.
 */
package com.garlavo.media.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Util {
    /**
     * Reports O when the platform says 25 but its codename starts with 'O', so such builds count
     * as O; otherwise it is the plain SDK_INT.
     */
    public static final int SDK_INT = (Build.VERSION.SDK_INT == 25 && Build.VERSION.CODENAME.charAt(0) == 'O')
            ? Build.VERSION_CODES.O : Build.VERSION.SDK_INT;

    /**
     * Any unparsable input, e.g. "12a", is logged and yields 0, so 0 cannot be told apart from a
     * real "0"; Long.parseLong throws NumberFormatException for null too, so null also gives 0.
     */
    public static long String2long(String str) {
        long value = 0;
        try {
            value = Long.parseLong(str);
        }catch( NumberFormatException e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * An empty string returns 0 without logging; str must not be null because isEmpty is called
     * before the try can catch anything else.
     */
    public static int String2int(String str) {
        int value = 0;
        try {
            if(!str.isEmpty())
                value = Integer.parseInt(str);
        }catch(NumberFormatException e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Only "1" or "true" in any letter case give true, so "yes" or " true" give false; str must
     * not be null.
     */
    public static boolean String2bool(String str) {
        return str.compareToIgnoreCase("1")==0 || str.compareToIgnoreCase("true")==0;
    }

    /**
     * Decodes the first length bytes as UTF-8, which every Java platform supports, so the empty
     * catch keeps the "" default only in theory.
     */
    public static String byteArray2String(byte[] byteArray, int length) {
        String str = "";
        try {
            str = new String(byteArray, 0, length, "UTF-8");
        }catch(UnsupportedEncodingException e) {

        }
        return str;
    }

    public static String charArray2String(char[] array, int nValidCount) {
        return new String(array, 0, nValidCount);
    }

    /**
     * Both clock helpers derive from nanoTime, so they are monotonic and meaningful only as
     * differences, not as wall-clock time.
     */
    public static long currentMicroseconds() {
        return System.nanoTime()/1000;
    }

    public static long currentMilliseconds() {
        return System.nanoTime()/1000000;
    }

    /**
     * Zero or negative durations return at once; an interrupt ends the sleep early, and
     * Thread.sleep clears the interrupt flag when it throws, so callers cannot see it.
     */
    public static void msleep(long milliseconds) {
        if(milliseconds > 0) {
            try {
                Thread.sleep(milliseconds, 0);
            } catch (InterruptedException e) {
            }
        }
    }

    //number of frames --> ticks(microseconds)
    public static long ConvertFrame2Time(long frames, int rate) {
        // Multiplying before dividing keeps precision: 1024 frames at 48000 give
        // 1000000*1024/48000 = 21333 µs after truncation; a rate of 0 throws ArithmeticException.
        return 1000000*frames/rate;
    }

    /**
     * True only when the previous value was at or above 0x7f000000 and the current one fell below
     * 0x01000000, so ordinary small decreases are not treated as wraps.
     */
    public static boolean IsInt32WrapAround(long curValue, long lastValue) {
        return lastValue >= 0x7f000000L && curValue < 0x01000000L;
    }

    /**
     * ticks is in milliseconds. Values above 946080000 seconds are formatted as a local date and
     * time. Smaller values become H:MM:SS, e.g. 3725000 → 3725 s → "1:02:05"; hours are not capped
     * at 24.
     */
    public static String TicksToString(long ticks) {
        String str;
        if(ticks/1000 > 946080000) {
            Date dt = new Date(ticks);
            SimpleDateFormat ft1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            str = ft1.format(dt);
        }else {
            str = String.format(Locale.getDefault(),"%d:%02d:%02d", ticks/1000/3600, ticks/1000/60%60, ticks/1000%60);
        }
        return str;
    }

    /**
     * strSep is a regular expression for String.split. For "a=1;b=2" with ";" and "=" the result
     * is (a,1),(b,2). Pieces lacking strKVSep, or starting with it (empty key), are dropped. Only
     * the first strKVSep splits, so "k=x=y" gives value "x=y".
     */
    public static ArrayList<DataType.KeyValue> splitKeyValues(String strKeyValues, String strSep, String strKVSep) {
        ArrayList<DataType.KeyValue> listKeyValues = new ArrayList<>();

        if(strKeyValues != null && strKeyValues.length() > 0) {
            String[] kvs = strKeyValues.split(strSep);
            if(kvs != null && kvs.length>0) {
                for (String kv : kvs) {
                    String k;
                    String v;
                    int pos = kv.indexOf(strKVSep);
                    if(pos > 0) {
                        k = kv.substring(0, pos);
                        v = kv.substring(pos+strKVSep.length());
                        listKeyValues.add(new DataType.KeyValue(k, v));
                    }
                }
            }
        }
        return listKeyValues;
    }

    /**
     * Matches keys case-insensitively and returns the first hit; a missing key gives "", the same
     * as a present key with an empty value.
     */
    public static String findKeyValue(ArrayList<DataType.KeyValue> listKeyValues, String k) {
        String v = "";
        for(DataType.KeyValue kv : listKeyValues) {
            if(k.compareToIgnoreCase(kv.key)==0) {
                v = kv.value;
                break;
            }
        }
        return v;
    }

    public static String getFilePath(String dataSource) {
        String filePath = "";
        int idx = dataSource.lastIndexOf("/");
        if(idx >= 0)
            filePath = dataSource.substring(0, idx+1);
        return filePath;
    }

    /**
     * All the source checks are substring tests on the lowercased string, so ".m3u8" inside a
     * query string also matches; HLS additionally needs an http or https scheme somewhere in the
     * string.
     */
    public static boolean isHLSDataSource(String dataSource) {
        String str = dataSource.toLowerCase();
        return (str.contains("http://") || str.contains("https://")) && str.contains(".m3u8");
    }

    /**
     * Accepts local and remote ".mpd" alike, so every string isOfflineDASHDataSource accepts is
     * also accepted here.
     */
    public static boolean isDASHDataSource(String dataSource) {
        String str = dataSource.toLowerCase();
        return str.contains(".mpd");
    }

    public static boolean isRTMPDataSource(String dataSource) {
        String str = dataSource.toLowerCase();
        return str.contains("rtmp://");
    }

    public static boolean isOfflineDASHDataSource(String dataSource) {
        String str = dataSource.toLowerCase();
        return (str.startsWith("/") || str.startsWith("file://"))&& str.contains(".mpd");
    }

    public static boolean isOfflineMP4DataSource(String dataSource) {
        // Unlike the other checks, this prefix test is case-sensitive.
        return dataSource.startsWith("GarlaVoOfflineMp4:");
    }

    public static boolean isMP4DataSource(String dataSource) {
        String str = dataSource.toLowerCase();
        return (str.startsWith("/") || str.startsWith("file://") ||
                str.contains("http://") || str.contains("https://")) && str.contains(".mp4");
    }

    // Get CPU Information
    public static String getCPUInfo(){
        // Concatenates every line of /proc/cpuinfo with '\n'; on any exception it logs and returns
        // whatever was read so far, possibly "".
        String str="";
        try{
            String path = "/proc/cpuinfo";
            FileReader fr=new FileReader(path);
            BufferedReader br=new BufferedReader(fr,8192);
            String line="";
            while((line = br.readLine())!=null){
                str+=line+"\n";
            }
            br.close();
        }catch(Exception ex){
            NLog.exception(ex);
            ex.printStackTrace();
        }
        return str;
    }

    public static DataType.CPUType getCPUType() {
        DataType.CPUType cpuType = DataType.CPUType.Unknown;
        String str = getCPUInfo();

        // The slice starts at "Features" and stops before the next newline; with no such line it
        // is "" and the type stays Unknown.
        String sub = findSubString(str, "Features", "\n");
        // for example:  Features : swp half thumb neon fastmult vfp edsp thumbee vfpv3 vfpd32 lpae evtstrm

        if( sub.indexOf("neon") > 0 ) {
            cpuType = DataType.CPUType.NEON;
        }else if(sub.indexOf("vfpv3") > 0 ) {
            cpuType = DataType.CPUType.VFPV3;
        }else if(sub.indexOf("vfp") > 0 ) {
            cpuType = DataType.CPUType.VFP;
        }

        return cpuType;
    }

    /**
     * Result includes startTag but not endTag, searching endTag only from startTag onward;
     * "Features : neon\nx" with "Features" and "\n" gives "Features : neon", and a missing endTag
     * returns the rest of the string.
     */
    public static String findSubString(String str, String startTag, String endTag) {
        String sub = "";
        int idxStart = str.indexOf(startTag);
        if(idxStart >= 0 ) {
            int idxEnd = str.indexOf(endTag, idxStart);
            if(idxEnd > 0) {
                sub = str.substring(idxStart, idxEnd);
            }else {
                sub = str.substring(idxStart);
            }
        }
        return sub;
    }

    // Get OS Information
    public static String getOSInfo() {
        // Builds one "LABEL : value" line per Build field, each newline-terminated, for logging.
        String str="";
        str += "ID  : "+Build.ID+"\n";
        str += "DISPLAY  : "+Build.DISPLAY+"\n";
        str += "PRODUCT  : "+Build.PRODUCT+"\n";
        str += "DEVICE : "+Build.DEVICE+"\n";
        str += "BOARD  : "+Build.BOARD+"\n";
        str += "MANUFACTURER  : "+Build.MANUFACTURER+"\n";
        str += "BRAND  : "+Build.BRAND+"\n";
        str += "MODEL  : "+Build.MODEL+"\n";
        str += "HARDWARE  : "+Build.HARDWARE+"\n";
        str += "SERIAL  : "+Build.SERIAL+"\n";
        str += "VERSION.RELEASE  : "+Build.VERSION.RELEASE+"\n";
        str += "VERSION.SDK_INT  : "+Build.VERSION.SDK_INT+"\n";

        return str;
    }

    static boolean isDoubleEqual(double v1, double v2) {
        // Inclusive absolute tolerance of 0.01, so 1.005 and 1.0 compare equal.
        return (v1 >= v2-0.01 && v1 <= v2+0.01);
    }

    /**
     * Blocks the calling thread about one second and returns this process's share of all CPU time
     * in that window as a percentage. If the totals do not change, float division yields NaN or
     * Infinity instead of throwing.
     */
    public static float getProcessCpuRate() {

        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        float totalCpuTime2 = getTotalCpuTime();
        float processCpuTime2 = getAppCpuTime();
        float cpuRate = 100 * (processCpuTime2 - processCpuTime1)
                / (totalCpuTime2 - totalCpuTime1);
        return cpuRate;
    }

    public static long getTotalCpuTime() { // 获取系统总CPU使用时间
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The first /proc/stat line starts with "cpu" and two spaces, so splitting on single
            // spaces leaves an empty element at index 1 and puts the first counter at index 2.
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            return 0;
        }
        // Sums the seven counters at indices 2 to 8; an unreadable file returns 0, but a malformed
        // line throws NumberFormatException out of this method.
        long totalCpu = Long.parseLong(cpuInfos[2])
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    public static long getAppCpuTime() { // 获取应用占用的CPU时间
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            return 0;
        }
        // Indices 13 to 16 are the 14th to 17th fields of /proc/<pid>/stat: utime, stime, cutime
        // and cstime in clock ticks.
        long appCpuTime = Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }

    public static byte[] fromHexString(String s) {
        // Two characters make one byte, high nibble first, so "0aff" gives {0x0a, (byte)0xff}; an
        // odd trailing character is ignored.
        int len = s.length()/2;
        byte[] r = new byte[len];
        for(int i=0;i<len;i++){
            r[i] = (byte) ((Character.digit(s.charAt(i*2), 16) << 4)
                    |(Character.digit(s.charAt(i*2+1), 16)));
        }
        return r;
    }

    public static String toHexString(byte[] buf) {
        return toHexString(buf, buf.length);
    }

    public static String toHexString(byte[] buf, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            int v = buf[i] & 0xff;
            // Pads single-digit values so every byte becomes exactly two lowercase hex digits;
            // size must not exceed buf.length.
            if (v <= 0xf) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    public static void convertRGBA2ARGB(int width, int height, byte[] srcBuffer, int[] dstBuffer) {
        LibNeuPlayer.jni_convertRGBA2ARGB(width, height, srcBuffer, dstBuffer);
    }

    /**
     * Reads until end of stream in 4096-byte chunks and leaves closing the stream to the caller,
     * as toString below also does.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        return outputStream.toByteArray();
    }

    public static String toString(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        // Decodes the collected bytes with the platform default charset.
        return outputStream.toString();
    }

    public static byte[] executePost(String url, byte[] data, Map<String, String> requestHeaders, StringBuilder errorMsg)
            throws IOException {
        HttpURLConnection urlConnection = null;
        byte[] licData = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Request properties are set before getOutputStream, because that call connects and
            // headers cannot be changed afterwards; the body is sent only when data is non-null.
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            if(requestHeaders!=null) {
                for(Map.Entry<String, String> entry: requestHeaders.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if(data!=null) {
                OutputStream out = urlConnection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int responseCode = urlConnection.getResponseCode();
            NLog.d("ResponseCode: "+responseCode);
            if(urlConnection.getHeaderFields()!=null) {
                NLog.d("ResponseHeaders: " + urlConnection.getHeaderFields().toString());
            }
            // Only 200 returns a body; any other code, including 201 or 204, appends the
            // error-stream text to errorMsg, which must then be non-null, and the method returns
            // null.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                try {
                    licData = Util.toByteArray(in);
                } finally {
                    in.close();
                }
            }else {
                InputStream err = urlConnection.getErrorStream();
                try {
                    String errString = Util.toString(err);
                    errorMsg.append(errString);

                    NLog.d("ResponseError: "+errString);
                } finally {
                    err.close();
                }
            }

        }catch (Exception e) {
            NLog.d(e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return licData;
    }

    public static boolean needChangeToNonSecureCodec(String modelBrand, String modelName)
    {
        // True only for brand "samsung" (any case) with a model starting with "SM-G920" in any
        // case, e.g. "SM-G920F".
        if(modelBrand.equalsIgnoreCase("samsung")) {
            if(modelName.toLowerCase().startsWith("SM-G920".toLowerCase()))
                return true;
        }
        return false;
    }

    public static boolean isLinebreak(int c) {
        // True for LF (0x0A) or CR (0x0D).
        return c == 0x0A || c == 0x0D;
    }

    public static int getIntegerCodeForString(String string) {
        int result = 0;
        int length = string.length();
        for (int i = 0; i < length; i++) {
            // Shifts eight bits per character, so "ftyp" packs to 0x66747970; with more than four
            // characters the earliest ones are shifted out, and chars above 0xFF overlap the
            // previous character's bits.
            result <<= 8;
            result |= string.charAt(i);
        }
        return result;
    }

}
