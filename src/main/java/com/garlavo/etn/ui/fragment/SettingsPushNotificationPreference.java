/*
 * A switch row whose checked state is kept in the private nl.sp.notification.setting
 * SharedPreferences file under a key set by the caller. On each bind the switch is restored from
 * that file, falling back to defaultChecked, and a toggle by the user writes the new value and
 * then calls the listener given to setCheckedChangeListener. The key, default and listener should
 * be set before the row is bound, since binding reads them.
 */
package com.garlavo.etn.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class SettingsPushNotificationPreference extends Preference {

    private Typeface typeface;

    private SwitchCompat switchWidget;

    private boolean defaultChecked = true;

    private OnCheckedChangeListener checkedChangeListener;

    private Context context;

    /**
     * Stays empty until setPreferenceKey is called; reads and writes use whatever key is current
     * at that moment.
     */
    private String preferenceKey = "";

    public SettingsPushNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SettingsPushNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingsPushNotificationPreference(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setLayoutResource(R.layout.preference_widget_switch);
        typeface = TypefaceManager.NLTypeface.getDefaultNormal();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        SharedPreferences sharedPreferences = context.getSharedPreferences("nl.sp.notification.setting", Context.MODE_PRIVATE);

        switchWidget = (SwitchCompat) holder.findViewById(R.id.switch_widget);
        // The previous listener is detached before the stored value is restored, so setting the
        // switch here neither writes the value back nor notifies the caller.
        switchWidget.setOnCheckedChangeListener(null);
        switchWidget.setChecked(sharedPreferences.getBoolean(preferenceKey, defaultChecked));

        switchWidget.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle is saved only when a listener is set; without one the switch moves but
                // the stored value keeps its old state.
                if (checkedChangeListener != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("nl.sp.notification.setting", Context.MODE_PRIVATE);
                    // apply writes the change in the background, and the caller's listener runs
                    // right after without waiting for the write.
                    sharedPreferences.edit().putBoolean(preferenceKey, switchWidget.isChecked()).apply();
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        titleView.setTextSize(18.0F);
        // The title is forced to black and 18 sp on every bind, whatever the layout's own styling
        // says.
        titleView.setTextColor(getContext().getResources().getColor(R.color.black));
        titleView.setTypeface(typeface);
    }

    public void setCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    public void setDefaultChecked(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }

    public void setPreferenceKey(String sharePreference_key) {
        this.preferenceKey = sharePreference_key;
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}
