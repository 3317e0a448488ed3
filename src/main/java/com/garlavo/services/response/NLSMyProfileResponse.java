/*
 * Profile result exposing locales, contact details and profile attributes as parsed fields. It is
 * also Serializable, so the object can be stored or passed as a whole.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.common.parser.annotation.ParsedField;
import com.garlavo.services.bean.NLSProfileAttribute;
import com.garlavo.services.bean.NLSProfileLocale;
import com.garlavo.services.util.ServiceUtils;

import java.io.Serializable;
import java.util.List;

public class NLSMyProfileResponse extends NLSAbsCodeResponse implements Serializable {
    /**
     * Fixed so serialized copies keep matching this class as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 4019005770435446698L;
    private List<NLSProfileLocale> locales;

    /**
     * Each of the contact fields below carries the same parser alias, "contactAddress".
     */
    @ParsedField(aliases = "contactAddress")
    private String password;

    @ParsedField(aliases = "contactAddress")
    private String address1;

    @ParsedField(aliases = "contactAddress")
    private String address2;

    @ParsedField(aliases = "contactAddress")
    private String city;

    @ParsedField(aliases = "contactAddress")
    private String state;

    @ParsedField(aliases = "contactAddress")
    private String zip;

    @ParsedField(aliases = "contactAddress")
    private String country;

    private List<NLSProfileAttribute> attributes;

    public List<NLSProfileLocale> getLocales() {
        return locales;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public List<NLSProfileAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public boolean isSuccess() {
        // Success is the inverse of one failure: any code other than "noaccess" passes, including
        // a null code, since TextUtils.equals(null, "noaccess") is false.
        return !TextUtils.equals("noaccess", getCode());
    }

    @Override
    public String getResultMsg() {
        // Even for passing codes, the message lookup is still keyed under "myprofile" with that
        // code.
        return ServiceUtils.getErrorMessage("myprofile", getCode());
    }
}
