/*
 * Read-only promotional lead. A numeric type chooses which payload applies: an NLSGame, an
 * NLSProgram, a link string or a subscription. A platform bit mask tells which device classes may
 * show it. The isX helpers turn both ints into booleans, so callers never compare raw numbers.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

@SuppressWarnings("unused")
public class NLSDynamicLead implements Serializable {
    private static final long serialVersionUID = 3985690499058832521L;

    /**
     * Values of the type field. Any other number makes every
     * isGame/isProgram/isLink/isSubscription check return false.
     */
    public static final int TYPE_GAME           = 0;
    public static final int TYPE_PROGRAM        = 1;
    public static final int TYPE_LINK           = 2;
    public static final int TYPE_SUBSCRIPTION   = 3;

    /**
     * Single-bit flags combined in platform. For example, platform 6 (2|4) enables tablet and
     * phone, while 8 enables neither helper below.
     */
    public static final int PLATFORM_TABLET = 2;
    public static final int PLATFORM_PHONE = 4;
    public static final int PLATFORM_CONNECTED_DEVICES = 8;

    private int id;
    private int type;
    private String title;
    private String subTitle;
    private String description;
    private String image;
    private String template;
    /**
     * Bit mask tested against the PLATFORM_ flags. It stays 0, meaning no platform enabled, when
     * the source omits it.
     */
    private int platform;
    private String link;

    private NLSProgram program;
    private NLSGame game;
    private NLSChannel channel;

    public boolean isGame(){
        return type == TYPE_GAME;
    }

    public boolean isProgram(){
        return type == TYPE_PROGRAM;
    }

    public boolean isLink(){
        return type == TYPE_LINK;
    }

    public boolean isSubscription(){
        return type == TYPE_SUBSCRIPTION;
    }

    /**
     * Masks out bit 4. For example, platform 12 (4|8) gives true and platform 2 gives false.
     */
    public boolean isPhoneEnable(){
        return (getPlatform() & PLATFORM_PHONE) != 0;
    }

    public boolean isTabletEnable(){
        return (getPlatform() & PLATFORM_TABLET) != 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getTemplate() {
        return template;
    }

    public int getPlatform() {
        return platform;
    }

    public String getLink() {
        return link;
    }

    public NLSProgram getProgram() {
        return program;
    }

    public NLSGame getGame() {
        return game;
    }

    public NLSChannel getChannel() {
        return channel;
    }
}
