/*
 * Keeps the text within the view's inner width by changing the text size in 1 px steps. It shrinks
 * the text when the view gets narrower, is first sized, or the text gets longer. It grows the text
 * back, never beyond the size it was built with, when the view gets wider or the text shorter.
 * Both fitting passes measure with the view's own TextPaint and count the compound drawable
 * padding as part of the width.
 */
package com.garlavo.android.nlwidgetkit.textview;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizeTextView extends TextView
{
    /**
     * Text size in px from the constructor's attributes; growToFit never goes beyond it.
     */
    private final float maxTextSize;

    public AutoSizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw is 0 on the first layout, so that case is handled as a shrink check.
        if (w < oldw || oldw == 0)
        {
            shrinkToFit();
        }
        else if (w > oldw)
        {
            growToFit();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A change in length picks the direction; a same-length replacement leaves the size as it
        // is.
        if (lengthBefore < lengthAfter)
        {
            shrinkToFit();
        }
        else if (lengthBefore > lengthAfter)
        {
            growToFit();
        }
    }

    private void shrinkToFit()
    {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text))
        {
            // Before layout the width is 0 and nothing is fitted; onSizeChanged fits the text once
            // a width exists.
            if (getWidth() > 0)
            {
                int avail = getWidth() - getPaddingLeft() - getPaddingRight();
                float trySize = getCurrentTextWidth();
                float textSize = getTextSize();
                TextPaint paint = getPaint();
                // Each pass measures at textSize and then lowers it by 1, so the applied size is
                // one below the last size measured: starting at 20 px with the text first fitting
                // at 18, it measures 20, 19, 18 and applies 17.
                while (trySize == 0.0f || trySize > avail)
                {
                    paint.setTextSize(textSize);
                    trySize = paint.measureText(text, 0, text.length());
                    trySize += getCompoundDrawablePadding();
                    // Without this exit a zero width would keep the loop condition true forever.
                    if (trySize == 0.0f)
                    {
                        break;
                    }
                    textSize -= 1.0f;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    private void growToFit()
    {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text))
        {
            if (getWidth() > 0)
            {
                int avail = getWidth() - getPaddingLeft() - getPaddingRight();
                float trySize = getCurrentTextWidth();
                float textSize = getTextSize();
                TextPaint paint = getPaint();
                // Stops once the text reaches the available width or textSize reaches maxTextSize.
                // The result is the largest measured size that still fits.
                while (trySize == 0.0f || trySize < avail && textSize < maxTextSize)
                {
                    // Probes one pixel up and commits only if that size still fits: from 14 px
                    // with avail 100 and widths 86, 92, 101 at 15, 16, 17, the result is 16.
                    paint.setTextSize(textSize + 1.0f);
                    trySize = paint.measureText(text, 0, text.length());
                    trySize += getCompoundDrawablePadding();
                    if (trySize == 0.0f || trySize > avail)
                    {
                        break;
                    }
                    textSize += 1.0f;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    private float getCurrentTextWidth()
    {
        CharSequence text = getText();
        TextPaint paint = getPaint();
        // The paint may still hold a size left over from probing, so it is reset to the view's
        // size before measuring.
        paint.setTextSize(getTextSize());
        float width = paint.measureText(text, 0, text != null ? text.length() : 0);
        width += getCompoundDrawablePadding();
        return width;
    }
}
