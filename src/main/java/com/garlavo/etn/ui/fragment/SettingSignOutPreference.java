/*
 * A preference row drawn from R.layout.preference_sign_out that shows a localized sign-out text, a
 * title and an optional remote icon, all in the default normal typeface. Each bind looks up the
 * views again, styles them and reloads the icon. A tap on the sign-out text, not on the whole row,
 * is passed to the SignOutListener registered with setSignOutListener.
 */
package com.garlavo.etn.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;

public class SettingSignOutPreference extends Preference implements View.OnClickListener {

    private TextView signOutText;

    private ImageView signOutIcon;

    private String imageUrl;

    private Typeface typeface;

    private SignOutListener listener;

    public SettingSignOutPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SettingSignOutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this setup, so the layout and typeface are the same however the row
     * is inflated.
     */
    private void init(Context context) {
        typeface = TypefaceManager.NLTypeface.getDefaultNormal();
        setLayoutResource(R.layout.preference_sign_out);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass bind runs first so the standard title and icon views are populated before
        // they are restyled here.
        super.onBindViewHolder(holder);

        signOutIcon = (ImageView) holder.findViewById(android.R.id.icon);
        signOutText = (TextView) holder.findViewById(R.id.text);
        signOutText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("SettingViewCellSignOut"));
        signOutText.setTextSize(15.0F);
        signOutText.setTypeface(typeface);

        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        titleView.setTextSize(18.0F);
        titleView.setTypeface(typeface);
        // Only the text view gets the click listener, so taps elsewhere on the row use the default
        // Preference handling.
        signOutText.setOnClickListener(this);

        loadIcon();
    }

    public void loadIcon() {
        // Does nothing until onBindViewHolder has found the icon view, and nothing while imageUrl
        // is null or empty. Glide loads without animation, caches the source data on disk and
        // center-crops the image; a failed load hides the icon.
        if (!TextUtils.isEmpty(imageUrl) && signOutIcon != null) {
            Glide.with(getContext()).load(imageUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .into(new ImageViewTarget<GlideDrawable>(signOutIcon) {

                @Override
                protected void setResource(GlideDrawable glideDrawable) {
                    signOutIcon.setImageDrawable(glideDrawable);
                }

                @Override
                public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                    signOutIcon.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setSignOutListener(SignOutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap on the text is ignored.
        if (listener != null) {
            listener.onSignOut();
        }
    }

    public interface SignOutListener {
        void onSignOut();
    }
}
