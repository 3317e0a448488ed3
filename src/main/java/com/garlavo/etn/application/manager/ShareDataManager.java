/*
 * Central store for app-wide settings and in-memory shared state, obtained through getDefault()
 * from the manager registry. Values reach one of three places: the base class's shared preferences
 * through getSharedPreferences and the getShared/putShared helpers, the application's default
 * SharedPreferences, or plain fields that hold data only while the process runs. onCreate caches
 * the primary color and screen density, loads the bundled language list and registers a listener
 * that refreshes the bitrate display list whenever dynamic configuration changes. The nested
 * NLShareData class is a static facade that forwards to getDefault(), so the manager must be
 * registered before any of its methods are called.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.garlavo.util.ValueParser;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.etn.R;
import com.garlavo.etn.bean.BitrateDisplay;
import com.garlavo.etn.bean.Configs;
import com.garlavo.etn.bean.Navigation;
import com.garlavo.etn.helper.DateTimeUtils;
import com.garlavo.etn.helper.DurationFormatter;
import com.garlavo.etn.request.AppObjectRequest;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.app.core.network.SettingsRequest;
import com.garlavo.common.net.NetworkClient;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSChannel;
import com.garlavo.services.bean.NLSProgram;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data share manager. Saves region and language to SharedPreferences.
 */
public class ShareDataManager extends BaseSettingsManager{

    /**
     * Falls back to the device language when no language has been chosen, then maps anything other
     * than "en" to "en", so the result always equals "en" ignoring case (for example a saved "es"
     * still yields "en").
     */
    public String getCurrentLanguage() {
        String result;
        String currentLanguage = mLanguage;
        if(TextUtils.isEmpty(currentLanguage))
            currentLanguage = Locale.getDefault().getLanguage();


        if("en".equalsIgnoreCase(currentLanguage))
            result = currentLanguage;
        else {
            //the default is English
            result = "en";
        }
        return result;
    }

    /**
     * Finds the language.json entry whose "language" matches getCurrentLanguage() and returns its
     * localized "name". If the array failed to load, no entry matches, or the JSON is malformed,
     * the language code itself is returned.
     */
    public String getLanguageShowName() {
        String result = getCurrentLanguage();
        if (result != null && mLanguageArray != null) {
            try {
                for (int i = 0; i < mLanguageArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) mLanguageArray.get(i);
                    String language = jsonObj.getString("language");
                    if (result.equalsIgnoreCase(language)) {
                        // The stored "name" is treated as a key and resolved through the
                        // localization lookup, so the display text follows the loaded
                        // localization.
                        result = ConfigurationAccess.LocalizationLookup.getLocalizedValue(jsonObj.getString("name"));
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Key under which setConfigs persists the Configs object through saveObjectToNative.
     */
    private static final String KEY_CONFIGS = "_app_configs";

    /**
     * Default parse pattern list for the two-argument getMediaDateTime.
     */
    private static final String[] TIME_FORMAT = {"yyyy-MM-dd'T'HH:mm:ss.SSS"};

    /**
     * Casts whatever the registry holds under "lib.manager.shareData", so that entry must be this
     * class, and it must be registered before any NLShareData call.
     */
    public static ShareDataManager getDefault(){
        return (ShareDataManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.shareData");
    }

    /**
     * Replaced only by the dynamic-configuration listener, and only when at least one valid entry
     * arrives.
     */
    private ArrayList<BitrateDisplay> displayBitrates;
    private float mDensity;
    private int mPrimaryColor;
    /**
     * Chosen language code. It is set by loadLanguage or saveLanguage and stays null until one of
     * them runs, in which case getLocale uses the device locale.
     */
    private String mLanguage;
    /**
     * Parsed contents of the language.json asset. Each element is an object read for its
     * "language", "name" and "locale" keys. It stays null when the asset can't be read or parsed.
     */
    private JSONArray mLanguageArray;
    private String mGeoRegion;
    private Configs mConfigs;
    private String mCountryCode;
    private NLSChannel channel;
    private NLSProgram program;
    /**
     * Headers built by setHttpGeoHeader. It is null when no Geo-Coord header is in force.
     */
    private Map<String, String> geoHeaders;
    /**
     * Most recent localization request, kept so a later language change can cancel it.
     */
    private SettingsRequest mLocalizationRequest;
    /**
     * In-memory only and reset on each process start.
     */
    private boolean showAudioPanel;
    private List<Navigation> navigations;
    private Map<String, NLSCategory> categoryMap;

    @Override
    protected void onCreate(Application application) {
        // The base class's setup runs first, so getResources() and getApplication() are available
        // for the steps below.
        super.onCreate(application);
        mPrimaryColor = getResources().getColor(R.color.colorPrimary);
        android.util.DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mDensity = displayMetrics.density;
        // The language list is loaded here, before anything calls getLanguageEntries, getLocale or
        // getLanguageShowName, which all read mLanguageArray.
        loadLocalLanguage();

        ConfigurationManager.getInstance().addDynamicListener(new ConfigurationManager.DynamicConfigurationListener() {
            @Override
            public void onDynamicConfigurationChanged(ConfigurationManager manager, ConfigTree configuration, boolean all) {
                // Reads the "displays" list under "nl.app.bitrates". Each item needs non-empty
                // "cap" and "title" children to become a BitrateDisplay.
                DataNode bitrate = manager.getData("nl.app.bitrates","displays");
                if(bitrate != null){
                    int size = bitrate.size();
                    if(size > 0){
                        ArrayList<BitrateDisplay> displays = new ArrayList<BitrateDisplay>();
                        for(int i=0; i < size; i++){
                            DataNode node = bitrate.getItem(i);
                            String cap = node.getChild("cap").getString4("");
                            String title = node.getChild("title").getString4("");
                           // Entries with an empty cap or title are dropped instead of producing
                           // half-filled displays.
                           if(!TextUtils.isEmpty(cap) && !TextUtils.isEmpty(title)){
                               displays.add(new BitrateDisplay(cap, title));
                           }
                        }
                        // When the new data yields no valid entry, the previous list is kept
                        // rather than cleared.
                        if(displays.size() > 0){
                            setDisplayBitrates(displays);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);
    }

    private static final String KEY_CID = "com.garlavo.univisionnow.SHARE_PREFERENCES_CAST_APP_ID";
    private static final String KEY_ENABLE_CAST = "com.garlavo.univisionnow.SHARE_PREFERENCES_CAST_ENABLED";
    private static final String KEY_CAST_SUPPORT_QUEUE = "com.garlavo.univisionnow.SHARE_PREFERENCES_CAST_SUPPORTQUEUE";

    /**
     * Writes all three cast values in one editor with apply(), so they change together and are
     * saved in the background. Nothing is written when the base class returns no preferences.
     */
    public void setCastConfig(String id, boolean enable, boolean supportQueue){
        SharedPreferences  share = getSharedPreferences();
        if(share != null){
            SharedPreferences.Editor edit = share.edit();
            edit.putString(KEY_CID, id);
            edit.putBoolean(KEY_ENABLE_CAST, enable);
            edit.putBoolean(KEY_CAST_SUPPORT_QUEUE, supportQueue);
            edit.apply();
        }
    }
    /**
     * Stored in the base-class preferences, the same store as the cast configuration, not the
     * default preferences.
     */
    private static final String KEY_AIRSHIP_TAGS = "com.garlavo.univisionnow.SHARE_PREFERENCES_AIRSHIP_TAGS";

    public void setAirShipTags(String tags){
        SharedPreferences  share = getSharedPreferences();
        if(share != null){
            SharedPreferences.Editor edit = share.edit();
            edit.putString(KEY_AIRSHIP_TAGS, tags);
            edit.apply();
        }
    }

    /**
     * Returns null when no tags were saved or the preferences are unavailable.
     */
    public String getAirShipTags(){
        SharedPreferences  share = getSharedPreferences();
        if(share != null){
            return share.getString(KEY_AIRSHIP_TAGS, null);
        }
        return null;
    }

    public String getCastId() {
        SharedPreferences  share = getSharedPreferences();
        if(share != null){
            return share.getString(KEY_CID, null);
        }
        return null;
    }

    /**
     * Defaults to false when nothing was saved.
     */
    public boolean getIsCastEnabled() {
        SharedPreferences  share = getSharedPreferences();
        if(share != null){
            return share.getBoolean(KEY_ENABLE_CAST, false);
        }
        return false;
    }

    public boolean getIsCastSupportQueue(){
        SharedPreferences  share = getSharedPreferences();
        if(share != null){
            return share.getBoolean(KEY_CAST_SUPPORT_QUEUE, false);
        }
        return false;
    }

    /**
     * Unlike setCastConfig, this writes to the default preferences and uses commit(), which saves
     * synchronously.
     */
    public void setChromecastID(String text){
        SharedPreferences defaultSharedPreference = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplication());
        defaultSharedPreference.edit().putString("chromecast_id", text).commit();
    }

    public String getChromecastID(){
        SharedPreferences defaultSharedPreference = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplication());
        String text = defaultSharedPreference.getString("chromecast_id", null);
        return text;
    }

    public void setChromeCastIntraMessage(String text){
        SharedPreferences defaultSharedPreference = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplication());
        defaultSharedPreference.edit().putString("ChromeCastIntraMessage", text).commit();
    }

    public String getChromeCastIntraMessage(){
        SharedPreferences defaultSharedPreference = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplication());
        String text = defaultSharedPreference.getString("ChromeCastIntraMessage", null);
        return text;
    }

    public void displayAudioPanel(boolean display){
        showAudioPanel = display;
    }

    public boolean getShowAudioPanel(){
        return showAudioPanel;
    }

    /**
     * Reads "epgDelayTime" as a number of seconds and moves the date that far back. For example
     * "30" turns 20:00:30 into 20:00:00. A missing or unparsable value leaves seconds at 0, and
     * zero or negative values return the date unchanged.
     */
    public Date getEpgDelayDate(Date date) {
        int seconds = 0;
        try {
            String second = ConfigurationAccess.resolveKey("epgDelayTime");
            seconds = Integer.parseInt(second);
        } catch (Exception e){ }
        return seconds > 0 ? DateTimeUtils.addSeconds(date, -seconds) : date;
    }

    /**
     * Two parallel arrays of display names and language codes, where index i of both describes the
     * same language.
     */
    public class LanguageEntries{
        private String[] entriesName;
        private String[] entriesValues;

        public String[] getEntriesName() {
            return entriesName;
        }

        public void setEntriesName(String[] entriesName) {
            this.entriesName = entriesName;
        }

        public String[] getEntriesValues() {
            return entriesValues;
        }

        public void setEntriesValues(String[] entriesValues) {
            this.entriesValues = entriesValues;
        }

        /**
         * Counts names only and gives 0 when the arrays were never set.
         */
        public int length(){
            return entriesName == null ? 0 : entriesName.length;
        }
    }

    /**
     * Reads the whole asset in 1024-byte chunks, decodes it as UTF-8 and parses it as a JSON
     * array. Any read or parse failure is printed and leaves mLanguageArray null, and the callers
     * then fall back to defaults.
     */
    private void loadLocalLanguage() {
        String result = null;
        try {
            InputStream is = getApplication().getAssets().open("language.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            bytes = bos.toByteArray();
            bos.close();
            is.close();
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            try {
                mLanguageArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds display names and codes from language.json in file order. If the array is missing,
     * empty, or any entry lacks "name" or "language", the returned object keeps null arrays and
     * reports a length of 0.
     */
    public LanguageEntries getLanguageEntries() {
        LanguageEntries entries = new LanguageEntries();
        if (mLanguageArray != null && mLanguageArray.length() > 0) {
            try {
                String[] entriesName = new String[mLanguageArray.length()];
                String[] entriesValues = new String[mLanguageArray.length()];
                for (int i = 0; i < mLanguageArray.length(); i++) {
                    JSONObject obj = (JSONObject) mLanguageArray.get(i);
                    entriesName[i] = ConfigurationAccess.LocalizationLookup.getLocalizedValue(obj.getString("name"));
                    entriesValues[i] = obj.getString("language");
                }
                entries.setEntriesName(entriesName);
                entries.setEntriesValues(entriesValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    public void saveLanguage(String language) {
        saveLanguage(language, null);
    }

    /**
     * Does nothing for null or for the current language compared ignoring case. Otherwise it
     * updates the cached field, saves the code with commit(), and switches the configuration
     * manager's language. Only when a listener is given is the localization feed requested again.
     * Any earlier request is cancelled first, so only the latest language's request stays queued.
     * The listener receives both success and error callbacks.
     */
    public void saveLanguage(String language, UVRequestListener<ConfigurationManager.LocalizationProvider> requestListener){
        if (language != null && !language.equalsIgnoreCase(mLanguage)) {
            mLanguage = language;
            SharedPreferences defaultSharedPreference = PreferenceManager
                    .getDefaultSharedPreferences(getApplication());
            defaultSharedPreference.edit().putString(LIBRARY_DATA_SHARE_LANGUAGE, language).commit();
            //update bundle
            ConfigurationManager.getInstance().setLanguage(language);

            //update localization
            if(requestListener != null){
                if(mLocalizationRequest != null){
                    mLocalizationRequest.cancel();
                }
                final String localizationUrl = ConfigurationAccess.getUrl("nl.feed.localization");
                mLocalizationRequest = new SettingsRequest(localizationUrl, requestListener, requestListener);
                NetworkClient.getRequestQueue().add(mLocalizationRequest);
            }
        }
    }

    /**
     * Refreshes mLanguage from storage as well as returning it, so getLocale and saveLanguage then
     * see the saved value. The result is null when none was saved.
     */
    public String loadLanguage() {
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        mLanguage = defaultSharedPreference.getString(LIBRARY_DATA_SHARE_LANGUAGE, null);
        return mLanguage;
    }

    public void saveRegion(String region) {
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        defaultSharedPreference.edit().putString(LIBRARY_DATA_SHARE_REGION, region).commit();
    }

    /**
     * Returns an empty string rather than null when no region has been saved, and caches the value
     * in mGeoRegion.
     */
    public String loadRegion() {
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        mGeoRegion = defaultSharedPreference.getString(LIBRARY_DATA_SHARE_REGION, "");
        return mGeoRegion;
    }
    private static final String LIBRARY_DATA_SHARE_LANGUAGE = "_uv_language";
    private static final String LIBRARY_DATA_SHARE_REGION = "uv_region";

    /**
     * True only after setHttpGeoHeader has built a non-empty header map.
     */
    private boolean needSetGeoHeader(){
        return geoHeaders != null && geoHeaders.size()>0;
    }

    private Map<String, String> getGeoHeader(){
        return geoHeaders;
    }

    /**
     * Adds a "Geo-Coord: latitude,longitude" header only when the "useLbs" setting exists, a
     * location is known, location services are on, and the fix is not exactly 0,0. "WhenAvailable"
     * sends it on any network, and "CellNetworkOnly" sends it only when isWifi() is false. Any
     * other case clears the request header and nulls geoHeaders, so needSetGeoHeader then reports
     * false.
     */
    private void setHttpGeoHeader(boolean needHeader) {
        //make client send the Geo-Coord
        if (needHeader) {
            Map<String, String> header = new HashMap<String, String>();
            Location location = GeoManager.NLGeoManager.getLocation();
            String value = com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "useLbs");
            if (value != null && location != null && GeoManager.NLGeoManager.isLocationServicesEnabled() && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                if ("WhenAvailable".equalsIgnoreCase(value)) {
                    // For example a fix at 40.7, -74.0 produces the value "40.7,-74.0".
                    header.put("Geo-Coord", location.getLatitude() + "," + location.getLongitude());
                } else if ("CellNetworkOnly".equalsIgnoreCase(value) && !isWifi()) {
                    header.put("Geo-Coord", location.getLatitude() + "," + location.getLongitude());
                }
            }
            if (header.size() > 0){
                AppObjectRequest.setHeader(header);
                geoHeaders = header;
            }else{
                AppObjectRequest.cleanRequestHeader();
                geoHeaders = null;
            }
        } else {
            AppObjectRequest.cleanRequestHeader();
            geoHeaders = null;
        }
    }

    /**
     * False when there is no active network or the active one is not Wi-Fi.
     */
    public boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * With no chosen language the device locale is used. Otherwise the locale comes from the
     * matching language.json entry.
     */
    public Locale getLocale() {
        Locale locale = null;
        if (TextUtils.isEmpty(mLanguage)) {
            locale = Locale.getDefault();
        }else{
            locale = calculateLocale();
        }
        return locale;
    }
    /**
     * Uses the "locale" of the first entry whose "language" equals mLanguage ignoring case. A
     * value with an underscore is split into language and country, so "es_US" gives Locale("es",
     * "US"), and "en" gives Locale("en"). With no match, no array, or a JSON error, the device
     * locale is returned.
     */
    private Locale calculateLocale(){
        Locale locale = null;
        if (mLanguageArray != null) {
            try {
                for (int i = 0; i < mLanguageArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) mLanguageArray.get(i);
                    if (mLanguage.equalsIgnoreCase(jsonObj.getString("language"))) {
                        String l = jsonObj.getString("locale");
                        if (l != null && l.indexOf("_") > -1) {
                            String[] languageCountry = l.split("_");
                            locale = new Locale(languageCountry[0], languageCountry[1]);
                            break;
                        }else{
                            locale = new Locale(l);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(locale == null){
            locale = Locale.getDefault();
        }
        return locale;
    }

    public void sendBroadcast(String action){
        Intent intent = new Intent(action);
        getApplication().sendBroadcast(intent);
    }


    /**
     * Any exception from the system query yields false, a 12-hour clock.
     */
    public boolean is24HourFormat(){
        boolean result = false;
        try{
            result = DateFormat.is24HourFormat(getApplication());
        }catch (Exception e){}
        return  result;
    }

    /**
     * Reads the "local_time" preference, which defaults to false. NLShareData.getTimeZone uses it
     * to choose the device zone over the configured one.
     */
    public boolean IsUseLocalTime(){
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        boolean result =  defaultSharedPreference.getBoolean("local_time", false);
        return result;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    /**
     * Prefixes a two-digit hex opacity to a color written as "0x…", "#…" or bare hex, then parses
     * it. For example opacity "80" and "0xFF0000" become "#80ff0000". An empty color or a string
     * Color.parseColor rejects yields 0.
     */
    private int addAlphaForColor(String opacity, String color) {
        int toColor = 0;
        if (!TextUtils.isEmpty(color)) {
            String lowerCaseColor = color.toLowerCase();
            try {
                String argbColorStr = null;
                if (lowerCaseColor.startsWith("0x")) {
                    argbColorStr = "#" + opacity
                            + lowerCaseColor.substring(2);
                } else if (lowerCaseColor.startsWith("#")) {
                    argbColorStr = "#" + opacity
                            + lowerCaseColor.substring(1);
                } else {
                    argbColorStr = "#" + opacity + lowerCaseColor;
                }
                toColor = Color.parseColor(argbColorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toColor;
    }

    public void setFirstTimeRun(boolean result){
        putSharedBoolean("firstTime", result);
    }

    /**
     * Defaults to true until setFirstTimeRun stores a value.
     */
    public boolean isFirstTimeRun(){
       return getSharedBoolean("firstTime", true);
    }

    /**
     * Caches the stored code on first use and falls back to "US" when none is stored. An empty
     * cached value triggers a new read.
     */
    public String getCountryCode() {
        if(TextUtils.isEmpty(mCountryCode)){
            mCountryCode = getDefault().getSharedString("_country_code","US");
        }
        return mCountryCode;
    }

    /**
     * Updates the cache and the stored value together, so getCountryCode doesn't return a stale
     * value.
     */
    public void setCountryCode(String countryCode){
        mCountryCode = countryCode;
        putSharedString("_country_code", countryCode);
    }

    public String getDefaultCountryCode(){
        return Locale.getDefault().getCountry();
    }

    public Configs getConfigs(){
        return mConfigs;
    }

    /**
     * A null argument is ignored. Otherwise the object is persisted before the cached field is
     * replaced.
     */
    public void setConfigs(Configs configs){
        if(configs != null) {
            saveObjectToNative(KEY_CONFIGS, configs);
            mConfigs = configs;
        }
    }

    /**
     * Prefers the address carried by the Configs object, then the Wi-Fi address, and returns an
     * empty string when neither is available.
     */
    public String getIpAddress(){
        String ipaddress =  null;
        if(mConfigs != null) ipaddress = mConfigs.getIpAddress();
        if(TextUtils.isEmpty(ipaddress)) ipaddress = getLocalIpAddress();
        return ipaddress == null ? "" : ipaddress;
    }

    private String getLocalIpAddress() {
        try {
            WifiManager wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(getApplication().WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            String ip = ipAddress == 0 ? null : ((ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF));
            return ip;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getLandingPage(){
        return getSharedString("key_landing_page", null);
    }

    public void saveLandingPage(String value){
        putSharedString("key_landing_page", value);
    }

    public String getDeeplink(){
        return getSharedString("key_deep_link", null);
    }

    public void saveDeeplink(String value){
        putSharedString("key_deep_link", value);
    }

    public boolean showGoToDeportesPage() {
        // Only the string "true", ignoring case, enables it. A missing key gives false.
        String result = ConfigurationAccess.resolveKey("showGoToDeportesPage");
        return result != null && "true".equalsIgnoreCase(result);
    }

    public boolean showNonDLDeportesPage() {
        String result = ConfigurationAccess.resolveKey("showNonDLDeportesPage");
        return result != null && "true".equalsIgnoreCase(result);
    }

    private void setDisplayBitrates(ArrayList<BitrateDisplay> displays) {
        this.displayBitrates = displays;
    }

    public ArrayList<BitrateDisplay> getDisplayBitrates(){
        return this.displayBitrates;
    }

    /**
     * Returns the first display whose cap is "min", ignoring case, or null when there is none or
     * no list has been received.
     */
    public BitrateDisplay getMinDisplayBitrate(){
        BitrateDisplay result = null;
        if(displayBitrates != null && displayBitrates.size() > 0){
            for(BitrateDisplay bitrateDisplay : displayBitrates){
                if("min".equalsIgnoreCase(bitrateDisplay.getCap())){
                    result = bitrateDisplay;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The program and channel below are in-memory holders shared between callers. They are never
     * persisted.
     */
    public NLSProgram getProgram() {
        return program;
    }

    public void setProgram(NLSProgram program) {
        this.program = program;
    }
    public NLSChannel getChannel() {
        return channel;
    }

    public void setChannel(NLSChannel channel) {
        this.channel = channel;
    }

    /**
     * Static shortcuts. Each one that calls getDefault() needs the manager already registered.
     */
    public static final class NLShareData{
        private NLShareData(){}

        public static String getCountryCode() {
            return getDefault().getCountryCode();
        }

        public static int getPrimaryColor() {
            return getDefault().getPrimaryColor();
        }

        public static boolean is24HourFormat(){
            return getDefault().is24HourFormat();
        }

        public static Calendar getDefaultCalendar(){
            return Calendar.getInstance(TimeZone.getDefault());
        }

        /**
         * Returns an empty string when the package information can't be read.
         */
        public static String getVersionName(){
            String versionName = "";
            try {
                PackageManager packageManager = getDefault().getApplication().getPackageManager();
                if(packageManager != null) {
                    PackageInfo packInfo = packageManager.getPackageInfo(getDefault().getApplication().getPackageName(), 0);
                    if(packInfo != null) versionName = packInfo.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionName;
        }

        /**
         * Looks the key up in the nlid section first and falls back to the "nl.service.key"
         * section when nlid is empty or gives an empty value.
         */
        public static String getPN(String nlid, String key){
            String result = null;
            if(!TextUtils.isEmpty(nlid))
                result = ConfigurationAccess.getStringForKey(nlid, key);

            if(TextUtils.isEmpty(result)){
                result = ConfigurationAccess.getStringForKey("nl.service.key", key);
            }
            return result;
        }

        public static String getPN(String nlid){
            return getPN(nlid, "pn");
        }

        /**
         * Same two-step lookup as getPN, but the single-argument form defaults to the "key" entry
         * instead of "pn".
         */
        public static String getKey(String nlid, String key){
            String result = null;
            if(!TextUtils.isEmpty(nlid))
                result = ConfigurationAccess.getStringForKey(nlid, key);

            if(TextUtils.isEmpty(result)){
                result = ConfigurationAccess.getStringForKey("nl.service.key", key);
            }
            return result;
        }
        public static String getKey(String nlid){
            return getKey(nlid, "key");
        }

        /**
         * Screen density captured in onCreate, so it reads 0 before onCreate runs.
         */
        public static float getDensity(){
            return getDefault().mDensity;
        }

        /**
         * Trims the name and removes a trailing "_es.jpg" in any letter case. Exactly seven
         * characters are cut, so " poster_ES.jpg" becomes "poster". Other names come back trimmed
         * only.
         */
        public static String getShowImageName(String orgPic) {
            String pic = orgPic;
            if (pic != null) {
                pic = pic.trim();
                if (pic.toLowerCase().endsWith("_es.jpg")) {
                    pic = pic.substring(0, pic.length() - 7);
                }
            }
            return pic;
        }
        /**
         * Parses the release date with the fixed millisecond pattern and formats it as "M-d-yy" in
         * the chosen locale, so 2015-03-07T10:00:00.000 becomes "3-7-15". An
         * IllegalArgumentException from parsing returns "". When hastime is set and a duration
         * string exists, it is appended as "   ( duration )".
         */
        public static String getShowReleaseDate(NLSProgram item, boolean hastime){
            String strPublishDate = item.getReleaseDate();
            if (strPublishDate != null) {
                Date releaseDate = null;
                try {
                    releaseDate = DateManager.DateUtils.parse(strPublishDate, "yyyy-MM-dd'T'HH:mm:ss.SSS");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return "";
                }

                SimpleDateFormat sdf = new SimpleDateFormat("M-d-yy", getDefault().getLocale());
                strPublishDate = sdf.format(releaseDate);
            }
            if (hastime) {
                String time = getDuration(item.getRuntime());
                if (!TextUtils.isEmpty(time)) {
                    strPublishDate = strPublishDate + "   ( " + time + " )";
                }
            }
            return strPublishDate;
        }

        /**
         * Same as getShowReleaseDate except for the zero-padded "MM-dd-yy" pattern, so the same
         * date becomes "03-07-15".
         */
        public static String getFeatureShowReleaseDate(NLSProgram item, boolean hastime){
            String strPublishDate = item.getReleaseDate();
            if (strPublishDate != null) {
                Date releaseDate = null;
                try {
                    releaseDate = DateManager.DateUtils.parse(strPublishDate, "yyyy-MM-dd'T'HH:mm:ss.SSS");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return "";
                }

                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy", getDefault().getLocale());
                strPublishDate = sdf.format(releaseDate);
            }
            if (hastime) {
                String time = getDuration(item.getRuntime());
                if (!TextUtils.isEmpty(time)) {
                    strPublishDate = strPublishDate + "   ( " + time + " )";
                }
            }
            return strPublishDate;
        }

        /**
         * A runtime that already contains a colon, such as "1:30:00", is returned as is. Any other
         * value, such as "95", is treated as minutes and formatted by DurationFormatter. Null
         * gives "".
         */
        public static String getDuration(String runtime){
            String result = "";
            if(runtime != null){
                int index = runtime.indexOf(":");
                if(index != -1){
                    result = runtime;
                }else{
                    result = DurationFormatter.formatMinutes(runtime);
                }
            }
            return result;
        }

        public static String getMediaDateTime(String publishDate,  String outputFormat){
            return getMediaDateTime(publishDate, TIME_FORMAT, outputFormat);
        }

        public static String getMediaDateTime(String publishDate, String format, String outputFormat){
            return getMediaDateTime(publishDate, new String[]{format}, outputFormat);
        }

        /**
         * Tries each pattern in order and keeps the first one that parses, so more specific
         * patterns should come first. Per-pattern failures are ignored. The result is formatted
         * with the device locale, and any exception from formatting leaves "" as the result.
         */
        public static String getMediaDateTime(String publishDate, String[] formats, String outputFormat){
            String result = "";
            try {
            	Date parsedDate = null;
            	if(formats != null && formats.length > 0){
					for (String format : formats) {
						try {
							parsedDate = DateManager.DateUtils.parse(publishDate, format);
						} catch (Exception e) {
						}
						if (parsedDate != null) break;
					}
				}
                result = DateManager.DateUtils.format(parsedDate,outputFormat, Locale.getDefault());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public static String loadLanguage() {
            return getDefault().loadLanguage();
        }

        public static String getIpAddress(){
            return getDefault().getIpAddress();
        }

        /**
         * Defaults to true, so the welcome shows until setShowWelcome stores false.
         */
        public static boolean isShowWelcome() {
            final String key = "_is_show_welcome";
            boolean result = getDefault().getSharedBoolean(key, true);
            return result;
        }

        public static void setShowWelcome() {
            final String key = "_is_show_welcome";
            getDefault().putSharedBoolean(key, false);
        }

        public static String getUsername(){
            final String key = "user_name";
            return getDefault().getSharedString(key, "");
        }

        public static void setUsername(String username){
            final String key = "user_name";
            getDefault().putSharedString(key, username);
        }

        public static void setCastConfig(String cid, boolean enableCast, boolean supportQueue){
            getDefault().setCastConfig(cid, enableCast, supportQueue);
        }

        public static String getCastId(){
            return getDefault().getCastId();
        }

        public static boolean getIsCastEnabled(){
            return getDefault().getIsCastEnabled();
        }

        public static boolean getIsCastSupportQueue(){
            return getDefault().getIsCastSupportQueue();
        }

        public static void setHttpGeoHeader(boolean enableGeo){
            getDefault().setHttpGeoHeader(enableGeo);
        }

        /**
         * Returns "BandwidthAutoKey" when the user never picked a bitrate.
         */
        public static String getBitrateAlias(){
            String result = PreferenceManager.getDefaultSharedPreferences(getDefault().getApplication())
                    .getString("bitrate_state", "BandwidthAutoKey");
            return result;
        }
        /**
         * Fixed to the US/Eastern zone, independent of the timezone setting and the local_time
         * preference.
         */
        public static TimeZone getEpgTimeZone() {
            return TimeZone.getTimeZone("US/Eastern");
        }

        /**
         * The fallback comes from the "default" entry of "nl.service.interval", with 300 passed to
         * ValueParser.parseInt as its fallback.
         */
        public static long getIntervalMilliSecond(String key) {
            return getIntervalMilliSecond(key, ValueParser.parseInt(com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.getStringForKey("nl.service.interval", "default"), 300));
        }

        /**
         * Interval values are in seconds. A configured "60" returns 60000. A result that is not
         * positive uses defaultValue instead, so 300 gives 300000.
         */
        public static long getIntervalMilliSecond(String key, int defaultValue) {
            long result = ValueParser.parseLong(com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.getStringForKey("nl.service.interval", key));
            return result > 0 ? result * 1000 : defaultValue * 1000;
        }

        public static boolean needSetGeoHeader() {
            return getDefault().needSetGeoHeader();
        }

        public static Map<String, String> getGeoHeader(){
            return getDefault().getGeoHeader();
        }
        /**
         * When a "timezone" setting exists, the "local_time" preference chooses between the device
         * zone and that configured zone. With no setting the device zone is always used.
         */
        public static TimeZone getTimeZone() {
            TimeZone result;
            String strZone = com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "timezone");
            if (strZone != null) {
                result = getDefault().IsUseLocalTime() ? TimeZone.getDefault() : TimeZone.getTimeZone(strZone);
            } else {
                result = TimeZone.getDefault();
            }
            return result;
        }




        public static void saveFBToken(String token){
            getDefault().saveFBToken(token);
        }

        public static boolean hasFBLoginFunction(){
            return getDefault().hasFBLoginFunction();
        }

        public static void saveFBAccountInfo(boolean fbwasfreetrial, boolean fbhasfreetrial, String fbuserN,
                                             boolean fbhassubdata, String fbfName, String fblName,
                                             String fbuserid, String devmgmttoken, String fbEmail){
            getDefault().saveFBAccountInfo(fbwasfreetrial, fbhasfreetrial, fbuserN,
                    fbhassubdata, fbfName, fblName, fbuserid, devmgmttoken, fbEmail );
        }

        public static String getFBToken(){
            return getDefault().getFBToken();
        }

        public static String getFBTrackUserName() {
            return getDefault().getFBTrackUserName();
        }

        public static void cleanFBAccountInfo(){
            getDefault().cleanFBAccountInfo();
        }

        public static boolean shouldShowFBLogInBtn(){
            return getDefault().shouldShowFBLogInBtn();
        }
        public static void sendBroadcast(String action){
            getDefault().sendBroadcast(action);
        }
    }

    /**
     * True until saveFBAccountInfo sets "fb_has_accountinfo", and true again after
     * cleanFBAccountInfo resets it.
     */
    public boolean shouldShowFBLogInBtn(){
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        boolean hasAccountInfo = defaultSharedPreference.getBoolean("fb_has_accountinfo", false);
        if (!hasAccountInfo) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the account keys listed below in one synchronous commit, including the
     * "fb_has_accountinfo" flag that shouldShowFBLogInBtn reads.
     */
    public void cleanFBAccountInfo(){
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor faccountEditor = defaultSharedPreference
                .edit();
        faccountEditor.putBoolean("fb_wafreetrial", false);
        faccountEditor.putBoolean("fb_hasfreetrial", false);
        faccountEditor.putString("fb_username", "");
        faccountEditor.putBoolean("fb_hassubscription", false);
        faccountEditor.putString("fb_firstname", "");
        faccountEditor.putString("fb_trackusername", "");
        faccountEditor.putString("fb_token", "");
        faccountEditor.putBoolean("fb_has_accountinfo", false);
        faccountEditor.commit();
    }

    public String getFBTrackUserName() {
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        String fbtrackusername = defaultSharedPreference.getString("fb_trackusername", "");
        return fbtrackusername;
    }

    public String getFBToken() {
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        String fbtoken = defaultSharedPreference.getString("fb_token", "");
        return fbtoken;
    }

    /**
     * Writes all values in one synchronous commit. fbuserid is stored under "fb_trackusername" and
     * devmgmttoken under "fb_token", and "fb_has_accountinfo" is set so shouldShowFBLogInBtn turns
     * false.
     */
    private void saveFBAccountInfo(boolean fbwasfreetrial, boolean fbhasfreetrial, String fbuserN,
                                         boolean fbhassubdata, String fbfName, String fblName,
                                         String fbuserid, String devmgmttoken, String fbEmail) {
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor faccountEditor = defaultSharedPreference
                .edit();
        faccountEditor.putBoolean("fb_wafreetrial", fbwasfreetrial);
        faccountEditor.putBoolean("fb_hasfreetrial", fbhasfreetrial);
        faccountEditor.putString("fb_username", fbuserN);
        faccountEditor.putBoolean("fb_hassubscription", fbhassubdata);
        faccountEditor.putString("fb_firstname", fbfName);
        faccountEditor.putString("fb_trackusername", fbuserid);
        faccountEditor.putString("fb_token", devmgmttoken);
        faccountEditor.putString("fb_email", fbEmail);
        faccountEditor.putString("fb_lastname", fblName);
        faccountEditor.putBoolean("fb_has_accountinfo", true);


        // The device-linking token is mirrored from devmgmttoken only when a user id was supplied.
        if (!TextUtils.isEmpty(fbuserid)) {
            faccountEditor.putString("devicelinking_token", devmgmttoken);
        }
        faccountEditor.commit();
    }

    /**
     * Empty or null tokens are ignored. Otherwise the token is stored under both the account token
     * and device-linking keys.
     */
    public void saveFBToken(String token){
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences defaultSharedPreference = PreferenceManager
                    .getDefaultSharedPreferences(getApplication());
            SharedPreferences.Editor faccountEditor = defaultSharedPreference
                    .edit();
            faccountEditor.putString("fb_token", token);
            faccountEditor.putString("devicelinking_token", token);
            faccountEditor.commit();
        }
    }

    /**
     * Enabled only when "useFacebookLogin" in "nl.app.settings" is "true", ignoring case.
     */
    public boolean hasFBLoginFunction(){
        String strValue = ConfigurationAccess.getStringForKey("nl.app.settings",
                "useFacebookLogin");
        return "true".equalsIgnoreCase(strValue);
    }
    private static final String KEY_ISREGISTER = "nl.mixpanle.isRegister";
    /**
     * Stored in the default preferences and false until setIsRegister saves a value.
     */
    public boolean getIsRegister() {
        SharedPreferences share = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        if(share != null){
            return share.getBoolean(KEY_ISREGISTER, false);
        }
        return false;
    }

    public void setIsRegister(Boolean isRegister){
        SharedPreferences defaultSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        defaultSharedPreference.edit().putBoolean(KEY_ISREGISTER, isRegister).apply();
    }

    /**
     * The category map and navigation list are in-memory holders that keep whatever reference was
     * last passed in.
     */
    public Map<String,NLSCategory> getCategoryMap(){
        return categoryMap;
    }
    public void saveCategoryMap( Map<String,NLSCategory> CategoryMap ){
        this.categoryMap = CategoryMap;
    }
    public List<Navigation> getNavigations() {
        return navigations;
    }

    public void setNavigations(List<Navigation> navigations) {
        this.navigations = navigations;
    }
}
