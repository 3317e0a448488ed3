package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.R;

/**
 * A FrameLayout whose height follows its width by a fixed aspect ratio (width / height, 16:9
 * unless aspectRatio says otherwise).
 */
public class NLFixedRatioLayout extends FrameLayout {

    private float aspectRatio = 16f / 9f;

    public NLFixedRatioLayout(Context context) {
        super(context);
    }

    public NLFixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NLFixedRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NLFixedRatioLayout, 0, 0);
        aspectRatio = a.getFloat(R.styleable.NLFixedRatioLayout_aspectRatio, aspectRatio);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width / aspectRatio);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
