/*
 * Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist), which is
 * not served by Maven Central. Parsing is handed on to com.googlecode.plist:dd-plist.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }
}
