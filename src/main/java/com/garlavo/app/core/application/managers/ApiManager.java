/*
 * Holds the app's server time. LaunchManager feeds it the date returned with the geo check through
 * the package-private setDate, and DeviceManager reads it back through getDate to push timestamps
 * into configuration. Lookup goes through the manager registry under the key bound in
 * CoreApplication.
 */
package com.garlavo.app.core.application.managers;

import com.garlavo.app.core.misc.ServerClock;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.services.response.NLSDeviceLinkResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ApiManager extends ApplicationManager
{
    private List<Object> listeners = new ArrayList<Object>();

    private ServerClock clock = new ServerClock();

    private NLSDeviceLinkResponse deviceLink;

    private String label;

    public static ApiManager getInstance()
    {
        return (ApiManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.api");
    }

    /**
     * The string must match the pattern, which has millisecond precision, and it is read as
     * US/Eastern time whatever the device zone is.
     */
    void setDate(String currentDate)
    {
        clock.setServerDate(DateManager.DateUtils.parse(currentDate, "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("US/Eastern")));
    }

    public Date getDate()
    {
        return clock.getServerDate();
    }

    public String getLabel()
    {
        return label;
    }

    public boolean hasDeviceLink()
    {
        return deviceLink != null;
    }

    public NLSDeviceLinkResponse getDeviceLink()
    {
        return deviceLink;
    }

}
