/*
 * Sets up the video ad library from remote configuration and builds ad request parameters.
 * onCreate registers a dynamic-configuration listener that re-runs initFWManager on every
 * configuration change. initFWManager reads the URL, network ID and profile from the
 * "nl.service.freewheel" section and passes them to AdConfig.configure. NLFreeWheelManager is a
 * static facade over the registered instance, and checkPlayFreeWheel decides whether an ad should
 * play.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;

import com.garlavo.util.ValueParser;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.freewheel.AdConfig;
import com.garlavo.etn.freewheel.VideoAdParams;

public class FreeWheelManager extends ApplicationManager {
    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // The listener ignores the successful flag, so it reconfigures even after a failed update;
        // onCreate does not configure anything itself, so setup waits for the first callback or an
        // explicit NLFreeWheelManager.initFWManager call.
        ConfigurationManager.getInstance().addDynamicListener(
                new ConfigurationManager.DynamicConfigurationListener() {
                    @Override
                    public void onDynamicConfigurationChanged(final ConfigurationManager
                            nlConfigurationManager, final ConfigTree tree,
                            final boolean successful) {
                        initFWManager();
                    }
                });
    }

    public static FreeWheelManager getDefault() {
        return (FreeWheelManager) ManagerRegistry.getManager("app.manager.freewheel");
    }

    protected void initFWManager() {

        String network_strings = ConfigurationManager.ConfigurationAccess
                .getUrl("nl.service.freewheel");
        // This literal is used when the key is missing or not an integer, since parseInt throws
        // for both null and non-numeric text.
        int networkId = 112214;
        try {
            networkId = Integer.parseInt(ConfigurationManager.ConfigurationAccess
                    .getStringForKey("nl.service.freewheel", "networkId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String profile = ConfigurationManager.ConfigurationAccess.getStringForKey(
                "nl.service.freewheel", "profile");
        AdConfig.configure(network_strings, profile, networkId);
    }

    /**
     * Uses fixed section, asset and custom IDs and sets the site section again after creation.
     */
    private VideoAdParams getAdParams() {
        String siteSectionId = "a.univisionnow";
        String customId = "SSNT_1";
        String videoAssetId = "univisionnow_simulcast";
        VideoAdParams adParams = AdConfig.createVideoAdParams(siteSectionId, videoAssetId);
        adParams.setCustomId(customId);
        adParams.setSiteSectionId(siteSectionId);
        adParams.setAutoPlay(true);
        return adParams;
    }

    /**
     * Unlike the no-argument variant, this sets no custom ID; the asset ID is fixed and autoplay
     * is on.
     */
    public VideoAdParams getAdParams(String pSiteSectionId) {
        String videoAssetId = "univisionnow_simulcast";
        VideoAdParams adParams = AdConfig.createVideoAdParams(pSiteSectionId, videoAssetId);
        adParams.setAutoPlay(true);
        return adParams;
    }

    public boolean enableFreeWheel() {
        return ConfigurationManager.ConfigurationAccess.isFeatureEnabled("nl.service.freewheel");
    }

    /**
     * Always returns "_sample".
     */
    private String getMiddleSectionId() {
        return "" + "_sample";
    }

    public static final class NLFreeWheelManager {
        public static VideoAdParams getAdParams(String pSiteSectionId) {
            return getDefault().getAdParams(pSiteSectionId);
        }

        public static VideoAdParams getAdParams() {
            return getDefault().getAdParams();
        }

        public static boolean enableFreeWheel() {
            return getDefault().enableFreeWheel();
        }

        /**
         * Returns false whenever the feature is disabled. Otherwise && binds tighter than ||, so
         * an ad plays when subscriberPreroll parses true or when the user has neither a
         * subscription nor local access. For example, with preroll false, having a subscription
         * gives false, while having neither gives true.
         */
        public static boolean checkPlayFreeWheel() {
            if (!enableFreeWheel())
                return false;
            boolean isCheckSubscriberPreroll = ValueParser.parseBoolean(ConfigurationManager
                    .ConfigurationAccess.getStringForKey("nl.app.settings",
                            "subscriberPreroll"));
            if (isCheckSubscriberPreroll
                    || !AccessManager.NLAccess.hasSubScription()
                    && !AccessManager.NLAccess.hasLocalAccess())
                return true;
            return false;
        }

        public static String getMiddleSectionId() {
            return getDefault().getMiddleSectionId();
        }

        public static void initFWManager() {
            getDefault().initFWManager();
        }


    }
}
