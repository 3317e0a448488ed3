/*
 * Keeps one debug-log flag and installs it as the answer to every NLslfLog isLoggable query,
 * whatever the tag or priority. onCreate installs the log control, and onPostCreate reads the
 * "debugLog" key once and then again on each dynamic configuration change, so logging can be
 * switched on or off while the app runs. Until the first applyConfiguration call, the flag keeps
 * its default of false, so nothing is loggable.
 */
package com.garlavo.engine.application.configuration;

import android.app.Application;

import com.garlavo.util.ValueParser;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;

import org.slf4j.impl.NLslfLog;
import org.slf4j.impl.NLslfLogControl;

/**
 * Log manager, acts as the log controller for library.
 */
public class LogManager extends ApplicationManager {

    /**
     * Obtain the instance of this log manager.
     *
     * @return a <code>LogManager</code> instance.
     */
    public static LogManager getInstance() {
        return (LogManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.log");
    }

    /**
     * Shared by the installed log control and isDebugLogEnabled, so both always report the same
     * value.
     */
    private boolean loggable;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // The control ignores its tag and priority arguments, so every log level is enabled or
        // disabled together.
        NLslfLog.setLogControl(new NLslfLogControl() {
            @Override
            public boolean isLoggable(String tag, int priority) {
                return loggable;
            }
        });
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);
        final ConfigurationManager manager = ConfigurationManager.getInstance();
        // Applying the configuration here makes the flag match the current configuration at once,
        // before any change event arrives.
        applyConfiguration(manager);
        //noinspection Convert2Lambda
        ConfigurationManager.getInstance().addDynamicListener(
                new ConfigurationManager.DynamicConfigurationListener() {
                    @Override
                    public void onDynamicConfigurationChanged(ConfigurationManager manager,
                                                              ConfigTree configuration,
                                                              boolean first) {
                        applyConfiguration(manager);
                    }
                });
    }

    public boolean isDebugLogEnabled() {
        return loggable;
    }

    protected void applyConfiguration(final ConfigurationManager manager) {
        // This single assignment switches both the installed log control and isDebugLogEnabled.
        loggable = ValueParser.parseBoolean(manager.resolveKey("debugLog"), true);
    }

}
