/*
 * Process-wide wrapper over the music-stream volume of the system audio service. init must run
 * before getInstance. Setters clamp to the range 0 to max and can show the system volume UI.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeController {
    private static VolumeController instance;

    private final AudioManager audioManager;

    private VolumeController(Context context) {
        // Only the application context's service is kept, not the caller's context.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new VolumeController(context);
        }
    }

    public static VolumeController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public float getVolumeRatio() {
        // Example: volume 5 of a maximum of 15 gives about 0.333.
        return (float) getVolume() / (float) getMaxVolume();
    }

    public void setVolume(int value, boolean showUi) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(Math.min(value, getMaxVolume()), 0), uiFlag(showUi));
    }

    public void setVolumeRatio(float value, boolean showUi) {
        value = Math.max(Math.min(value, 1), 0);
        float delta = 0;
        // Below 0.1, 0.85 is added before truncation so small ratios round up. With a maximum of
        // 15, 0.05 gives 0.75 + 0.85 = 1.6, then 1 rather than 0. A ratio of 0 gives 0.85, then 0.
        // Above 0.1 the value truncates, so 0.5 gives 7.5, then 7.
        if (value < 0.1) {
            delta = 0.85f;
        }
        setVolume((int) (getMaxVolume() * value + delta), showUi);
    }

    private static int uiFlag(boolean showUi) {
        return showUi ? AudioManager.FLAG_SHOW_UI : 0;
    }
}
