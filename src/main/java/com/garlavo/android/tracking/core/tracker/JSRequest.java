/*
 * Describes one script job: whether it is a plain or media track, the script path, the input
 * params and the callback that gets the result. compareTo gives the dispatcher's priority queue
 * its order, putting higher priority first and, within equal priority, the lower sequence first.
 */
package com.garlavo.android.tracking.core.tracker;

import java.util.Map;

public class JSRequest implements Comparable<JSRequest>{
    public static final int JSREQUEST_PRIORITY_IMMEDIATE = 999;
    public static final int JSREQUEST_PRIORITY_NORMAL = 0;
    public static final int TYPE_TRACK = 0;
    public static final int TYPE_TRACKMEDIA = 1;

    public final int type;
    public final String path;
    public final Map<String, Object> params;
    public Map<String, String> postParams;
    public final JSDispatcher.JSResultDelivery delivery;

    /**
     * Null until JSDispatcher.addRequest assigns it; compareTo unboxes it.
     */
    Integer sequence;

    public static JSRequest newTrack(final String path,final Map<String,Object> params,final JSDispatcher.JSResultDelivery delivery){
        return new JSRequest(TYPE_TRACK,path,params,delivery);
    }

    public static JSRequest newTrackMedia(final String path,final Map<String,Object> params,final JSDispatcher.JSResultDelivery delivery){
        return new JSRequest(TYPE_TRACKMEDIA,path,params,delivery);
    }

    /**
     * Protected so a subclass can override getPriority.
     */
    protected JSRequest(int type,final String path,final Map<String,Object> params,final JSDispatcher.JSResultDelivery delivery){
        this.type = type;
        this.path = path;
        this.params = params;
        this.delivery = delivery;
    }

    public boolean isMedia(){
        return this.type == TYPE_TRACKMEDIA;
    }

    @Override
    public int compareTo(JSRequest other) {
        final int left = getPriority();
        final int right = other.getPriority();

        // With priority 999 against 0, this gives 0 - 999 < 0, so the immediate request goes
        // first; with equal priority and sequences 3 and 7, it gives 3 - 7 < 0, so 3 goes first.
        return (left == right ?
                this.sequence - other.sequence :
                right - left);
    }

    /**
     * A subclass can return JSREQUEST_PRIORITY_IMMEDIATE to pass normal requests waiting in the
     * queue.
     */
    protected int getPriority() {
        return JSREQUEST_PRIORITY_NORMAL;
    }
}
