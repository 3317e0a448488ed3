/*
 * Application subclass that boots the manager system in onCreate: it binds managers, starts them,
 * sets up the network client and then runs every manager's post-create hook. Configuration changes
 * are forwarded to all registered managers. Subclasses change the manager set by overriding
 * onBindManagers.
 */
package com.garlavo.engine.application;

import android.app.Application;
import android.content.res.Configuration;

import com.garlavo.common.net.NetworkClient;
import com.garlavo.engine.EngineConstants;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.engine.application.configuration.LogManager;
import com.garlavo.engine.application.configuration.SerializableStore;
import com.garlavo.engine.application.configuration.StartupManager;
import com.garlavo.util.UserAgentHelper;
import com.garlavo.util.ValueParser;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        deploy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationManager.ManagerRegistry.configurationChanged(this, newConfig);
    }

    private void deploy() {
        onBindManagers();

        // Managers start before the network client is set up and post-create after it, so every
        // onPostCreate hook runs with NetworkClient already initialised.
        ApplicationManager.ManagerRegistry.startManagers(this);

        initVolley();

        ApplicationManager.ManagerRegistry.postCreateManagers(this);
    }

    protected void initVolley() {
        // The trustAllCertificates configuration key is read as a boolean, with false passed as
        // the default value.
        NetworkClient.init(this, UserAgentHelper.getUserAgent(this),
                ValueParser.parseBoolean(ConfigurationManager.ConfigurationAccess.resolveKey("trustAllCertificates"), false));
    }

    /**
     * An override that does not call super drops these five default managers; binding one of these
     * ids again replaces its manager.
     */
    protected void onBindManagers() {
        bindManager(EngineConstants.MANAGER_APPLICATION, new StartupManager());
        bindManager(EngineConstants.MANAGER_CONFIGURATION, new ConfigurationManager());
        bindManager(EngineConstants.MANAGER_CONTENT, new SerializableStore());
        bindManager(EngineConstants.MANAGER_DATE, new DateManager());
        bindManager(EngineConstants.MANAGER_LOG, new LogManager());
    }

    protected final void bindManager(final String id, final ApplicationManager manager) {
        ApplicationManager.ManagerRegistry.registerManager(id, manager);
    }
}
