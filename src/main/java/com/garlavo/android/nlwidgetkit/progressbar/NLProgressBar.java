/*
 * Progress bar whose indeterminate drawable is a CircularProgressDrawable colored from the
 * android:color style attribute. Every constructor funnels into the three-argument one. That
 * constructor creates the drawable, installs it, reads the attributes and then calls the
 * onInitialized hook, all before construction ends.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garlavo.android.nlwidgetkit.R;

public class NLProgressBar extends ProgressBar
{
    private CircularProgressDrawable drawable;

    public NLProgressBar(final Context context)
    {
        this(context, null);
    }

    public NLProgressBar(final Context context, final AttributeSet attrs)
    {
        // Default attribute values come from the theme's nlProgressBarStyle.
        this(context, attrs, R.attr.nlProgressBarStyle);
    }

    public NLProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        // Created before attributes are read because setColor writes straight into it.
        drawable = new CircularProgressDrawable();
        setIndeterminateDrawable(drawable);
        readStyledAttributes(context, attrs, defStyleAttr);
    }

    private void readStyledAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NLProgressBar, defStyleAttr, 0);
        // Without the attribute the color is 0x42000000, black at alpha 66 of 255.
        setColor(typedArray.getColor(R.styleable.NLProgressBar_android_color, 0x42000000));
        typedArray.recycle();
        // Runs inside the constructor, before any subclass field initializer or constructor body,
        // so subclasses cannot rely on their own fields being set yet.
        onInitialized();
    }

    protected void onInitialized()
    {
        // template method for subclass
    }

    public void setColor(int color)
    {
        drawable.setColor(color);
    }
}
