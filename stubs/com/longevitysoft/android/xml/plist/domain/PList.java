/*
 * Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist), which is
 * not served by Maven Central. Parsing is handed on to com.googlecode.plist:dd-plist.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A parsed property list: its root element.
 */
public class PList {
    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
