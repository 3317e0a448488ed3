/*
 * Defines string constants used as lookup keys. Most name localized text under "nl." namespaces
 * (ui, message, player, core), while a few name a SharedPreferences file and the setting keys
 * inside it. AirshipManager opens SHAREPREFERENCE_SETTING_FILENAME and reads the news and
 * live-event keys to decide whether push is on and which tags to send. Each lookup matches the
 * exact string value, so any renamed value must be renamed in the resource or preference store
 * too.
 */
package com.garlavo.etn.application;

/**
 * Every field is a public static final String initialized with a literal, so Java inlines the
 * value into each referencing class at compile time; after changing a value, recompile the callers
 * as well or they keep the old string.
 */
public class LocalizationKeys {
    public static final String NL_ALERT_OK = "nl.ui.ok";
    public static final String NL_ALERT_NO_THANKS = "nl.ui.nothanks";
    public static final String NL_ALERT_UPDATE_NOW = "nl.ui.updatenow";

    public static final String NL_UI_SETTINGS = "nl.ui.settings";
    public static final String NL_UI_ALERT="nl.ui.alert";
    public static final String NL_UI_NOTIFICATION="nl.ui.notification";
    /**
     * Constant names and key values differ here: SIGN_IN maps to "nl.ui.login", SIGN_UP to
     * "nl.ui.register" and SIGN_OUT to "nl.ui.logout", so search by value when tracing a resource.
     */
    public static final String NL_UI_SIGN_IN = "nl.ui.login";
    public static final String NL_UI_SIGN_UP = "nl.ui.register";
    public static final String NL_UI_SIGN_OUT ="nl.ui.logout";
    public static final String NL_UI_USERNAME = "nl.ui.username";
    public static final String NL_UI_PASSWORD = "nl.ui.password";
    public static final String NL_UI_FORGOT_PASSWORD = "nl.ui.forgotpwd";
    public static final String NL_UI_LOADING_NEXT_PAGE = "nl.ui.loadingnextpagemsgkey";
    public static final String NL_MESSAGE_NONEWSDATA = "nl.message.nonewsdata";
    public static final String NL_UI_FALSE = "nl.ui.false";
    public static final String NL_UI_TRUE = "nl.ui.true";
    public static final String NL_MESSAGE_NO_DATA = "nl.message.nodatamessage";
    public static final String NL_PLAYER_CHROMECASTTOUR = "nl.player.chromecasttour";

    /**
     * The key value is "nl.message.serverisnotavailable", not a name built from ERROR_RESPONSE.
     */
    public static final String NL_MESSAGE_ERROR_RESPONSE = "nl.message.serverisnotavailable";
    public static final String NL_MESSAGE_NOVIDEOS = "nl.message.novideos";
    public static final String NL_MESSAGE_SESSION_TIME_OUT = "nl.message.sessiontimeout";

    public static final String NL_MESSAGE_NETWORKERRORMSG = "nl.message.networkerrormsg";

    public static final String NL_UI_CANCEL = "nl.ui.cancel";


    public static final String NL_UI_INFOSUBSCRIPTION = "nl.ui.infosubscription";
    public static final String NL_UI_INFOVERSION = "nl.ui.infoversion";
    /**
     * Device Id
     */
    public static final String NL_UI_INFODEVICEID = "nl.ui.infodeviceid";

    /**
     * Device Token
     */
    public static final String NL_UI_INFODEVICETOKEN = "nl.ui.infodevicetoken";

    public static final String NL_UI_INFOLOCATIONSERVICE = "nl.ui.infolocationservice";
    public static final String NL_UI_INFONOTIFICATION = "nl.ui.infonotification";
    public static final String NL_UI_INFOLOCATION = "nl.ui.infolocation";

    /**
     * informational resource for Device Type
     */
    public static final String NL_UI_INFODEVICETYPE = "nl.ui.infodevicetype";
    /**
     * informational  resource for Hardware Model
     */
    public static final String NL_UI_INFOHARDWAREMODEL = "nl.ui.infohardwaremodel";
    public static final String NL_UI_INFOSERIALNUMBER = "nl.ui.infoserialnumber";
    public static final String NL_UI_INFOCARRIER = "nl.ui.infocarrier";
    /**
     * This is a separate key from NL_UI_INFOLOCATION ("nl.ui.infolocation"), and each resolves to
     * its own resource.
     */
    public static final String NL_UI_INFORLOCATION = "nl.ui.inforlocation";

    /**
     * informational resource for IP address
     */
    public static final String NL_UI_INFOIPADDRESS = "nl.ui.infoipaddress";

    /**
     * informational  resource for Network Type
     */
    public static final String NL_UI_INFONETWORK = "nl.ui.infonetwork";

    /**
     * informational  resource for build number resource .
     */
    public static final String NL_UI_INFOBUILDNUMBER = "nl.ui.infobuildnumber";

    /**
     * informational  resource for manufacturer resource .
     */
    public static final String NL_UI_INFOMANUFACTURER = "nl.ui.infomanufacturer";

    /**
     * Operating system version and version name
     */
    public static final String NL_UI_INFOSYSTEMVER = "nl.ui.infosystemver";

    /**
     * informational resource for player Version Number
     */
    public static final String NL_UI_INFOPLAYERVERSION = "nl.ui.infoplayerversion";
    /**
     * informational resource for app info title
     */
    public static final String NL_UI_APPINFOTITLE = "nl.ui.appinfotitle";

    /**
     * tip that reminds user has sent a use email
     */
    public static  final String NL_UI_SENTUSEMAIL="nl.ui.sentusemail";
    /**
     * user receive a reset password on server side and to be sent to client side message
     */
    public static  final String NL_MESSAGE_RESETPASSWORDSENT="nl.core.resetpassword.resetpasswordsent";

    /**
     * mixpanel key
     */
    public static  final String MIXPANEL_PROJECT_TOKEN="nl.service.mixpanel";


    /**
     * The message to be displayed when there is no network or internet item.
     */
    public static final String NL_MESSAGE_OFFLINE = "nl.message.offline";
    public static final String NL_MESSAGE_OFFLINETOAST = "nl.message.offlinetoast";
    /**
     * The message to be displayed when location service failed to retrieve user geo information:
     */
    public static final String NL_MESSAGE_FAILEDGEO = "nl.message.failedgeo";

    public static final String NL_ALERT_ERROR = "nl.ui.error";


    /**
     * "nl.ui.alerts" differs from NL_UI_ALERT's "nl.ui.alert" by one letter and is a distinct key.
     */
    public static final String NL_ALERT_TITLE = "nl.ui.alerts";

    /**
     * Used as a SharedPreferences file name rather than a text resource. The two setting keys
     * below are stored inside this file. AirshipManager reads both with a default of true, so
     * changing either key value orphans users' stored choices and they fall back to enabled.
     */
    public static final String SHAREPREFERENCE_SETTING_FILENAME="nl.sp.notification.setting";

    /**
     * share preference NEWS,FEATURES setting,default is ALL
     */
    public static final String SHAREPREFERENCE_SETTING_NEWS_KEY="nl.setting.notification.news";

    /**
     * share preference N_LIVEEVENTS setting
     */
    public static final String SHAREPREFERENCE_SETTING_NLIVE_KEY="nl.setting.notification.nliveevents";

    public static final String NL_MESSAGE_SUBEXPIRED="nl.message.subexpired";

    public static final String NL_UI_FAQ="nl.ui.faqs";

    public static final String NL_UI_TOS="nl.ui.tos";

    public static final String NL_UI_PRIVACY="nl.ui.privacypolicy";

    public static final String NL_MESSAGE_BLACK_OUT="nl.message.cotentblackout";

    public static final String NL_UI_GAMESTATUS_LIVE="nl.ui.gamestatus.live";

    public static final String NL_UI_GAMESTATUS_FINAL="nl.ui.gamestatus.final";

    public static final String NL_UI_GAMESTATUS_UNAVAILABLE="nl.ui.gamestatus.unavailable";

    public static final String NL_UI_GAMESTATUS_PENDINGARCHIVE="nl.ui.gamestatus.pendingarchive";

    public static final String NL_MESSAGE_FAILED_PPT="nl.message.fetchppterror";

    public static final String NL_UI_GAMESTATUS_LIVEDVR="nl.ui.gamestatus.livedvr";

    public static final String NL_UI_GAMESTATUS_UPCOMING="nl.ui.gamestatus.upcoming";

    /**
     * Uses the "nl.p." namespace, unlike NL_PLAYER_CHROMECASTTOUR's "nl.player.", so the two
     * resolve from different key groups.
     */
    public static final String NL_P_PLAYER_CASTING="nl.p.player.casting";

    public static final String NL_MESSAGE_NO_SCHEDULED="nl.message.nogamesscheduled";

    public static final String NL_UI_TEST="nl.ui.testing";

    public static final String NL_MESSAGE_SHARE="nl.message.share";

    public static  final String NL_MESSAGE_NO_ACCESS="nl.message.accountnoaccess";

    public static final String NL_MESSAGE_SHARE_CHOOSER="nl.message.share.chooser";
}
