/*
 * Abstract tracking parameter base that adds two shared enums: screen names with display labels,
 * and page type constants.
 */
package com.garlavo.etn.tracking;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public abstract class TrackingParams extends NLTrackingBasicParams
{
    /**
     * The label holds the text for each screen, for example SETTING_SIGNIN maps to Settings/Sign
     * in.
     */
    public enum ScreenName
    {
        LANDING_PURCHASE("Purchase"),
        SIGNIN("Sign in"),
        SETTING_SIGNIN("Settings/Sign in"),
        FORGOT_PASSWORD("Forgot Password"),
        REGISTER("Register"),
        PURCHASE_SUCCESS("Purchase Success"),
        LIVE("Live"),
        SHOWS("Shows"),
        CATEGORY("Category"),
        PROGRAM("Program"),
        SEARCH("Search"),
        SETTINGS("Settings"),
        SETTING_REGAIN_ACCESS("Settings/Regain Access"),
        APP_INFO("Settings/App Info"),
        FAQ("Settings/FAQ"),
        TOS("Settings/TOS"),
        PRIVACY("Settings/Privacy"),
        FBSIGNIN("FB Sign in"),
        REGAIN_ACCESS("Regain Access"),

        ;

        /**
         * Public and not final, so it can be reassigned at runtime, though the constructor sets it
         * once.
         */
        public String label;

        ScreenName(String des)
        {
            label = des;
        }
    }

    /**
     * Plain constants with no attached values, unlike ScreenName.
     */
    public enum PageType
    {
        ON_DEMAND_CATEGORY, LATEST_DL_LINK, LATEST_DL_CHANNEL, LATEST_DL_PROGRAM, LATEST_PROGRAM, SETTINGS_SIGIN, SETTINGS_TOS, SETTINGS_PP, SETTINGS_FAQ, SETTINGS_PUSHNOTIFICATION, SETTINGS_APPINFO, SETTINGS_POWERBY,

        SETTINGS_FORGOTPWD, WELCOME, SETTINGS_SIGNOUT, ALERT, PURCHASE_SELECTION, PURCHASE_CONFIRMATION,
    }

}
