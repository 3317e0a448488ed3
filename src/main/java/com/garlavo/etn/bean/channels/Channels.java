/*
 * A parsed wrapper for a channel list plus a response code. isFailedGeo applies the same
 * "failedgeo" test to the code that Channel.isBlackout applies per channel.
 */
package com.garlavo.etn.bean.channels;

import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.annotation.ParsedField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Channels bean
 */

public class Channels implements DataParser.XmlObject, Serializable {

    private static final long serialVersionUID = 636472739492611140L;
    private String code;

    @ParsedField(aliases = "channels")
    private ArrayList<Channel> channel;


    public ArrayList<Channel> getChannel() {
        return channel;
    }

    public void setChannel(ArrayList<Channel> channel) {
        this.channel = channel;
    }


    public boolean isFailedGeo() {
        // A null code gives false, because equalsIgnoreCase(null) returns false.
        return "failedgeo".equalsIgnoreCase(code);
    }
}
