/*
 * Text switcher that supplies its own child text views and a vertical slide between texts.
 * Children come from makeView, which gives either a built-in white-on-black single-line view or
 * one inflated from the textViewLayoutId attribute. setAnimation both installs this object as the
 * view factory and sets the slide animations, so it has to be called before the switcher shows any
 * text.
 */
package com.garlavo.android.nlwidgetkit.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garlavo.android.nlwidgetkit.R;

public class NLTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory
{
    /**
     * -1 marks that no textViewLayoutId was given, so the built-in view is used.
     */
    private int customLayoutId = -1;

    public NLTextSwitcher(final Context context)
    {
        super(context);
        readAttributes(context, null);
    }

    public NLTextSwitcher(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs)
    {
        // Instances created in code have no attributes and keep the built-in view.
        if (attrs != null)
        {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NLTextSwitcher, 0, 0);
            if (typedArray.hasValue(R.styleable.NLTextSwitcher_textViewLayoutId))
            {
                this.customLayoutId = typedArray.getResourceId(R.styleable.NLTextSwitcher_textViewLayoutId, -1);
            }
            typedArray.recycle();
        }
    }

    @Override
    public View makeView()
    {
        TextView t;
        if (customLayoutId == -1)
        {
            t = new TextView(getContext());
            t.setGravity(Gravity.CENTER);
            t.setMaxLines(1);
            // Padding is in px; the one-argument setTextSize below takes sp.
            t.setPadding(15, 15, 15, 15);
            t.setTextColor(Color.WHITE);
            t.setTextSize(16);
            t.setBackgroundColor(Color.BLACK);
        } else
        {
            // Inflated with this switcher as parent so the layout's params apply, but not
            // attached; the layout's root must be a TextView for the cast.
            t = (TextView) LayoutInflater.from(getContext()).inflate(customLayoutId, this, false);
        }
        return t;
    }

    public CharSequence getCurrentText()
    {
        // Assumes the current child is a TextView, which holds for children made by makeView.
        return ((TextView) getCurrentView()).getText();
    }

    public void setAnimation(long animDuration)
    {
        // Registering the factory makes the switcher create its children through makeView.
        setFactory(this);
        // New text slides up from 120 px below while the old text slides up and out by 120 px,
        // both with the same duration and easing.
        Animation inAnimation = new TranslateAnimation(0, 0, 120, 0);
        inAnimation.setDuration(animDuration);
        inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        Animation outAnimation = new TranslateAnimation(0, 0, 0, -120);
        outAnimation.setDuration(animDuration);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }
}
