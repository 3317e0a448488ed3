/*
 * Describes a page view. Every constructor except the copy constructor fixes _trackType to
 * TYPE_PAGE, and the page name goes under pageName.
 */
package com.garlavo.android.tracking.core.param.event;

public class NLTrackingPageParams extends NLTrackingEventParams {
    private static final long serialVersionUID = -7057550715155726691L;

    /**
     * Ends in the two-string constructor, which stores null category and action and leaves
     * pageName unset.
     */
    public NLTrackingPageParams() {
        this((String)null, null);
    }

    /**
     * The cast selects the three-string constructor, so the single argument becomes the page name,
     * with null category and action.
     */
    public NLTrackingPageParams(String pageName) {
        this((String)null, null, pageName);
    }

    public NLTrackingPageParams(String category, String action){
        super(TYPE_PAGE, category, action);
    }

    public NLTrackingPageParams(String category, String action, String pageName){
        super(TYPE_PAGE, category, action);
        setPageName(pageName);
    }

    public NLTrackingPageParams(NLTrackingPageParams params) {
        super(params);
    }

    public NLTrackingPageParams setPageName(String pageName){
        put("pageName", pageName);
        return this;
    }
}
