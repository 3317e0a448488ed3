/*
 * Builds the parameter map for the "/secure/register" call. Callers set any subset of account,
 * birth-date, address, phone, card and opt-in fields through the setters, which store values
 * unchecked. getDefaultParams then sends only the ones that pass its checks. Strings count as
 * unset when null or empty, and ints start at -1 so an untouched number is never sent. The class
 * is abstract and generic in its Response type, so a concrete subclass fixes what reply type
 * BaseRequest produces.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.Response;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
abstract class RegisterRequest<T extends Response> extends BaseRequest<T> {

    private String  username;
    private String  password;
    private String  email;
    private String  firstname;
    private String  lastname;
    private String  locale;
    // -1 marks "not set". Any value at or below 0 is dropped by getDefaultParams, so 0 cannot be
    // sent either.
    private int     dobyear = -1;
    private int     dobmonth = -1;
    private int     dobdate = -1;

    private String  referrer;

    // Java names are camelCase, but getDefaultParams sends these under snake_case keys such as
    // "billing_address1". Renaming a field does not change its wire key.
    private String  billingAddress1;
    private String  billingAddress2;
    private String  billingCity;
    private String  billingState;
    private String  billingZip;
    private String  billingCountry;

    // Same camelCase-to-snake_case keying as the billing block, for example contactZip becomes
    // "contact_zip".
    private String  contactAddress1;
    private String  contactAddress2;
    private String  contactCity;
    private String  contactState;
    private String  contactZip;
    private String  contactCountry;

    private String  phone;

    private String  cardnumber;
    // Same -1 convention as the birth-date numbers. The month is range-checked before sending, but
    // the year only needs to be positive.
    private int     cardexpmonth = -1;
    private int     cardexpyear = -1;
    private String  cardholder;
    private String  cardtype;
    private String  cardsc;

    // Sent as given whenever non-empty. No boolean conversion is done here, so the caller picks
    // the string form.
    private String  optinnews;
    private String  optininfo;


    public String getUsername() {
        return this.username;
    }

    // Setters store values without trimming or validation. An empty string behaves like null,
    // because getDefaultParams skips both.
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return this.firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return this.lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getDobyear() {
        return this.dobyear;
    }

    // Any positive year is accepted. For example, 5 would be sent, because only the lower bound is
    // checked.
    public void setDobyear(int dobyear) {
        this.dobyear = dobyear;
    }

    public int getDobmonth() {
        return this.dobmonth;
    }

    public void setDobmonth(int dobmonth) {
        this.dobmonth = dobmonth;
    }

    public int getDobdate() {
        return this.dobdate;
    }

    // Accepted here without checking against the month. getDefaultParams sends 31 even with
    // dobmonth 2.
    public void setDobdate(int dobdate) {
        this.dobdate = dobdate;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getBillingAddress1() {
        return this.billingAddress1;
    }

    public void setBillingAddress1(String billing_address1) {
        this.billingAddress1 = billing_address1;
    }

    public String getBillingAddress2() {
        return this.billingAddress2;
    }

    public void setBillingAddress2(String billing_address2) {
        this.billingAddress2 = billing_address2;
    }

    public String getBillingCity() {
        return this.billingCity;
    }

    public void setBillingCity(String billing_city) {
        this.billingCity = billing_city;
    }

    public String getBillingState() {
        return this.billingState;
    }

    public void setBillingState(String billing_state) {
        this.billingState = billing_state;
    }

    public String getBillingZip() {
        return this.billingZip;
    }

    public void setBillingZip(String billing_zip) {
        this.billingZip = billing_zip;
    }

    public String getBillingCountry() {
        return this.billingCountry;
    }

    public void setBillingCountry(String billing_country) {
        this.billingCountry = billing_country;
    }

    public String getContactAddress1() {
        return this.contactAddress1;
    }

    public void setContactAddress1(String contact_address1) {
        this.contactAddress1 = contact_address1;
    }

    public String getContactAddress2() {
        return this.contactAddress2;
    }

    public void setContactAddress2(String contact_address2) {
        this.contactAddress2 = contact_address2;
    }

    public String getContactCity() {
        return this.contactCity;
    }

    public void setContactCity(String contact_city) {
        this.contactCity = contact_city;
    }

    public String getContactState() {
        return this.contactState;
    }

    public void setContactState(String contact_state) {
        this.contactState = contact_state;
    }

    public String getContactZip() {
        return this.contactZip;
    }

    public void setContactZip(String contact_zip) {
        this.contactZip = contact_zip;
    }

    public String getContactCountry() {
        return this.contactCountry;
    }

    public void setContactCountry(String contact_country) {
        this.contactCountry = contact_country;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardnumber() {
        return this.cardnumber;
    }

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public int getCardexpmonth() {
        return this.cardexpmonth;
    }

    public void setCardexpmonth(int cardexpmonth) {
        this.cardexpmonth = cardexpmonth;
    }

    public int getCardexpyear() {
        return this.cardexpyear;
    }

    public void setCardexpyear(int cardexpyear) {
        this.cardexpyear = cardexpyear;
    }

    public String getCardholder() {
        return this.cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getCardtype() {
        return this.cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public String getCardsc() {
        return this.cardsc;
    }

    public void setCardsc(String cardsc) {
        this.cardsc = cardsc;
    }

    public String getOptinnews() {
        return this.optinnews;
    }

    public void setOptinnews(String optinnews) {
        this.optinnews = optinnews;
    }

    public String getOptininfo() {
        return this.optininfo;
    }

    public void setOptininfo(String optininfo) {
        this.optininfo = optininfo;
    }

    // Fixed path for every subclass. BaseRequest combines it with the params below.
    @Override
    public String getMethodName() {
        return "/secure/register";
    }

    // Only non-empty values and in-range numbers are sent.
    @Override
    public Map<String, String> getDefaultParams() {

        // A fresh HashMap is built on every call, so editing the returned map never changes the
        // fields. Its iteration order is not the insertion order.
        Map<String, String> mapParams = new HashMap<>();

        if (!TextUtils.isEmpty(username)) {
            mapParams.put("username", username);
        }

        if (!TextUtils.isEmpty(email)) {
            mapParams.put("email", email);
        }

        if (!TextUtils.isEmpty(password)) {
            mapParams.put("password", password);
        }

        if (!TextUtils.isEmpty(firstname)) {
            mapParams.put("firstname", firstname);
        }

        if (!TextUtils.isEmpty(lastname)) {
            mapParams.put("lastname", lastname);
        }

        if (!TextUtils.isEmpty(locale)) {
            mapParams.put("locale", locale);
        }

        // Only the lower bound is checked. The default -1 and also 0 are skipped.
        if (dobyear > 0) {
            mapParams.put("dobyear", String.valueOf(dobyear));
        }

        // Keeps 1 to 12. For example, 0, -1 or 13 are silently left out rather than reported.
        if (dobmonth > 0 && dobmonth <= 12) {
            mapParams.put("dobmonth", String.valueOf(dobmonth));
        }

        // Keeps 1 to 31, whatever the month or year.
        if (dobdate > 0 && dobdate <= 31) {
            mapParams.put("dobdate", String.valueOf(dobdate));
        }

        if (!TextUtils.isEmpty(referrer)) {
            mapParams.put("referrer", referrer);
        }

        // From here on, wire keys use snake_case while the fields use camelCase.
        if (!TextUtils.isEmpty(billingAddress1)) {
            mapParams.put("billing_address1", billingAddress1);
        }

        if (!TextUtils.isEmpty(billingAddress2)) {
            mapParams.put("billing_address2", billingAddress2);
        }

        if (!TextUtils.isEmpty(billingCity)) {
            mapParams.put("billing_city", billingCity);
        }

        if (!TextUtils.isEmpty(billingState)) {
            mapParams.put("billing_state", billingState);
        }

        if (!TextUtils.isEmpty(billingZip)) {
            mapParams.put("billing_zip", billingZip);
        }

        if (!TextUtils.isEmpty(billingCountry)) {
            mapParams.put("billing_country", billingCountry);
        }

        if (!TextUtils.isEmpty(contactAddress1)) {
            mapParams.put("contact_address1", contactAddress1);
        }

        if (!TextUtils.isEmpty(contactAddress2)) {
            mapParams.put("contact_address2", contactAddress2);
        }

        if (!TextUtils.isEmpty(contactCity)) {
            mapParams.put("contact_city", contactCity);
        }

        if (!TextUtils.isEmpty(contactState)) {
            mapParams.put("contact_state", contactState);
        }

        if (!TextUtils.isEmpty(contactZip)) {
            mapParams.put("contact_zip", contactZip);
        }

        if (!TextUtils.isEmpty(contactCountry)) {
            mapParams.put("contact_country", contactCountry);
        }

        if (!TextUtils.isEmpty(phone)) {
            mapParams.put("phone", phone);
        }

        if (!TextUtils.isEmpty(cardnumber)) {
            mapParams.put("cardnumber", cardnumber);
        }

        // Only positivity is checked. Unlike the month, the year is not range-checked against the
        // current date.
        if (cardexpyear > 0) {
            mapParams.put("cardexpyear", String.valueOf(cardexpyear));
        }

        // Same 1 to 12 window as dobmonth. An out-of-range month is dropped while the year may
        // still be sent.
        if (cardexpmonth > 0 && cardexpmonth <= 12) {
            mapParams.put("cardexpmonth", String.valueOf(cardexpmonth));
        }

        if (!TextUtils.isEmpty(cardholder)) {
            mapParams.put("cardholder", cardholder);
        }

        if (!TextUtils.isEmpty(cardtype)) {
            mapParams.put("cardtype", cardtype);
        }

        if (!TextUtils.isEmpty(cardsc)) {
            mapParams.put("cardsc", cardsc);
        }

        // Both opt-in strings are sent verbatim when non-empty, so an explicit "false" or "0" is
        // still included.
        if (!TextUtils.isEmpty(optinnews)) {
            mapParams.put("optinnews", optinnews);
        }

        if (!TextUtils.isEmpty(optininfo)) {
            mapParams.put("optininfo", optininfo);
        }

        // An untouched request yields an empty map.
        return mapParams;

    }
}
