/*
 * Keeps a serializable list of stored entries, each pairing an integer id with a start time string
 * and a series id, and lets callers test for or remove entries by id or by series id. The list
 * stays null until setStoriedEPGs is called. Every lookup and removal checks for that null first
 * and then does nothing.
 */
package com.garlavo.etn.bean.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalStoriedEPGs implements Serializable {


    private ArrayList<StoriedEPG> storiedEPGs;

    public ArrayList<StoriedEPG> getStoriedEPGs() {
        return storiedEPGs;
    }

    public void setStoriedEPGs(ArrayList<StoriedEPG> storiedEPGs) {
        this.storiedEPGs = storiedEPGs;
    }


    /**
     * Matches series ids without regard to case and skips entries whose series id is null or
     * empty. Matches are gathered in a first pass and removed in a second, so the list is not
     * changed while the for-each loop walks it. Returns the removed entries, an empty list when
     * none match, or null when no list is set.
     */
    public ArrayList<LocalStoriedEPGs.StoriedEPG> removeBySeriesId(String seriesId) {
        ArrayList<LocalStoriedEPGs.StoriedEPG> needDeleteData = new ArrayList<>();
        if (this.storiedEPGs == null) {
            needDeleteData = null;
        } else {
            for (LocalStoriedEPGs.StoriedEPG aStoriedEPGs : this.storiedEPGs) {
                if (!TextUtils.isEmpty(aStoriedEPGs.getSeriesId()) && aStoriedEPGs.getSeriesId().equalsIgnoreCase(seriesId)) {
                    needDeleteData.add(aStoriedEPGs);
                }
            }
            for (LocalStoriedEPGs.StoriedEPG aNeedDeleteData : needDeleteData) {
                this.storiedEPGs.remove(aNeedDeleteData);
            }
        }
        return needDeleteData;
    }

    /**
     * Removes only the first entry with the given id; the break right after remove stops the loop
     * before the iterator would advance over the changed list.
     */
    public void removeById(int id) {
        if (this.storiedEPGs != null) {
            for (StoriedEPG aStoriedEPGs : this.storiedEPGs) {
                if (aStoriedEPGs.getId() == id) {
                    this.storiedEPGs.remove(aStoriedEPGs);
                    break;
                }
            }
        }
    }

    public boolean containTheEPG(int id) {
        boolean found = false;
        if (this.storiedEPGs != null) {
            for (LocalStoriedEPGs.StoriedEPG aStoriedEPGs : this.storiedEPGs) {
                if (aStoriedEPGs.getId() == id) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }


    /**
     * Serializable so it can be stored along with the enclosing list; equals is not overridden, so
     * list removals match the very same object.
     */
    public static class StoriedEPG implements Serializable {
        private int id;
        private String startTime;
        private String seriesId;

        public StoriedEPG(int id, String startTime, String seriesId) {
            this.id = id;
            this.startTime = startTime;
            this.seriesId = seriesId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }


        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }
    }
}
