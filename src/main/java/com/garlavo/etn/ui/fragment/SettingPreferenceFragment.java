package com.garlavo.etn.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.AirshipManager;
import com.garlavo.etn.application.manager.ApplicationInfoManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.helper.MixpanelUtils;
import com.garlavo.etn.response.DeviceUnlinkCallback;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.activity.AppInfoActivity;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.SubscribeActivity;
import com.garlavo.etn.ui.fragment.dialog.ETNBasePreferenceFragment;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;
import com.garlavo.etn.ui.widget.FontPreferenceCategory;
import com.garlavo.etn.ui.widget.FontPreferenceScreen;
import com.garlavo.etn.ui.widget.FontPreferenceScreenCopyRight;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;

import org.json.JSONObject;

/**
 * Settings screen: account, push notification and app information preferences.
 */
public class SettingPreferenceFragment extends ETNBasePreferenceFragment implements DeviceUnlinkCallback {

    private FontPreferenceCategory accountCategory;

    private FontPreferenceCategory univisionNowCategory;

    private FontPreferenceCategory appInfoCategory;

    private FontPreferenceCategory versionCategory;

    private FontPreferenceScreen signInScreen;

    private FontPreferenceScreen packageScreen;

    private FontPreferenceScreen nameScreen;

    private FontPreferenceScreen signOutScreen;

    private SettingsPushNotificationPreference pushNotificationPreference;

    private SettingsPushNotificationPreference liveEventsPreference;

    private FontPreferenceScreen appInfoScreen;

    private FontPreferenceScreen questionsScreen;

    private FontPreferenceScreen termsScreen;

    private FontPreferenceScreen privacyScreen;

    private FontPreferenceScreenCopyRight copyRightScreen;

    private ProgressDialogFragment progressDialog;
    boolean enabled = false;

    /**
     * Shared by every clickable screen bound below; handlePreferenceClick tells them apart by
     * preference key.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return handlePreferenceClick(preference);
        }
    };

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        b(R.xml.settings);
        bindPreferences();
    }

    private void bindPreferences() {
        accountCategory = (FontPreferenceCategory) findPreference("category_account");
        univisionNowCategory = (FontPreferenceCategory) findPreference("category_univisonnow");
        appInfoCategory = (FontPreferenceCategory) findPreference("category_appinfo");
        versionCategory = (FontPreferenceCategory) findPreference("category_version");

        signInScreen = (FontPreferenceScreen) findPreference("key_sign_in");
        signOutScreen = (FontPreferenceScreen) findPreference("key_sign_out");
        packageScreen = (FontPreferenceScreen) findPreference("key_package");
        nameScreen = (FontPreferenceScreen) findPreference("key_name");

        // Each switch reads and writes its own key in the "nl.sp.notification.setting" preferences
        // file, and shows checked while that key has never been stored.
        pushNotificationPreference = (SettingsPushNotificationPreference) findPreference("key_push_notification");
        // The key and default are read each time the preference binds its views, so they must be
        // set before the preference binds.
        pushNotificationPreference.setPreferenceKey("nl.setting.notification.news");
        pushNotificationPreference.setDefaultChecked(true);
        liveEventsPreference = (SettingsPushNotificationPreference) findPreference("key_n_liveevents");
        liveEventsPreference.setPreferenceKey("nl.setting.notification.nliveevents");
        liveEventsPreference.setDefaultChecked(true);

        appInfoScreen = (FontPreferenceScreen) findPreference("key_appinfo");
        privacyScreen = (FontPreferenceScreen) findPreference("key_pravity");
        questionsScreen = (FontPreferenceScreen) findPreference("key_questions");
        termsScreen = (FontPreferenceScreen) findPreference("key_terms_of_use");

        copyRightScreen = (FontPreferenceScreenCopyRight) findPreference("key_copyright");

        signInScreen.a(preferenceClickListener);
        signOutScreen.a(preferenceClickListener);
        appInfoScreen.a(preferenceClickListener);
        privacyScreen.a(preferenceClickListener);
        questionsScreen.a(preferenceClickListener);
        termsScreen.a(preferenceClickListener);

        // The preference has already saved the new switch value before this runs.
        // enablePushNotification is called the same way whether the switch was turned on or off.
        pushNotificationPreference.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AirshipManager.getDefault().enablePushNotification();
            }
        });
        liveEventsPreference.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AirshipManager.getDefault().enablePushNotification();
            }
        });
        setLocalizedTitles();
        updateSignInState();
    }

    private void setLocalizedTitles() {
        accountCategory.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("MenuAccount"));
        univisionNowCategory.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("MenuAlerts"));
        appInfoCategory.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("MenuMore"));
        versionCategory.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("SettingsPageFooterTextKey"));

        signInScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.login"));
        signOutScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("MenuSignOut"));
        pushNotificationPreference.a((CharSequence) ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.MenuPushNotificationNews"));
        liveEventsPreference.a((CharSequence) ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.MenuPushNotificationLiveEvents"));
        appInfoScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.appinfotitle"));
        privacyScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("PrivacyPolicyItemKey"));
        questionsScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("FAQItemKey"));
        termsScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("TermsConditionsItemKey"));

        // The footer text is the uppercased "nl.ui.version" string, a space, then versionName. For
        // example, "Version" and "x.y" give "VERSION x.y". toUpperCase uses the default locale.
        PackageManager pkgManager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = pkgManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        copyRightScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.version").toUpperCase() + " " + info.versionName);
    }

    /**
     * This is public and can run again after the access state changes. Both branches apply e to
     * all four account screens before any d, so keep that order when adding screens.
     */
    public void updateSignInState() {
        if (AccessManager.NLAccess.hasStoredToken()) {
            accountCategory.e(signInScreen);
            accountCategory.e(signOutScreen);
            accountCategory.e(packageScreen);
            accountCategory.e(nameScreen);
            accountCategory.d(signOutScreen);
            // The package screen and its click listener are added only when the user has neither
            // login nor local access.
            if (!AccessManager.NLAccess.hasLoginAccess() && !AccessManager.NLAccess.hasLocalAccess()) {
                accountCategory.d(packageScreen);
                packageScreen.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("MenuSubscribe"));
                packageScreen.a(preferenceClickListener);
            }
            accountCategory.d(nameScreen);

            // The name screen is filled with the stored user name every time a token is present.
            nameScreen.a(AccessManager.NLAccess.getUserName());
        } else {
            accountCategory.e(signInScreen);
            accountCategory.e(signOutScreen);
            accountCategory.e(packageScreen);
            accountCategory.e(nameScreen);

            accountCategory.d(signInScreen);
        }
    }

    /**
     * Keys are matched ignoring case. Only terms, privacy, FAQ and credits set a URL, and the page
     * opens only when that configured value is non-empty. Language, georegions and notification do
     * nothing.
     */
    private boolean handlePreferenceClick(Preference preferenceScreen) {
        if (preferenceScreen != null) {
            // An empty URL means no page is opened after the branches.
            String url = "";
            if ("key_package".equalsIgnoreCase(preferenceScreen.C())) {
                // The subscribe flow starts only when there is no subscription. Otherwise the
                // click does nothing.
                if (!AccessManager.NLAccess.hasSubscription()) {
                    SubscribeActivity.start(getActivity(), 100, true);
                }
            } else if ("key_sign_in".equalsIgnoreCase(preferenceScreen.C())) {
                launchLogin();
            } else if ("key_sign_out".equalsIgnoreCase(preferenceScreen.C())) {
                signOut();
            } else if ("key_terms_of_use".equalsIgnoreCase(preferenceScreen.C())) {
                url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.tos");
                NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", TrackingParams.ScreenName.TOS.label));
            } else if ("key_pravity".equalsIgnoreCase(preferenceScreen.C())) {
                url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.privacy");
                NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", TrackingParams.ScreenName.PRIVACY.label));
            } else if ("key_questions".equalsIgnoreCase(preferenceScreen.C())) {
                url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.faq");
                NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", TrackingParams.ScreenName.FAQ.label));
            } else if ("key_credits".equalsIgnoreCase(preferenceScreen.C())) {
                url = ConfigurationManager.ConfigurationAccess.getUrl("nl.app.credits");
            } else if ("key_customer_feedback".equalsIgnoreCase(preferenceScreen.C())) {
                ApplicationInfoManager.sendEmail(getActivity());
            } else if ("key_appinfo".equalsIgnoreCase(preferenceScreen.C())) {
                AppInfoActivity.start(getActivity());
            } else if ("key_language".equalsIgnoreCase(preferenceScreen.C())) {

            } else if ("key_georegions".equalsIgnoreCase(preferenceScreen.C())) {

            } else if ("key_notification".equalsIgnoreCase(preferenceScreen.C())) {

            } else if ("key_nielsen".equalsIgnoreCase(preferenceScreen.C())) {
                // Only this key reports the click as handled. Every other path returns false at
                // the end, even after acting.
                return true;
            }
            if (!TextUtils.isEmpty(url)) {
                ActivityUtils.openUrlWithTitle(getActivity(), url, preferenceScreen.x());
            }
        }
        return false;
    }

    private void launchLogin() {
        LoginActivity.start(getActivity(), true);
        AirshipManager.getDefault().enablePushNotification();
    }

    /**
     * The dialog is kept in a field so the unlink callbacks can dismiss it. The result comes back
     * through this fragment's DeviceUnlinkCallback methods.
     */
    private void signOut() {
        progressDialog = ProgressDialogFragment.newInstance(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.pullrefreshloading"));
        progressDialog.show(getChildFragmentManager(), null);
        ServiceManager.getDefault().deviceUnLink(this);
    }

    @Override
    public void onError(DeviceUnlinkError errorMessage) {
        progressDialog.dismiss();
    }

    @Override
    public void onDeviceUnlinkResponse(NLSDeviceUnlinkResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Push notifications and the "Logout" event are touched only when unlinking succeeds. The
        // dialog is dismissed either way.
        if (response.isSuccess()) {
            AirshipManager.getDefault().enablePushNotification();
            // The Mixpanel instance may be null, and then no event is sent.
            MixpanelAPI mixpanelAPI = MixpanelUtils.getMixpanelInstance(getActivity());
            if (mixpanelAPI != null) {
                try {
                    mixpanelAPI.track("Logout", (JSONObject) null);
                } catch (Exception ex) {
                    // tracking failures are ignored
                }
            }
        }
    }

    @Override
    public void onEndSession(NLSEndSessionResponse response) {
        // Ending a session also dismisses the sign-out dialog when one was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected String getPageName() {
        return TrackingParams.ScreenName.SETTINGS.label;
    }
}
