/*
 * Holds a decoder choice, an SDK range and a soft bandwidth value as public mutable fields, set
 * either directly or by parsing a comma-separated key:value option string. parseOptions splits the
 * string and routes each recognized key to a setter. Each setter keeps the current value when its
 * input is not recognized or not an integer, so repeated parses layer on top of earlier ones.
 * copy, clone and reset all go through copyFrom, which copies the four fields; reset copies from a
 * shared instance built with the field defaults. toString renders the values through name and
 * clamp helpers without changing the fields.
 */
package com.garlavo.media.control;

public class DecoderSettings implements Cloneable {

    /**
     * Instance holding the field initializer values; reset copies from it, so any change to its
     * fields would change what reset restores.
     */
    private static final DecoderSettings DEFAULT = new DecoderSettings();

    public int decoder = DecoderSettings.DECODER_UNSPECIFIED;
    /**
     * The setters store any parsed integer as is; clamping happens only when the values are
     * printed in appendTo.
     */
    public int minSdk = 14;
    public int maxSdk = 999;
    /**
     * -1 is the default, and appendTo shows any value below -1 as -1.
     */
    public int softBandwidth = -1;

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a fresh instance filled by copyFrom instead of calling Object.clone, so the
        // declared exception is never thrown here.
        return copy();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof DecoderSettings) {
            DecoderSettings settings = (DecoderSettings) other;
            // Two settings are equal only when all four fields match.
            return (decoder == settings.decoder && minSdk == settings.minSdk && maxSdk == settings.maxSdk && softBandwidth == settings.softBandwidth);
        }
        return false;
    }

    public DecoderSettings copy() {
        DecoderSettings decoderSettings = new DecoderSettings();
        decoderSettings.copyFrom(this);
        return decoderSettings;
    }

    public void reset() {
        copyFrom(DEFAULT);
    }

    public void copyFrom(DecoderSettings settings) {
        decoder = settings.decoder;
        minSdk = settings.minSdk;
        maxSdk = settings.maxSdk;
        softBandwidth = settings.softBandwidth;
    }

    /**
     * Parse option string into player configurations.
     * <p>
     * option string is a comma separated list of {@code key:value} entries.
     * </p>
     * <p>
     * Supported option entries are list below:
     * </p>
     * <table border='1'>
     * <tr>
     * <td>key</td>
     * <td>value</td>
     * <td>default</td>
     * </tr>
     * <tr>
     * <td>decoder</td>
     * <td>{@code native_hardware}, {@code garlavo_hardware}, {@code garlavo_software}, {@code unspecified}</td>
     * <td>{@code unspecified}</td>
     * </tr>
     * <tr>
     * <td>minSDK</td>
     * <td>integer number</td>
     * <td>14</td>
     * </tr>
     * <tr>
     * <td>maxSDK</td>
     * <td>integer number</td>
     * <td>999</td>
     * </tr>
     * <tr>
     * <td>softBandwidth</td>
     * <td>integer number</td>
     * <td>-1</td>
     * </tr>
     * </table>
     * <p>
     * Alias for {@code minSDK}: {@code sdk}.<br/>
     * Alias for {@code softBandwidth}: {@code bitrateCap}.<br/>
     * Alias values for {@code decoder}: {@code hard}, {@code nlhard}, {@code nlsoft}, {@code auto}.<br/>
     * Keys are matched ignoring case.
     * </p>
     * <p>
     * Unrecognized options and values that are not valid integers are omitted.
     * </p>
     *
     * @param settings Settings string to apply.
     */

    public void parseOptions(String settings) {
        // Null, empty or blank input changes nothing; the trimmed string is reassigned so the
        // split works on it.
        if (settings == null || (settings = settings.trim()).length() == 0) return;
        // For "decoder:nlsoft, sdk:21, bitrateCap:abc" the loop sets decoder to
        // DECODER_LITE_SOFTWARE and minSdk to 21, while "abc" fails to parse and softBandwidth
        // keeps its value.
        String[] options = settings.split(",");
        int index;
        String key;
        String value;
        for (String option : options) {
            // Blank entries, such as those from "a:1,,b:2" or a trailing comma, are skipped.
            if (option == null || (option = option.trim()).length() == 0) continue;
            index = option.indexOf(':');
            // Only the first colon splits key from value, so "decoder:a:b" gives key "decoder" and
            // value "a:b"; entries with no colon or ending in one are dropped.
            if (index == -1 || index == (option.length() - 1)) continue;
            key = option.substring(0, index).trim();
            if (key.length() == 0) continue;
            value = option.substring(index + 1).trim();
            if (value.length() == 0) continue;
            // Keys compare ignoring case and each match continues the loop, so an entry feeds at
            // most one setter; unknown keys fall through every check and are ignored.
            if ("decoder".equalsIgnoreCase(key)) {
                setDecoder(value);
                continue;
            }
            if ("sdk".equalsIgnoreCase(key) || "minSDK".equalsIgnoreCase(key)) {
                setMinSdk(value);
                continue;
            }
            if ("maxSDK".equalsIgnoreCase(key)) {
                setMaxSdk(value);
                continue;
            }
            if ("softBandwidth".equalsIgnoreCase(key) || "bitrateCap".equalsIgnoreCase(key)) {
                setSoftBandwidth(value);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendTo(buffer);
        return buffer.toString();
    }

    public void appendTo(StringBuffer buffer) {
        // Both SDK values are shown floored at 0 and the bandwidth floored at -1, so a stored
        // minSdk of -5 prints as 0; the fields keep their raw values.
        buffer.append("decoder: ").append(decoderName(decoder))
                .append(", minSDK: ").append(clampMinSdk(minSdk))
                .append(", maxSDK: ").append(clampMinSdk(maxSdk))
                .append(", softBandwidth: ").append(clampBandwidth(softBandwidth));
    }

    /*************************************************************************
     * Properties.
     *************************************************************************/

    public static final int DECODER_UNSPECIFIED = 0;
    public static final int DECODER_ANDROID_HARDWARE = 1;
    public static final int DECODER_LITE_HARDWARE = 2;
    public static final int DECODER_LITE_SOFTWARE = 3;

    public void setDecoder(String decoder) {
        this.decoder = parseDecoder(decoder, this.decoder);
    }

    /**
     * Maps each public name and its alias to the same constant, ignoring case; any other string,
     * including null, returns def, so setDecoder("x") keeps the current decoder.
     */
    private static int parseDecoder(String value, int def) {
        int decoder = def;
        if ("native_hardware".equalsIgnoreCase(value)) {
            decoder = DECODER_ANDROID_HARDWARE;
        } else if ("hard".equalsIgnoreCase(value)) {
            decoder = DECODER_ANDROID_HARDWARE;
        } else if ("garlavo_hardware".equalsIgnoreCase(value)) {
            decoder = DECODER_LITE_HARDWARE;
        } else if ("nlhard".equalsIgnoreCase(value)) {
            decoder = DECODER_LITE_HARDWARE;
        } else if ("garlavo_software".equalsIgnoreCase(value)) {
            decoder = DECODER_LITE_SOFTWARE;
        } else if ("nlsoft".equalsIgnoreCase(value)) {
            decoder = DECODER_LITE_SOFTWARE;
        } else if ("unspecified".equalsIgnoreCase(value)) {
            decoder = DECODER_UNSPECIFIED;
        } else if ("auto".equalsIgnoreCase(value)) {
            decoder = DECODER_UNSPECIFIED;
        }

        return decoder;
    }

    private static String decoderName(int decoder) {
        String name = null;

        switch (decoder) {
            case DECODER_ANDROID_HARDWARE:
                name = "native_hardware";
                break;
            case DECODER_LITE_HARDWARE:
                name = "garlavo_hardware";
                break;
            case DECODER_LITE_SOFTWARE:
                name = "garlavo_software";
                break;
            case DECODER_UNSPECIFIED:
                name = "unspecified";
                break;
            // Integers outside the four constants print as unspecified, the same as
            // DECODER_UNSPECIFIED.
            default:
                name = "unspecified";
                break;
        }

        return name;
    }

    //------------------------------------------------------------------------

    public void setMinSdk(String sdk) {
        minSdk = parseIntOrDefault(sdk, minSdk);
    }

    public void setMaxSdk(String sdk) {
        maxSdk = parseIntOrDefault(sdk, maxSdk);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, blank or out-of-range text, so "21"
     * gives 21 while "2147483648" returns def.
     */
    private static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return def;
        }
    }

    private static int clampMinSdk(int minSdk) {
        return Math.max(minSdk, 0);
    }

    //------------------------------------------------------------------------

    public void setSoftBandwidth(String bandwidth) {
        softBandwidth = parseThresholdOrDefault(bandwidth, softBandwidth);
    }

    /**
     * Parses the same way as parseIntOrDefault; negative values such as -1 are accepted as they
     * are.
     */
    private static int parseThresholdOrDefault(String value, int def) {
        try {
            return (int) Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return def;
        }
    }

    private static int clampBandwidth(int bandwidth) {
        return Math.max(bandwidth, -1);
    }

}
