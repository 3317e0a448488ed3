/*
 * Turns a browser option string into either a plain BrowserOptions or an InternalBrowserOptions.
 * Both variants carry a link and a title. The internal variant also holds an int bit mask of
 * features, built from space-separated keywords. Callers can test that mask with checkFlags or
 * change it with the int setters.
 */
package com.garlavo.etn.bean.browser;

import java.io.Serializable;
import java.util.Locale;

/**
 * 用于一些特殊配置的属性
 */
public class BrowserOptions {
    String mLink;

    String mTitle;

    public BrowserOptions() {
    }

    /**
     * Trims and lowercases the input, then returns a plain instance unless the result starts with
     * "internal". Null, empty and whitespace-only inputs fall through to the internal variant.
     * Example: " Internal zoom PDF " becomes "internal zoom pdf", which gives flags 1|4 = 5.
     */
    public static BrowserOptions parse(String name) {
        if (name != null) {
            name = name.trim();
            if (name.length() != 0) {
                name = name.toLowerCase(Locale.US);
                if (!name.startsWith("internal")) {
                    return new BrowserOptions();
                }
            }
        }

        // Reached for null, blank, or "internal..." input. setFlags(null) leaves the mask at 0.
        InternalBrowserOptions options = new InternalBrowserOptions();
        options.setFlags(name);
        return options;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The base class is not Serializable, so on deserialization mLink and mTitle are reset by the
     * base no-arg constructor instead of being restored.
     */
    public static class InternalBrowserOptions extends BrowserOptions implements Serializable {
        private static final long serialVersionUID = -7938291295373137915L;

        /**
         * Each flag is a distinct bit (1, 2, 4, 8), so flags combine with OR without overlapping.
         */
        public static final int FLAG_SUPPORT_ZOOM = 1;
        public static final int FLAG_SUPPORT_NAVIGATION = FLAG_SUPPORT_ZOOM << 1;
        public static final int FLAG_SUPPORT_PDF = FLAG_SUPPORT_ZOOM << 2;

        public static final int FLAG_ACCEPT_TITLE = FLAG_SUPPORT_ZOOM << 3;
        private String subName;
        private boolean needFBJsInterface;

        public boolean isNeedFBJsInterface() {
            return needFBJsInterface;
        }

        public void setNeedFBJsInterface(boolean needFBJsInterface) {
            this.needFBJsInterface = needFBJsInterface;
        }

        public String getSubName() {
            return subName;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        private int mFlags;

        public InternalBrowserOptions() {
            super();
        }

        /**
         * Splits on single spaces and ignores unknown words, including "internal" itself. Empty
         * tokens from double spaces are also ignored. The result replaces the existing mask. A
         * null string leaves the mask unchanged.
         */
        public void setFlags(String flags) {
            if (flags != null) {
                int mask = 0;
                String[] array = flags.split(" ");

                for (String item : array) {
                    if ("zoom".equalsIgnoreCase(item)) {
                        mask |= FLAG_SUPPORT_ZOOM;

                    } else if ("nav".equalsIgnoreCase(item)) {
                        mask |= FLAG_SUPPORT_NAVIGATION;

                    } else if ("pdf".equalsIgnoreCase(item)) {
                        mask |= FLAG_SUPPORT_PDF;

                    } else if ("accept-title".equalsIgnoreCase(item)) {
                        mask |= FLAG_ACCEPT_TITLE;

                    }
                }

                mFlags = mask;
            }
        }

        public void setFlags(int flags) {
            mFlags = flags;
        }

        public void addFlags(int flags) {
            mFlags |= flags;
        }

        public void clearFlags() {
            mFlags = 0;
        }

        /**
         * Returns true if any bit of the argument is set. For example,
         * checkFlags(FLAG_SUPPORT_ZOOM | FLAG_SUPPORT_PDF) is true when only zoom is on.
         */
        public boolean checkFlags(int flags) {
            return (mFlags & flags) != 0;
        }

        public int getFlags() {
            return mFlags;
        }
    }
}
