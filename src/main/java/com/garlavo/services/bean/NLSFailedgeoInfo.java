/*
 * Read-only geolocation details: IP, coordinate string, country code and name, state, city and
 * postal code. It can be built in one call through the seven-argument constructor or left empty
 * for reflective filling. Every value is kept as the given string, with no parsing or checking.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSFailedgeoInfo implements Serializable {
    private static final long serialVersionUID = -4700356012984378420L;

    private String ip;
    private String geoCoord;
    private String country;
    private String countryName;
    private String state;
    private String city;
    private String postalCode;

    /**
     * Declaring the seven-argument constructor removes Java's implicit default one, so this
     * explicit no-arg constructor is what keeps no-argument creation possible.
     */
    public NLSFailedgeoInfo() {
    }

    /**
     * Stores each argument unchanged, and null is accepted for any of them.
     */
    public NLSFailedgeoInfo(String ip, String geoCoord, String country, String countryName, String state, String city, String postalCode) {
        this.ip = ip;
        this.geoCoord = geoCoord;
        this.country = country;
        this.countryName = countryName;
        this.state = state;
        this.city = city;
        this.postalCode = postalCode;
    }

    public String getIp() {
        return this.ip;
    }

    public String getGeoCoord() {
        return this.geoCoord;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getState() {
        return this.state;
    }

    public String getCity() {
        return this.city;
    }

    public String getPostalCode() {
        return this.postalCode;
    }
}
