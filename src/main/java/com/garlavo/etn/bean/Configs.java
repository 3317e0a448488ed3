/*
 * Holds geographic configuration as a chain of nested objects (geo, then content regions, then
 * region) and reduces it to two values: the client IP address and a normalized content-region
 * name. Both getters null-check every step of the chain and fall back to a fixed value, so neither
 * returns null. The nested types expose no setters.
 */
package com.garlavo.etn.bean;

import android.text.TextUtils;

import com.garlavo.common.parser.DataParser;

import java.io.Serializable;

public class Configs implements DataParser.XmlObject, Serializable
{
    private ConfigGeo geo;
    private String name;

    public final static String REGION_DEFAULT="EAST";
    public String getIpAddress()
    {
        if (geo != null && geo.ip != null)
        {
            return geo.ip;
        }
        else
        {
            // Returns an empty string, not null, when geo or its ip is missing.
            return "";
        }
    }

    public String getRegionName()
    {
        String regionName = REGION_DEFAULT;

        if (geo != null && geo.contentRegions != null && geo.contentRegions.region != null)
        {
            regionName = geo.contentRegions.region.name;
        }

        // A null or empty name falls back to the default. A name such as " west " becomes "WEST",
        // but an all-space name trims to an empty string rather than to the default.
        if (!TextUtils.isEmpty(regionName))
        {
            regionName = regionName.trim().toUpperCase();
        }
        else
        {
            regionName = REGION_DEFAULT;
        }

        return regionName;
    }

    public ConfigGeo getGeo()
    {
        return geo;
    }

    public static final class ConfigGeo implements Serializable
    {

        private String country;
        private String city;
        private String state;
        private String ip;
        private ContentRegions contentRegions;

        public String getCountry()
        {
            return country;
        }


        public String getState()
        {
            return state;
        }

        public String getCity()
        {
            return city;
        }
    }

    public static final class ContentRegions implements Serializable
    {
        private Region region;
    }

    public final static class Region implements Serializable
    {
        private String name;

        private String code;
    }
}
