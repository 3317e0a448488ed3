/*
 * Sets up the application by binding the core managers under string keys and by installing
 * process-wide hooks at creation. onBindManagers extends the base binding with onBindCoreManagers.
 * The keys used there are the same ones the managers' getInstance methods look up, so the two must
 * stay in step.
 */
package com.garlavo.app.core.application;

import com.garlavo.app.core.application.managers.ApiManager;
import com.garlavo.app.core.application.managers.DeviceManager;
import com.garlavo.app.core.application.managers.LaunchManager;
import com.garlavo.app.core.application.managers.LocaleManager;
import com.garlavo.app.core.application.managers.MediaManager;
import com.garlavo.app.core.application.managers.MenuManager;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.services.Response;
import com.garlavo.util.UserAgentHelper;

public class CoreApplication extends BaseApplication
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Response messages are resolved by treating each key as a localization key in the current
        // configuration.
        Response.setMsgGenerator(new Response.MsgGenerator()
        {
            @Override
            public String generateMsg(String nlkey)
            {
                return ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue(nlkey);
            }
        });
        // Sets the default user agent that the platform's HTTP stack sends for requests made in
        // this process.
        System.setProperty("http.agent", UserAgentHelper.getUserAgent(this));
    }

    @Override
    protected void onBindManagers()
    {
        super.onBindManagers();
        onBindCoreManagers();
    }

    /**
     * Subclasses can override this to replace or add managers. A key bound here is what the
     * matching getInstance casts, so binding another type under it breaks that cast.
     */
    protected void onBindCoreManagers()
    {
        bindManager("lib.manager.device", new DeviceManager());
        bindManager("lib.manager.launch", new LaunchManager());
        bindManager("lib.manager.api", new ApiManager());
        bindManager("lib.manager.media", new MediaManager());
        bindManager("lib.manager.locale", new LocaleManager());
        bindManager("lib.manager.menu", new MenuManager());
    }
}
