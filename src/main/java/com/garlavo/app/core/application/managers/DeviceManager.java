/*
 * Captures device facts at startup and keeps a "timestamp" configuration override current.
 * onCreate reads the device type, model and brand and seeds the timestamp from the local clock.
 * onPostCreate hooks the dynamic configuration so that each change runs timeSyncTask, which
 * switches the timestamp to ApiManager's server time and reschedules itself. The device type also
 * decides the orientation that lockOrientation requests.
 */
package com.garlavo.app.core.application.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Handler;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.util.UserAgentHelper;
import com.garlavo.util.ValueParser;

import java.util.Calendar;

public class DeviceManager extends ApplicationManager
{

    private Handler handler = new Handler();

    /**
     * Removing pending callbacks before reposting keeps at most one scheduled run, since the
     * configuration listener can call run directly while a delayed run is still queued.
     */
    private final Runnable timeSyncTask = new Runnable()
    {
        @Override
        public void run()
        {
            pushTimestamp(ApiManager.getInstance().getDate().getTime());
            handler.removeCallbacks(this);
            handler.postDelayed(this, getSyncIntervalMillis());
        }
    };

    private int deviceFlags;

    private String deviceModel;

    private String deviceBrand;

    public static DeviceManager getInstance()
    {
        return (DeviceManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.device");
    }

    @Override
    protected void onCreate(Application application)
    {
        super.onCreate(application);
        deviceFlags = readDeviceType(application);
        deviceModel = UserAgentHelper.getDeviceModel(application);
        deviceBrand = UserAgentHelper.getDeviceBrand(application);
        // Seeds the override with local device time; timeSyncTask later replaces it with
        // ApiManager's server time.
        pushTimestamp(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void onPostCreate(Application application)
    {
        super.onPostCreate(application);
        ConfigurationManager.getInstance()
                .addDynamicListener(new ConfigurationManager.DynamicConfigurationListener()
                {
                    @Override
                    public void onDynamicConfigurationChanged(
                            ConfigurationManager configurationManager, ConfigTree configuration,
                            boolean synchronize)
                    {
                        // Runs the sync at once on every configuration change, which also restarts
                        // the repeating schedule with the possibly changed interval.
                        timeSyncTask.run();
                    }
                });
    }

    private void pushTimestamp(long timestampMillis)
    {
        ConfigurationManager.ConfigurationAccess.putOverride("timestamp", String.valueOf(timestampMillis));
    }

    /**
     * The interval is configured in seconds with 300 as the fallback, so the default period is
     * 300000 ms.
     */
    private long getSyncIntervalMillis()
    {
        return ValueParser.parseInt(ConfigurationManager.ConfigurationAccess
                .getStringForKey("nl.service.interval", "timeStamp"), 300) * 1000;
    }

    public boolean isPhone()
    {
        // Only the lowest bit of the device type marks a phone; other bits are ignored here.
        return (deviceFlags & 1) != 0;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public String getDeviceBrand()
    {
        return deviceBrand;
    }

    public void lockOrientation(Activity activity)
    {
        if (isPhone())
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private static int readDeviceType(Context context)
    {
        TypedArray a;
        int type;

        a = context.obtainStyledAttributes(null,
                new int[] { com.garlavo.app.core.R.attr.deviceType }, 0,
                com.garlavo.app.core.R.style.DeviceType);
        // When the style doesn't define the attribute, the value 1 is used, so such devices are
        // treated as phones.
        type = a.getInt(0, 1);
        // The TypedArray must be recycled after reading; the value has already been copied out
        // into type.
        a.recycle();
        return type;
    }

}
