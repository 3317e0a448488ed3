/*
 * Sets up process-wide state as the Android application object starts. In attachBaseContext, which
 * runs before onCreate, it starts the logger, installs MultiDex and registers a parser config that
 * makes NLS parsing build ETNProgram objects wherever NLSProgram is requested. onCreate then
 * routes media player logs to logcat, obtains the Google Analytics instance, sets how Response
 * messages are localized, sets the HTTP user agent, and starts Crashlytics and Facebook.
 * onBindManagers adds the app's managers to those of the base class under string keys.
 */
package com.garlavo.etn.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.app.core.application.CoreApplication;
import com.garlavo.app.core.application.managers.ImageManager;
import com.garlavo.app.core.application.managers.LocaleManager;
import com.garlavo.app.core.application.managers.MediaManager;
import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.AirshipManager;
import com.garlavo.etn.application.manager.AlertDialogManager;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.FreeWheelManager;
import com.garlavo.etn.application.manager.GeoManager;
import com.garlavo.etn.application.manager.IABManager;
import com.garlavo.etn.application.manager.KochavaManager;
import com.garlavo.etn.application.manager.LaunchManager;
import com.garlavo.etn.application.manager.LiveEventsManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.bean.ETNProgram;
import com.garlavo.media.control.MediaLogger;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.util.UserAgentHelper;
import com.orhanobut.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.Date;

public class AppApplication extends CoreApplication {

    /**
     * Set when the class is initialized, as the process creates this object; it is public, static
     * and not final, so other code can read or replace it.
     */
    public static Date appOpenDate = new Date();

    /**
     * Stays null until onCreate assigns it.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first, and MultiDex must be installed before code uses
        // classes kept in secondary dex files, so the parser setup comes last.
        super.attachBaseContext(base);
        Logger.init("LOG");
        MultiDex.install(this);
        addInstance();
    }

    // Makes the NLS parser create ETNProgram instances wherever NLSProgram is expected.
    private void addInstance() {
        // This single config is returned by every call to the factory below, so all NLS parses
        // share it and its creator.
        final ObjectParser.ParserConfig config = new ObjectParser.ParserConfig();
        config.addInstanceCreator(new InstanceCreator() {
            @Override
            public boolean match(Type type) {
                // An identity check on the exact class, so subclasses and parameterized types do
                // not match and keep the parser's default creation.
                return type == NLSProgram.class;
            }

            @Override
            public Object newInstance(Type type, String json) throws ParseException2 {
                // The JSON text is not used; each match yields a new, empty ETNProgram.
                return new ETNProgram();
            }
        });
        ParserConfigs.setNLSParserConfigFactory(new ParserConfigs.ParserConfigFactory() {
            @Override
            public ObjectParser.ParserConfig createParserConfig() {
                return config;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Logging is set up first, so the SDKs started below can already write player messages to
        // logcat.
        mediaLog();
        analytics = GoogleAnalytics.getInstance(AppApplication.this);
        initUserAgent();
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onBindManagers() {
        super.onBindManagers();
        // Each key is the name this instance is registered under; they mix lib., app., nl. and
        // bare manager. prefixes, so new or changed keys must match the exact spelling of their
        // lookups.
        bindManager("lib.manager.device", new DeviceManager());
        bindManager("app.manager.GeoLocation", new GeoManager());
        bindManager("lib.manager.media", new MediaManager());
        bindManager("lib.manager.locale", new LocaleManager());
        bindManager("lib.manager.typeFace", new TypefaceManager());
        bindManager("lib.manager.launch", new LaunchManager());
        bindManager("lib.manager.shareData", new ShareDataManager());
        bindManager("app.manager.service", new ServiceManager());
        bindManager("lib.manager.access", new AccessManager());
        bindManager("app.manager.airship", new AirshipManager());
        bindManager("lib.manager.liveEvents", new LiveEventsManager());
        bindManager("lib.manager.alertDialog", new AlertDialogManager());
        bindManager("app.manager.iab", new IABManager());
        bindManager("nl.service.chromecast", new AppCastManager());
        bindManager("lib.manager.image", new ImageManager());
        bindManager("manager.kochava", new KochavaManager());
        bindManager("app.manager.freewheel", new FreeWheelManager());
    }

    private void mediaLog () {
        MediaLogger.setLogger(new MediaLogger.LogSink() {

            // Every message goes out under this one tag; the tag each caller passes in is ignored.
            private static final String TAG = "NeuPlayer";

            @Override
            public boolean isEnabled() {
                // Logging is always on, and no level is filtered out.
                return true;
            }

            @Override
            public void info(String tag, CharSequence msg) {
                Log.i(TAG, msg.toString());
            }

            @Override
            public void error(String tag, CharSequence msg) {
                Log.e(TAG, msg.toString());
            }

            @Override
            public void debug(String tag, CharSequence msg) {
                Log.d(TAG, msg.toString());
            }


        });

    }

    private void initUserAgent() {
        Response.setMsgGenerator(new Response.MsgGenerator() {
            @Override
            public String generateMsg(String nlkey) {
                // A Response message key is resolved through the localization table of the
                // configuration, so text follows the current configuration.
                return ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue(nlkey);
            }
        });
        // Sets the standard http.agent property, which Java's HttpURLConnection uses as its
        // default User-Agent header, so only connections opened after onCreate get it.
        System.setProperty("http.agent", UserAgentHelper.getUserAgent(this));
    }
}
