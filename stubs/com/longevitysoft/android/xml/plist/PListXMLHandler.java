/*
 * Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist), which is
 * not served by Maven Central. Parsing is handed on to com.googlecode.plist:dd-plist.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

/**
 * Receives the property list parsed by PListXMLParser.
 */
public class PListXMLHandler {
    private PList pList;

    public PList getPlist() {
        return pList;
    }

    void setPlist(PList pList) {
        this.pList = pList;
    }
}
