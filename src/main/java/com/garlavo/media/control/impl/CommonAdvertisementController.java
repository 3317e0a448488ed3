/*
 * Shows advertisement progress in up to three optional text views and wires an optional stop
 * button, all looked up among this layout's children. Resource ids come from XML attributes in the
 * constructor, stay -1 when absent, and are turned into views only in onFinishInflate, once the
 * children exist. The base class drives onStateChanged, which writes the counter and the two
 * remaining times through a TimeFormatter, and each view setter calls refreshTicker. A stop click
 * goes through requestStop, where an optional StopListener can veto the release.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.AdvertisementController;

public class CommonAdvertisementController extends AdvertisementController {

    /**
     * Resource ids of the child views to bind, together with the three ids below; -1 means the
     * attribute was not given and the view is never looked up.
     */
    private int stopId;
    private TextView counterView;
    private TextView remainingView;
    private TextView currentRemainingView;
    private StopListener stopListener;
    private int counterId;
    private int remainingId;
    private int currentRemainingId;
    /**
     * Set lazily to an AdFormatter by getFormat when no formatter was supplied, so onStateChanged
     * always has one.
     */
    private TimeFormatter format;

    public CommonAdvertisementController(Context context) {
        super(context);
        init(context, null);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        stopId = -1;
        counterId = -1;
        remainingId = -1;
        currentRemainingId = -1;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // Each lookup passes the current field as its default, so a missing attribute leaves
            // the -1 set in init.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonAdvertisementController, 0, 0);
            stopId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_stop, stopId);
            counterId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_counter, counterId);
            remainingId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_remaining, remainingId);
            currentRemainingId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_currentRemaining, currentRemainingId);
            a.recycle();
        }
    }

    /**
     * Children exist only after inflation, so the ids read in the constructor are resolved here;
     * an id whose view is missing or is not a TextView leaves that slot null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(stopId != -1) {
            setStopButton(stopId);
        }
        if(counterId != -1) {
            setCounterView(counterId);
        }
        if(remainingId != -1) {
            setRemainingView(remainingId);
        }
        if(currentRemainingId != -1) {
            setCurrentRemainingView(currentRemainingId);
        }
    }

    @Override
    protected void onStateChanged(AdvertisementState state) {
        TimeFormatter format = getFormat();
        if(counterView != null) {
            // The state index is zero-based: the first of 3 ads (index 0) is shown as
            // formatRange(1, 3).
            int current = state.getCurrentIndex() + 1;
            int total = state.getCount();
            counterView.setText(format.formatRange(current, total));
        }
        if(remainingView != null){
            long remaining = state.getRemaining();
            remainingView.setText(format.formatTime(remaining));
        }
        if(currentRemainingView != null){
            long remaining = state.getRemainingInCurrent();
            currentRemainingView.setText(format.formatTime(remaining));
        }
    }

    /**
     * Reports an advertisement only if the base class does and at least one of the three text
     * views is bound; a stop button alone does not count.
     */
    @Override
    protected boolean hasAdvertisement() {
        return super.hasAdvertisement() && (counterView != null || remainingView != null || currentRemainingView != null);
    }

    public CommonAdvertisementController setStopButton(int buttonId){
        // If no child has the id, findViewById returns null and no click listener is set.
        return setStopButton((View) findViewById(buttonId));
    }

    public CommonAdvertisementController setStopButton(View button){
        if(button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestStop();
                }
            });
        }
        return this;
    }

    public CommonAdvertisementController setCounterView(int counterViewId){
        return setCounterView(findTextView(counterViewId));
    }

    /**
     * Passing null unbinds the counter, so onStateChanged stops updating it.
     */
    public CommonAdvertisementController setCounterView(TextView counterView){
        this.counterView = counterView;
        refreshTicker();
        return this;
    }

    public CommonAdvertisementController setRemainingView(int remainingViewId){
        return setRemainingView(findTextView(remainingViewId));
    }

    public CommonAdvertisementController setRemainingView(TextView remainingView){
        this.remainingView = remainingView;
        refreshTicker();
        return this;
    }

    public CommonAdvertisementController setCurrentRemainingView(int currentRemainingViewId){
        return setCurrentRemainingView(findTextView(currentRemainingViewId));
    }

    public CommonAdvertisementController setCurrentRemainingView(TextView currentRemainingView){
        this.currentRemainingView = currentRemainingView;
        refreshTicker();
        return this;
    }

    /**
     * Null is rejected here; leaving the formatter unset instead falls back to the AdFormatter
     * built in getFormat.
     */
    public void setFormat(TimeFormatter format) throws NullPointerException{
        if(format == null){
            throw new NullPointerException("Format must not be null.");
        }
        this.format = format;
    }

    public TimeFormatter getFormat(){
        if(format == null){
            format = new AdFormatter();
        }
        return format;
    }

    /**
     * With no listener the ad is always released; a listener returning false keeps release from
     * being called.
     */
    public void requestStop(){
        if(stopListener == null || stopListener.shouldStop(this)){
            release();
        }
    }

    private TextView findTextView(int viewId){
        View v = findViewById(viewId);
        // Returns null both when no view has the id and when the view is not a TextView, so
        // callers handle both cases with one null check.
        if(!(v instanceof TextView)){
            v = null;
        }

        return (TextView) v;
    }

    public void setOnStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    /**
     * Asked by requestStop before release, with this controller passed as the argument.
     */
    public interface StopListener{
        public boolean shouldStop(CommonAdvertisementController controller);
    }

}
