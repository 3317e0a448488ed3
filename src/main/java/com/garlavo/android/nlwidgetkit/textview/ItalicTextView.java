/*
 * Text view that always renders italic. Both setTypeface overloads ignore any requested style and
 * pass ITALIC, and each constructor applies it once so the default typeface starts out italic.
 * When the chosen font has no italic face, the paint skews the text instead.
 */
package com.garlavo.android.nlwidgetkit.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ItalicTextView extends TextView
{
    public ItalicTextView(Context context)
    {
        super(context);
        setTypeface(null, Typeface.ITALIC);
    }

    public ItalicTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(null, Typeface.ITALIC);
    }

    public ItalicTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setTypeface(null, Typeface.ITALIC);
    }

    @Override
    public void setTypeface(Typeface tf)
    {
        applyTypeface(tf, Typeface.ITALIC);
    }

    @Override
    public void setTypeface(Typeface tf, int style)
    {
        // The style argument is dropped, so even a BOLD request gives italic without bold.
        applyTypeface(tf, Typeface.ITALIC);
    }

    private void applyTypeface(Typeface tf, int style)
    {
        if (style > 0)
        {
            // With no typeface given, the platform default for the style is used.
            final Typeface typeface = tf == null ? Typeface.defaultFromStyle(style) : Typeface.create(tf, style);
            applyTypeface(typeface);
            final int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            // Style bits requested but missing from the resulting font are faked on the paint,
            // italic as a -0.25 skew.
            final int need = style & ~typefaceStyle;
            getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
            getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
        } else
        {
            getPaint().setFakeBoldText(false);
            getPaint().setTextSkewX(0.0f);
            applyTypeface(tf);
        }

    }

    private void applyTypeface(final Typeface tf)
    {
        // Reference comparison: only a different Typeface object gets applied.
        if (getPaint().getTypeface() != tf)
        {
            getPaint().setTypeface(tf);
            float original = getTextScaleX();
            // Changing the text scale and putting it back makes TextView run its own relayout and
            // redraw, which setting the paint's typeface directly does not.
            setTextScaleX(original - 0.1f);
            setTextScaleX(original);
        }
    }
}
