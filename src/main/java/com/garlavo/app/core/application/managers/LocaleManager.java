/*
 * Keeps the resource locale and DateManager's default locale in line with the language chosen by
 * ConfigurationManager. After creation it applies the current language and listens for
 * localization changes, and it applies the language again on every system configuration change.
 * Localization changes that are not synchronizations force a resource update and are passed on to
 * the registered LocaleListeners.
 */
package com.garlavo.app.core.application.managers;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.engine.application.configuration.StartupManager;

import java.util.Locale;
import java.util.Set;

public class LocaleManager extends ApplicationManager
{
    /**
     * Always true, so dates follow the resource locale on every applyLocale call.
     */
    private static final boolean UPDATE_DATE_LOCALE = Boolean.parseBoolean("true");

    private Set<LocaleListener> localeListeners;

    @Override
    protected void onPostCreate(Application application)
    {
        super.onPostCreate(application);
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        configurationManager.addLocalizationListener(localeListener);
        applyLocale(configurationManager.getLanguage(), false);
    }

    @Override
    protected void onConfigurationChanged(Application application, Configuration config)
    {
        super.onConfigurationChanged(application, config);
        applyLocale(ConfigurationManager.getInstance().getLanguage(), false);
    }

    private final ConfigurationManager.LocalizationListener localeListener = new ConfigurationManager.LocalizationListener()
    {
        @Override
        public void onLocalizationChanged(ConfigurationManager manager, String language,
                boolean synchronize, boolean clear)
        {
            // Changes that are not synchronizations force an update, even when the language is
            // unchanged or null.
            applyLocale(language, !synchronize);
            if (clear)
            {
                // A clearing change also stops StartupManager.
                StartupManager.getInstance().stop();
            }

            if (!synchronize)
            {
                LocaleManager.this.notifyListeners();
            }
        }
    };

    /**
     * Copies the listeners under the instance lock and calls them outside it, so callbacks run
     * without holding the lock. With no set or an empty set, nothing is called.
     */
    private void notifyListeners()
    {
        Object[] items = null;

        synchronized (this)
        {
            Set<LocaleListener> listeners = localeListeners;
            if (listeners != null && listeners.size() > 0)
            {
                items = listeners.toArray();
            }
        }

        if (items != null)
        {
            for (Object item : items)
            {
                ((LocaleListener) item).onLocaleChanged(this);
            }
        }
    }

    private void applyLocale(String language, boolean forceUpdating)
    {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        // Without forcing, this updates only when a language is given and differs from the current
        // one ignoring case, e.g. "FR" against a current "fr" leaves it untouched; a forced update
        // always rebuilds.
        if ((!forceUpdating && language != null && !language
                .equalsIgnoreCase(config.locale.getLanguage())) || forceUpdating)
        {
            config = new Configuration(resources.getConfiguration()); // copy of original

            if (language == null)
            {
                // A forced update with no language falls back to the device default locale.
                config.locale = Locale.getDefault();
            }
            else
            {
                Locale origin = Locale.getDefault();
                // Only the language changes; country and variant stay those of the default locale,
                // e.g. language "fr" with default en_US gives fr_US.
                config.locale = new Locale(language, origin.getCountry(), origin.getVariant());
            }
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        if (UPDATE_DATE_LOCALE)
        {
            // When no update happened, config still holds the current resource locale, and that is
            // what gets passed on.
            DateManager.getInstance().setDefaultLocale(config.locale);
        }
    }

    public interface LocaleListener
    {
        void onLocaleChanged(LocaleManager manager);
    }
}
