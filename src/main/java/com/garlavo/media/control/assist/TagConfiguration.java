/*
 * Parses an XML resource into a map from tag resource ID to a "key=value;" string, plus an
 * optional label, and caches results per resource ID. load first checks the static cache, then
 * builds a new instance, whose constructor drives parseResource. That method feeds each
 * pull-parser event to handleEvent, a three-state machine that writes into tags, label and
 * textBuffer. An include element recurses into another resource, sharing the same state and
 * buffer, so its tags land in the same map. After construction textBuffer is null, so parsing
 * cannot run a second time on an instance.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TagConfiguration {
    private static final int STATE_INIT = 0;
    private static final int STATE_START_DOCUMENT = 1;
    private static final int STATE_IN_TAG = 2;
    /**
     * Shared by all load calls and keyed by resource ID. Entries hold the configuration softly,
     * and strongly as well when retain is 2.
     */
    private static final SparseArray<CacheEntry> cache = new SparseArray<>();

    private final SparseArray<String> tags = new SparseArray<>();
    private String label;
    private int currentTagId = -1;
    private int parseState = STATE_INIT;
    private StringBuilder textBuffer = new StringBuilder();

    /**
     * @param retain  {@code 1} means retain thiz in soft-reference, only active while the referent is alive,
     *                {@code 2} means retain thiz in soft-reference and keep it strongly reachable, always active,
     *                any other value means retain nothing, reparse each loading.
     */
    public static TagConfiguration load(Context context, int resId, int retain) {
        CacheEntry entry = cache.get(resId);
        TagConfiguration result;
        if (entry != null) {
            // Returns the strong reference if one is set, otherwise the soft referent, which is
            // null once the garbage collector has cleared it.
            result = entry.getConfiguration();
            if (result != null) {
                // A hit with retain 2 pins an entry that was only soft so far. An entry that is
                // already pinned stays pinned under any retain value.
                if (retain == 2) {
                    entry.setStrongRef(result);
                }
                return result;
            } else {
                // A cleared entry is dropped and the resource is parsed again below.
                cache.remove(resId);
            }
        }
        try {
            result = new TagConfiguration(context, resId);
            // Retain values other than 1 and 2 leave the new result out of the cache.
            switch (retain) {
                case 1:
                case 2:
                    entry = new CacheEntry(result);
                    if (retain == 2) {
                        entry.setStrongRef(result);
                    }
                    cache.put(resId, entry);
                    break;
            }
            return result;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    private TagConfiguration(Context context, int resId) throws IllegalStateException {
        try {
            parseResource(context, resId);
        } finally {
            // The buffer is dropped even when parsing throws.
            textBuffer = null;
        }
    }

    public SparseArray<String> getTags() {
        return tags;
    }

    public String getLabel() {
        return label;
    }

    private void parseResource(Context context, int resId) throws IllegalStateException {
        XmlResourceParser parser = context.getResources().getXml(resId);
        if (parser != null) {
            try {
                int eventType = parser.getEventType();
                // The current event is handled before next() advances, so the initial
                // START_DOCUMENT reaches handleEvent.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    handleEvent(context, parser, eventType);
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                // Wrapped so that load's single catch handles both parser and I/O failures.
                throw new IllegalStateException(e);
            } finally {
                parser.close();
            }
        }
    }

    private void handleEvent(Context context, XmlResourceParser parser, int eventType) {
        switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                switch (parseState) {
                    // Only the first START_DOCUMENT changes state. Included resources start in
                    // STATE_START_DOCUMENT, so theirs are ignored.
                    case STATE_INIT:
                        parseState = STATE_START_DOCUMENT;
                        break;
                }
                break;
            case XmlPullParser.START_TAG:
                switch (parseState) {
                    case STATE_START_DOCUMENT:
                        final String name = parser.getName();
                        if ("tag".equals(name)) {
                            int id;
                            // The tag is keyed by its id attribute read as a resource reference. A
                            // tag without one leaves the state unchanged, so its items are
                            // ignored.
                            if ((id = parser.getIdAttributeResourceValue(-1)) != -1) {
                                currentTagId = id;
                                parseState = STATE_IN_TAG;
                                textBuffer.setLength(0);
                            }
                        } else if ("view-tags-label".equals(name)) {
                            // Only the first "value" attribute is read. A blank value keeps the
                            // previous label, and a later label element overwrites an earlier one.
                            final int CE = parser.getAttributeCount();
                            for (int i = 0; i < CE; i++) {
                                final String aName = parser.getAttributeName(i);
                                if ("value".equals(aName)) {
                                    String value = parser.getAttributeValue(i);
                                    if (value != null) {
                                        value = value.trim();
                                        if (value.length() != 0) {
                                            this.label = value;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if ("include".equals(name)) {
                            int id;
                            if ((id = parser.getIdAttributeResourceValue(-1)) != -1) {
                                // Parses the referenced resource in place, with the same state
                                // machine and tags map.
                                parseResource(context, id);
                            }
                        }
                        break;

                    case STATE_IN_TAG:
                        // Inside a tag only item elements count; any other nested element is
                        // ignored.
                        if ("item".equals(parser.getName())) {
                            parseItem(parser);
                        }
                        break;
                }
                break;
            case XmlPullParser.END_TAG:
                switch (parseState) {
                    case STATE_IN_TAG:
                        if ("tag".equals(parser.getName())) {
                            StringBuilder sb = textBuffer;
                            // A tag whose items all lacked a non-blank name or value is not
                            // stored. A repeated tag ID replaces the earlier string.
                            if (sb.length() > 0) {
                                tags.put(currentTagId, sb.toString());
                            }
                            resetTag();
                        }
                        break;
                }
                break;
        }
    }

    private void parseItem(XmlResourceParser parser) {
        final int CE = parser.getAttributeCount();
        String key = null;
        String value = null;
        for (int i = 0; i < CE; i++) {
            final String name = parser.getAttributeName(i);
            if ("name".equals(name)) {
                key = parser.getAttributeValue(i);
            } else if ("value".equals(name)) {
                value = parser.getAttributeValue(i);
            }
        }
        if (key != null) {
            key = key.trim();
            // Both name and value must be non-blank after trimming. For example, items (" a ",
            // "1") and ("b", "2") build "a=1;b=2;".
            if (key.length() != 0 && value != null) {
                value = value.trim();
                if (value.length() != 0) {
                    StringBuilder sb = textBuffer;
                    sb.append(key).append('=').append(value).append(';');
                }
            }
        }
    }

    /**
     * Puts the parser back in the state that accepts the next top-level element.
     */
    private void resetTag() {
        currentTagId = -1;
        parseState = STATE_START_DOCUMENT;
        textBuffer.setLength(0);
    }

    /**
     * Soft reference that can also pin its referent through the strong field, so a retain-2
     * configuration survives garbage collection.
     */
    private static class CacheEntry extends SoftReference<TagConfiguration> {
        TagConfiguration strong;

        public CacheEntry(TagConfiguration referent) {
            super(referent);
        }

        TagConfiguration getConfiguration() {
            return strong != null ? strong : get();
        }

        void setStrongRef(TagConfiguration strong) {
            this.strong = strong;
        }
    }
}
