/*
 * Offers closed-caption channels as a list selector whose rows are the configured names, with row
 * position equal to channel number unless a subclass overrides toPosition and toChannel. Player
 * calls record whether captions exist and the current channel, and updateState re-selects and
 * redraws only when one of them changed. A click reports the chosen channel to the listener, and
 * clampSelection mirrors the selection onto the button's drawable level.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonClosedCaptionSelector extends CommonListSelector implements VideoController.ClosedCaptionControl {

    /**
     * Default row names, indexed by channel; a names array from the layout XML replaces them.
     */
    private static final CharSequence[] DEFAULT_NAMES = new CharSequence[]{
            "OFF", "CC1", "CC2", "DTV CC1", "DTV CC2"
    };

    private CharSequence[] names;
    private boolean ccEnabled;
    private int channel;

    private VideoController.ClosedCaptionControl.ClosedCaptionChangeListener ccListener;

    public CommonClosedCaptionSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonClosedCaptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        names = DEFAULT_NAMES;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonClosedCaptionSelector, 0, 0);
            CharSequence[] array = typedArray
                    .getTextArray(R.styleable.M_CommonClosedCaptionSelector_m_closedCaptionNames);
            if (array != null) {
                names = array;
            }
            typedArray.recycle();
        }
    }

    /**
     * Marks captions unavailable but keeps the last channel.
     */
    @Override
    public void refresh() {
        updateState(false, channel);
    }

    @Override
    public void enableClosedCaption(int channel) {
        updateState(true, channel);
    }

    /**
     * Leaves availability as it is and applies only the new channel.
     */
    @Override
    public void disableClosedCaption(int channel) {
        updateState(ccEnabled, channel);
    }

    @Override
    public void setOnClosedCaptionChangeListener(VideoController.ClosedCaptionControl.ClosedCaptionChangeListener listener) {
        ccListener = listener;
    }

    @Override
    protected void clampSelection() {
        super.clampSelection();
        int selection = getSelection();
        if (selection < 0) {
            selection = 0;
        }
        VideoController.setDrawableLevel(getButton(), selection);
    }

    @Override
    protected int getCount() {
        return ccEnabled ? names.length : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        int channel = toChannel(position);
        return names[channel];
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        setSelection(position);
        refreshSelector();
        // The listener is told only while captions are available.
        if (ccEnabled) {
            int channel = toChannel(position);
            ccListener.onClosedCaptionChanged(channel);
        }
    }

    public void setClosedCaptionNames(CharSequence[] names) throws NullPointerException {
        if (names == null) {
            throw new NullPointerException("Names cannot be null.");
        }
        this.names = names;
        refreshSelector();
    }

    /**
     * Both values are compared with the stored ones; calling disableClosedCaption(1) while already
     * on channel 1 with availability unchanged skips selection and redraw.
     */
    protected void updateState(boolean hasCC, int channel) {
        boolean changed = false;
        if (ccEnabled != hasCC) {
            changed = true;
            ccEnabled = hasCC;
        }
        if (this.channel != channel) {
            changed = true;
            this.channel = channel;
        }
        if (changed) {
            setSelection(toPosition(channel));
            refreshSelector();
        }
    }

    /**
     * Identity mappings; a subclass whose rows do not line up with channels must override both and
     * keep them inverse of each other.
     */
    protected int toPosition(int channel) {
        return channel;
    }

    protected int toChannel(int position) {
        return position;
    }
}
