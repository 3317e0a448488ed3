package com.garlavo.engine.application.configuration;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigSource;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.config.json.ConfigImpl;
import com.garlavo.engine.application.config.json.XmlConfigParser;
import com.garlavo.engine.application.data.DataFactory;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.engine.application.data.DataResolver;
import com.garlavo.engine.application.data.DefaultDataFactory;
import com.garlavo.engine.application.data.PrimitiveData;
import com.garlavo.engine.application.data.PrimitiveDataNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class provides access to the application configuration. The default instance
 * can be obtained calling {@link ConfigurationManager#getInstance}.
 */
public class ConfigurationManager extends ApplicationManager {

    /**
     * Generic object for internal locks.
     */
    private static final Object LOCK = new Object();

    /**
     * Default parameters.
     */
    private final ConfigurationParams defaultParams = new ConfigurationParams(this);
    /**
     * The list of localization providers.
     */
    private final LocalizationProvider localizationProviders[] = new LocalizationProvider[3];
    /**
     * The localization properties merged from all the providers (built on demand).
     */
    private Properties mergedLocalization;
    /**
     * Parameters as they are overriden by the user. No further process (like for example
     * key substitution) is performed over those parameters.
     */
    private final Map<String, String> overrides = new HashMap<String, String>();
    /**
     * The settings of the active configuration merged with the user overriden
     * parameters (no substitution has been applied).
     */
    private final Map<String, String> mergedParams = new HashMap<String, String>();
    /**
     * The user selected testings. The user can select here the testing group option
     * enabled.
     */
    private final Map<String, String> selectedTestings = new HashMap<String, String>();
    /**
     * This map contains all the testing group options enabled.
     */
    private final Map<String, ConfigTree.NamedMap<ConfigTree.Item>> testingGroups =
            new LinkedHashMap<String, ConfigTree.NamedMap<ConfigTree.Item>>();
    /**
     * User preferences.
     */
    private SharedPreferences preferences;
    /**
     * Current user selected country.
     */
    private String country;
    /**
     * Current user selected language.
     */
    private String language;
    /**
     * Current computed language (the system language if the user selected none).
     */
    private String computedLanguage;
    /**
     * Current platform, taken from the built-in "deviceType" parameter.
     */
    private String platform;
    /**
     * The built in configuration source.
     */
    private ConfigSource builtInConfiguration;
    /**
     * The configuration to use and the testings to add. Those values are published
     * by {@link #setConfiguration}.
     */
    private ConfigTree configuration;
    private ConfigTree.Section configurationTestings;
    /**
     * The active country group.
     */
    private ConfigTree.NamedMap<ConfigTree.Item> countryGroup;
    /**
     * The active language group.
     */
    private ConfigTree.NamedMap<ConfigTree.Item> languageGroup;
    /**
     * The active platform group.
     */
    private ConfigTree.NamedMap<ConfigTree.Item> platformGroup;
    /**
     * User preferences for testing group options.
     */
    private SharedPreferences testingsPreferences;
    /**
     * Listeners for localization changes.
     */
    private Set<LocalizationListener> localizationListeners;
    /**
     * Listeners for dynamic configuration changes.
     */
    private Set<DynamicConfigurationListener> dynamicListeners;

    /**
     * Returns the default instance for this class. That instance is provided
     * by the {@link ApplicationManager.ManagerRegistry} class.
     *
     * @return The instance of this class or <code>null</code> if this class
     * has not been initialized.
     */
    public static ConfigurationManager getInstance() {
        // Null until the registry holds a manager under this name. Every static shortcut in
        // ConfigurationAccess depends on it.
        return (ConfigurationManager) ManagerRegistry.getManager("lib.manager.configuration");
    }

    @Override
    protected void onCreate(Application application) {
        // Order matters. initManagers sets computedLanguage before anything can resolve localized
        // values. The built-in configuration is loaded last because resolving its deviceType
        // parameter already runs through the resolution machinery.
        super.onCreate(application);
        initManagers(application);
        loadTestings(application);
        loadBuiltInConfiguration(application);
    }


    private void initManagers(Application application) {
        final SharedPreferences preferences =
                application.getSharedPreferences("lib.preferences.manager.configuration", Context.MODE_PRIVATE);
        this.preferences = preferences;
        country =
                normalizeLanguage(preferences.getString("lib.preferences.key.manager.configuration.county", null));
        final String language;
        language = normalizeLanguage(preferences.getString("lib.preferences.key.manager.configuration.language", null));
        this.language = language;
        computedLanguage = computeLanguage(language);
    }

    private void loadTestings(Application application) {
        final SharedPreferences testingsPreferences =
                application.getSharedPreferences("lib.preferences.manager.configuration.testings", Context.MODE_PRIVATE);
        this.testingsPreferences = testingsPreferences;
        // Each stored entry maps a testing group name to the selected testing id. Values are read
        // through toString, so non-string preference types still work, and null values are
        // skipped.
        final Map<String, ?> rawValues = testingsPreferences.getAll();
        if (rawValues != null) {
            final Map<String, String> selectedTestings = this.selectedTestings;
            for (final Map.Entry<String, ?> rawEntry : rawValues.entrySet()) {
                final String testingGroup = rawEntry.getKey();
                final Object testingId = rawEntry.getValue();
                if (testingId != null) {
                    selectedTestings.put(testingGroup, testingId.toString());
                }
            }
        }
    }

    private void loadBuiltInConfiguration(Application application) {
        final Resources resources = application.getResources();
        final XmlConfigParser parser = new XmlConfigParser();
        parser.setResourceId(resources.getIdentifier("builtin_configuration", "xml", application.getPackageName()));
        parser.setResources(resources);
        parser.setParamFactory(new ResourceDataFactory(resources, application.getPackageName()));
        // Tabs become Testings and pages become ConfigurationOption through these factories.
        parser.setTabFactory(new TestingsFactory());
        parser.setPageFactory(new OptionFactory());
        final ConfigSource builtInConfiguration = parser.build();
        // This must be assigned before loadBuiltInParams. Resolving deviceType can substitute
        // tokens, which ends in resolveValue reading builtInConfiguration.
        this.builtInConfiguration = builtInConfiguration;
        loadBuiltInParams(builtInConfiguration);
    }

    @Override
    protected void onConfigurationChanged(Application application, Configuration config) {
        super.onConfigurationChanged(application, config);
        synchronized (LOCK) {
            // Only a system-driven language needs recomputing. An explicit user choice is not
            // affected by device locale changes. Here changed=false, so listeners only hear about
            // it if the computed language actually differs.
            if (language == null) {
                // The system language is in use, recomputes it
                updateLanguage(null, true, false);
            }
        }
    }

    /**
     * Adds a listener for dynamic configuration changes.
     *
     * @param listener The listener to add.
     */
    public void addDynamicListener(DynamicConfigurationListener listener) {
        if (listener != null) {
            // LinkedHashSet keeps registration order for notifications and ignores a listener that
            // is already registered.
            synchronized (this) {
                Set<DynamicConfigurationListener> dynamicListeners = this.dynamicListeners;
                if (dynamicListeners == null) {
                    dynamicListeners = new LinkedHashSet<DynamicConfigurationListener>();
                    this.dynamicListeners = dynamicListeners;
                }
                dynamicListeners.add(listener);
            }
        }
    }

    /**
     * Sets the configuration to use.
     *
     * @param configuration         The configuration to use (optional).
     * @param configurationTestings The configuration testings to merged with the
     *                              user testing set (optional).
     */
    public void setConfiguration(ConfigTree configuration, ConfigTree.Section configurationTestings) {
        synchronized (LOCK) {
            final ConfigTree lastConfiguration = this.configuration;
            final ConfigTree.Section lastConfigurationTestings = this.configurationTestings;
            // Compared by reference: passing the same instances again skips the reload and the
            // listener notification.
            if (configuration != lastConfiguration || configurationTestings != lastConfigurationTestings) {
                this.configuration = configuration;
                this.configurationTestings = configurationTestings;
                // "First" means there was no configuration before. Setting null and then a new
                // configuration reports it as first again.
                final boolean first = lastConfiguration == null;
                applyConfiguration(configuration, configurationTestings, first);
            }
        }
    }

    private void applyConfiguration(
            ConfigTree configuration,
            ConfigTree.Section configurationTestings,
            boolean first) {
        // Settings and groups must all be reloaded before listeners run, so that a listener
        // querying the manager sees the new configuration. Listeners are called while LOCK is
        // held.
        loadSettings(configuration);
        loadCountryGroup(configuration);
        loadLanguageGroup(configuration);
        loadPlatformGroup(configuration);
        loadTestingGroups(configurationTestings);
        notifyDynamicListeners(configuration, first);
    }

    private void notifyDynamicListeners(ConfigTree configuration, boolean first) {
        Object[] dynamicListeners = null;
        // The listener set is copied under this object's monitor, so callbacks run without it. A
        // listener may then add listeners without a ConcurrentModificationException. Listener sets
        // use this object's monitor, while configuration state uses LOCK.
        synchronized (this) {
            final Set<DynamicConfigurationListener> set = this.dynamicListeners;
            if (set != null && set.size() > 0) {
                dynamicListeners = set.toArray();
            }
        }
        if (dynamicListeners != null) {
            for (final Object dynamicListener : dynamicListeners) {
                ((DynamicConfigurationListener) dynamicListener).onDynamicConfigurationChanged(
                        this, configuration, first
                );
            }
        }
    }

    /**
     * Tells whether an enabled option exists for the given NLID.
     *
     * @param nlid The key to check.
     * @return true if an enabled option is defined for the NLID, false otherwise.
     */
    public boolean isFeatureEnabled(String nlid) {
        return isFeatureEnabled(nlid, null);
    }

    /**
     * Tells whether an enabled option exists for the given NLID.
     *
     * @param nlid   The key to check.
     * @param params The configuration parameters, the same as {@link #getUrl(String, ConfigurationParams)}.
     * @return true if an enabled option is defined for the NLID, false otherwise.
     */
    public boolean isFeatureEnabled(String nlid, ConfigurationParams params) {
        // BooleanFieldSelector returns a defined node for any enabled option, so this is true
        // exactly when some level has an enabled option with this NLID. The key is not used.
        return !resolveData(nlid, null, params, OptionFieldSelector.BooleanFieldSelector.INSTANCE).isUndefined();
    }

    /**
     * Resolves the URL of the given NLID using the active configuration and the default parameters.
     *
     * @param nlid The NLID to resolve.
     * @return The resolved url (or <code>null</code> if not found).
     * @see #getUrl(String, ConfigurationParams)
     */
    public String getUrl(String nlid) {
        return getUrl(nlid, null);
    }

    /**
     * Resolves the URL of the given NLID using the active configuration. The resolver chooses the
     * first NLID entry which contains a value. If the <code>params</code> are <code>null</code>,
     * the default parameters are used instead.
     *
     * @param nlid   The NLID to resolve.
     * @param params The configuration parameters or <code>null</code> to use the default params.
     * @return The resolved url (or <code>null</code> if not found).
     * @see #getUrl(String)
     * @see #setConfiguration(com.garlavo.engine.application.config.ConfigTree, com.garlavo.engine.application.config.ConfigTree.Section)
     */
    public String getUrl(String nlid, ConfigurationParams params) {
        return resolveString(nlid, null, params, OptionFieldSelector.UrlFieldSelector.INSTANCE);
    }

    /**
     * Resolves a parameter of the given NLID using the active configuration and the default parameters.
     *
     * @param nlid The NLID to resolve.
     * @param key  The name of the parameter to resolve.
     * @return The resolved parameter value (or <code>null</code> if not found).
     * @see ConfigurationManager#getStringForKey(String, String, ConfigurationParams)
     */
    public String getStringForKey(final String nlid, final String key) {
        return getStringForKey(nlid, key, null);
    }

    /**
     * Resolves a parameter of the given NLID using the active configuration. The resolver
     * chooses the first NLID entry which contains a value for the key. If the <code>params</code>
     * are <code>null</code>, the default parameters are used instead.
     *
     * @param nlid   The NLID to resolve.
     * @param key    The name of the parameter to resolve.
     * @param params The configuration parameters or <code>null</code> to use the default params.
     * @return The resolved parameter value (or <code>null</code> if not found).
     * @see ConfigurationManager#getStringForKey(String, String)
     * @see #setConfiguration(com.garlavo.engine.application.config.ConfigTree, com.garlavo.engine.application.config.ConfigTree.Section)
     */
    public String getStringForKey(String nlid, String key, ConfigurationParams params) {
        return resolveString(nlid, key, params, OptionFieldSelector.ParamsFieldSelector.INSTANCE);
    }

    /**
     * Resolves the parameter node of the given NLID using the active configuration and the
     * default parameters.
     *
     * @param nlid The NLID to resolve.
     * @param key  The name of the parameter to resolve.
     * @return The resolved parameter node ({@link DataNode#UNDEFINED} if not found).
     */
    public DataNode getData(String nlid, String key) {
        return getData(nlid, key, null);
    }

    /**
     * Resolves the parameter node of the given NLID using the active configuration. If the
     * <code>params</code> are <code>null</code>, the default parameters are used instead.
     *
     * @param nlid   The NLID to resolve.
     * @param key    The name of the parameter to resolve.
     * @param params The configuration parameters or <code>null</code> to use the default params.
     * @return The resolved parameter node ({@link DataNode#UNDEFINED} if not found).
     */
    public DataNode getData(String nlid, String key, ConfigurationParams params) {
        return resolveData(nlid, key, params, OptionFieldSelector.ParamsFieldSelector.INSTANCE);
    }

    /**
     * Resolves the given key using the default parameters, the active settings and the
     * built-in configuration. The resolved value supports token substitution using a
     * template encoding like:
     * <p/>
     * <pre>
     * ${name-to-resolve}
     * </pre>
     * <p/>
     * The tokens are replaced by the values they represent (the resolver is invoked for
     * the resolution). If no value (for the given key) is found, then the token is replaced
     * by a blank string (by empty).
     *
     * @param key The key to resolve.
     * @return The resolved parameter value (or <code>null</code> if not found).
     * @see ConfigurationManager.ConfigurationParams
     */
    public String resolveKey(final String key) {
        return resolveValue(key, null, null, defaultParams);
    }

    /**
     * Gets the string referenced by the given resource identifier.
     *
     * @param resourceId The resource identifier.
     * @return The string value or <code>null</code> if the identifier was 0.
     */
    public String getStringById(int resourceId) {
        // A nonzero id with no matching resource makes Resources.getString throw
        // Resources.NotFoundException.
        return resourceId != 0 ? getResources().getString(resourceId) : null;
    }

    /**
     * Gets the value for the given key in the current locale using
     * the available {@link LocalizationProvider}s.
     *
     * @param key The key where we wants to resolve its value.
     * @return The value in the current resolved locale for the given
     * key (or the key if no value was found).
     * @see #setLocalizationProvider(int, LocalizationProvider)
     */
    public String getLocalizedValue(String key) {
        synchronized (LOCK) {
            final String value = getMergedLocalization().getProperty(key);
            // An empty translation counts as missing, and the key itself is returned. The result
            // is null only when the key is null.
            return TextUtils.isEmpty(value) ? key : value;
        }
    }

    /**
     * Select a variant using the current resolved locale.
     *
     * @param variants The variant properties array. The specific locale value has
     *                 to be indexed using its lower case locale code (in the form ll_cc and
     *                 the extra string, for example 'en_us_suf'). The property 'default'
     *                 is used when no variant was found. The values are resolved
     *                 from the most to the less restrictive locale and then the default value.
     * @return The value for the selected variant or <code>null</code> if no matching value
     * was found (even the default value is missing).
     */
    public String selectVariant(Properties variants) {
        if (variants != null) {
            synchronized (LOCK) {
                final String language = computedLanguage;
                // Tries the most specific locale key first and then the shorter ones. For example,
                // computed language "en_us_suf" tries "en_us_suf", then "en_us", then "en", and
                // finally "default".
                final ArrayList<String> languages = splitLanguageSuffixes(language);
                for (final String l : languages) {
                    final String value = variants.getProperty(l);
                    if (value != null) {
                        return value;
                    }
                }
                return variants.getProperty("default");
            }
        }
        return null;
    }

    /**
     * Sets a provider for the application localized values.
     *
     * @param index    The index slot in which the provider will be set. It should be
     *                 between 0 and 2.
     * @param provider The provider to use.
     * @see #getLocalizedValue(String)
     */
    public void setLocalizationProvider(int index, LocalizationProvider provider) {
        synchronized (LOCK) {
            if (provider != null) {
                provider.setLanguage(computedLanguage);
            }
            // index must be 0, 1 or 2; anything else throws ArrayIndexOutOfBoundsException. A null
            // provider clears the slot. Dropping mergedLocalization forces the next lookup to
            // rebuild the merge.
            localizationProviders[index] = provider;
            mergedLocalization = null;
        }
    }

    private boolean removeInvalidProviders() {
        boolean invalidate = false;
        // Iterates through the localization providers and removes the invalid ones
        final LocalizationProvider[] providers = localizationProviders;
        for (int i = 0; i < providers.length; i++) {
            final LocalizationProvider provider = providers[i];
            if (provider != null && !provider.isValid()) {
                invalidate = true;
                providers[i] = null;
            }
        }
        return invalidate;
    }

    /**
     * Caller must hold LOCK. The merged result is cached until setLocalizationProvider or a change
     * of the computed language clears it.
     * Providers are merged in slot order, so for the same key a later slot overwrites an earlier
     * one: slot 2 beats slot 1, which beats slot 0.
     */
    private Properties getMergedLocalization() {
        // Tries to reuse the previous merged localization properties
        Properties merged = mergedLocalization;
        if (merged == null) {
            merged = new Properties();
            mergedLocalization = merged;
            final String language = computedLanguage;
            // Initializes the localization providers if needed
            LocalizationProvider[] providers = localizationProviders;
            // An empty slot 0 is refilled with the asset provider on every rebuild, so setting
            // slot 0 to null restores the asset files rather than disabling them.
            if (providers[0] == null) {
                // The first slot defaults to the bundled asset files
                providers[0] = new LocalizationProvider.AssetLocalizationProvider(getResources().getAssets(), "localization");
            }
            // Gets the localization values for the provided language
            for (LocalizationProvider provider : providers) {
                if (provider != null) {
                    provider.setLanguage(language);
                    final Properties properties = provider.getProperties();
                    if (properties != null) {
                        merged.putAll(properties);
                    }
                }
            }
        }
        return merged;
    }

    /**
     * Overrides a parameter value.
     *
     * @param key   The parameter key to override.
     * @param value The parameter value to override. This value doesn't have to be processed
     *              (e.g. substitution tokens may be present).
     */
    public void putOverride(String key, String value) {
        synchronized (LOCK) {
            // Writing into mergedParams as well makes the override effective right away, without
            // waiting for the next setConfiguration.
            overrides.put(key, value);
            // Keeps the merged parameters in sync with the override
            mergedParams.put(key, value);
        }
    }

    private void loadSettings(ConfigTree configuration) {
        // We load the settings and merge them with regular parameters
        DataNode dataNode = null;
        if (configuration != null) {
            final ConfigTree.NamedMap<ConfigTree.Item> items = configuration.getItems();
            if (items != null) {
                final ConfigTree.Item rootOption = items.get("nl.app.settings");
                if (rootOption != null) {
                    dataNode = rootOption.getParams();
                }
            }
        }
        // Resets the merged params
        final Map<String, String> mergedParams = this.mergedParams;
        mergedParams.clear();
        // Merges the settings values and then the overrides
        if (dataNode != null) {
            for (final Map.Entry<String, DataNode> param : dataNode.getEntries()) {
                final String key = param.getKey();
                final DataNode paramNode = param.getValue();
                // Only parameter nodes of type 1 are copied into the merged parameters; other node
                // types are left out of this map.
                if (paramNode.hasType(1)) {
                    mergedParams.put(key, paramNode.asString());
                }
            }
        }
        // Manager overrides are applied after the settings, so they win over a setting with the
        // same key and survive every configuration change.
        mergedParams.putAll(overrides);
    }

    private void loadCountryGroup(ConfigTree configuration) {
        countryGroup = findCountryGroup(country, configuration);
    }

    private ConfigTree.NamedMap<ConfigTree.Item> findCountryGroup(String country, ConfigTree configuration) {
        ConfigTree.NamedMap<ConfigTree.Item> countryGroup = null;
        if (country != null && configuration != null) {
            final ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>> sections =
                    configuration.getSections();
            if (sections != null) {
                countryGroup = sections.get(country);
            }
        }
        return countryGroup;
    }

    /**
     * Adds a listener for the resolved localization changes.
     *
     * @param listener The listener to add.
     */
    public void addLocalizationListener(LocalizationListener listener) {
        if (listener != null) {
            synchronized (this) {
                Set<LocalizationListener> localizationListeners = this.localizationListeners;
                if (localizationListeners == null) {
                    localizationListeners = new LinkedHashSet<LocalizationListener>();
                    this.localizationListeners = localizationListeners;
                }
                localizationListeners.add(listener);
            }
        }
    }

    /**
     * Returns the active language.
     *
     * @return The active language or <code>null</code> if the language was resolved
     * from the system.
     */
    public String getLanguage() {
        synchronized (LOCK) {
            return language;
        }
    }

    /**
     * Change the active language. The language code should use underscore char (e.g. en_US).
     * Passing <code>null</code> selects the system language.
     *
     * @param language The new active language.
     * @see #getLanguage()
     */
    public void setLanguage(String language) {
        // Normalizing first makes "EN" and "en" the same selection, so no redundant write or
        // notification happens.
        language = normalizeLanguage(language);
        synchronized (LOCK) {
            if (!equalsNullable(this.language, language)) {
                // The normalized value is persisted, so a null selection stores null and the next
                // start falls back to the system locale. apply() writes asynchronously.
                preferences.edit().putString("lib.preferences.key.manager.configuration.language", language).apply();
                this.language = language;
                // changed=true makes listeners hear about an explicit selection even when the
                // computed language stays the same, for example choosing "en_us" while the system
                // locale is already en_US.
                updateLanguage(language, false, true);
            }
        }
    }

    private void loadLanguageGroup(ConfigTree configuration) {
        languageGroup = findLanguageGroup(computedLanguage, configuration);
    }

    private ConfigTree.NamedMap<ConfigTree.Item> findLanguageGroup(String language, ConfigTree configuration) {
        ConfigTree.NamedMap<ConfigTree.Item> languageGroup = null;
        // We check from more accurate to less accurate
        if (language != null && configuration != null) {
            final ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>> tabGroups =
                    configuration.getTabGroups();
            if (tabGroups != null) {
                final ArrayList<String> languages = splitLanguageSuffixes(language);
                for (final String lang : languages) {
                    if (tabGroups.containsKey(lang)) {
                        languageGroup = tabGroups.get(lang);
                        break;
                    }
                }
            }
        }
        return languageGroup;
    }

    /**
     * Recomputes the effective language. Only a real change of the computed language invalidates
     * providers and reloads the language group. Listeners are notified when the computed language
     * changed or when the caller forces it with changed=true.
     */
    private void updateLanguage(String language, boolean systemChanged, boolean changed) {
        boolean invalidated = false;
        final String lastComputedLanguage = computedLanguage;
        final String computedLanguage = computeLanguage(language);
        if (!equalsNullable(lastComputedLanguage, computedLanguage)) {
            this.computedLanguage = computedLanguage;
            changed = true;
            // The shown providers change state inside isValid: the asset provider drops its cached
            // properties so the next load uses the new language, and the string provider releases
            // its values and reports itself invalid, so its slot is cleared.
            invalidated = removeInvalidProviders();
            mergedLocalization = null;
            loadLanguageGroup(configuration);
        }
        if (changed) {
            notifyLocalizationListeners(language, systemChanged, invalidated);
        }
    }

    private void notifyLocalizationListeners(String language, boolean system, boolean invalidated) {
        Object[] listeners = null;
        synchronized (this) {
            final Set<LocalizationListener> set = this.localizationListeners;
            // Makes listeners to be notified outside this synchronized block
            if (set != null && set.size() > 0) {
                listeners = set.toArray();
            }
        }
        // At this point the list of listeners was captured, notifies without
        // holding the internal lock
        if (listeners != null) {
            for (final Object l : listeners) {
                ((LocalizationListener) l).onLocalizationChanged(this, language, system, invalidated);
            }
        }
    }

    /**
     * A null selection means the system locale, read again on every call so device locale changes
     * are picked up.
     */
    private static String computeLanguage(String language) {
        return language != null ? language : formatLocale(Locale.getDefault());        
    }

    private void loadBuiltInParams(ConfigSource builtInConfiguration) {
        final Map<String, PrimitiveData> builtinParams = builtInConfiguration.getParams();
        if (builtinParams != null) {
            final PrimitiveData deviceType = builtinParams.get("deviceType");
            if (deviceType != null) {
                // The second argument is the value used when deviceType resolves to nothing.
                final String platform = deviceType.resolve(defaultParams, "8");
                this.platform = platform;
            }
        }
    }

    private void loadPlatformGroup(ConfigTree configuration) {
        platformGroup = findPlatformGroup(platform, configuration);
    }

    private ConfigTree.NamedMap<ConfigTree.Item> findPlatformGroup(String platform, ConfigTree configuration) {
        ConfigTree.NamedMap<ConfigTree.Item> platformGroup = null;
        if (platform != null && configuration != null) {
            final ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>> pageGroups =
                    configuration.getPageGroups();
            if (pageGroups != null) {
                platformGroup = pageGroups.get(platform);
            }
        }
        return platformGroup;
    }

    private void loadTestingGroups(ConfigTree.Section configurationTestings) {
        final Map<String, ConfigTree.NamedMap<ConfigTree.Item>> testingGroups = this.testingGroups;
        testingGroups.clear();
        for (final Map.Entry<String, String> testing : selectedTestings.entrySet()) {
            loadTestingGroup(testing.getKey(), testing.getValue(), configurationTestings);
        }
    }

    /**
     * Adds the group when the selected testing id exists in the given testings and removes it
     * otherwise. An id that no longer exists in the configuration is simply ignored.
     */
    private void loadTestingGroup(
            String testingGroup, String testingId,
            final ConfigTree.Section configurationTestings) {
        ConfigTree.NamedMap<ConfigTree.Item> testing = null;
        if (testingId != null) {
            testing = findTestingGroup(testingGroup, testingId, configurationTestings);
        }
        if (testing != null) {
            testingGroups.put(testingGroup, testing);
        } else {
            testingGroups.remove(testingGroup);
        }
    }

    private ConfigTree.NamedMap<ConfigTree.Item> findTestingGroup(String testingGroup, String testingId,
            ConfigTree.Section configurationTestings) {
        ConfigTree.NamedMap<ConfigTree.Item> testing = null;
        if (configurationTestings != null) {
            //noinspection unchecked
            final ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>> testings =
                    (ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>>) configurationTestings.get(testingGroup);
            if (testings != null) {
                testing = testings.get(testingId);
            }
        }
        return testing;
    }

    /**
     * Creates a new instance for the {@link DataResolver} and {@link DataFactory}
     * interfaces. This instance uses this object to perform the data resolution.
     *
     * @return The instance for the resolving and data factory interfaces.
     */
    public DataFactory createResolver() {
        // The returned factory maps "@string/", "$string/", "@nlkey/" and "$nlkey/" values, as the
        // built-in parser does.
        final Application application = getApplication();
        return new ResourceDataFactory(application.getResources(), application.getPackageName());
    }

    /*
     * Returns the default parameters.
     */
    ConfigurationParams getDefaultParams() {
        return defaultParams;
    }

    /*
     * Resolves the given key looking, in order, at the overrides of the configuration
     * parameters, the given data parameters, the parameters of the given NLID, the merged
     * settings and the built-in configuration parameters. String values found are
     * processed for token substitution.
     */
    String resolveValue(
            String key, String nlid,
            Map<String, PrimitiveData> dataParams,
            ConfigurationParams configurationParams) {
        // Lookup order: overrides in the given params, then the given data params, then the params
        // of the given NLID, then the merged settings and manager overrides, and finally the
        // built-in configuration. Only the first source that has the key is used. A null override
        // value counts as absent.
        String value;
        // Tries to see if the parameter has been overriden...
        value = configurationParams.getOverride(key);
        if (value != null) {
            // It is an overriden value, it should be resolved
            value = substituteTokens(value, nlid, dataParams, configurationParams);
        } else {
            if (dataParams != null) {
                final PrimitiveData data = dataParams.get(key);
                if (data != null) {
                    return data.resolve(configurationParams);
                }
            }
            // Now let's use the parameters of the given NLID
            if (nlid != null) {
                value = resolveString(nlid, key, configurationParams, OptionFieldSelector.ParamsFieldSelector.INSTANCE);
                if (value != null) {
                    // Perform substitution
                    value = substituteTokens(value, nlid, dataParams, configurationParams);
                    return value;
                }
            }
            // Let's check the merged params (settings and overrides)
            synchronized (LOCK) {
                value = mergedParams.get(key);
                if (value != null) {
                    value = substituteTokens(value, nlid, dataParams, configurationParams);
                    return value;
                }
            }
            // If it reaches this point, the value was not found
            // Now we are going to lookup in the built-in configuration
            Map<String, PrimitiveData> builtinParams = builtInConfiguration.getParams();
            if (builtinParams != null) {
                final PrimitiveData data = builtinParams.get(key);
                if (data != null) {
                    return data.resolve(configurationParams);
                }
            }
        }
        return value;
    }

    /*
     * Returns a String with substituted tokens.
     */
    String substituteTokens(
            String value,
            String nlid,
            Map<String, PrimitiveData> params,
            ConfigurationParams configurationParams) {
        // Replaces every ${key} token by resolving key through resolveValue with the same NLID,
        // data params and configuration params. Tokens that resolve to nothing become empty. For
        // example, with a=1 and b=2, "${a}-${b}" becomes "1-2", and "x${missing}y" becomes "xy".
        // The loop ends when no "${" is left or when the next one has no closing brace; in that
        // case the rest of the template is returned unchanged, so "${a" stays as it is.
        String template = value;
        for (; ; ) {
            // We use a very simple tokenizing approach
            final int ltIndex = template.indexOf("${");
            if (ltIndex == -1) {
                // No more tokens on the template, this is the final processed template
                break;
            }
            final int rtIndex = template.indexOf('}', ltIndex + 2);
            if (rtIndex == -1) {
                // No ending token found, we stop processing and keep the template as it was
                break;
            }
            // For the time being we assume that the tokens are not nested.
            final String propertyKey =
                    template.substring(ltIndex + 2, rtIndex);
            String replace = resolveValue(
                    propertyKey,
                    nlid,
                    params, configurationParams
            );
            String propertyName =
                    template.substring(ltIndex, rtIndex + 1);
            if (replace == null) {
                replace = "";
            }
            // String.replace swaps every occurrence of the same token at once. "${a}+${a}" with
            // a=1 needs only one pass to become "1+1".
            template = template.replace(propertyName, replace);
        }
        return template;
    }

    /*
     * Use the configuration parameters to select the active configuration
     * and resolve the NLID.
     */
    private String resolveString(String nlid, String key, ConfigurationParams params, OptionFieldSelector selector) {
        if (params == null) {
            params = defaultParams;
        }
        // dataNode.resolve can call back into substituteTokens and resolveValue, which take LOCK
        // again on the same thread. The group fields read by resolveNode stay consistent for the
        // whole lookup.
        synchronized (LOCK) {
            final DataNode dataNode = resolveNode(nlid, key, params, selector);
            return dataNode.isUndefined() ? null : dataNode.resolve(params);
        }
    }

    /*
     * Use the configuration parameters to select the active configuration
     * and resolve the NLID.
     */
    private DataNode resolveData(String nlid, String key, ConfigurationParams params, OptionFieldSelector selector) {
        if (params == null) {
            params = defaultParams;
        }
        synchronized (LOCK) {
            return resolveNode(nlid, key, params, selector);
        }
    }

    /*
     * Use the configuration parameters to select the active configuration
     * and resolve the NLID. The testing groups are checked first, then the
     * country, language and platform groups and finally the root options.
     */
    private DataNode resolveNode(
            String nlid, String key,
            ConfigurationParams params, OptionFieldSelector selector) {
        // Retrieves the configuration from the given params or uses the active one
        final boolean mergedConfiguration = params.hasFlags(ConfigurationParams.FLAG_CONFIGURATION);
        // Resolution runs in a fixed order and the first defined node wins: selected testing
        // groups, then the country group, then the language group, then the platform group, then
        // the root items. A level whose option is missing, disabled or lacks the selected field
        // falls through to the next one. When the params carry FLAG_CONFIGURATION, their
        // configuration replaces the active one even if it is null; a null configuration leaves
        // only the testing and platform levels able to answer.
        final ConfigTree configuration;
        if (mergedConfiguration) {
            configuration = params.getConfiguration();
        } else {
            configuration = this.configuration;
        }
        DataNode result;
        // The testings are different only when they are overriden.
        if (params.hasFlags(ConfigurationParams.FLAG_TESTINGS)) {
            // Uses the user selected testings on the given testings
            final ConfigTree.Section testings =
                    params.getTestings();
            if (testings != null) {
                final Map<String, String> selectedTestings =
                        ConfigurationManager.this.selectedTestings;
                for (final Map.Entry<String, String> testing : selectedTestings.entrySet()) {
                    //noinspection unchecked
                    final ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>> group =
                            (ConfigTree.NamedMap<ConfigTree.NamedMap<ConfigTree.Item>>) testings.get(testing.getKey());
                    if (group != null) {
                        result = resolveOption(
                                group.get(testing.getValue()), 
                                nlid, key, selector);
                        if (!result.isUndefined()) {
                            return result;
                        }
                    }
                }
            }
        } else {
            // testingGroups keeps the iteration order of selectedTestings, which is a HashMap. If
            // two selected groups define the same NLID, which one answers first is therefore not
            // fixed.
            final Collection<ConfigTree.NamedMap<ConfigTree.Item>> groups = testingGroups.values();
            for (final ConfigTree.NamedMap<ConfigTree.Item> group : groups) {
                result = resolveOption(
                        group,
                        nlid, key,
                        selector);
                if (!result.isUndefined()) {
                    return result;
                }
            }
        }
        final ConfigTree.NamedMap<ConfigTree.Item> countryGroup;
        // Resolves the country group options
        if (params.hasFlags(ConfigurationParams.FLAG_COUNTRY)) {
            // The country given by the params overrides the active country
            countryGroup = findCountryGroup(params.getNlid(), configuration);
        } else {
            // Without a country override, a caller-supplied configuration needs its own lookup of
            // the current country. The cached countryGroup belongs to the active configuration.
            if (mergedConfiguration) {
                // In this case country has not been overriden
                countryGroup = findCountryGroup(country, configuration);
            } else {
                countryGroup = this.countryGroup;
            }
        }
        result = resolveOption(
                countryGroup,
                nlid, key, selector);
        if (result.isUndefined()) {
            final ConfigTree.NamedMap<ConfigTree.Item> languageGroup;
            // Now let's ask for the language group options
            if (mergedConfiguration) {
                // The cached languageGroup was built from the active configuration, so a supplied
                // configuration is searched again with the current computed language.
                languageGroup = findLanguageGroup(computedLanguage, configuration);
            } else {
                languageGroup = this.languageGroup;
            }
            result = resolveOption(languageGroup, nlid, key, selector);
            if (result.isUndefined()) {
                // Now let's ask for the platform group options
                final ConfigTree.NamedMap<ConfigTree.Item> platformGroup = this.platformGroup;
                result = resolveOption(platformGroup, nlid, key, selector);
                if (result.isUndefined()) {
                    // Now let's ask for the root options
                    if (configuration != null &&
                            !(result = resolveOption(configuration.getItems(), nlid, key, selector)).isUndefined()) {
                        return result;
                    }
                    // Set up the final result to undefined
                    result = DataNode.UNDEFINED;
                }
            }
        }
        return result;
    }

    /*
     * Resolves the enabled option of the given group.
     */
    private DataNode resolveOption(
            ConfigTree.NamedMap<ConfigTree.Item> group,
            String nlid,
            String key,
            OptionFieldSelector selector) {
        DataNode dataNode = DataNode.UNDEFINED;
        if (group != null) {
            final ConfigTree.Item option = group.get(nlid);
            // A disabled option counts as absent, so resolution continues at the next level.
            if (option != null && option.isEnabled()) {
                // We try to get the value for the given key
                dataNode = selector.select(option, key);
            }
        }
        return dataNode;
    }

    // Normalizes a locale code.
    static String normalizeLanguage(String language) {
        // Trims and lower-cases the code; a blank or null code becomes null, meaning no selection.
        // Dashes are kept as they are, so " EN-us " becomes "en-us".
        if (language != null) {
            language = language.trim();
            if (language.length() != 0) {
                return language.toLowerCase(Locale.US);
            } else {
                return null;
            }
        }
        return null;
    }

    // Compares two strings which can be null.
    static boolean equalsNullable(String s1, String s2) {
        // Two nulls are equal; null and any string are not.
        return s1 != null ? s1.equals(s2) : s2 == null;
    }

    // Splits a value key using underscore as delimiters.
    // A new concatenation is provided every time an underscore is found
    // on the language code. For example for the language identifier en_US_suffix
    // this method returns [en_us_suffix, en_us, en].
    static ArrayList<String> splitLanguageSuffixes(String language) {
        // A null or empty language yields an empty list. Dashes are treated as underscores and
        // everything is lower-cased, so "pt-BR" gives [pt_br, pt].
        ArrayList<String> languages = new ArrayList<String>(4);
        if (!TextUtils.isEmpty(language)) {
            // We use a very simple approach based on the split of the language code value
            language = normalizeLanguageKey(language);
            int lastIndex = language.length();
            do {
                language = language.substring(0, lastIndex);
                languages.add(language);
                // lastIndexOf runs on the already truncated string, so each pass drops one more
                // trailing segment until no underscore is left.
                lastIndex = language.lastIndexOf("_");
            } while (lastIndex != -1);
        }
        return languages;
    }

    // Replaces dashes by underscores and lower cases the key.
    static String normalizeLanguageKey(String key) {
        // For example, "en-US" becomes "en_us".
        return key.replace("-", "_").toLowerCase(Locale.US);
    }

    /**
     * Builds a lower-case code from language, country and variant joined by underscores. For
     * example, Locale("en", "US") gives "en_us" and Locale("es", "ES", "x") gives "es_es_x". A
     * locale with an empty language gives null, and a null locale means the default locale.
     */
    static String formatLocale(Locale locale) {
        // Lets check if we can compute the language from the locale language and country code
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = null;
        if (!TextUtils.isEmpty(locale.getLanguage())) {
            final StringBuilder builder = new StringBuilder();
            builder.append(locale.getLanguage());
            if (!TextUtils.isEmpty(locale.getCountry())) {
                builder.append("_");
                builder.append(locale.getCountry());
            }
            if (!TextUtils.isEmpty(locale.getVariant())) {
                builder.append("_");
                builder.append(locale.getVariant());
            }
            language = builder.toString().toLowerCase(Locale.US);
        }
        return language;
    }

    /*
     * Performs the final resolution of the option properties.
     */
    interface OptionFieldSelector {
        /*
         * Class that selects the URL of the given option node.
         */
        class UrlFieldSelector implements OptionFieldSelector {

            /*
             * The shared instance of this class.
             */
            static final UrlFieldSelector INSTANCE = new UrlFieldSelector();

            @Override
            public DataNode select(ConfigTree.Item option, String key) {
                DataNode url = option.getUrl();
                // A missing URL becomes UNDEFINED so the lookup falls through to the next level
                // instead of stopping on null.
                if (url == null) {
                    url = DataNode.UNDEFINED;
                }
                return url;
            }
        }

        /*
         * Class that selects the parameter node with the given key on the given option node.
         */
        class ParamsFieldSelector implements OptionFieldSelector {

            /*
             * The shared instance of this class.
             */
            static final ParamsFieldSelector INSTANCE = new ParamsFieldSelector();

            @Override
            public DataNode select(ConfigTree.Item option, String key) {
                final DataNode params = option.getParams();
                return params != null ? params.getChild(key) : DataNode.UNDEFINED;
            }
        }

        /**
         * Class that always selects a defined boolean node (used to check whether an option exists).
         */
        class BooleanFieldSelector implements OptionFieldSelector {
            static final BooleanFieldSelector INSTANCE = new BooleanFieldSelector();
            private final DataNode enabledValue = new PrimitiveDataNode(Boolean.TRUE);

            @Override
            public DataNode select(ConfigTree.Item option, String key) {
                // Returns the same shared TRUE node for every enabled option, whatever the key.
                return enabledValue;
            }
        }

        /**
         * Select the item configuration node where the resolution will be performed.
         *
         * @param option The item configuration node.
         * @param key    The key of the parameter to select (not used by every selector).
         * @return The selected node, {@link DataNode#UNDEFINED} if there is none.
         */
        DataNode select(ConfigTree.Item option, String key);
    }

    /*
     * Factory class for building testings objects.
     */
    static final class TestingsFactory implements ConfigImpl.TabFactory {

        @Override
        public ConfigImpl.TabConfig create() {
            return createTestings();
        }

        public Testings createTestings() {
            return new Testings();
        }
    }

    /*
     * Factory class for building configuration option objects.
     */
    static final class OptionFactory implements ConfigImpl.PageFactory {

        @Override
        public ConfigImpl.PageEntry create() {
            return createOption();
        }

        public ConfigurationOption createOption() {
            return new ConfigurationOption();
        }
    }

    /*
     * Implementation for testings definition.
     */
    static final class Testings extends ConfigImpl.TabConfig {
        private static final long serialVersionUID = -6823588479584590646L;    
    }

    /*
     * Implementation for custom configuration option definition.
     */
    static final class ConfigurationOption extends ConfigImpl.PageEntry {
        private static final long serialVersionUID = 1485470835346032678L;
    }

    /*
     * Class that provides the parameters used for resolving the data. By default the
     * active configuration, testings and country of the configuration manager are used;
     * the configuration, the testings and single parameters can be overridden.
     */
    public static class ConfigurationParams implements DataResolver {
        /**
         * The flag to indicate that a given configuration is being used.
         */
        static final int FLAG_CONFIGURATION = 0x01;
        /**
         * The flag to indicate that given testings are being used.
         */
        static final int FLAG_TESTINGS = 0x02;
        /**
         * The flag to indicate that a given country is being used.
         */
        static final int FLAG_COUNTRY = 0x04;
        /**
         * The reference to the configuration override given by the user.
         */
        private ConfigTree configuration;
        /**
         * The reference to the testings override given by the user.
         */
        private ConfigTree.Section testings;
        /**
         * The reference to the country override given by the user.
         */
        private String nlid;
        /**
         * The parameters overridden by the user.
         */
        private Map<String, String> overrides;
        /**
         * The flags indicating which values are overridden.
         */
        private int flags;
        /**
         * The module that supports the default configuration parameters.
         */
        private final ConfigurationManager configurationManager;

        /**
         * Creates an empty configuration params instance.
         */
        public ConfigurationParams() {
            // The manager is captured when the object is built, so these params must be created
            // after the manager is registered. Otherwise the captured manager is null and token
            // substitution fails.
            this(ConfigurationManager.getInstance());
            initialize();
        }

        /*
         * Creates an empty configuration params instance with
         * a reference to the given configuration manager.
         */
        ConfigurationParams(ConfigurationManager configurationManager) {
            // Used for defaultParams while the manager is still being constructed. This
            // constructor does not call initialize().
            this.configurationManager = configurationManager;
        }

        /**
         * Hook for subclasses; only the public no-argument constructor calls it.
         */
        protected void initialize() {}

        /**
         * Returns whether all the given flags are set.
         *
         * @param flags The flags to test.
         * @return true if this configuration has all the given flags, false otherwise.
         */
        boolean hasFlags(int flags) {
            // All requested bits must be set. With flags 0x03, hasFlags(0x01) is true and
            // hasFlags(0x05) is false.
            return (this.flags & flags) == flags;
        }

        /**
         * Returns the configuration overridden by the user.
         *
         * @return The configuration overridden by the user.
         */
        ConfigTree getConfiguration() {
            return configuration;
        }

        /**
         * Returns the testings overridden by the user.
         *
         * @return The testings overridden by the user.
         */
        ConfigTree.Section getTestings() {
            return testings;
        }

        /**
         * Gets the overridden country. Only used if the FLAG_COUNTRY flag is present.
         *
         * @return The overridden country.
         */
        String getNlid() {
            return nlid;
        }

        /**
         * Sets the configuration used instead of the active configuration.
         *
         * @param configuration The configuration to set on this configuration.
         * @return This instance to continue building calls.
         */
        ConfigurationParams setConfiguration(ConfigTree configuration) {
            // The flag is set even for a null configuration, and that null then replaces the
            // active configuration in lookups.
            this.flags |= FLAG_CONFIGURATION;
            this.configuration = configuration;
            return this;
        }

        /**
         * Sets the testings used instead of the active testings.
         *
         * @param testings The testings to set on this configuration.
         * @return This instance to continue building calls.
         */
        ConfigurationParams setTestings(ConfigTree.Section testings) {
            // As with the configuration, a null testings value still sets the flag and turns off
            // the active testing groups for these params.
            this.flags |= FLAG_TESTINGS;
            this.testings = testings;
            return this;
        }

        /**
         * Returns an overridden value for the given key.
         *
         * @param key The key to be resolved using the overrides.
         * @return The overridden value or <code>null</code> if not found.
         */
        String getOverride(String key) {
            return overrides != null ? overrides.get(key) : null;
        }

        /**
         * Puts an override value.
         *
         * @param key   The key to override.
         * @param value The new value for the given key.
         * @return This instance to continue building calls.
         */
        public ConfigurationParams putOverride(String key, String value) {
            // The map is created on first use, so params without overrides hold no map and
            // getOverride returns null.
            getOrCreateOverrides(true).put(key, value);
            return this;
        }

        /**
         * Puts the given overrides into this params.
         *
         * @param params The parameters map where the values should be copied from.
         * @return This instance to continue building calls.
         */
        public ConfigurationParams putOverrides(Map<String, String> params) {
            if (params != null && !params.isEmpty()) {
                getOrCreateOverrides(true).putAll(params);
            }
            return this;
        }

        private Map<String, String> getOrCreateOverrides(boolean create) {
            Map<String, String> overrides = this.overrides;
            if (create && overrides == null) {
                overrides = new HashMap<String, String>();
                this.overrides = overrides;
            }
            return overrides;
        }

        /*
         * Resolves the value of the node applying token substitution.
         */
        @Override
        public String resolve(DataNode data, String defaultValue) {
            // String values get token substitution, with the node's id passed as the NLID for
            // nested lookups. A null value yields defaultValue.
            final Object primitive = data.getValue();
            return primitive != null ?
                    configurationManager.substituteTokens(primitive.toString(), data.getId(), null, this) :
                    defaultValue;
        }

        /*
         * String resources are resolved by their resource identifier.
         */
        String resolve(DataValue.StringResourceValue data, String defaultValue) {
            // An unknown resource name was stored as id 0, which resolves to null here, so
            // defaultValue is returned.
            final String value = configurationManager.getStringById(data.resourceId);
            return value != null ? value : defaultValue;
        }

        /*
         * NlKey values are resolved using the localization providers.
         */
        String resolve(DataValue.NlKeyValue data, String defaultValue) {
            // getLocalizedValue returns the key itself when no translation exists, so defaultValue
            // is only used for a null name.
            final String value = configurationManager.getLocalizedValue(data.name);
            return value != null ? value : defaultValue;
        }

        /*
         * For variants we choose the right variant to use.
         */
        String resolve(DataValue.PropertiesValue data, String defaultValue) {
            final String variant = configurationManager.selectVariant(data.variants);
            return variant != null ? variant : defaultValue;
        }
    }

    /**
     * Resolves the configuration feed to use, following device and version redirects
     * and testing feeds.
     */
    public static class FeedResolver {
        private String deviceId;
        private String versionName;
        private boolean testingsLoaded;
        private boolean resolved = false;
        private String feed;
        private ConfigTree configuration;
        private ConfigTree.Section testings;
        private String testingsFeed;

        public FeedResolver(String rootConfigurationFeed) {
            feed = rootConfigurationFeed;
        }

        /**
         * Sets the unique device identifier.
         *
         * @param deviceId The device identifier or <code>null</code> to skip the
         *                 device redirects.
         * @return This object, to be used as a builder (can be chained with other calls).
         */
        public FeedResolver setDeviceId(String deviceId) {
            // Blank ids count as none, which disables device redirects.
            this.deviceId = trimToNull(deviceId);
            return this;
        }

        /**
         * Sets the current version name.
         *
         * @param applicationVersionName The application version name or <code>null</code>
         *                               to skip the version redirects.
         * @return This object, to be used as a builder (can be chained with other calls).
         */
        public FeedResolver setVersionName(String applicationVersionName) {
            versionName = trimToNull(applicationVersionName);
            return this;
        }

        /**
         * Sets the configuration that can provide a redirect. This also clears the testings.
         *
         * @param configuration The configuration for take redirects from.
         * @return This object, to be used as a builder (can be chained with other calls).
         * @see #setTestings(com.garlavo.engine.application.config.ConfigTree.Section)
         */
        public FeedResolver setConfiguration(ConfigTree configuration) {
            // Testings belong to the configuration they came from, so they are dropped here.
            // setTestings has to be called after this method.
            this.configuration = configuration;
            testings = null;
            return this;
        }

        /**
         * Sets the testings for retrieving a testings redirect feed.
         * <p>
         * You need to call this method after a call to setConfiguration was performed.
         *
         * @param testings The testings for resolve the redirect feeds.
         * @return This object, to be used as a builder (can be chained with other calls).
         * @see #setConfiguration(com.garlavo.engine.application.config.ConfigTree)
         */
        public FeedResolver setTestings(ConfigTree.Section testings) {
            this.testings = testings;
            return this;
        }

        /**
         * Returns whether the resolver found no further redirect.
         *
         * @return true if this resolver is resolved.
         * @see #resolve()
         */
        public boolean isResolved() {
            return resolved;
        }

        /**
         * Performs one resolution step of the feed.
         *
         * @see #isResolved()
         */
        public void resolve() {
            // State machine driven by repeated resolve() calls. While unresolved, each call
            // follows one redirect: first a device id match, then a version match. The caller is
            // expected to load the returned feed and pass its configuration back through
            // setConfiguration. When no redirect is left, the resolver becomes resolved and looks
            // up the testings feed. The next call then checks once for an "nl.app.config" URL
            // under the testings. If it finds one, the resolver becomes unresolved again so that
            // feed gets loaded. testingsLoaded stops this from happening a second time.
            if (resolved) {
                final ConfigurationParams params = new ConfigurationParams();
                params.setConfiguration(configuration);
                params.setTestings(testings);
                if (!testingsLoaded) {
                    final String testingsRedirectFeed =
                            getInstance().getUrl("nl.app.config", params);
                    // feed is overwritten even when no testings redirect exists, so after this
                    // call getFeed() is null in that case.
                    this.feed = testingsRedirectFeed;
                    if (testingsRedirectFeed != null) {
                        // An extra step is required because we found a testings redirect feed
                        // and we should fetch that
                        resolved = false;
                        testingsLoaded = true;
                    }
                }
            } else {
                this.feed = findRedirectFeed();
                // A null feed here means neither a device nor a version redirect matched the
                // current configuration.
                if (feed == null) {
                    // No need to process the resolving process again
                    resolved = true;
                    // Looks for a testings feed
                    final ConfigurationParams params = new ConfigurationParams();
                    params.setConfiguration(configuration);
                    params.setTestings(testings);
                    // Uses the testings set on this resolver; with null testings no testing group
                    // takes part in the lookup.
                    testingsFeed =
                            getInstance().getUrl("nl.feed.testings", params);
                }
            }
        }

        public boolean hasTestingsFeed() {
            // The testings feed only exists once redirect resolution has finished.
            return resolved && testingsFeed != null;
        }

        /**
         * Returns the feed resolved by this feed resolver.
         *
         * @return The URL of the feed.
         */
        public String getFeed() {
            return feed;
        }

        public String getTestingsFeed() {
            return testingsFeed;
        }

        /**
         * Gets the localization feed resolved using this object properties (such as
         * testings and configuration).
         *
         * @return The localization file URL as taken from the configuration.
         */
        public String fetchLocalizationFeed() {
            final ConfigurationParams params = new ConfigurationParams();
            params.setConfiguration(configuration);
            params.setTestings(testings);
            return getInstance().getUrl("nl.feed.localization", params);
        }

        /**
         * Returns the configuration used by this resolver.
         *
         * @return The configuration used by this resolver. Can be null.
         */
        public ConfigTree getConfiguration() {
            return configuration;
        }

        /**
         * Returns the testings used by this resolver.
         *
         * @return The testings used by this resolver.
         */
        public ConfigTree.Section getTestings() {
            return testings;
        }

        private String findRedirectFeed() {
            final ConfigTree.Named redirect = findRedirect(configuration);
            return redirect != null ? redirect.getName() : null;
        }

        private ConfigTree.Named findRedirect(ConfigTree configuration) {
            if (configuration != null) {
                final String deviceId = this.deviceId;
                if (deviceId != null) {
                    final List<ConfigTree.PageEntry> pages = configuration.getPageEntries();
                    if (pages != null) {
                        // Searches for a direct match of the device id.
                        for (final ConfigTree.PageEntry page : pages) {
                            // Device ids are compared exactly against page labels,
                            // case-sensitively, and the first match wins. Device redirects take
                            // priority over version redirects.
                            if (deviceId.equals(page.getLabel())) {
                                return page;
                            }
                        }
                    }
                }
                // Now we search for a version entry
                final String versionName = this.versionName;
                if (versionName != null) {
                    final List<ConfigTree.TabEntry> tabs = configuration.getTabEntries();
                    if (tabs != null) {
                        // Searches for a version expression matching the version name.
                        for (final ConfigTree.TabEntry tab : tabs) {
                            if (matchesVersion(tab.getLabel(), versionName)) {
                                return tab;
                            }
                        }
                    }
                }
            }
            return null;
        }

        private static boolean matchesVersion(String expression, String versionName) {
            // Tab labels are regular expressions that must match the whole version name. For
            // example, 1\.2\..* matches "1.2.3" but not "11.2.3". Empty labels never match. A
            // label that is not a valid pattern makes Pattern.matches throw
            // PatternSyntaxException.
            return expression.length() != 0 && Pattern.matches(expression, versionName);
        }

        /**
         * For example, " " becomes null and " 1.0 " becomes "1.0".
         */
        private static String trimToNull(String value) {
            if (value != null) {
                value = value.trim();
                if (value.length() != 0) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Primitive data node whose default resolver is the configuration manager default parameters.
     */
    static class DataValue extends PrimitiveDataNode {
        private static final long serialVersionUID = -6729293130213590742L;

        DataValue(Object value) {
            super(value);
        }

        @Override
        protected DataResolver getDefaultResolver() {
            // The manager is looked up at resolve time, not when the value is created.
            return ConfigurationManager.getInstance().getDefaultParams();
        }

        /**
         * Data value holding locale variants. It is resolved by selecting the variant of
         * the active locale when the given <code>DataResolver</code> is an instance of
         * the <code>ConfigurationParams</code> class.
         */
        static final class PropertiesValue extends DataValue {
            private static final long serialVersionUID = -8905792545305150359L;
            final Properties variants;
            public PropertiesValue(Properties value) {
                // The base class sees a null value. The variants are only used when the resolver
                // is ConfigurationParams.
                super(null);
                this.variants = value;
            }

            @Override
            public String resolve(DataResolver dataResolver, String defaultValue) {
                return dataResolver instanceof ConfigurationParams ?
                        ((ConfigurationParams) dataResolver).resolve(this, defaultValue) :
                        super.resolve(dataResolver, defaultValue);
            }
        }

        /**
         * Data value that resolves its value through the localization providers.
         */
        static final class NlKeyValue extends DataValue {

            private static final long serialVersionUID = -3331758641978202558L;
            final String name;

            public NlKeyValue(String name) {
                // The name is also the base value, so a resolver other than ConfigurationParams
                // gets the key name itself.
                super(name);
                this.name = name;
            }

            @Override
            public String resolve(DataResolver dataResolver, String defaultValue) {
                return dataResolver instanceof ConfigurationParams ?
                        ((ConfigurationParams) dataResolver).resolve(this, defaultValue) :
                        super.resolve(dataResolver, defaultValue);
            }
        }

        /**
         * Data value referencing a string resource. It is resolved on demand when the
         * given <code>DataResolver</code> is an instance of the <code>ConfigurationParams</code>
         * class.
         */
        static final class StringResourceValue extends DataValue {
            private static final long serialVersionUID = 4487319225806414337L;
            final int resourceId;

            public StringResourceValue(int id) {
                // As with variants, the base class sees a null value. The resource id is only used
                // through ConfigurationParams.
                super(null);
                this.resourceId = id;
            }

            @Override
            public String resolve(DataResolver dataResolver, String defaultValue) {
                return dataResolver instanceof ConfigurationParams ?
                        ((ConfigurationParams) dataResolver).resolve(this, defaultValue) :
                        super.resolve(dataResolver, defaultValue);
            }
        }

        /**
         * Specific class for the null value.
         */
        static final class NullValue extends DataValue {
            private static final long serialVersionUID = -545064194942690477L;

            /**
             * Returns the only instance of this class.
             *
             * @return The only instance of this class.
             */
            static NullValue getInstance() {
                return INSTANCE;
            }

            private NullValue() {
                super(null);
            }

            // Always return the same singleton instance
            public Object readResolve() throws ObjectStreamException {
                // Deserialization returns the shared instance, so the value keeps a single
                // identity.
                return INSTANCE;
            }

            private static final NullValue INSTANCE = new NullValue();
        }
    }

    /*
     * Data factory that creates data values supporting string resource
     * ("@string/", "$string/") and localization key ("@nlkey/", "$nlkey/") references.
     */
    static final class ResourceDataFactory extends DefaultDataFactory {

        private final Resources resources;
        private final String packageName;

        ResourceDataFactory(Resources resources, String packageName) {
            this.resources = resources;
            this.packageName = packageName;
        }

        @Override
        public PrimitiveData createPrimitive(Object value) {
            return toDataValue(value);
        }

        public DataValue toDataValue(Object value) {
            DataValue dataValue;
            // A null value maps to the NullValue singleton instead of a new object per null.
            if (value == null) {
                dataValue = DataValue.NullValue.getInstance();
            } else {
                if (value instanceof String) {
                    final String textValue = ((String) value).trim();
                    // "@string/" and "$string/" are both 8 characters long, so substring(8) leaves
                    // the resource name. For example, "@string/title" looks up the string named
                    // "title". An unknown name gives id 0.
                    if (textValue.startsWith("@string/") ||
                            textValue.startsWith("$string/")) {
                        final int id = resources.getIdentifier(textValue.substring(8), "string", packageName);
                        dataValue = new DataValue.StringResourceValue(id);
                    } else if (textValue.startsWith("@nlkey/") ||
                            textValue.startsWith("$nlkey/")) {
                        // "@nlkey/" and "$nlkey/" are 7 characters long. For example,
                        // "$nlkey/greeting" becomes the key "greeting".
                        dataValue = new DataValue.NlKeyValue(textValue.substring(7));
                    } else {
                        // Prefix checks use the trimmed text, but plain strings keep their
                        // original spacing.
                        dataValue = new DataValue(value);
                    }
                } else if (value instanceof Properties) {
                    dataValue = new DataValue.PropertiesValue((Properties) value);
                } else {
                    dataValue = new DataValue(value);
                }
            }
            return dataValue;
        }
    }

    /*
     * Listener notified when the configuration in use changes.
     */
    public interface DynamicConfigurationListener {
        /**
         * Notifies that the configuration in use changed.
         *
         * @param manager              The configuration manager that changed the configuration.
         * @param configuration        The configuration used by the manager.
         * @param isFirstConfiguration true if the signaled configuration was the initial one.
         */
        void onDynamicConfigurationChanged(
                ConfigurationManager manager,
                ConfigTree configuration,
                boolean isFirstConfiguration);
    }

    /*
     * Listener notified when the resolved localization changes.
     */
    public interface LocalizationListener {
        /*
         * Notifies that the resolved localization values changed.
         *
         * @param configurationManager The configuration manager that changed the localization.
         * @param language             The active language or null if it is selected by the device settings.
         * @param system               true if the language has been selected using the device settings.
         * @param invalidated          true if a localization provider has been invalidated and should be reloaded.
         */
        void onLocalizationChanged(
                ConfigurationManager configurationManager,
                String language,
                boolean system,
                boolean invalidated);
    }

    /*
     * Provides localized properties for the active language.
     */
    public interface LocalizationProvider {

        /*
         * Sets the active language to be provided by this provider.
         *
         * @param language The new active language.
         */
        void setLanguage(String language);

        /*
         * Tells whether the state of this provider is still valid.
         *
         * @return true if this provider is still valid, false otherwise.
         */
        boolean isValid();

        /*
         * Returns the properties provided by this provider for the active language.
         *
         * @return The properties provided by this provider for the active language. May be null
         * if no properties are provided or the active language doesn't have associated values.
         */
        Properties getProperties();

        /*
         * Localization provider that handles explicit strings.
         */
        class StringLocalizationProvider implements LocalizationProvider {

            private Properties values;

            public StringLocalizationProvider(String value) {
                this(parseProperties(value));
            }

            public StringLocalizationProvider(Properties values) {
                // Empty properties are stored as null, so getProperties reports that there is
                // nothing to merge.
                this.values = values != null && !values.isEmpty() ? values : null;
            }

            @Override
            public void setLanguage(String language) {}

            @Override
            public boolean isValid() {
                // Lets release this data structure to clean up the memory
                values = null;
                // Always reports itself invalid after releasing its values. The next language
                // change removes it from its slot.
                return false;
            }

            @Override
            public Properties getProperties() {
                return values;
            }

            private static Properties parseProperties(String values) {
                // values must not be null; StringReader rejects null. A load failure is only
                // logged, and the properties read up to that point are kept.
                final StringReader reader = new StringReader(values);
                final Properties properties = new Properties();
                try {
                    properties.load(reader);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    reader.close();
                }
                return properties;
            }
        }

        /*
         * Localization provider that uses the asset files as source of
         * localization properties.
         */
        class AssetLocalizationProvider implements LocalizationProvider {

            private final String directoryPath;
            private final AssetManager assets;
            private final Map<String, List<String>> filesByLanguage =
                    new HashMap<String, List<String>>(4);
            private String currentLanguage;
            private Properties loadedProperties;
            private boolean loaded;

            /*
             * Creates the provider for the given assets and using the given
             * directory path.
             *
             * @param assets        The access to the assets.
             * @param directoryPath The path to look for the assets.
             */
            public AssetLocalizationProvider(AssetManager assets, String directoryPath) {
                this.directoryPath = directoryPath;
                this.assets = assets;
                // The asset directory is listed once here, so asset files added later are not seen
                // by this instance.
                scanLocalizationFiles();
            }

            @Override
            public void setLanguage(String language) {
                currentLanguage = language;
            }

            @Override
            public boolean isValid() {
                // Reports itself valid but drops the cached result, so the next getProperties
                // reloads for the current language.
                loaded = false;
                loadedProperties = null;
                return true;
            }

            @Override
            public Properties getProperties() {
                // Uses the files of the most specific language key that has any; they are not
                // merged with less specific keys. "default" is used only when no key matches. For
                // example, "en_us" with files for "en" and "default" loads only the "en" files.
                if (!loaded) {
                    Properties properties = new Properties();
                    List<String> files = null;
                    // Lets find a localization file using as much specific locale
                    // as we can
                    final ArrayList<String> languages = splitLanguageSuffixes(currentLanguage);
                    for (final String language : languages) {
                        if (filesByLanguage.containsKey(language)) {
                            files = filesByLanguage.get(language);
                            break;
                        }
                    }
                    // Use the default localization file if available
                    if (files == null) {
                        files = filesByLanguage.get("default");
                    }
                    // Load the files
                    if (files != null) {
                        // Several files can map to the same language. They are loaded in list
                        // order, and a later file overwrites earlier keys.
                        for (final String file : files) {
                            loadFile(properties, file);
                        }
                    }
                    loaded = true;
                    // An empty result becomes null, and that null is cached too; loaded stays true
                    // so missing files are not looked up again.
                    if (properties.isEmpty()) {
                        properties = null;
                    }
                    loadedProperties = properties;
                }
                return loadedProperties;
            }

            private void scanLocalizationFiles() {
                String[] files = null;
                try {
                    files = assets.list(directoryPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (files != null) {
                    for (final String f : files) {
                        String file = f;
                        // We cut the extension
                        int suffixIndex = file.lastIndexOf('.');
                        // The extension is cut at the last dot and the language starts after the
                        // first underscore. For example, "strings_en_US.properties" is stored
                        // under "en_us" and "strings_default.properties" under "default".
                        if (suffixIndex != -1) {
                            file = file.substring(0, suffixIndex);
                        }
                        // The language follows the first underscore
                        suffixIndex = file.indexOf('_');
                        String language = null;
                        // A file name without an underscore is stored under a null language key.
                        if (suffixIndex != -1) {
                            language = normalizeLanguage(file.substring(suffixIndex + 1));
                        }
                        List<String> languageFiles = filesByLanguage.get(language);
                        if (languageFiles == null) {
                            languageFiles = new ArrayList<String>(1);
                            filesByLanguage.put(language, languageFiles);
                        }
                        // The stored path includes the directory, since AssetManager.open needs
                        // the full asset path while list returns bare names.
                        languageFiles.add(directoryPath + "/" + f);
                    }
                }
            }

            /**
             * A failed file is logged and skipped; keys read before the failure stay in
             * properties. The stream is closed in every case.
             */
            private void loadFile(Properties properties, String file) {
                InputStream stream = null;
                try {
                    stream = assets.open(file);
                    properties.load(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Static shortcuts to the default configuration manager.
     */
    public final static class ConfigurationAccess {
        /**
         * Static shortcuts that forward to getInstance(); they throw NullPointerException if no
         * manager is registered.
         */
        public static final class LocalizationLookup {
            public static String getLocalizedValue(String key) {
                return ConfigurationManager.getInstance().getLocalizedValue(key);
            }
        }

        public static final class ParamsFactory {

            public static ConfigurationParams create(String key, String value) {
                return new ConfigurationParams().putOverride(key, value);
            }

            public static ConfigurationParams create(Map<String, String> overrides) {
                return new ConfigurationParams().putOverrides(overrides);
            }
        }

        public static DataFactory createResolver() {
            return getInstance().createResolver();
        }

        public static boolean isFeatureEnabled(String nlid) {
            return getInstance().isFeatureEnabled(nlid);
        }

        public static String getUrl(String nlid) {
            return getInstance().getUrl(nlid);
        }

        public static String getUrl(String nlid, ConfigurationParams params) {
            return getInstance().getUrl(nlid, params);
        }

        public static String getStringForKey(String nlid, String key) {
            return getInstance().getStringForKey(nlid, key);
        }

        public static String getStringForKey(String nlid, String key, ConfigurationParams params) {
            return getInstance().getStringForKey(nlid, key, params);
        }

        public static String resolveKey(String key) {
            return getInstance().resolveKey(key);
        }

        public static DataNode getData(String nlid, String key) {
            return getInstance().getData(nlid, key);
        }

        public static void putOverride(String key, String value) {
            getInstance().putOverride(key, value);
        }
    }
}
