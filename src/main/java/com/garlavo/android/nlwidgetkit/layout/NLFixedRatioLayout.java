/*
 * Measures a FrameLayout so that one exact dimension fixes the other through the width:height
 * ratio read once at inflation. The adjusted specs then go to FrameLayout, which measures the
 * children against them.
 */
package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.R;

/**
 * A FrameLayout that keeps a width:height ratio (16:9 unless the ratio attribute, e.g. "4:3", says
 * otherwise): with an exact width its height follows, with an exact height its width follows.
 */
public class NLFixedRatioLayout extends FrameLayout {

    /**
     * These defaults hold when the ratio attribute is absent. They are used only as a quotient in
     * onMeasure.
     */
    private float ratioWidth = 16f;
    private float ratioHeight = 9f;

    public NLFixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);
        String ratio = a.getString(R.styleable.FixedRatioLayout_ratio);
        // The string is read before recycle, because a recycled TypedArray must not be read again.
        a.recycle();
        if (ratio != null) {
            // "W:H"; anything else throws.
            String[] parts = ratio.trim().split(":");
            if (parts.length != 2) {
                throw new IllegalArgumentException("Illegal ratio string: " + ratio);
            }
            ratioWidth = Float.parseFloat(parts[0].trim());
            ratioHeight = Float.parseFloat(parts[1].trim());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // With an exact width of 1080 and 16:9, 1080 * 9 / 16 = 607.5, which the cast
            // truncates to 607. The new EXACTLY spec replaces any AT_MOST bound the parent gave.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratioHeight / ratioWidth);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            // The mirror case: an exact height of 900 at 16:9 gives 900 * 16 / 9 = 1600.
            int width = (int) (MeasureSpec.getSize(heightMeasureSpec) * ratioWidth / ratioHeight);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        // When both specs are exact, or neither is, they pass through unchanged and the ratio is
        // not applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
