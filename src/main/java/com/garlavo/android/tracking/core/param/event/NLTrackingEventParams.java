/*
 * Adds type, category and action entries on top of the generic key-value store, under _trackType,
 * _trackCategory and _trackAction, through chainable setters. NLTrackingPageParams builds on it
 * with TYPE_PAGE.
 */
package com.garlavo.android.tracking.core.param.event;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public class NLTrackingEventParams extends NLTrackingBasicParams {
    private static final long serialVersionUID = -9001716999060594575L;

    /**
     * Delegates to the two-string constructor, so a no-argument instance still has _trackType set
     * to TYPE_EVENT, with null category and action entries.
     */
    public NLTrackingEventParams(){
        this((String)null, null);
    }

    public NLTrackingEventParams(String category){
        this(TYPE_EVENT, category, null);
    }

    public NLTrackingEventParams(String category, String action){
        this(TYPE_EVENT, category, action);
    }

    /**
     * Null arguments are stored as null entries, so the keys still show up in toMap and toString
     * output.
     */
    public NLTrackingEventParams(String type, String category, String action){
        setTrackType(type);
        setTrackCategory(category);
        setTrackAction(action);
    }

    /**
     * Copies only the source's entries and does not reset _trackType.
     */
    public NLTrackingEventParams(NLTrackingEventParams params){
        super(params);
    }

    public NLTrackingEventParams setTrackType(String type){
        put("_trackType", type);
        return this;
    }

    public NLTrackingEventParams setTrackCategory(String category){
        put("_trackCategory", category);
        return this;
    }

    public NLTrackingEventParams setTrackAction(String action){
        put("_trackAction", action);
        return this;
    }


}
