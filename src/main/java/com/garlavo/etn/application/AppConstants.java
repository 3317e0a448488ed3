/*
 * Defines the application's shared lookup keys and codes as static constants on a subclass of
 * EngineConstants, so callers can reach both these and the inherited engine constants through
 * AppConstants. Every member except SHOULD_SHOW_ENABLE_NOTIFICATION is a static final String, int
 * or long set from a literal or constant expression. That makes each one a compile-time constant
 * that Java copies into every class reading it, so after changing a value each such class must be
 * recompiled or it keeps the old one. The values fall into families: short snake_case keys,
 * ACTION_ names, manager registry names, nl.-prefixed ids, and tracking event names.
 * SHOULD_SHOW_ENABLE_NOTIFICATION is a mutable static flag that starts as true and holds state
 * shared across the whole process.
 */
package com.garlavo.etn.application;

import com.garlavo.engine.EngineConstants;

/**
 * 应用常量类
 *
 */
public class AppConstants extends EngineConstants
{
    /**
     * Keys here are matched by exact string equality, so a value may only change if everything
     * that stored or sent data under the old value changes with it; an entry saved under the old
     * key is simply not found under the new one.
     */
    public static final String KEY_EVER_LOGIN = "key_ever_login";

    /**
     * The FB_ keys share the lower-case fb_ prefix, which keeps them from equalling any of the
     * unprefixed keys below.
     */
    public static final String FB_LASTNAME = "fb_lastname";
    public static final String FB_FIRSTNAME = "fb_firstname";
    public static final String FB_USERNAME = "fb_username";
    public static final String FB_EMAIL = "fb_email";
    public static final String FB_TOKEN = "fb_token";
    public static final String FB_HASSUBSCRIPTION = "fb_hassubscription";
    public static final String FB_HASFREETRIAL = "fb_hasfreetrial";
    public static final String FB_WASFREETRIAL = "fb_wafreetrial";
    public static final String FB_TRACKUSERNAME = "fb_trackusername";
    public static final String FB_NEED_JSINTERFACE = "fb_need_jsinterface";
    public static final String FB_HAS_ACCOUNTINFO = "fb_has_accountinfo";
    public static final String FWAD_SITE_SECTIONID = "a.univisionnow";
    public static final String FWAD_VIDEO_ASSET_ID = "univisionnow_simulcast";
    /**
     * FWAD_SPON_UNIT and FWAD_SPON hold the same value, so a comparison against either one matches
     * the same input.
     */
    public static final String FWAD_SPON_UNIT = "120x60_SPON";
    public static final String FWAD_SPON = "120x60_SPON";

    /**
     * Each site section suffix begins with an underscore, so appending one to a base id keeps a
     * separator between them; for example the base FWAD_SITE_SECTIONID followed by
     * FWAD_SITE_SECTIONID_LIVE ends in _live.
     */
    public static final String FWAD_SITE_SECTIONID_LIVE = "_live";
    public static final String FWAD_SITE_SECTIONID_DVR = "_dvr";
    public static final String FWAD_SITE_SECTIONID_VOD = "_vod";
    public static final String FWAD_SITE_SECTIONID_FREE = "_free";
    public static final String FWAD_SITE_SECTIONID_SAMPLE = "_sample";
    public static final String FWAD_SITE_SECTIONID_PAID = "_paid";
    public static final String FWAD_SITE_SECTIONID_UNIVISION = "_univision";
    public static final String FWAD_SITE_SECTIONID_UNIMAS = "_unimas";

    /**
     * Unlike the other PARAM_ members this one is an int, not a key string, so it serves as a
     * value rather than as a lookup name.
     */
    public static final int PARAM_FROM_WELCOME = 1;

    public static final String PARAM_HIDE_SUBSCRIBE = "hide_subscribe";

    public static final String PARAM_TO_SUBSCRIBE = "to_subscribe";

    /**
     * PARAM_PURCHASE_ITEM and PURCHASE_ITEM further down share the value purchase_item, so data
     * written under one is read back under the other.
     */
    public static final String PARAM_PURCHASE_ITEM = "purchase_item";

    public static final String PARAM_GAME_PLAY = "game_play";

    public static final String PARAM_GAME_DAY = "game_day";

    public static final String PARAM_VIDEO_PROGRAM = "videoProgram";

    public static final String PARAM_VIDEO_ITEM = "videoItem";

    public static final String PARAM_VIDEO_CATEGORY = "videoCategory";

    public static final String PARAM_MLB_HIGHLIGHT_URL = "mlb_highlight_url";

    /**
     * These four keys carry a package-style prefix, so unlike the short keys in this class they
     * cannot equal any of them in a shared store.
     */
    public static final String SHARE_PREFERENCES_CAST_APP_ID = "com.garlavo.univisionnow.SHARE_PREFERENCES_CAST_APP_ID";
    public static final String SHARE_PREFERENCES_CAST_SUPPORTQUEUE = "com.garlavo.univisionnow.SHARE_PREFERENCES_CAST_SUPPORTQUEUE";
    public static final String SHARE_PREFERENCES_CAST_ENABLED = "com.garlavo.univisionnow.SHARE_PREFERENCES_CAST_ENABLED";
    public static final String SHARE_PREFERENCES_AIRSHIP_TAGS = "com.garlavo.univisionnow.SHARE_PREFERENCES_AIRSHIP_TAGS";

    public static final String PARAM_SUBSCRIBE_TYPE = "subscribe_type";
    public static final String PARAM_SUB_ID = "sub_id";
    /**
     * PARAM_PLAY_TYPE is the key, and PARAM_PLAY_TYPE_LIVE and PARAM_PLAY_TYPE_VOD below are the
     * two values defined for it here, matched case-sensitively.
     */
    public static final String PARAM_PLAY_TYPE = "play_type";
    public static final String PARAM_PLAY_URL = "play_url";
    public static final String PARAM_FEED_IS_FROM_MLB = "feed_is_from_mlb";
    public static final String PARAM_IS_PREROLL = "is_preroll";

    public static final String PARAM_NLMVPD = "nlmvpd";

    public static final String PARAM_PLAY_TYPE_LIVE = "live";
    public static final String PARAM_PLAY_TYPE_VOD = "vod";

    // VOD types
    public static final String PARAM_VOD_TYPE = "type";
    /**
     * The four values defined for the PARAM_VOD_TYPE key; each is a lower-case word and matching
     * is by the exact string.
     */
    public static final String PARAM_VOD_TYPE_CONDENSED = "condensed";
    public static final String PARAM_VOD_TYPE_CONTINUOUS = "continuous";
    public static final String PARAM_VOD_TYPE_DISCRETE = "discrete";
    public static final String PARAM_VOD_TYPE_VIDEOCHANNEL = "videochannel";

    public static final String UA_EVENT_REGISTER_ACCOUNT = "register-account";
    /**
     * Ends in a hyphen so that it works as a prefix: appending a suffix such as monthly gives
     * purchase-monthly, a name that none of the other UA_EVENT_ values can equal.
     */
    public static final String UA_EVENT_PURCHASE = "purchase-";
    /**
     * The watch events pair a mode, watch_live or watch_dvr, with a channel after the hyphen,
     * giving four fixed names.
     */
    public static final String UA_EVENT_WATCH_LIVE_UNIMAS = "watch_live-unimas";
    public static final String UA_EVENT_WATCH_LIVE_UNIVISION = "watch_live-univision";
    public static final String UA_EVENT_WATCH_DVR_UNIMAS = "watch_dvr-unimas";
    public static final String UA_EVENT_WATCH_DVR_UNIVISION = "watch_dvr-univision";

    public static final String PARAM_FROM_PAGE = "from_welcom";

    public static final String PARAM_FROM_SETTINGS = "from_settings";


    public static final String WEB_URL = "web_url";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * ACTION_ values come in two shapes, package-qualified names such as this one and short
     * lower-case names such as ACTION_STATE_LOGIN; both are compared as whole strings, so the
     * shape makes no difference to matching.
     */
    public static final String ACTION_LANGUAGE_CHANGED = "com.univision.univisionnow.Language_Changed";

    public static final String ACTION_STATE_LOGIN = "action_login_success";
    public static final String ACTION_STATE_LOGOUT = "action_logout_success";

    public static final String ACTION_RECEIPT_LOGIN_SUCCESS = "action_receipt_login_success";
    public static final String ACTION_RECEIPT_LOGIN_FAILED = "action_receipt_loginfailed";
    public static final String ACTION_RESTORE_SUCCESS = "action_restore_success";

    public static final String ACTION_PURCHASE_SPECIAL = "action_purchase_special";
    public static final String ACTION_PURCHASE_BUY_OR_RENT = "action_purchase_buy_or_rent";

    public static final String ACTION_CHANGE_VIDEO_BITRATE = "action_change_video_bitrate";
    public static final String ACTION_CHANGE_CC = "action_change_video_cc";

    public static final String ACTION_FB_LOGIN_FINISH = "fb_login_finish";

    public static final String ACTION_LOGIN_CHANGED = "com.univision.univisionnow.LoginChanged";
    public static final String ACTION_SUBSCRIPTIONS_CHANGED = "com.univision.univisionnow.Subscription_Changed";
    public static final String ACTION_PROVIDERS_CHANGED = "com.univision.univisionnow.Providers_Changed";


    public static final String ACTION_GARLAVO_V5_LOGOUT = "com.univision.univisionnow.garlavo_v5_logout";

    public static final String ACTION_GEO_REGION_CHANGED = "com.univision.univisionnow.GeoRegion_Changed";

    public static final String ACTION_PURCHASE_FINISHED = "com.univision.univisionnow.Purchase_Finished";
    public static final String ACTION_UPGRADE_FINISHED = "action_upgrade_finished";
    public static final String BITRATE_STATE = "bitrate_state";
    public static final String HAS_SET_BITRATE_STATE = "has_set_bitrate_state";


    public static final String ACTION_CHANNELS_REFRESH_SUCCESS = "com.univision.univisionnow.ChannelsRefresh.Success";
    public static final String ACTION_CHANNELS_REFRESH_FAILEDGEO = "com.univision.univisionnow.ChannelsRefresh.FailedGeo";


    //Facebook track Became of subscriber
    public static final String ACTION_FACEBOOK_TRACK_BECAME_SUBSCRIBER = "com.univision.univisionnow.became.Subscriber";

    public static final String ACTION_HASREGISTERED_CONTINUE_BUTTON_CLICK = "action.hasregistered.continue.button.click";

    public static final String BROADCAST_SESSION_TIME_OUT = "broadcast_session_time_out";
  //status
    public static final String VIDEO_GOOD_STATE = "BandwidthGoodKey";
    public static final String VIDEO_HIGH_STATE = "BandwidthHighKey";
    public static final String VIDEO_AUTO_STATE = "BandwidthAutoKey";
    public static final String VIDEO_AUDIO_STATE = "BandwidthAudioOnlyKey";

    /************************************************************************************************
     * Managers
     ***********************************************************************************************/
    public static final String MANAGER_ACCESS = "lib.manager.access";
    /**
     * Manager registry names mix lib., app. and bare manager. prefixes; every value in this group
     * is distinct, which a new name must keep, since two managers registered under one name could
     * not be told apart.
     */
    public static final String MANAGER_ADOBEPASS = "manager.adobepass";
    public static final String MANAGER_NIELSEN = "app.manager.neilsen";
    public static final String MANAGER_GEO_LOCATION = "app.manager.GeoLocation";
    public static final String MANAGER_FAVORITE = "manager.favorite";
    public static final String MANAGER_TVDETAILINFO = "manager.tvdetailinfo";
    public static final String MANAGER_TYPEFACE = "lib.manager.typeFace";
    public static final String MANAGER_SHARE_DATA = "lib.manager.shareData";
    public static final String MANAGER_STORY = "app.manager.story";
    public static final String MANAGER_TRACKING = "lib.manager.tracking";
    public static final String MANAGER_FREETRIAL = "manager.freetrial";
    public static final String MANAGER_KOCHAVA = "manager.kochava";
    public static final String MANAGER_NLSERVICE = "lib.manager.nlservice";
    public static final String MANAGER_SERVICE = "app.manager.service";
    public static final String MANAGER_AUDIO = "app.manager.audio";
    public static final String MANAGER_LIVE_EVENTS = "lib.manager.liveEvents";
    public static final String MANAGER_IAB = "app.manager.iab";
    public static final String MANAGER_AIRSHIP = "app.manager.airship";
    public static final String MANAGER_FREEWHEEL = "app.manager.freewheel";
    public static final String MANAGER_ALERT_MANAGER = "lib.manager.alertDialog";
    public static final String MANAGER_ONDEMAND_HISTORY = "app.manager.ondemand.history";

    /**
     * Request codes
     */
    public static final int REQUEST_CODE_LOGIN = 110;
    /**
     * The two request codes, 110 and 2000, differ so a result handler can tell which request came
     * back; a new code must differ from both, and Android's fragment result routing accepts only
     * codes that fit in the lower 16 bits, which both do.
     */
    public static final int REQUEST_CODE_ADOBEPASS_LOGIN = 2000;

    /************************************************************************************************
     * Errors
     ***********************************************************************************************/
    public static final String MESSAGE_FAILED_PPT = "PPTNULLKey";
    /**
     * These error message keys are bare names ending in Key or Msg, while most later MESSAGE_ ids
     * use the nl.message. prefix; a lookup must use the value exactly as written for the family it
     * belongs to.
     */
    public static final String MESSAGE_FAILEDGEO = "BlackoutMsgKey";
    // Geo blackout message for live
    public static final String MESSAGE_GEOBLOCK_LIVE = "BlackoutLiveMsg";
    public static final String MESSAGE_NOACCESS = "NoAccessMsgKey";

    //NL 接口message做定制
    public static final String MESSAGE_NODATAMESSAGE = "nl.message.nodatamessage";

    /************************************************************************************************
     * Offline
     ***********************************************************************************************/
    public static final String MESSAGE_OFFLINETOAST = "nl.message.offlinetoast";

    //AppMessage----Action
    public static final String APPMESSAGE_ACTION_CANSHOW = "appmessage_action_canshow";
    /**
     * The two style values are lower-case words and must match an incoming style string exactly.
     */
    public static final String APPMESSAGE_STYLE_MODAL = "modal";
    public static final String APPMESSAGE_STYLE_BUBBLE = "bubble";

    /************************************************************************************************
     * BitRate
     ***********************************************************************************************/
    public static final String MIN_BITRATE = "min_bitrate";
    /**
     * MIN_BITRATE and MAX_BITRATE are key names, not numbers; the numeric thresholds are the
     * BITRATE_ divider ints further down.
     */
    public static final String MAX_BITRATE = "max_bitrate";

    /**
     * Device type codes are kept as strings, so they compare with equals rather than numerically;
     * a string compareTo would even put "13" before "8".
     */
    public static final String NL_DEVICETYPE_DEFAULT = "8";
    public static final String NL_DEVICETYPE_TABLET = "13";

    public static final String NLID_REGION_LOGOS = "nl.image.path.region.logos";

    public static final String LIVE_SHOWS = "etn.live.shows";

    /**
     * The tab and section ids share the etn. prefix, followed by the area and then the item, as in
     * etn.live.live_now.
     */
    public static final String TAB_LIVE = "etn.tab.live";
    public static final String TAB_SHOWS = "etn.tab.shows";

    public static final String KEY_LIVE_LIVENOW = "etn.live.live_now";
    public static final String KEY_LIVE_DETAIL = "etn.live.detail";

    public static final String KEY_SHOWS_EPISODES = "etn.shows.episodes";

    /**
     * AppMessage
     */

    public static final String APPMESSAGE_LAST_SHOW_TIME = "appmessage_last_show_time";
    public static final String APPMESSAGE_DOT_NOT_SHOW_ID = "appmessage_don_not_show_id";

    //广播，是否需要弹出AppMessage
    public static final String APPMESSAGE_SHOULDE_SHOW = "should_show_appmessage";
    /**
     * The trigger values authentication and noaccess are lower-case words compared as whole
     * strings.
     */
    public static final String APPMESSAGE_TRIGGER_AUTHENCIATION = "authentication";
    public static final String APPMESSAGE_TRIGGER_NOACCESS = "noaccess";

    public static final String MESSAGE_NETWORKERROR = "NetworkErrorMsg";

    public static final String PERSISTENT_USER_NAME = "user_name";

    public static final String KEY_LANDING_PAGE = "key_landing_page";
    public static final String KEY_CHANNEL_URL_UNIVISION = "key_channel_url_univision";
    public static final String KEY_CHANNEL_URL_UNIMAS = "key_channel_url_unimas";
    public static final String KEY_CHANNEL_ADURL_UNIVISION = "key_channel_adurl_univision";

    public static final String KEY_MVPD_WHITE_LIST = "key_mvpd_white_list";

    /**
     * The _NEW keys differ from the two above only by the _new suffix, so old and new free trial
     * values sit side by side under separate keys and neither overwrites the other.
     */
    public static final String KEY_FREE_TRAIL_START_TIME = "uv_free_trail_start_time";
    public static final String KEY_FREE_TRAIL_COUNTDOWN = "uv_free_trail_countdown";

    public static final String KEY_FREE_TRAIL_START_TIME_NEW = "uv_free_trail_start_time_new";
    public static final String KEY_FREE_TRAIL_COUNTDOWN_NEW = "uv_free_trail_countdown_new";

    public static final String KEY_CHROMECASTINTRAMESSAGE = "ChromeCastIntraMessage";


    public static final String KEY_IS_VIP = "key_is_vip";

    public static final String KEY_HAS_FREETRIAL = "key_has_freetrial";

    /**
     * KEY_HAS_SUBSCRIPTIONS and KEY_HAS_SUBSCRIPTION differ by one letter and name separate
     * entries, so picking the wrong one reads a different value.
     */
    public static final String KEY_HAS_SUBSCRIPTIONS = "key_has_subscriptions";

    public static final String KEY_HAS_SUBSCRIPTION = "key_has_subscription";
    public static final String KEY_SUBSCRIBE_EXT_TYPE = "key_subscribe_ext_type";
    public static final String KEY_SUBSCRIBE_RESPONSE = "key_subscribe_response";
    /**
     * The KEY_SUBSCRIBE_RESPONSE_ keys extend KEY_SUBSCRIBE_RESPONSE with a field suffix, sku,
     * name or nextbilldate, and each is its own entry.
     */
    public static final String KEY_SUBSCRIBE_RESPONSE_SKU = "key_subscribe_response_sku";
    public static final String KEY_SUBSCRIBE_RESPONSE_NAME = "key_subscribe_response_name";
    public static final String KEY_SUBSCRIBE_RESPONSE_NEXTBILLDATE = "key_subscribe_response_nextbilldate";

    public static final String KEY_STORY_SERIES = "key_story_series_v2";

    /**
     * Kochava tracking names
     */
    public static final String KOCH_NAME_LAUNCH = "Launch";
    public static final String KOCH_NAME_STATUS = "Status";
    public static final String KOCH_NAME_LOGIN = "Login";
    public static final String KOCH_NAME_USERNAME = "Username";
    public static final String KOCH_NAME_REGISTRATION = "Registration";
    /**
     * Tracking names are mixed-case and may contain spaces, as in Purchase Confirmation; they pass
     * through verbatim, and any change in case or spacing yields a different event name.
     */
    public static final String KOCH_NAME_IAP_FINISHED = "Purchase Confirmation";
    public static final String KOCH_NAME_SELECTED_PACKAGE = "Selected Package";
    public static final String KOCH_NAME_PAGE = "Page";
    public static final String KOCH_NAME_PACKAGE_SELECTION = "Package Selection";
    public static final String KOCH_NAME_USERTYPE = "UserType";
    public static final String KOCH_NAME_LOGOUT = "Logout";
    public static final String KOCH_NAME_WELCOME_SIGIN_CLICK = "Login Button Click";
    public static final String KOCH_NAME_WELCOME_PREVIEW_CLICK = "Preview Button Click";
    public static final String KOCH_NAME_FIRST_OPEN = "First Time Opens";

    /**
     * These event names and the parameter values below are readable strings with spaces, sent as
     * written; Monthly and Annual are the two values defined for the Package type parameter.
     */
    public static final String FBSDKAppEventName_AppLaunch = "App Launch";
    public static final String FBSDKAppEventName_AppInstall = "App Install";
    public static final String FBSDKAppEventName_StartPurchase = "Initiate Purchase flow";
    public static final String FBSDKAppEventName_CompletePurchase = "Completed Purchase";
    public static final String FBSDKAppEventName_BeSubscriber = "Became of subscriber";
    public static final String FBSDKAppEventName_ViewedSampleMode = "Viewed Sample Mode";

    public static final String FBSDKAppEventParameterName_PackageType = "Package type";
    public static final String FBSDKAppEventParameterName_PackageType_Monthly = "Monthly";
    public static final String FBSDKAppEventParameterName_PackageType_Annual = "Annual";

    public static final String KEY_SHOW_NOTIFICATION = "key_show_notification";
    public static final String KEY_DEEPLINK = "key_deep_link";
    public static final String NLID_APP_WELCOME = "nl.app.welcome";
    public static final String NLID_APP_PRIVACY_POLICY = "nl.app.privacy";
    public static final String NLID_APP_TOS = "nl.app.tos";

    public static final String NEED_JAVASCRIPTINTERFACE = "javascriptinterface";

    //device linking
    public static final String KEY_DEVICELINKING_TOKEN = "devicelinking_token";
    /**
     * The device linking keys share the devicelinking_ prefix, which keeps them apart from the FB_
     * and PERSISTENT_ keys holding similar fields.
     */
    public static final String KEY_DEVICELINKING_USERNAME = "devicelinking_username";
    public static final String KEY_DEVICELINKING_FIRSTNAME = "devicelinking_firstname";

    /**
     * Service ids follow the form nl.service. plus a name; NLID_SERVICE_APP_BLACKOUT adds one more
     * segment to NLID_SERVICE_APP but is a separate id of its own.
     */
    public static final String NLID_SERVICE_CHROMECAST = "nl.service.chromecast";
    public static final String NLID_SERVICE_FREEWHEEL = "nl.service.freewheel";
    public static final String NLID_SERVICE_OA = "nl.service.oa";
    public static final String NLID_SERVICE_APP = "nl.service.app";
    public static final String NLID_SERVICE_APP_BLACKOUT = "nl.service.app.blackout";
    public static final String NLID_SERVICE_KEY = "nl.service.key";
    public static final String NLID_SERVICE_GEO = "nl.service.geo";
    public static final String NLID_SERVICE_FAQ = "nl.service.faq";

    public static final String NLID_FEED_EPG = "nl.feed.epg";
    public static final String NLID_FEED_NEWSVIDEO = "nl.feed.newsvideo";

    public static final String NLID_DEVICE_CARRIER = "carrier";

    public static final String NLID_IMAGE_SPONSOR = "nl.image.path.sponsor";
    public static final String NLID_IMAGE_DL = "nl.image.path.dl";
    public static final String NLID_IMAGE_UPCOMING = "nl.image.path.upcominglive";
    public static final String NLID_IMAGE_NETWORK = "nl.image.path.network";
    public static final String NLID_IMAGE_PROGRAM = "nl.image.path.program";
    public static final String NLID_IMAGE_CATEGORY = "nl.image.path.category";
    public static final String NLID_IMAGE_CHANNEL = "nl.image.path.channel";
    public static final String NLID_IMAGE_LANDING = "nl.image.path.landing";

    public static final String NLID_SPLASH_AD_IMAGE_PATH = "nl.splash.ad.image.path";

    public static final String NLID_CHANNLE_ORDER = "nl.channle.order";

    public static final String NLID_ADOBEPASS_MVPD = "nl.adobepass.mvpd";

    public static final String NLID_SERVICE_PRODUCTS = "nl.service.products";
    public static final String NLID_APP_BITRATES = "nl.app.bitrates";
    public static final String NLID_SETTINGS = "nl.app.settings";

    /**
     * Settings entry ids are CamelCase names starting with Setting, unlike the dotted
     * NLID_SETTINGS id above, so they cannot be confused with the nl. ids.
     */
    public static final String NLID_SETTINGS_Email = "SettingEmail";
    public static final String NLID_SETTINGS_Network = "SettingNetwork";
    public static final String NLID_SETTINGS_FAQ = "SettingFaq";
    public static final String NLID_SETTINGS_TOS = "SettingTos";
    public static final String NLID_SETTINGS_Policy = "SettingPolicy";
    public static final String NLID_SETTINGS_Appinfo = "SettingAppInfo";
    public static final String NLID_SETTINGS_App = "SettingApp";
    public static final String NLID_SETTINGS_Subscription = "SettingSubscription";
    public static final String NLID_SETTINGS_SignIn = "SettingSignIn";
    public static final String NLID_SETTINGS_Profile = "SettingProfile";
    public static final String NLID_SETTINGS_Language = "SettingLanguage";

    /**
     * The three dividers rise from 150000 through 1600000 to 6000000, and all three fit easily
     * within the int limit of 2,147,483,647.
     */
    public static final int BITRATE_AUDIO_ONLY_DIVIDER = 150000;

    public static final int BITRATE_GOOD_DIVIDER = 1600000;

    public static final int BITRATE_MAX_DIVIDER = 6000000;

    /**
     * KEY_REGION and PERSISTENT_REGION differ only by the leading underscore, so they name two
     * separate entries; the same holds for KEY_LANGUAGE and PERSISTENT_LANGUAGE.
     */
    public static final String KEY_REGION = "uv_region";
    public static final String PERSISTENT_MVPD_RESID = "uv_mvpd_res_id";
    public static final String PERSISTENT_MVPD_TOKEN = "uv_mvpd_token";

    public static final String PERSISTENT_REGION = "_uv_region";



    public static final String KEY_LANGUAGE = "uv_language";
    public static final String PERSISTENT_LANGUAGE = "_uv_language";


    public static final String PERSISTENT_IS_SHOW_WELCOME = "_is_show_welcome";
    public static final String PERSISTENT_COUNTRY_CODE = "_country_code";

    public static final String ACTION_BG_AUDIO_STOP = "com.univision.univisionnow.AudioStop";
    public static final String ACTION_BG_AUDIO_PLAY_OR_PAUSE = "com.univision.univisionnow.AudioPlayOrPause";
    /**
     * The status codes 10 and 11 differ, so a receiver can tell the play or pause case from the
     * stop case; a new status must avoid both.
     */
    public static final int AUDIO_STATUS_PLAY_OR_PAUSE = 10;
    public static final int AUDIO_STATUS_STOP = 11;
    public static final String PREF_BACKGROUND_AUDIO = "uvn_background_audio";


    //AppMessage --- Frequency
    public static final int APPMESSAEG_FREQUENCY_ALWAYS = 3;
    /**
     * Frequency codes run 0 for once, 1 for every day, 2 for every week and 3 for always; they are
     * plain ints, so a stored frequency outside 0 to 3 matches none of them.
     */
    public static final int APPMESSAGE_FREQUENCY_EVERYWEEK = 2 ;
    public static final int APPMESSAGE_FRQUENCY_EVERYDAY = 1;
    public static final int APPMESSAGE_FREQUENCY_ONECE = 0;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    public static final long APPMESSAGE_ONEDAY_MILTIMES = 24 * 60 * 60 * 1000;
    /**
     * One week: 7*24*60*60*1000 = 604,800,000. The product is worked out in int arithmetic before
     * widening to long, which is fine here because it stays below 2,147,483,647; a 30-day span at
     * 2,592,000,000 would overflow unless one factor were written as a long literal such as 1000L.
     */
    public static final long APPMESSAGE_ONDEWEEK_MILTIMES = 7*24*60*60*1000;

    public static final int APPMESSAGE_CHECK = 322 ;

    public static final String SUBNAME = "subname";
    //to subscribe
    public static final String IS_FROM_WELCOME_SUBSCRIBE = "is_from_welcome_subscribe";

    //Whether to show the enable notifications dialog
    public static boolean SHOULD_SHOW_ENABLE_NOTIFICATION = true;

    /**
     * The value enableNielsen is camelCase, unlike the snake_case keys around it, and must be used
     * exactly as written.
     */
    public static final String KEY_NIELSEN ="enableNielsen";

    public static final String START_AUTO_PLAY= "start_auto_play";

    public static final String APPMESSAGE_FILE_NAME = "appmessage_file_name";

    public static final String WITHOUT_SHOWING_WELCOMEPUSH_BROADCAST = "without_showing_welcomepush_broadcast";
    public static final String ACTIONBAR_TITLE = "actionbar_title";

    public static final String INTENT_FROM_SETTINGS = "intent_from_settings";

    /**
     * MESSAGE_ ids from here on use the nl.message. prefix followed by a lower-case name, the same
     * form as MESSAGE_NODATAMESSAGE and MESSAGE_OFFLINETOAST earlier.
     */
    public static final String MESSAGE_CONTENTUNAVAILABLE = "nl.message.contentunavailable";

    public static final String PARAM_CHANNEL_ID = "channel_id";

    public static final String MESSAGE_SESSIONTIMEOUT = "nl.message.sessiontimeout";

    public static final String MESSAGE_CONNECTFAILED = "nl.message.connectfailed";

    public static final String MESSAGE_ACCOUNTNOACCESS = "nl.message.accountnoaccess";

    public static final String KEY_USE_LOCAL_TIME = "local_time";

    public static final String MESSAGE_UPCOMINGGAMEALERT = "nl.message.upcominggamealert";

    public static final String MESSAGE_NOGAMESSCHEDULED = "nl.message.nogamesscheduled";

    public static final String MESSAGE_SIGNINHINTHEADER = "nl.message.signinhintheader";

    public static final String MESSAGE_NOCONTENT = "nl.message.nocontent";

    public static final String MESSAGE_SIGNOUTSUCCESS = "nl.message.signoutsuccess";

    public static final String MESSAGE_SIGNOUTFAILED = "nl.message.signoutfailed";
    public static final String MESSAGE_OFFLINE = "nl.message.offline";
    public static final String MESSAGE_PARSEERROR = "nl.message.parseerror";
    public static final String MESSAGE_FETCHPPTERROR = "nl.message.fetchppterror";
    //Purchase Item info
    public static final String PURCHASE_ITEM = "purchase_item" ;
    /**
     * This id has one more dot segment than its neighbours, so code splitting ids on dots sees
     * four parts here where the others give three.
     */
    public static final String MESSAGE_REQUEST_TIMEOUT = "nl.message.request.timeout";

    public static final String UNIVISIONIDS = "univisionIds";

    /**
     * KEY_TS holds ts and KEY_TS_URL holds tosUrl, so the second is not the first with a suffix
     * and the two keys share no prefix.
     */
    public static final String KEY_TS = "ts";

    public static final String KEY_TS_URL = "tosUrl";

    public static final String KEY_PACKAGES = "key_packages";
    public static final String KEY_PROGRAM = "key_program";

    /**
     * KEY_CHROMECAST_ID is a snake_case key, while KEY_CHROMECAST_NORIGHT is a CamelCase id of the
     * same form as KEY_CHROMECASTINTRAMESSAGE.
     */
    public static final String KEY_CHROMECAST_ID = "chromecast_id";
    public static final String KEY_CHROMECAST_NORIGHT = "ChromeCastNoRight";

}
