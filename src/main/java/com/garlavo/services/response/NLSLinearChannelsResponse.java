/*
 * Linear channel listing: the current date as an unparsed string and the list of channels, exposed
 * only through getters.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSChannel;

import java.util.List;

public class NLSLinearChannelsResponse extends Response {
    private String currentDate;
    private List<NLSChannel> channels;

    public String getCurrentDate() {
        return currentDate;
    }

    public List<NLSChannel> getChannels() {
        return channels;
    }
}
