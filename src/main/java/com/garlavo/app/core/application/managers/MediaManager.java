/*
 * Connects the media playback library to the app's logging and to remote configuration. At
 * creation it routes the library's log output to an slf4j logger. After creation, each dynamic
 * configuration change re-reads the "nl.app.settings" and "nl.player.strategy" sections to toggle
 * debug logging, rewrite the decoder strategy and add to the codec and device blacklists.
 */
package com.garlavo.app.core.application.managers;

import android.app.Application;
import android.text.TextUtils;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.media.control.CodecBlacklist;
import com.garlavo.media.control.DecoderSettings;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaLogger;
import com.garlavo.util.ValueParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaManager extends ApplicationManager
{
    private final PlayerLogger playerLogger = new PlayerLogger();

    @Override
    protected void onCreate(Application application)
    {
        super.onCreate(application);
        MediaLogger.setLogger(playerLogger);
    }

    @Override
    protected void onPostCreate(Application application)
    {
        super.onPostCreate(application);
        ConfigurationManager.getInstance().addDynamicListener(configListener);
    }

    /**
     * Forwards media library log lines to slf4j and discards the tag. isEnabled reports the flag
     * last set from the debugLog setting, which is false until the first configuration change.
     */
    private static class PlayerLogger implements MediaLogger.LogSink
    {
        private Logger logger = LoggerFactory.getLogger("NeuPlayer");
        private boolean enabled;

        @Override
        public boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public void info(String tag, CharSequence message)
        {
            logger.info(message.toString());
        }

        @Override
        public void debug(String tag, CharSequence message)
        {
            logger.debug(message.toString());
        }

        @Override
        public void error(String tag, CharSequence message)
        {
            logger.error(message.toString());
        }

        void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            // Library debugging follows the same flag as this sink.
            MediaLogger.setDebugging(enabled);
        }
    }

    private final ConfigurationManager.DynamicConfigurationListener configListener = new ConfigurationManager.DynamicConfigurationListener()
    {
        @Override
        public void onDynamicConfigurationChanged(ConfigurationManager manager,
                ConfigTree configuration, boolean synchronize)
        {
            // Re-read on every change, so logging follows the latest debugLog value.
            playerLogger.setEnabled(ValueParser.parseBoolean(ConfigurationManager.ConfigurationAccess
                    .getStringForKey("nl.app.settings", "debugLog")));

            //strategy value
            MediaConfigurator.SharedPreferencesConfigurator configurator = MediaConfigurator.SharedPreferencesConfigurator.getVideoConfigurator(getApplication());
            // The stored strategy is read, its three fields are overwritten with the raw
            // configuration strings, and it is written back through setStrategy.
            DecoderSettings strategy = configurator.getStrategy();
            strategy.setDecoder(ConfigurationManager.ConfigurationAccess.getStringForKey("nl.player.strategy", "decoder"));
            strategy.setMinSdk(ConfigurationManager.ConfigurationAccess.getStringForKey("nl.player.strategy", "sdk"));
            strategy.setSoftBandwidth(ConfigurationManager.ConfigurationAccess.getStringForKey("nl.player.strategy", "bitrateCap"));
            configurator.setStrategy(strategy);

            //codec blacklist
            String blackCodecStr = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.player.strategy", "omxBlacklist");
            if (!TextUtils.isEmpty(blackCodecStr))
            {
                // Splits on commas without trimming, e.g. "a,b" gives "a" and "b" while "a, b"
                // gives "a" and " b".
                String[] codecs = blackCodecStr.split(",");

                CodecBlacklist.addCodecsToBlacklist(codecs);
            }

            //device blacklist
            DataNode deviceData = ConfigurationManager.ConfigurationAccess.getData("nl.player.strategy", "deviceBlacklist");

            for (DataNode value : deviceData.getItems())
            {
                String manufacturer = value.getChild("manufacturer").asString();
                String model = value.getChild("model").asString();

                // Entries that lack either a manufacturer or a model are skipped.
                if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model))
                {
                    CodecBlacklist.addDeviceToBlacklist(manufacturer, model);
                }
            }
        }

    };
}
