package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class CopyRightPreference extends Preference {

    private Typeface typeface;
    private TextView subscribeButton;
    private String text;
    private boolean loaded = false;

    public CopyRightPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public CopyRightPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        typeface = TypefaceManager.NLTypeface.getDefaultNormal();
        setLayoutResource(R.layout.preference_copy_right);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The view is kept so later setCopyRightText calls update it directly; it always refers to
        // the most recently bound row.
        subscribeButton = (TextView) holder.findViewById(R.id.btn_subscribe);
        subscribeButton.setTextSize(15);
        subscribeButton.setTypeface(typeface);
        setCopyRightText(text);

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        title.setTextSize(18);
        title.setTypeface(typeface);
    }

    public void setCopyRightText(String text) {
        this.text = text;
        if (subscribeButton != null) {
            subscribeButton.setText(text);
        }
    }
}
