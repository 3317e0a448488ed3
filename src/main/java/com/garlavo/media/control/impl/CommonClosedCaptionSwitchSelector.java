/*
 * Turns closed captions on and off with a single image button instead of a list. Its icon is a
 * two-level drawable, level 0 for off and level 1 for on, built here unless the layout supplies
 * one. Player calls store availability and channel and set the checked state from whether the
 * channel is positive. A click while captions are available flips between channel 0 and channel 1,
 * tells the caption listener, and then passes the click on to any outside listener.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

@SuppressLint({"AppCompatCustomView"})
public class CommonClosedCaptionSwitchSelector extends ImageButton implements VideoController.ClosedCaptionControl {

    private boolean ccEnabled;
    private int channel;

    private VideoController.ClosedCaptionControl.ClosedCaptionChangeListener ccListener;
    private OnClickListener clickListener;

    public CommonClosedCaptionSwitchSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonClosedCaptionSwitchSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Registers through super so the overridden setOnClickListener, which only stores an outside
    // listener, cannot replace the internal handler; clickHandler is already set because field
    // initializers run before the constructor body.
    private void init(Context context, AttributeSet attrs) {
        super.setOnClickListener(clickHandler);
        // Create the drawable of LevelListDrawable if it was not specified in the view layout xml.
        int colorControlActivated;
        // With null attrs the attribute is still resolved from the current theme.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[] {R.attr.colorControlActivated});
        if (getDrawable() == null) {
            // Respect colorControlActivated in current theme, otherwise we use default color.
            colorControlActivated = typedArray.getColor(0, Color.parseColor("#e6003e"));
            applyIcon(context, colorControlActivated);
        }
        typedArray.recycle();
    }

    // Level 0 is tinted from a color resource list and level 1 from createTintList, so only the on
    // state shows the accent color. Each level gets its own drawable from a separate getDrawable
    // call.
    private void applyIcon(Context context, int colorControlActivated) {
        LevelListDrawable levels = new LevelListDrawable();
        // Level 0 (CC OFF) with normal color.
        Drawable base = ContextCompat.getDrawable(context, R.drawable.m_closed_caption_switch);
        Drawable level0;
        level0 = StateTint.tintDrawable(base, AppCompatResources.getColorStateList(context, R.color.m_closed_caption_switch_tint_colors));
        levels.addLevel(0, 0, level0);
        // Level 1 (CC1 ON) with accent color.
        base = ContextCompat.getDrawable(context, R.drawable.m_closed_caption_switch);
        Drawable level1 = StateTint.tintDrawable(base, createTintList(context, colorControlActivated));
        levels.addLevel(1, 1, level1);
        setImageDrawable(levels);
    }

    // ColorStateList uses the first state set that matches, so disabled wins over pressed and the
    // empty set, placed last, is the default. A pressed enabled button gets the pressed color; an
    // idle one gets the activated color.
    private ColorStateList createTintList(Context context, int colorControlActivated) {
        int[][] states = {
                StateTint.STATE_DISABLED,
                StateTint.STATE_PRESSED,
                StateTint.EMPTY_STATE_SET
        };
        int[] colors = {
                ContextCompat.getColor(context, R.color.m_closed_caption_switch_disabled_tint_color),
                ContextCompat.getColor(context, R.color.m_closed_caption_switch_pressed_tint_color),
                colorControlActivated
        };
        return new ColorStateList(states, colors);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The outside listener is called from the internal click handler.
        clickListener = l;
    }

    @Override
    public void setOnSelectorChangeListener(VideoController.Selector.SelectorChangeListener listener) {
        // Not used by this control.
    }

    @Override
    public void setOnClosedCaptionChangeListener(VideoController.ClosedCaptionControl.ClosedCaptionChangeListener listener) {
        ccListener = listener;
    }

    // Marks captions unavailable but keeps the channel, so the checked state still reflects the
    // last channel.
    @Override
    public void refresh() {
        updateState(false, channel);
    }

    @Override
    public void enableClosedCaption(int channel) {
        updateState(true, channel);
    }

    @Override
    public void disableClosedCaption(int channel) {
        updateState(ccEnabled, channel);
    }

    // Writes both fields and the checked state on every call, even when nothing changed.
    protected void updateState(boolean hasCC, int channel) {
        ccEnabled = hasCC;
        this.channel = channel;
        VideoController.setChecked(this, isCcOn());
    }

    protected boolean isCcOn() {
        return channel > 0;
    }

    // Toggle example: channel 2 counts as on, so a click sends 0; channel 0 sends 1. Without a
    // caption listener nothing toggles, but the outside listener still runs.
    private final OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ccEnabled) {
                VideoController.ClosedCaptionControl.ClosedCaptionChangeListener listener = ccListener;
                if (listener != null) {
                    int level = isCcOn() ? 0 : 1;
                    listener.onClosedCaptionChanged(level);
                    updateState(true, level);
                }
            }
            OnClickListener listener = clickListener;
            if (listener != null) {
                listener.onClick(view);
            }
        }
    };
}
