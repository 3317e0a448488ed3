/*
 * Keeps the pages currently open, in the order they were added. Each page records when it was
 * created and whether it has been marked as background. Pages are matched by name alone: adding a
 * page whose name is already held does nothing, and removal takes the first page with the given
 * name.
 */
package com.garlavo.android.tracking.qos;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

class PageManager {

    private List<Page> pages;

    PageManager() {
        pages = new ArrayList<>();
    }

    public Page getPage(int index) {
        return pages.get(index);
    }

    public void addPage(Page page) {
        if (!containsPage(page)) {
            pages.add(page);
        }
    }

    public Page removePage(String name) {
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page.name.equals(name)) {
                return pages.remove(i);
            }
        }
        return null;
    }

    public int size() {
        return pages.size();
    }

    public boolean containsPage(Page page) {
        if (!pages.contains(page)) {
            for (Page p : pages) {
                if (p.name.equals(page.name)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static class Page {
        public final String name;
        public final String category;
        private long startTime;
        private boolean background = false;

        public Page(String name, String category) {
            this.name = name;
            this.category = category;
            // uptimeMillis does not advance while the device is in deep sleep, so durations leave
            // that time out.
            this.startTime = SystemClock.uptimeMillis();
        }

        public void setBackground(boolean background) {
            this.background = background;
        }

        public boolean isBackground() {
            return background;
        }

        /**
         * Whole seconds, truncated: 2999 ms gives 2.
         */
        public long getDurationSeconds() {
            return (SystemClock.uptimeMillis() - startTime) / 1000;
        }

        @Override
        public boolean equals(Object o) {
            // Two pages are equal when their names match, whatever their category or start time.
            return o != null && o instanceof Page ? name.equals(((Page) o).name) : super.equals(o);
        }

        @Override
        public String toString() {
            return name + " [" + startTime + "]";
        }
    }
}
