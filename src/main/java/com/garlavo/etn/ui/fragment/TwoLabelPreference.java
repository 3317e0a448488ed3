/*
 * A preference row that shows a second text label next to its title, both in the default typeface.
 * setLabelText stores the text and applies it at once if a view is bound, and onBindViewHolder
 * reapplies the stored text. Because of this, the label can be set before the row is ever
 * displayed.
 */
package com.garlavo.etn.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class TwoLabelPreference extends Preference {
    private String state;
    private boolean loaded = false;
    private TextView labelView;
    private Typeface typeface;

    public TwoLabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TwoLabelPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        typeface = TypefaceManager.NLTypeface.getDefaultNormal();
        // Both constructors set this custom layout, which must contain the btn_subscribe label
        // view.
        setLayoutResource(R.layout.preference_text);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        labelView = (TextView) holder.findViewById(R.id.btn_subscribe);
        labelView.setTextSize(15);
        labelView.setTypeface(typeface);
        // Reapplies the stored text to the freshly bound view, so text set before binding is not
        // lost.
        setLabelText(state);

        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        textView.setTextSize(18);
        textView.setTypeface(typeface);
    }

    public void setLabelText(String str){
        // The text is always stored, even when no view is bound yet.
        state = str;
        if(labelView!= null){
            labelView.setText(str);
        }
    }
}
