package com.garlavo.etn.bean;

import java.io.Serializable;

/**
 * A bitrate choice from the configuration (nl.app.bitrates/displays): the cap it stands for and
 * the title shown for it.
 */
public class BitrateDisplay implements Serializable
{
    private String cap;
    private String title;

    public BitrateDisplay(String cap, String title)
    {
        this.cap = cap;
        this.title = title;
    }

    public String getCap()
    {
        return cap;
    }

    public String getTitle()
    {
        return title;
    }
}
