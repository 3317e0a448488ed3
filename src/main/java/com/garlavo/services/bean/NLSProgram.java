/*
 * Serializable, read-only description of a program: text and image fields, timing strings,
 * purchase options, categories, tags, related programs and a live state. The live state is an int
 * compared against four constants by three boolean helpers. Nothing in the class assigns its
 * fields, so strings and lists may be null and flags false when they were never filled.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSProgram implements Serializable {

    private static final long serialVersionUID = -3540467415659793693L;

    /**
     * Codes held in liveState; isUpcoming, isLive and isDVR each test equality with one of the
     * first three.
     */
    public static final int LIVESTATE_UPCOMING = 0;
    public static final int LIVESTATE_LIVE = 1;
    public static final int LIVESTATE_DVR = 2;
    /**
     * Integer.MIN_VALUE keeps this code apart from the small codes above, so a program in this
     * state matches none of isUpcoming, isLive or isDVR.
     */
    public static final int LIVESTATE_OTHER = Integer.MIN_VALUE;

    private String id;

    private String name;

    private String seoName;

    private String programCode;

    private String description;

    private String image;

    /**
     * Runtime is held in three string forms, and the class never checks that runtimeMins and
     * runtimeHours agree with runtime.
     */
    private String runtime;

    private String runtimeMins;

    private String runtimeHours;

    /**
     * Dates and times stay raw strings; no parsing or time zone handling happens here, so callers
     * must parse beginDateTime, beginDateTimeGMT and endDateTimeGMT themselves before comparing
     * them.
     */
    private String beginDateTime;

    private String beginDateTimeGMT;

    private String endDateTimeGMT;

    private String releaseDate;

    private String location;

    private String venue;

    private String extId;

    private String extUrl;

    private String bigImage;

    private String share;

    private String purchaseTypeId;

    private String mainProgramId;

    private String eventId;

    /**
     * These boolean flags read false when the data never set them, so an absent value cannot be
     * told apart from an explicit false.
     */
    private boolean purchasable;

    private boolean noAccess;

    private String style;

    private NLSBlackoutInfo blackout;

    private boolean drm;

    private boolean trailer;

    private boolean highRes;

    private List<NLSProgramPurchase> programPurchases;

    private List<NLSBundlePurchase> bundlePurchases;

    private List<NLSCategory> categories;

    /**
     * The related lists nest NLSProgram inside NLSProgram, so a serialized program can carry
     * further programs to whatever depth the data holds; code walking them recursively should
     * expect that nesting.
     */
    private List<NLSProgram> relatedSimilar;

    private List<NLSProgram> relatedCategory;

    private List<NLSProgram> relatedKeyword;

    private List<String> tags;

    private List<NLSProgram> eventPrograms;
    
    private String tvRating;

    /**
     * Starts at LIVESTATE_OTHER so an unset state is not read as LIVESTATE_UPCOMING, which is 0
     * and would otherwise be the int default.
     */
    private int liveState = LIVESTATE_OTHER;

    public boolean isUpcoming() {
        return liveState == LIVESTATE_UPCOMING;
    }

    public boolean isLive() {
        return liveState == LIVESTATE_LIVE;
    }

    public boolean isDVR() {
        return liveState == LIVESTATE_DVR;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getRuntimeMins() {
        return runtimeMins;
    }

    public String getRuntimeHours() {
        return runtimeHours;
    }

    /**
     * Returns the raw code, which can be a value outside the four constants if filled from
     * outside; the three boolean helpers then all return false.
     */
    public int getLiveState() {
        return liveState;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getBeginDateTimeGMT() {
        return beginDateTimeGMT;
    }

    public String getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLocation() {
        return location;
    }

    public String getVenue() {
        return venue;
    }

    public String getExtId() {
        return extId;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getShare() {
        return share;
    }

    public String getPurchaseTypeId() {
        return purchaseTypeId;
    }

    public String getMainProgramId() {
        return mainProgramId;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public NLSBlackoutInfo getBlackout() {
        return blackout;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public String getStyle() {
        return style;
    }

    public boolean isDRM() {
        return drm;
    }

    public boolean isTrailer() {
        return trailer;
    }

    public boolean isHighRes() {
        return highRes;
    }

    /**
     * Returns the stored list itself, null when never filled, so a caller that edits it changes
     * this program; the other list getters below behave the same way.
     */
    public List<NLSProgramPurchase> getProgramPurchases() {
        return programPurchases;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return bundlePurchases;
    }

    public List<NLSCategory> getCategories() {
        return categories;
    }

    public List<NLSProgram> getRelatedSimilar() {
        return relatedSimilar;
    }

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }

    public List<NLSProgram> getRelatedKeyword() {
        return relatedKeyword;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<NLSProgram> getEventPrograms() {
        return eventPrograms;
    }

	public String getTvRating() {
		return tvRating;
	}
}
