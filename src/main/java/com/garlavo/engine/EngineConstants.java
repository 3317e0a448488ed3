/*
 * String keys shared across the engine: intent action and extra names, ids for the manager
 * registry, and dotted ids in the nl. namespace grouped as app, feed, service and player entries.
 */
package com.garlavo.engine;

public abstract class EngineConstants {

    /**
     * Action and extra names sit under one fully qualified dotted prefix, the usual Android form
     * for intent keys.
     */
    public static final String ACTION_LAUNCH = "com.garlavo.framework.intent.action.LAUNCH";
    public static final String EXTRA_MENU = "com.garlavo.framework.intent.extra.MENU";
    public static final String EXTRA_PAGE = "com.garlavo.framework.intent.extra.PAGE";
    public static final String EXTRA_PENDING_INTENT = "com.garlavo.framework.intent.extra.PENDING_INTENT";
    public static final String EXTRA_LAUNCH_TARGET = "com.garlavo.framework.intent.extra.LAUNCH_TARGET";
    public static final String EXTRA_LAUNCH_TARGET_STATE = "com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE";

    /**
     * Manager ids are the keys of ApplicationManager.ManagerRegistry; BaseApplication binds only
     * the application, configuration, content, date and log ids, so getManager returns null for
     * the others unless a subclass binds them. Binding a second manager under an id replaces the
     * first but keeps the id's place in start order.
     */
    public static final String MANAGER_APPLICATION = "lib.manager.application";
    public static final String MANAGER_ADVERTISEMENT = "lib.manager.advertisement";
    public static final String MANAGER_CONFIGURATION = "lib.manager.configuration";
    public static final String MANAGER_CONTENT = "lib.manager.content";
    public static final String MANAGER_DATE = "lib.manager.date";
    public static final String MANAGER_DEVICE = "lib.manager.device";
    public static final String MANAGER_LAUNCH = "lib.manager.launch";
    public static final String MANAGER_LOCALE = "lib.manager.locale";
    public static final String MANAGER_LOG = "lib.manager.log";
    public static final String MANAGER_MEDIA = "lib.manager.media";
    public static final String MANAGER_MENU = "lib.manager.menu";

    /**
     * Each nl. id is only a string key; the second segment groups it as app, feed, service or
     * player.
     */
    public static final String NLID_APP_FAQ = "nl.app.faq";
    public static final String NLID_APP_GREETING = "nl.app.greeting";
    public static final String NLID_APP_INFO = "nl.app.info";
    public static final String NLID_APP_SETTINGS = "nl.app.settings";
    public static final String NLID_APP_TOS = "nl.app.tos";
    public static final String NLID_FEED_LOCALIZATION = "nl.feed.localization";
    public static final String NLID_FEED_MENU = "nl.feed.menu";
    public static final String NLID_FEED_TESTINGS = "nl.feed.testings";
    public static final String NLID_APP_CONFIG = "nl.app.config";

    public static final String NLID_SERVICE_APP = "nl.service.app";
    public static final String NLID_SERVICE_APP_SECURE = "nl.service.app.secure";
    public static final String NLID_SERVICE_GAA = "nl.service.gaa";
    public static final String NLID_SERVICE_MENU_AD = "nl.service.menu.ad";
    public static final String NLID_SERVICE_DOUBLECLICK = "nl.service.doubleclick";
    public static final String NLID_SERVICE_QOS = "nl.service.qos";
    public static final String NLID_SERVICE_INTERVAL = "nl.service.interval";
    /**
     * Holds the same string as NLID_SERVICE_MENU_AD, so both constants name one and the same
     * entry.
     */
    public static final String NLID_SERVICE_MENU_ADVERTISEMENT = "nl.service.menu.ad";
    public static final String NLID_PLAYER_STRATEGY = "nl.player.strategy";

}
