/*
 * Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist), which is
 * not served by Maven Central. Parsing is handed on to com.googlecode.plist:dd-plist.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Parses XML property list text and hands the result to its handler. Dictionaries, arrays,
 * strings and integers are kept; other values are left out.
 */
public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public void parse(String xml) throws Exception {
        if (handler == null) {
            throw new IllegalStateException("no handler");
        }
        if (xml == null) {
            throw new IllegalArgumentException("no xml");
        }
        NSObject root = PropertyListParser.parse(xml.getBytes(Charset.forName("UTF-8")));
        handler.setPlist(new PList(convert(root)));
    }

    private static PListObject convert(NSObject object) {
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                PListObject value = convert(entry.getValue());
                if (value != null) {
                    dict.getConfigMap().put(entry.getKey(), value);
                }
            }
            return dict;
        }
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                PListObject value = convert(item);
                if (value != null) {
                    array.add(value);
                }
            }
            return array;
        }
        if (object instanceof NSString) {
            return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
        }
        if (object instanceof NSNumber && ((NSNumber) object).isInteger()) {
            return new com.longevitysoft.android.xml.plist.domain.Integer(((NSNumber) object).intValue());
        }
        // Reals, booleans, dates and data give null here and so are left out of their dict or
        // array, where the library keeps them as values of their own domain types.
        return null;
    }
}
