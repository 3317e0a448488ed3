/*
 * Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist), which is
 * not served by Maven Central. Parsing is handed on to com.googlecode.plist:dd-plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
    private final java.lang.Integer value;

    public Integer(java.lang.Integer value) {
        this.value = value;
    }

    public java.lang.Integer getValue() {
        return value;
    }
}
