/*
 * Text view that sets the same fixed typeface from the typeface manager in each of its
 * constructors, so instances built from code or from XML look alike; the context argument is not
 * used.
 */
package com.garlavo.etn.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.etn.application.manager.TypefaceManager;

@SuppressLint("AppCompatCustomView")
public class ErrorTextView extends TextView {
    public ErrorTextView(Context context) {
        super(context);
        initTypeface(context);
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context);
    }

    public ErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface(context);
    }

    private void initTypeface(Context context){
        setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
    }
}
