/*
 * Exercises ConfigurationManager inside a Robolectric application whose App seeds a stored country
 * of US and the testing variant "b" for "abtest". CONFIG and TESTINGS are JSON feeds parsed by
 * ConfigParser with ConfigurationAccess's resolver, installed through setConfiguration, then read
 * back through ConfigurationAccess lookups. FeedResolver is driven in rounds: supply the parsed
 * feed, call resolve, then ask for the next feed or testings feed until isResolved. Other tests
 * cover the built-in configuration at start, lookup precedence, placeholder substitution and
 * references, layered localization, stored language, and time zones used by DateUtils.
 */
package com.garlavo.engine.application.configuration;

import android.content.Context;

import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.config.json.ConfigParser;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.application.configuration.ConfigurationManager.LocalizationProvider.StringLocalizationProvider;

import com.garlavo.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConfigurationManagerTest.App.class)
public class ConfigurationManagerTest {

    /** The user's stored country and testing selection, as a previous run left them. */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the values exist when BaseApplication starts its
            // managers. The lookups test only gets "country" for y with this US value.
            getSharedPreferences("lib.preferences.manager.configuration", Context.MODE_PRIVATE).edit()
                    .putString("lib.preferences.key.manager.configuration.county", "US").commit();
            // Selects variant b of the testing group abtest, which makes x resolve to "testing b"
            // and adds a configuration feed override.
            getSharedPreferences("lib.preferences.manager.configuration.testings", Context.MODE_PRIVATE).edit()
                    .putString("abtest", "b").commit();
            super.onCreate();
        }
    }

    /**
     * Keys x, y, z, w and v are defined at root, and each higher level redefines one fewer of
     * them. Each lookup therefore shows which level wins: x testing, y country, z language, w
     * platform, v root. The version pattern arrives in JSON as 2\..* and matches "2.1".
     */
    private static final String CONFIG = "{"
            + "\"base\":{\"app\":["
            + " {\"nlid\":\"nl.app.settings\",\"params\":{\"host\":\"localhost:18080\",\"timezone\":\"US/Pacific\","
            + "   \"timezone_format\":\"Asia/Tokyo\",\"title\":\"@string/app_name\",\"ok\":\"@nlkey/nl.ui.ok\"}},"
            + " {\"nlid\":\"nl.service.app\",\"url\":\"http://${host}/${path}\",\"params\":{\"path\":\"svc\"}},"
            + " {\"nlid\":\"nl.service.off\",\"enabled\":false,\"url\":\"http://off\"},"
            + " {\"nlid\":\"x\",\"url\":\"root\"},{\"nlid\":\"y\",\"url\":\"root\"},{\"nlid\":\"z\",\"url\":\"root\"},"
            + " {\"nlid\":\"w\",\"url\":\"root\"},{\"nlid\":\"v\",\"url\":\"root\"}]},"
            + "\"locale\":{"
            + " \"country\":{\"US\":[{\"nlid\":\"x\",\"url\":\"country\"},{\"nlid\":\"y\",\"url\":\"country\"}]},"
            + " \"language\":{\"en\":[{\"nlid\":\"x\",\"url\":\"language\"},{\"nlid\":\"y\",\"url\":\"language\"},"
            + "   {\"nlid\":\"z\",\"url\":\"language\"}]},"
            + " \"platforms\":{\"phone\":[{\"nlid\":\"x\",\"url\":\"platform\"},{\"nlid\":\"y\",\"url\":\"platform\"},"
            + "   {\"nlid\":\"z\",\"url\":\"platform\"},{\"nlid\":\"w\",\"url\":\"platform\"}]}},"
            + "\"redirect\":{\"devices\":[{\"url\":\"http://localhost:18080/device.json\",\"deviceId\":{\"qa\":\"dev-1\"}}],"
            + " \"versions\":[{\"url\":\"http://localhost:18080/v2.json\",\"numbers\":[\"2\\\\..*\"]}]}}";

    /**
     * Variant b also redefines nl.app.config, which FeedResolver follows as the next configuration
     * feed.
     */
    private static final String TESTINGS = "{\"group\":[{\"id\":\"abtest\",\"items\":["
            + "{\"id\":\"a\",\"items\":[{\"nlid\":\"x\",\"url\":\"testing a\"}]},"
            + "{\"id\":\"b\",\"items\":[{\"nlid\":\"x\",\"url\":\"testing b\"},"
            + "  {\"nlid\":\"nl.app.config\",\"url\":\"http://localhost:18080/b.json\"}]}]}]}";

    private static ConfigTree parse(String json) throws Exception {
        // Both feeds are parsed with the same resolver factory, so references like @string and
        // @nlkey resolve the same way in either.
        return new ConfigParser(json, ConfigurationAccess.createResolver()).parse();
    }

    private static ConfigTree.Section parseTestings(String json) throws Exception {
        return new ConfigParser.GroupConfigParser(json, ConfigurationAccess.createResolver()).parse();
    }

    private static void install() throws Exception {
        ConfigurationManager.getInstance().setConfiguration(parse(CONFIG), parseTestings(TESTINGS));
    }

    @Test
    public void builtInConfigurationIsLoadedAtStart() {
        // Before anything is installed, the built-in configuration already answers the feed key,
        // leaves debug logging off and sets the zone to US/Eastern.
        assertEquals("http://localhost:18080/config/root.json",
                ConfigurationAccess.resolveKey("dynamic_configuration_feed"));
        assertFalse(LogManager.getInstance().isDebugLogEnabled());
        assertEquals("US/Eastern", DateManager.getInstance().getTimeZone().getID());
    }

    @Test
    public void configurationFromTheBackendFeedIsInstalled() throws Exception {
        StubBackend.start();
        try {
            ConfigurationManager.FeedResolver resolver = new ConfigurationManager.FeedResolver(
                    ConfigurationAccess.resolveKey("dynamic_configuration_feed")).setVersionName("1.0");
            // Each round parses the current feed and resolves it. When a testings feed is
            // announced, that feed is parsed and resolved too, which may point to yet another
            // configuration feed.
            while (!resolver.isResolved()) {
                resolver.setConfiguration(parse(fetch(resolver.getFeed())));
                resolver.resolve();
                if (resolver.hasTestingsFeed()) {
                    resolver.setTestings(parseTestings(fetch(resolver.getTestingsFeed())));
                    resolver.resolve();
                }
            }
            ConfigurationManager manager = ConfigurationManager.getInstance();
            // The localization feed is layered as provider level 2, the same level the
            // localization test uses for server values.
            manager.setLocalizationProvider(2, new StringLocalizationProvider(fetch(resolver.fetchLocalizationFeed())));
            manager.setConfiguration(resolver.getConfiguration(), resolver.getTestings());
        } finally {
            StubBackend.stop();
        }
        assertEquals("http://localhost:18080", ConfigurationAccess.getUrl("nl.service.app"));
        assertEquals("500", ConfigurationAccess.resolveKey("minimum_splash_time"));
        assertEquals("Annual", ConfigurationAccess.LocalizationLookup.getLocalizedValue("ANNUAL"));
        assertEquals("GMT", DateManager.getInstance().getTimeZone().getID());
    }

    private static String fetch(String url) throws Exception {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The delimiter \A makes the whole stream one token; an empty response would throw
            // from next.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void lookupsFollowTestingCountryLanguagePlatformThenRoot() throws Exception {
        install();
        // x is defined at all five levels, and the testing variant b beats country, language,
        // platform and root.
        assertEquals("testing b", ConfigurationAccess.getUrl("x"));
        assertEquals("country", ConfigurationAccess.getUrl("y"));
        assertEquals("language", ConfigurationAccess.getUrl("z"));
        assertEquals("platform", ConfigurationAccess.getUrl("w"));
        assertEquals("root", ConfigurationAccess.getUrl("v"));
        assertTrue(ConfigurationAccess.isFeatureEnabled("v"));
        // An entry with enabled false reports the feature off, and its URL lookup returns null
        // despite the url it declares.
        assertFalse(ConfigurationAccess.isFeatureEnabled("nl.service.off"));
        assertNull(ConfigurationAccess.getUrl("nl.service.off"));
    }

    @Test
    public void valuesSubstituteKeysAndResolveReferences() throws Exception {
        install();
        assertEquals("http://localhost:18080/svc", ConfigurationAccess.getUrl("nl.service.app"));
        // Parameters passed at call time replace the entry's path, giving /other.
        assertEquals("http://localhost:18080/other", ConfigurationAccess.getUrl("nl.service.app",
                ConfigurationAccess.ParamsFactory.create("path", "other")));
        assertEquals("US/Pacific", ConfigurationAccess.resolveKey("timezone"));
        // The value "@string/app_name" is resolved as an Android string resource, and the test
        // expects "ETN".
        assertEquals("ETN", ConfigurationAccess.getStringForKey("nl.app.settings", "title"));
        // "@nlkey/nl.ui.ok" goes through the localization lookup, which yields "OK".
        assertEquals("OK", ConfigurationAccess.getStringForKey("nl.app.settings", "ok"));
    }

    @Test
    public void localizationMergesAssetAndServerValuesAndKeepsLanguage() {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        assertEquals("OK", ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.ok"));
        // The level-2 provider overrides nl.ui.ok and adds nl.ui.later. nl.ui.error still comes
        // from the asset layer, and an unknown key comes back as itself.
        manager.setLocalizationProvider(2, new StringLocalizationProvider("nl.ui.ok=Okay\nnl.ui.later=Later"));
        assertEquals("Okay", ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.ok"));
        assertEquals("Error", ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.error"));
        assertEquals("Later", ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.later"));
        assertEquals("nl.ui.none", ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.none"));

        // The language is stored lower-cased, both in memory and in the configuration preferences.
        manager.setLanguage("es-MX");
        assertEquals("es-mx", manager.getLanguage());
        assertEquals("es-mx", manager.getApplication().getSharedPreferences("lib.preferences.manager.configuration",
                Context.MODE_PRIVATE).getString("lib.preferences.key.manager.configuration.language", null));
    }

    @Test
    public void feedResolverFollowsRedirectsAndFindsTestingsAndLocalization() throws Exception {
        ConfigurationManager.FeedResolver resolver = new ConfigurationManager.FeedResolver(
                ConfigurationAccess.resolveKey("dynamic_configuration_feed"))
                .setDeviceId("dev-1").setVersionName("2.1");
        resolver.setConfiguration(parse(CONFIG));
        resolver.resolve();
        assertEquals("http://localhost:18080/device.json", resolver.getFeed());

        // Only the device id changes, so the device rule no longer applies and version 2.1 matches
        // the versions rule instead.
        resolver.setDeviceId("dev-2").setConfiguration(parse(CONFIG));
        resolver.resolve();
        assertEquals("http://localhost:18080/v2.json", resolver.getFeed());

        // A feed holding only feed entries ends the redirects and announces a testings feed and a
        // localization feed.
        resolver.setConfiguration(parse("{\"base\":{\"feeds\":["
                + "{\"nlid\":\"nl.feed.testings\",\"url\":\"http://localhost:18080/testings.json\"},"
                + "{\"nlid\":\"nl.feed.localization\",\"url\":\"http://localhost:18080/strings.properties\"}]}}"));
        resolver.resolve();
        assertTrue(resolver.isResolved());
        assertEquals("http://localhost:18080/testings.json", resolver.getTestingsFeed());

        // The stored variant b overrides nl.app.config, so resolving again reopens the chain with
        // b.json as the next feed.
        resolver.setTestings(parseTestings(TESTINGS));
        resolver.resolve();
        assertFalse(resolver.isResolved());
        assertEquals("http://localhost:18080/b.json", resolver.getFeed());
        assertEquals("http://localhost:18080/strings.properties", resolver.fetchLocalizationFeed());
    }

    @Test
    public void dateUtilsParseAndFormatInConfiguredTimeZones() throws Exception {
        // Before install the zone is US/Eastern, so noon on 15 January reads as 17:00 UTC.
        Date noon = DateManager.DateUtils.parse("2020-01-15 12:00", "yyyy-MM-dd HH:mm");
        assertEquals(17, hourUtc(noon));

        install();
        // After install, resolving uses timezone US/Pacific, so the same text reads as 20:00 UTC.
        Date pacificNoon = DateManager.DateUtils.parse("2020-01-15 12:00", "yyyy-MM-dd HH:mm");
        assertEquals(20, hourUtc(pacificNoon));
        // Formatting uses timezone_format Asia/Tokyo: 20:00 UTC plus 9 hours is 05:00 the next
        // day.
        assertEquals("2020-01-16 05:00", DateManager.DateUtils.format(pacificNoon, "yyyy-MM-dd HH:mm"));
        // Unparsable text gives null rather than an exception.
        assertNull(DateManager.DateUtils.parse("noon", "yyyy-MM-dd HH:mm"));
    }

    private static int hourUtc(Date date) {
        // Reads the hour in UTC so the result does not depend on the JVM's default zone.
        java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return calendar.get(java.util.Calendar.HOUR_OF_DAY);
    }
}
