/*
 * Holds a parsed list of shows, each with a network, a series id and a push message, and answers
 * whether a series id appears among them. Series ids are compared without regard to case, both in
 * that lookup and in ShowsBean equality and hashing.
 */
package com.garlavo.etn.bean.epg;

import android.text.TextUtils;

import com.garlavo.common.parser.DataParser;

import java.util.List;

public class StoriedProgram implements DataParser.JsonObject {

    private List<ShowsBean> shows;

    public List<ShowsBean> getShows() {
        return shows;
    }

    public void setShows(List<ShowsBean> shows) {
        this.shows = shows;
    }

    /**
     * Returns false when no list is set or when no show has a non-empty series id that matches,
     * ignoring case.
     */
    public boolean containSeriesId(String seriesId) {
        boolean contain = false;
        if (this.shows != null) {
            for (StoriedProgram.ShowsBean showsBean : shows) {
                if (!TextUtils.isEmpty(showsBean.getSeriesId()) && showsBean.getSeriesId().equalsIgnoreCase(seriesId)) {
                    contain = true;
                    break;
                }
            }
        }
        return contain;
    }


    public static class ShowsBean {
        private String network;
        private String seriesId;

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getPushMsg() {
            return pushMsg;
        }

        public void setPushMsg(String pushMsg) {
            this.pushMsg = pushMsg;
        }

        private String pushMsg;


        @Override
        public boolean equals(Object o) {
            // A show with a null series id equals nothing, not even itself. Otherwise case is
            // ignored, so Ab and aB are equal.
            if (o instanceof ShowsBean && this.seriesId != null) {
                String s = ((ShowsBean) o).getSeriesId();
                return this.seriesId.equalsIgnoreCase(s);
            } else {
                return false;
            }

        }

        @Override
        public int hashCode() {
            int h = 0;
            if (this.seriesId != null) {
                for (int i = 0; i < this.seriesId.length(); i++) {
                    h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.seriesId.charAt(i)));
                }
            }
            return h;
        }
    }
}
