/*
 * Preference group row styled with the default normal typeface: the summary at 14sp in the
 * secondary text colour and the title at 18sp in black. The styling is reapplied on each bind.
 * Both the title and summary views must be in the row layout, since neither lookup is
 * null-checked. There is no context-only constructor, so every instance is built with attributes.
 */
package com.garlavo.etn.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class FontPreferenceScreen extends PreferenceGroup{

    private Typeface typeface;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontPreferenceScreen(Context context, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initTypeface(context);
    }

    public FontPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTypeface(context);
    }

    public FontPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTypeface(context);
    }

    private void initTypeface(Context context) {
        // The typeface is fetched once and reused for both text views on every bind.
        typeface = TypefaceManager.NLTypeface.getDefaultNormal();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setTextColor(getContext().getResources().getColor(R.color.textColorSecondary));
        summary.setTextSize(14);
        summary.setTypeface(typeface);

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        title.setTextSize(18);
        title.setTextColor(getContext().getResources().getColor(R.color.black));
        title.setTypeface(typeface);
    }
}
