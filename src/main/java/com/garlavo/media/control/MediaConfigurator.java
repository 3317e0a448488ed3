package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Interface definition of a configurator for all {@link MediaPlayer}s.
 *
 */
public interface MediaConfigurator
{
    /**
     * Gets the decoder settings.
     * @return the decoder settings
     */
    DecoderSettings getStrategy();

    /**
     * Set the decoder settings.
     * @param strategy the decoder settings
     */
    void setStrategy(DecoderSettings strategy);

    /**
     * Gets the bandwidth meter.
     * @return the bandwidth meter.
     */
    int getBandwidth();

    /**
     * Gets the bandwidth meter.
     * @return the bandwidth meter.
     */
    int getBandwidthCompat();

    /**
     * Sets the bandwidth meter.
     * @param bandwidth the bandwidth meter
     */
    void setBandwidth(int bandwidth);

    /**
     * Sets the bandwidth meter.
     * @param bandwidth the bandwidth meter
     */
    void setBandwidthCompat(int bandwidth);

    /**
     * Gets the closed caption channel id.
     * @return the channel id
     */
    int getClosedCaption();

    /**
     * Gets the closed caption channel id.
     * @return the channel id
     */
    int getClosedCaptionCompat();

    /**
     * Sets the closed caption channel id.
     * @param channelId the channel id
     */
    void setClosedCaption(int channelId);

    /**
     * Sets the closed caption channel id.
     * @param channelId the channel id
     */
    void setClosedCaptionCompat(int channelId);

    /**
     * Gets the current language.
     * @return the current language
     */
    String getLanguage();

    /**
     * Gets the current name.
     * @return the current name
     */
    String getName();

    /**
     * Sets the current language and name pair.
     * @param language the current language
     * @param name the current name
     */
    void setLanguageAndName(String language, String name);

    /**
     * Sets the current language and name pair.
     * @param language the current language
     * @param name the current name
     */
    void setLanguageAndNameCompat(String language, String name);

    /**
     * Whether the current media player should enable ad stitching.
     * @return true if ad stitching enabled, false otherwise
     */
    boolean isAdStitchingEnabled();

    /**
     * Clears the data kept by this configurator.
     */
    void clear();

    /**
     * A {@link MediaConfigurator} using shared preferences as the underlying storage.
     */
    public static class SharedPreferencesConfigurator implements MediaConfigurator
    {
        /**
         * Both defaults are null, so getLanguage and getName return null until a value has been
         * saved.
         */
        protected static final String DEFAULT_LANGUAGE = null;
        protected static final String DEFAULT_NAME = null;
        /**
         * Audio and video settings live in separate preference files. The key names below are
         * reused inside each file.
         */
        private static final String PREFS_NAME_AUDIO = "_garlavo_default_media_configurator_audio";
        private static final String PREFS_NAME_VIDEO = "_garlavo_default_media_configurator_video";
        private static final String PREFS_KEY_STRATEGY = "_strategy";
        private static final String PREFS_KEY_LANGUAGE = "_language";
        private static final String PREFS_KEY_NAME = "_name";
        private static final String PREFS_KEY_BANDWIDTH = "_bandwidth";
        private static final String PREFS_KEY_CLOSED_CAPTION = "_closed_caption";
        private static final String PREFS_KEY_AD_STITCHING = "_ad_stitching";

        protected final SharedPreferences preferences;
        /**
         * One DecoderSettings instance per configurator, reused by every getStrategy call.
         */
        protected final DecoderSettings strategy;

        /**
         * Each call builds a new configurator over the video file. Instances share the stored
         * values but not their DecoderSettings object.
         */
        public static SharedPreferencesConfigurator getVideoConfigurator(Context context)
        {
            return new SharedPreferencesConfigurator(context, PREFS_NAME_VIDEO);
        }

        public static SharedPreferencesConfigurator getAudioConfigurator(Context context)
        {
            return new SharedPreferencesConfigurator(context, PREFS_NAME_AUDIO);
        }

        /**
         * @param context the context used to open the shared preferences
         * @param name the name of the shared preferences file
         */
        public SharedPreferencesConfigurator(Context context, String name)
        {
            this.strategy = new DecoderSettings();
            this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public DecoderSettings getStrategy()
        {
            // Returns the shared instance after resetting and reparsing it, so a result obtained
            // earlier changes on the next call. When nothing is stored, null is passed to
            // parseOptions.
            DecoderSettings strategy = this.strategy;
            strategy.reset();
            strategy.parseOptions(preferences.getString(PREFS_KEY_STRATEGY, null));
            return strategy;
        }

        @Override
        public void setStrategy(DecoderSettings strategy)
        {
            // Stored as the settings' toString text, which getStrategy feeds back to parseOptions.
            // The two formats must stay compatible.
            String options = strategy.toString();
            // apply() commits to disk asynchronously, but reads through the same preferences see
            // the new value immediately.
            preferences.edit().putString(PREFS_KEY_STRATEGY, options).apply();
        }

        @Override
        public int getBandwidth()
        {
            // Returns 0 when no bandwidth has been saved.
            return preferences.getInt(PREFS_KEY_BANDWIDTH, 0);
        }

        @Override
        public int getBandwidthCompat()
        {
            // In this class the Compat accessors delegate to the plain ones, so both read and
            // write the same keys.
            return getBandwidth();
        }

        @Override
        public void setBandwidth(int bandwidth)
        {
            preferences.edit().putInt(PREFS_KEY_BANDWIDTH, bandwidth).apply();
        }

        @Override
        public void setBandwidthCompat(int bandwidth)
        {
            setBandwidth(bandwidth);
        }

        @Override
        public int getClosedCaption()
        {
            // Returns 0 when no caption channel has been saved.
            return preferences.getInt(PREFS_KEY_CLOSED_CAPTION, 0);
        }

        @Override
        public int getClosedCaptionCompat()
        {
            return getClosedCaption();
        }

        @Override
        public void setClosedCaption(int channel)
        {
            preferences.edit().putInt(PREFS_KEY_CLOSED_CAPTION, channel).apply();
        }

        @Override
        public void setClosedCaptionCompat(int channel)
        {
            setClosedCaption(channel);
        }

        public String loadLanguage()
        {
            return preferences.getString(PREFS_KEY_LANGUAGE, DEFAULT_LANGUAGE);
        }

        @Override
        public String getLanguage()
        {
            return loadLanguage();
        }

        public String loadName()
        {
            return preferences.getString(PREFS_KEY_NAME, DEFAULT_NAME);
        }

        @Override
        public String getName()
        {
            return loadName();
        }

        @Override
        public void setLanguageAndName(String lang, String name)
        {
            // Language and name go in one edit so they are committed together.
            preferences.edit()
                    .putString(PREFS_KEY_LANGUAGE, lang)
                    .putString(PREFS_KEY_NAME, name)
                    .apply();
        }

        @Override
        public void setLanguageAndNameCompat(String lang, String name)
        {
            setLanguageAndName(lang, name);
        }

        @Override
        public boolean isAdStitchingEnabled()
        {
            // Returns false when the key is absent from the file.
            return preferences.getBoolean(PREFS_KEY_AD_STITCHING, false);
        }

        @Override
        public void clear()
        {

        }
    }
}
