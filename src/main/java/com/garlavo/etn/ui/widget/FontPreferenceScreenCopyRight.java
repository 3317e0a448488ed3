/*
 * A preference group that restyles its own title and summary rows each time it is bound. Every
 * constructor resolves two typefaces from TypefaceManager once. onBindViewHolder applies them,
 * together with fixed text sizes and colors, after the superclass has filled in the text.
 */
package com.garlavo.etn.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class FontPreferenceScreenCopyRight extends PreferenceGroup {
    private Typeface summaryTypeface;
    private Typeface titleTypeface;

    /**
     * Only this constructor needs API 21, because the four-argument superclass constructor exists
     * only from that level.
     */
    @TargetApi(21)
    public FontPreferenceScreenCopyRight(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTypefaces(context);
    }

    public FontPreferenceScreenCopyRight(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypefaces(context);
    }

    public FontPreferenceScreenCopyRight(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initTypefaces(context);
    }

    /**
     * Every constructor calls this, so both typefaces are set before the first bind. The context
     * argument is not read.
     */
    private void initTypefaces(final Context context) {
        summaryTypeface = TypefaceManager.NLTypeface.getDefaultNormal();
        titleTypeface = TypefaceManager.NLTypeface.getHudsonNYRegular();
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        // The superclass must bind first so the title and summary views hold their text before the
        // styling below overrides their look.
        super.onBindViewHolder(holder);


        // The summary uses the secondary text color at 14; setTextSize(float) takes scaled pixels
        // (sp).
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setTextColor(getContext().getResources().getColor(R.color.textColorSecondary));
        summary.setTextSize(14);
        summary.setTypeface(summaryTypeface);


        // The title is larger (22 sp) and black, and uses the second typeface resolved in
        // initTypefaces.
        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        title.setTextSize(22);
        title.setTextColor(getContext().getResources().getColor(R.color.black));
        title.setTypeface(titleTypeface);
    }
}
