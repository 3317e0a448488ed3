package com.garlavo.media.core;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

/**
 * Reads the plist carried in ID3 frames: the cue list of stitched ads.
 */
public class PListUtil {

    /**
     * Cuts the XML plist out of an ID3 payload, from the XML declaration (or the plist tag) to the
     * closing plist tag. Returns "" when there is none.
     */
    public static String filterPListData(String data) {
        if (data == null) {
            return "";
        }
        int start = data.indexOf("<?xml");
        if (start < 0) {
            start = data.indexOf("<plist");
        }
        int end = data.lastIndexOf("</plist>");
        if (start < 0 || end < start) {
            return "";
        }
        return data.substring(start, end + "</plist>".length());
    }

    /**
     * Returns null when the text is not a property list.
     */
    public static PListData parse(String data) {
        try {
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);
            parser.parse(data);
            return new PListData(handler.getPlist());
        } catch (Exception e) {
            NLog.exception(e);
            return null;
        }
    }

    /**
     * The cue array: the root itself when it is an array, else the "ad-list" of the root
     * dictionary. Null when there is none.
     */
    public static Array findPlist(PListData data) {
        if (data == null || data.getpList() == null) {
            return null;
        }
        PListObject root = data.getpList().getRootElement();
        if (root instanceof Array) {
            return (Array) root;
        }
        if (root instanceof Dict) {
            PListObject list = ((Dict) root).getConfigMap().get("ad-list");
            if (list instanceof Array) {
                return (Array) list;
            }
        }
        return null;
    }
}
