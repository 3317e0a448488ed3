/*
 * Holds a feed response as plain beans: a status string, plus a Data block carrying feed metadata,
 * ad settings and the list of LatestItem entries. Values are filled in through the setters. Unlike
 * LatestItem, none of these classes is Parcelable, so only the items themselves can be written to
 * a Parcel.
 */
package com.garlavo.etn.bean.latest;

import com.garlavo.common.parser.DataParser;

import java.util.ArrayList;

public class Latestes implements DataParser.JsonObject{

    private String status;
    /**
     * Null until setData is called, so getData().getItems() throws a NullPointerException if no
     * data was set.
     */
    private Data data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Feed body: descriptive strings, ints for ttl and totalItems, ad settings and the item list.
     */
    public static class Data {

        private String title;
        private String feedIdentifier;
        private String type;
        private String description;
        /**
         * Kept as a raw int that is 0 when never set; this class does no arithmetic on it.
         */
        private int ttl;
        private Adtags adtags;
        /**
         * Stored separately from items, and nothing here keeps it equal to items.size().
         */
        private int totalItems;
        private String feedGeneratedAt;
        /**
         * Declared as an ArrayList of Parcelable items, so it can be passed as is to Bundle or
         * Intent calls that accept ArrayList<? extends Parcelable>.
         */
        private ArrayList<LatestItem> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFeedIdentifier() {
            return feedIdentifier;
        }

        public void setFeedIdentifier(String feedIdentifier) {
            this.feedIdentifier = feedIdentifier;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getTtl() {
            return ttl;
        }

        public void setTtl(int ttl) {
            this.ttl = ttl;
        }

        public Adtags getAdtags() {
            return adtags;
        }

        public void setAdtags(Adtags adtags) {
            this.adtags = adtags;
        }

        public int getTotalItems() {
            return totalItems;
        }

        public void setTotalItems(int totalItems) {
            this.totalItems = totalItems;
        }

        public String getFeedGeneratedAt() {
            return feedGeneratedAt;
        }

        public void setFeedGeneratedAt(String feedGeneratedAt) {
            this.feedGeneratedAt = feedGeneratedAt;
        }

        /**
         * Returns the stored list itself, so changes made through it affect this Data.
         */
        public ArrayList<LatestItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<LatestItem> items) {
            this.items = items;
        }

        /**
         * Ad settings for the feed: two strings, five values typed as Object and one boolean flag.
         */
        public static class Adtags {

            private String doubleClickAdSlot;
            private String freewheelSectionId;
            /**
             * Typed as Object so any value type can be stored; callers must check the runtime type
             * before casting.
             */
            private Object doubleClickAdValue;
            private Object freewheelAdValue;
            private Object freewheelAssetId;
            private Object site;
            private Object partner;
            private boolean isSensitive;

            public String getDoubleClickAdSlot() {
                return doubleClickAdSlot;
            }

            public void setDoubleClickAdSlot(String doubleClickAdSlot) {
                this.doubleClickAdSlot = doubleClickAdSlot;
            }

            public String getFreewheelSectionId() {
                return freewheelSectionId;
            }

            public void setFreewheelSectionId(String freewheelSectionId) {
                this.freewheelSectionId = freewheelSectionId;
            }

            public Object getDoubleClickAdValue() {
                return doubleClickAdValue;
            }

            public void setDoubleClickAdValue(Object doubleClickAdValue) {
                this.doubleClickAdValue = doubleClickAdValue;
            }

            public Object getFreewheelAdValue() {
                return freewheelAdValue;
            }

            public void setFreewheelAdValue(Object freewheelAdValue) {
                this.freewheelAdValue = freewheelAdValue;
            }

            public Object getFreewheelAssetId() {
                return freewheelAssetId;
            }

            public void setFreewheelAssetId(Object freewheelAssetId) {
                this.freewheelAssetId = freewheelAssetId;
            }

            public Object getSite() {
                return site;
            }

            public void setSite(Object site) {
                this.site = site;
            }

            public Object getPartner() {
                return partner;
            }

            public void setPartner(Object partner) {
                this.partner = partner;
            }

            /**
             * Getter for the isSensitive flag, which is false when never set; its pair is
             * setIsSensitive.
             */
            public boolean isIsSensitive() {
                return isSensitive;
            }

            public void setIsSensitive(boolean isSensitive) {
                this.isSensitive = isSensitive;
            }
        }
    }
}
