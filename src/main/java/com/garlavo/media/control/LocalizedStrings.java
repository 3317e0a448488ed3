/*
 * Resolves UI text by key. An optional static StringProvider is asked first, and when it gives
 * null or an empty string the key is looked up in a fixed table of bundled string resources. The
 * table is filled once in the static initializer, and the provider is shared by all callers.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garlavo.media.R;

public class LocalizedStrings {

    /**
     * Maps keys in the nl.player namespace to resource ids; a key absent here can only be resolved
     * through the provider.
     */
    private static ArrayMap<String, Integer> defaultStrings = new ArrayMap<>();

    static {
        defaultStrings.put("nl.player.loading", R.string.M_LOADING);
        defaultStrings.put("nl.player.live", R.string.M_LIVE);
        defaultStrings.put("nl.player.message", R.string.M_MESSAGE);
        defaultStrings.put("nl.player.error", R.string.M_ERROR);
        defaultStrings.put("nl.player.retry", R.string.M_RETRY);
        defaultStrings.put("nl.player.connection", R.string.M_CONNECTION);
        defaultStrings.put("nl.player.advertisementstop", R.string.M_ADVERTISEMENT_STOP);
        defaultStrings.put("nl.player.selectorbitrateauto", R.string.M_SELECTOR_BITRATE_AUTO);
        defaultStrings.put("nl.player.selectorbitratesuffix", R.string.M_SELECTOR_BITRATE_SUFFIX);
        defaultStrings.put("nl.player.selectoraudiostreamtitleformat", R.string.M_SELECTOR_AUDIO_STREAM_TITLE_FORMAT);
        defaultStrings.put("nl.player.seekgroupseparator", R.string.M_SEEK_GROUP_SEPARATOR);
        defaultStrings.put("nl.player.visitadvertiser", R.string.M_AD_STITCHER_SEE_MORE);
        defaultStrings.put("nl.player.subtitlesoff", R.string.M_CC_SUBTITLES_OFF);
        defaultStrings.put("nl.player.closedcaptionname", R.string.M_CLOSEDCAPTION_NAME);
        defaultStrings.put("nl.player.multiaudio", R.string.M_MULTIAUDIO);
        defaultStrings.put("nl.player.subtitle", R.string.M_SUBTITLE);
        defaultStrings.put("nl.player.quality", R.string.M_QUALITY);
    }

    private static StringProvider stringProvider;

    /**
     * Shortcut that only takes the Resources from the context.
     */
    public static String getString(Context context, String typeString) {
        return getString(context.getResources(), typeString);
    }

    public static String getString(Resources resources, String typeString) {
        String string = null;

        if (stringProvider != null) {
            string = stringProvider.lookup(typeString);
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty provider answer also falls back
        // to the bundled string.
        if (TextUtils.isEmpty(string)) {
            Integer stringResId = defaultStrings.get(typeString);
            if (stringResId != null) {
                string = resources.getString(stringResId);
            }
        }

        // Null when neither source knows the key; if the provider returned "" and the key has no
        // default, that empty string is returned.
        return string;
    }

    public interface StringProvider {

        /**
         * Get a string resource by type name.
         *
         * @param type type name of a string.
         * @return The string specified by type name, or {@code null} if no resource found.
         */

        String lookup(String type);
    }
}
