package com.garlavo.etn.bean.latest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Any field added here must be written in writeToParcel and read in the Parcel constructor at the
 * same position. Otherwise every value after it is read from the wrong offset.
 */
public class LatestItem implements Parcelable {

    private String type;
    private String uid;
    /**
     * Primitive int, so an item whose episode number is never set holds 0 rather than null, and 0
     * is what gets parcelled.
     */
    private int episodeNumber;
    private String source;
    private String url;
    private String publishDate;
    private String updateDate;
    private String expirationDate;
    private String image;
    private String iconClass;
    private String priority;
    private String videoType;
    private String videoSubType;
    private String mcpProviderId;
    private String rating;
    private String season;
    private String airDate;
    private CopyrightBean copyright;
    /**
     * Primitive int like episodeNumber, so it is 0 when never set; it is written and read with
     * writeInt/readInt.
     */
    private int duration;
    private String externalId;
    private String tmsId;
    private String advertiser;
    private String customVideoType;
    private String friendlyKey;
    private String programName;
    private String tvShowSeason;
    private String tvShow;
    private String contentType;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false, because the constructor reads it
     * back with readByte.
     */
    private boolean authRequired;
    private String twitterShareHandle;
    private String authenticatedVideoTvssUrl;
    private String unauthenticatedVideoTvssUrl;
    private String detailFeedUrl;
    private String title;
    private String shortTitle;
    private String description;
    private String shortDescription;
    private String network;
    private String tieredNetworkId;
    private String adobeNetworkId;
    private String mrss;
    private String show;
    private String genre;
    /**
     * Written with writeTypedList, so element class names are not stored and the reader must
     * rebuild the elements with AccessRulesBean.CREATOR.
     */
    private List<AccessRulesBean> accessRules;
    /**
     * The three string lists are parcelled last, in declaration order: bulletedDescription, tags,
     * embeds.
     */
    private List<String> bulletedDescription;
    private List<String> tags;
    private List<String> embeds;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIconClass() {
        return iconClass;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoSubType() {
        return videoSubType;
    }

    public void setVideoSubType(String videoSubType) {
        this.videoSubType = videoSubType;
    }

    public String getMcpProviderId() {
        return mcpProviderId;
    }

    public void setMcpProviderId(String mcpProviderId) {
        this.mcpProviderId = mcpProviderId;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getAirDate() {
        return airDate;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    public CopyrightBean getCopyright() {
        return copyright;
    }

    public void setCopyright(CopyrightBean copyright) {
        this.copyright = copyright;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getCustomVideoType() {
        return customVideoType;
    }

    public void setCustomVideoType(String customVideoType) {
        this.customVideoType = customVideoType;
    }

    public String getFriendlyKey() {
        return friendlyKey;
    }

    public void setFriendlyKey(String friendlyKey) {
        this.friendlyKey = friendlyKey;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getTvShowSeason() {
        return tvShowSeason;
    }

    public void setTvShowSeason(String tvShowSeason) {
        this.tvShowSeason = tvShowSeason;
    }

    public String getTvShow() {
        return tvShow;
    }

    public void setTvShow(String tvShow) {
        this.tvShow = tvShow;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public String getTwitterShareHandle() {
        return twitterShareHandle;
    }

    public void setTwitterShareHandle(String twitterShareHandle) {
        this.twitterShareHandle = twitterShareHandle;
    }

    public String getAuthenticatedVideoTvssUrl() {
        return authenticatedVideoTvssUrl;
    }

    public void setAuthenticatedVideoTvssUrl(String authenticatedVideoTvssUrl) {
        this.authenticatedVideoTvssUrl = authenticatedVideoTvssUrl;
    }

    public String getUnauthenticatedVideoTvssUrl() {
        return unauthenticatedVideoTvssUrl;
    }

    public void setUnauthenticatedVideoTvssUrl(String unauthenticatedVideoTvssUrl) {
        this.unauthenticatedVideoTvssUrl = unauthenticatedVideoTvssUrl;
    }

    public String getDetailFeedUrl() {
        return detailFeedUrl;
    }

    public void setDetailFeedUrl(String detailFeedUrl) {
        this.detailFeedUrl = detailFeedUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getTieredNetworkId() {
        return tieredNetworkId;
    }

    public void setTieredNetworkId(String tieredNetworkId) {
        this.tieredNetworkId = tieredNetworkId;
    }

    public String getAdobeNetworkId() {
        return adobeNetworkId;
    }

    public void setAdobeNetworkId(String adobeNetworkId) {
        this.adobeNetworkId = adobeNetworkId;
    }

    public String getMrss() {
        return mrss;
    }

    public void setMrss(String mrss) {
        this.mrss = mrss;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that adds or removes rules changes
     * this item and what it parcels next.
     */
    public List<AccessRulesBean> getAccessRules() {
        return accessRules;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show up in this item.
     */
    public void setAccessRules(List<AccessRulesBean> accessRules) {
        this.accessRules = accessRules;
    }

    public List<String> getBulletedDescription() {
        return bulletedDescription;
    }

    public void setBulletedDescription(List<String> bulletedDescription) {
        this.bulletedDescription = bulletedDescription;
    }

    /**
     * Same reference behaviour as getAccessRules: the returned list is the stored one.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getEmbeds() {
        return embeds;
    }

    public void setEmbeds(List<String> embeds) {
        this.embeds = embeds;
    }

    public static class CopyrightBean implements Parcelable {

        private String owner;
        private String year;

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        /**
         * Describe the kinds of special objects contained in this Parcelable's
         * marshaled representation.
         *
         * @return a bitmask indicating the set of special object types marshalled
         * by the Parcelable.
         */
        @Override
        public int describeContents() {
            // Returns 0 because none of the fields written are file descriptors.
            return 0;
        }

        /**
         * Flatten this object in to a Parcel.
         *
         * @param dest  The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Owner first, year second; the Parcel constructor relies on this order.
            dest.writeString(this.owner);
            dest.writeString(this.year);
        }

        public CopyrightBean() {
        }

        /**
         * Reads the two strings in the order writeToParcel wrote them; reversing either side alone
         * would put the year into owner.
         */
        protected CopyrightBean(Parcel in) {
            this.owner = in.readString();
            this.year = in.readString();
        }

        public static final Parcelable.Creator<CopyrightBean> CREATOR = new Parcelable.Creator<CopyrightBean>() {
            @Override
            public CopyrightBean createFromParcel(Parcel source) {
                return new CopyrightBean(source);
            }

            @Override
            public CopyrightBean[] newArray(int size) {
                // Returns an array of nulls of the given length; for example, size 3 gives three
                // null slots for the framework to fill.
                return new CopyrightBean[size];
            }
        };
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // Returns 0 because nested objects and lists are written as plain data, with no file
        // descriptors.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes below is the wire format and must match the Parcel constructor
        // entry for entry. For example, swapping type and uid here without changing the reader
        // would swap their values after a round trip.
        dest.writeString(this.type);
        dest.writeString(this.uid);
        // episodeNumber and duration are written as raw ints, so they must be read with readInt at
        // the same positions.
        dest.writeInt(this.episodeNumber);
        dest.writeString(this.source);
        dest.writeString(this.url);
        dest.writeString(this.publishDate);
        dest.writeString(this.updateDate);
        dest.writeString(this.expirationDate);
        dest.writeString(this.image);
        dest.writeString(this.iconClass);
        dest.writeString(this.priority);
        dest.writeString(this.videoType);
        dest.writeString(this.videoSubType);
        dest.writeString(this.mcpProviderId);
        dest.writeString(this.rating);
        dest.writeString(this.season);
        dest.writeString(this.airDate);
        dest.writeParcelable(this.copyright, flags);
        dest.writeInt(this.duration);
        dest.writeString(this.externalId);
        dest.writeString(this.tmsId);
        dest.writeString(this.advertiser);
        dest.writeString(this.customVideoType);
        dest.writeString(this.friendlyKey);
        dest.writeString(this.programName);
        dest.writeString(this.tvShowSeason);
        dest.writeString(this.tvShow);
        dest.writeString(this.contentType);
        // Encodes the boolean as a byte: true writes 1, and the reader turns that back into true
        // because 1 != 0.
        dest.writeByte(this.authRequired ? (byte) 1 : (byte) 0);
        dest.writeString(this.twitterShareHandle);
        dest.writeString(this.authenticatedVideoTvssUrl);
        dest.writeString(this.unauthenticatedVideoTvssUrl);
        dest.writeString(this.detailFeedUrl);
        dest.writeString(this.title);
        dest.writeString(this.shortTitle);
        dest.writeString(this.description);
        dest.writeString(this.shortDescription);
        dest.writeString(this.network);
        dest.writeString(this.tieredNetworkId);
        dest.writeString(this.adobeNetworkId);
        dest.writeString(this.mrss);
        dest.writeString(this.show);
        dest.writeString(this.genre);
        // Writes a count, then each element's own writeToParcel output, with no per-element class
        // names. A null list is written as a count of -1.
        dest.writeTypedList(this.accessRules);
        // Each string list is written as a count followed by its strings, matching
        // createStringArrayList on the read side.
        dest.writeStringList(this.bulletedDescription);
        dest.writeStringList(this.tags);
        dest.writeStringList(this.embeds);
    }

    /**
     * No-argument constructor for building an item field by field through the setters; reference
     * fields start null, numbers at 0 and authRequired at false.
     */
    public LatestItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes and is called from CREATOR.createFromParcel.
     */
    protected LatestItem(Parcel in) {
        this.type = in.readString();
        this.uid = in.readString();
        this.episodeNumber = in.readInt();
        this.source = in.readString();
        this.url = in.readString();
        this.publishDate = in.readString();
        this.updateDate = in.readString();
        this.expirationDate = in.readString();
        this.image = in.readString();
        this.iconClass = in.readString();
        this.priority = in.readString();
        this.videoType = in.readString();
        this.videoSubType = in.readString();
        this.mcpProviderId = in.readString();
        this.rating = in.readString();
        this.season = in.readString();
        this.airDate = in.readString();
        this.copyright = in.readParcelable(CopyrightBean.class.getClassLoader());
        this.duration = in.readInt();
        this.externalId = in.readString();
        this.tmsId = in.readString();
        this.advertiser = in.readString();
        this.customVideoType = in.readString();
        this.friendlyKey = in.readString();
        this.programName = in.readString();
        this.tvShowSeason = in.readString();
        this.tvShow = in.readString();
        this.contentType = in.readString();
        // Any non-zero byte counts as true, and writeToParcel writes only 1 or 0.
        this.authRequired = in.readByte() != 0;
        this.twitterShareHandle = in.readString();
        this.authenticatedVideoTvssUrl = in.readString();
        this.unauthenticatedVideoTvssUrl = in.readString();
        this.detailFeedUrl = in.readString();
        this.title = in.readString();
        this.shortTitle = in.readString();
        this.description = in.readString();
        this.shortDescription = in.readString();
        this.network = in.readString();
        this.tieredNetworkId = in.readString();
        this.adobeNetworkId = in.readString();
        this.mrss = in.readString();
        this.show = in.readString();
        this.genre = in.readString();
        // Rebuilds the typed list with AccessRulesBean.CREATOR, matching writeTypedList; a stored
        // count of -1 yields null rather than an empty list.
        this.accessRules = in.createTypedArrayList(AccessRulesBean.CREATOR);
        // Each createStringArrayList consumes one list written by writeStringList, in the same
        // order as the writes.
        this.bulletedDescription = in.createStringArrayList();
        this.tags = in.createStringArrayList();
        this.embeds = in.createStringArrayList();
    }

    /**
     * The framework calls this to rebuild a LatestItem from a Parcel; it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<LatestItem> CREATOR = new Parcelable.Creator<LatestItem>() {
        @Override
        public LatestItem createFromParcel(Parcel source) {
            return new LatestItem(source);
        }

        @Override
        public LatestItem[] newArray(int size) {
            // Creates an array of the requested length with every slot null.
            return new LatestItem[size];
        }
    };

    /**
     * One access rule: three strings and a list of conditions, parcelled in that order.
     */
    public static class AccessRulesBean implements Parcelable {

        private String name;
        private String access;
        private String match;
        /**
         * Parcelled with writeList/readList rather than the typed-list calls used for accessRules,
         * so each element carries its own class name.
         */
        private List<ConditionsBean> conditions;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccess() {
            return access;
        }

        public void setAccess(String access) {
            this.access = access;
        }

        public String getMatch() {
            return match;
        }

        public void setMatch(String match) {
            this.match = match;
        }

        public List<ConditionsBean> getConditions() {
            return conditions;
        }

        public void setConditions(List<ConditionsBean> conditions) {
            this.conditions = conditions;
        }

        /**
         * Describe the kinds of special objects contained in this Parcelable's
         * marshaled representation.
         *
         * @return a bitmask indicating the set of special object types marshalled
         * by the Parcelable.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Flatten this object in to a Parcel.
         *
         * @param dest  The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.access);
            dest.writeString(this.match);
            // writeList writes each element through writeValue, which for a Parcelable records a
            // type marker and the class name before the element's own data.
            dest.writeList(this.conditions);
        }

        public AccessRulesBean() {
        }

        protected AccessRulesBean(Parcel in) {
            this.name = in.readString();
            this.access = in.readString();
            this.match = in.readString();
            // readList appends into an existing list rather than returning one, so the list is
            // created before the call.
            this.conditions = new ArrayList<ConditionsBean>();
            // The class loader lets the per-element class names written by writeList resolve to
            // ConditionsBean.
            in.readList(this.conditions, ConditionsBean.class.getClassLoader());
        }

        /**
         * Used by LatestItem's createTypedArrayList to rebuild each rule in the list.
         */
        public static final Parcelable.Creator<AccessRulesBean> CREATOR = new Parcelable.Creator<AccessRulesBean>() {
            @Override
            public AccessRulesBean createFromParcel(Parcel source) {
                return new AccessRulesBean(source);
            }

            @Override
            public AccessRulesBean[] newArray(int size) {
                return new AccessRulesBean[size];
            }
        };

        /**
         * One condition of a rule: a scope object and three strings. The range bounds are kept as
         * text, and nothing here parses or compares them.
         */
        public static class ConditionsBean implements Parcelable {

            private ScopeBean scope;
            private String value;
            private String rangeStart;
            private String rangeEnd;

            public ScopeBean getScope() {
                return scope;
            }

            public void setScope(ScopeBean scope) {
                this.scope = scope;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getRangeStart() {
                return rangeStart;
            }

            public void setRangeStart(String rangeStart) {
                this.rangeStart = rangeStart;
            }

            public String getRangeEnd() {
                return rangeEnd;
            }

            public void setRangeEnd(String rangeEnd) {
                this.rangeEnd = rangeEnd;
            }

            /**
             * Describe the kinds of special objects contained in this Parcelable's
             * marshaled representation.
             *
             * @return a bitmask indicating the set of special object types marshalled
             * by the Parcelable.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Flatten this object in to a Parcel.
             *
             * @param dest  The Parcel in which the object should be written.
             * @param flags Additional flags about how the object should be written.
             *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // scope goes first, as a Parcelable with its class name, followed by value,
                // rangeStart and rangeEnd.
                dest.writeParcelable(this.scope, flags);
                dest.writeString(this.value);
                dest.writeString(this.rangeStart);
                dest.writeString(this.rangeEnd);
            }

            public ConditionsBean() {
            }

            protected ConditionsBean(Parcel in) {
                // Read first to match the write order; the ScopeBean class loader resolves the
                // stored class name.
                this.scope = in.readParcelable(ScopeBean.class.getClassLoader());
                this.value = in.readString();
                this.rangeStart = in.readString();
                this.rangeEnd = in.readString();
            }

            /**
             * Found through the class name that writeList stored for each element when
             * AccessRulesBean reads its conditions.
             */
            public static final Parcelable.Creator<ConditionsBean> CREATOR = new Parcelable.Creator<ConditionsBean>() {
                @Override
                public ConditionsBean createFromParcel(Parcel source) {
                    return new ConditionsBean(source);
                }

                @Override
                public ConditionsBean[] newArray(int size) {
                    return new ConditionsBean[size];
                }
            };

            /**
             * Scope of a condition: a name, an int ordinal and a scope string, parcelled in that
             * order.
             */
            public static class ScopeBean implements Parcelable {

                private String name;
                /**
                 * Primitive int, so it is 0 when never set.
                 */
                private int ordinal;
                private String scope;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getOrdinal() {
                    return ordinal;
                }

                public void setOrdinal(int ordinal) {
                    this.ordinal = ordinal;
                }

                public String getScope() {
                    return scope;
                }

                public void setScope(String scope) {
                    this.scope = scope;
                }

                /**
                 * Describe the kinds of special objects contained in this Parcelable's
                 * marshaled representation.
                 *
                 * @return a bitmask indicating the set of special object types marshalled
                 * by the Parcelable.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Flatten this object in to a Parcel.
                 *
                 * @param dest  The Parcel in which the object should be written.
                 * @param flags Additional flags about how the object should be written.
                 *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // The int sits between the two strings, so the reader must call readInt
                    // second.
                    dest.writeString(this.name);
                    dest.writeInt(this.ordinal);
                    dest.writeString(this.scope);
                }

                public ScopeBean() {
                }

                /**
                 * Reads name, ordinal and scope in the order writeToParcel wrote them.
                 */
                protected ScopeBean(Parcel in) {
                    this.name = in.readString();
                    this.ordinal = in.readInt();
                    this.scope = in.readString();
                }

                /**
                 * Looked up by readParcelable in ConditionsBean when rebuilding the scope.
                 */
                public static final Parcelable.Creator<ScopeBean> CREATOR = new Parcelable.Creator<ScopeBean>() {
                    @Override
                    public ScopeBean createFromParcel(Parcel source) {
                        return new ScopeBean(source);
                    }

                    @Override
                    public ScopeBean[] newArray(int size) {
                        return new ScopeBean[size];
                    }
                };
            }
        }
    }
}
