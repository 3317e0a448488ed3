/*
 * Supplies the MediaInfo to load; the inherited accept decides whether media already on the
 * receiver matches.
 */
package com.garlavo.android.chromecast.provider;

import com.google.android.gms.cast.MediaInfo;
import com.garlavo.android.chromecast.a.MediaInfoFilter;

import java.io.Serializable;

public interface MediaInfoProvider extends MediaInfoFilter, Serializable {
    String TAG = MediaInfoProvider.class.getName();

    MediaInfo getMediaInfo();
}
