package com.garlavo.media.core;

import com.longevitysoft.android.xml.plist.domain.PList;

/**
 * A property list parsed from ID3 metadata.
 */
public class PListData {
    private final PList pList;

    public PListData(PList pList) {
        this.pList = pList;
    }

    public PList getpList() {
        return pList;
    }
}
