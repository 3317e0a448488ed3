/*
 * Preference category header that makes its title 14sp and black and sets the default bold
 * typeface on every TextView in the row. onBindViewHolder reapplies this styling on each bind, and
 * applyTypefaceRecursive walks the row's view tree down to its leaves.
 */
package com.garlavo.etn.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class FontPreferenceCategory extends PreferenceCategory{

    private Typeface typeface;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontPreferenceCategory(Context context, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initTypeface(context);
    }

    public FontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTypeface(context);
    }

    public FontPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTypeface(context);
    }

    public FontPreferenceCategory(Context context) {
        super(context);

        initTypeface(context);
    }

    private void initTypeface(Context context) {
        // The typeface is fetched once per instance and reused on every bind.
        typeface = TypefaceManager.NLTypeface.getDefaultBold();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summary = (TextView) holder.findViewById(android.R.id.summary);

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // The title view must exist in the row layout, since it is used without a null check.
        title.setTextSize(14);
        title.setTextColor(getContext().getResources().getColor(R.color.black));

        // This runs after the title settings, so the title also ends up with the bold typeface.
        applyTypefaceRecursive(holder.itemView);
    }

    /**
     * Descends into child groups and styles only non-group views, so every TextView at any depth
     * gets the typeface; a non-group root is styled directly.
     */
    private void applyTypefaceRecursive(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = ((ViewGroup) view).getChildAt(i);
                if (v instanceof ViewGroup) {
                    applyTypefaceRecursive(v);
                } else {
                    applyTypeface(v);
                }
            }
        } else {
            applyTypeface(view);
        }
    }

    private void applyTypeface(View view) {
        // Views that are not TextViews are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
