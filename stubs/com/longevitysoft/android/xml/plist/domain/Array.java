/*
 * Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist), which is
 * not served by Maven Central. Parsing is handed on to com.googlecode.plist:dd-plist.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {
    private final List<PListObject> items = new ArrayList<PListObject>();

    public void add(PListObject item) {
        items.add(item);
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }
}
