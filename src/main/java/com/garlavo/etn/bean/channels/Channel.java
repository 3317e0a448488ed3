/*
 * A channel bean that DataParser fills from XML, with bundle purchases mapped into
 * purchasableItem. Beyond plain accessors, it derives blackout status from the code field and the
 * blackout object. It also checks the channel id against a configured list of nonlocal ids. Image
 * URLs are built from configuration templates using the channel id and device type, and only when
 * seoName is non-empty. A region name is taken from the description.
 */
package com.garlavo.etn.bean.channels;

import android.text.TextUtils;

import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.annotation.ParsedField;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.bean.PurchasableItem;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

/**
 * channel bean
 */

public class Channel implements DataParser.XmlObject, Serializable {

    private static final long serialVersionUID = 689267318530645986L;

    private String id;
    private String name;
    private String extId;
    private boolean noAccess;
    private String description;
    private boolean epg;
    /**
     * Tagged for the parser with the alias "bundlePurchases".
     */
    @ParsedField(aliases = "bundlePurchases")
    private PurchasableItem[] purchasableItem;
    private Blackout blackout;
    private String seoName;
    /**
     * Has no accessor. The only place it is read is isBlackout.
     */
    private String code;

    public PurchasableItem[] getPurchasableItem() {
        return purchasableItem;
    }

    public void setPurchasableItem(PurchasableItem[] purchasableItem) {
        this.purchasableItem = purchasableItem;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEpg() {
        return epg;
    }

    public void setEpg(boolean epg) {
        this.epg = epg;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public void setNoAccess(boolean noAccess) {
        this.noAccess = noAccess;
    }

    public Blackout getBlackout() {
        return blackout;
    }

    public void setBlackout(Blackout blackout) {
        this.blackout = blackout;
    }


    public boolean isBlackout() {
        // Either a code of "failedgeo" in any case, or a non-null blackout object, marks the
        // channel as blacked out. The Blackout's deny flag is not consulted.
        return "failedgeo".equalsIgnoreCase(code) || blackout != null;
    }

    /**
     * Whether this channel's id is listed in the "nonlocalIds" app setting.
     */
    public boolean isNonlocalId() {

        // The setting is re-read on every call rather than cached.
        String ids = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "nonlocalIds");

        if (!TextUtils.isEmpty(ids)) {
            // Entries are not trimmed, so the list "a, b" does not match id "b", because the
            // second entry is " b". A null id never matches.
            String[] idList = ids.split(",");
            if (idList != null) {

                for (String s : idList) {

                    if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(getId())) {
                        return true;
                    }
                }
            }
        }


        return false;
    }

    public String getChannelPlayerImageUrl() {

        // When seoName is empty, both image methods return "" rather than null.
        String url = "";
        String channelAbbr = getRegionChannelAbbr();

        if (!TextUtils.isEmpty(channelAbbr)) {

            if (!TextUtils.isEmpty(url)) {
                url += "/" + DeviceManager.NLDevices.getDeviceTypeStr() + ".jpg";

            } else {

                // Fills the "nl.image.path.channel" template with the channel id and the image
                // device name.
                url = ConfigurationManager.ConfigurationAccess.getUrl(
                        "nl.image.path.channel",
                        ConfigurationManager.ConfigurationAccess.ParamsFactory

                                .create("channelId", id)
                                .putOverride("deviceType", DeviceManager.NLDevices.getImageDeviceNameStr()));
            }
        }


        return url;
    }

    public String getChannelImageUrl() {

        String url = "";
        String channelAbbr = getRegionChannelAbbr();

        if (!TextUtils.isEmpty(channelAbbr)) {

            if (!TextUtils.isEmpty(url)) {
                url += "/" + id + "_" + DeviceManager.NLDevices.getImageDeviceNameStr() + "_" + DeviceManager.NLDevices.getImageSizeStr() + ".jpg";

            } else {

                // Phones use the channel template; other devices use the network template. Both
                // get the same channelId and deviceType parameters.
                url = ConfigurationManager.ConfigurationAccess.getUrl(
                        DeviceManager.NLDevices.isPhone() ? "nl.image.path.channel" : "nl.image.path.network",
                        ConfigurationManager.ConfigurationAccess.ParamsFactory

                                .create("channelId", id)
                                .putOverride("deviceType", DeviceManager.NLDevices.getImageDeviceNameStr()));
            }
        }
        // Logs the resulting URL on every call, including when it is empty.
        Logger.d("ana Channel url:" + url, new Object[0]);

        return url;
    }

    /**
     * Returns the second space-separated word of the description, or null if it has no space.
     */
    public String getRegionName() {
        // For example, "Fox Chicago Sports" yields "Chicago". A description with no space yields
        // null.
        return description == null || description.indexOf(" ") <= -1 ? null : description.split(" ")[1].trim();
    }

    public String getRegionChannelAbbr() {
        // The seoName serves as the abbreviation, so image URLs exist only for channels whose
        // seoName is set.
        return seoName;
    }


}
