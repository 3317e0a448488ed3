/*
 * Base fragment that, while its view exists, listens on the activity for login, logout, purchase,
 * language, region and FB-login broadcasts and forwards them to empty hooks that subclasses
 * override. It also tracks page START and STOP events under getPageName, whenever the fragment
 * becomes visible or hidden and on onStart and onStop while visible. Each stop is paired with its
 * start time to send a Mixpanel "Page Viewed" event with the time spent in seconds. On destroy it
 * cancels network requests tagged with the class's simple name.
 */
package com.garlavo.etn.ui.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.common.net.NetworkClient;
import com.garlavo.engine.ui.fragment.BaseFragment;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.helper.MixpanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class TBaseFragment extends BaseFragment {
    /**
     * Used as the request-queue tag in onDestroy, so only requests tagged with this same simple
     * class name are cancelled.
     */
    private String tag = this.getClass().getSimpleName();
    private BroadcastReceiver actionReceiver;
    /**
     * Start time in milliseconds per page name. An entry is removed once its duration is sent, so
     * each start is reported at most once.
     */
    private Map<String, Long> pageStartTimes = new HashMap<>();
    public boolean isPhone;
    protected boolean visibleToUser;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new receiver is made per view. The language and region actions both call both
        // onLanguageChanged and onRegionChanged.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "com.univision.univisionnow.Language_Changed":
                            onLanguageChanged();
                            onRegionChanged();
                            break;
                        case "com.univision.univisionnow.GeoRegion_Changed":
                            onLanguageChanged();
                            onRegionChanged();
                            break;
                        case "com.univision.univisionnow.Purchase_Finished":
                            onPurchaseFinished();
                            break;
                        case "action_login_success":
                            onLoginStateChanged(true);
                            break;
                        case "action_logout_success":
                            onLoginStateChanged(false);
                            break;
                        case "fb_login_finish":
                            onFbLoginFinish();
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_success");
        filter.addAction("action_logout_success");
        filter.addAction("com.univision.univisionnow.Purchase_Finished");
        filter.addAction("fb_login_finish");
        filter.addAction("com.univision.univisionnow.Language_Changed");
        filter.addAction("com.univision.univisionnow.GeoRegion_Changed");
        // Registered on the activity for each created view and unregistered in onDestroyView, so
        // hooks fire only while the view exists.
        getActivity().registerReceiver(actionReceiver, filter);

        // Subclasses get onViewReady only after the receiver is registered.
        onViewReady(view, savedInstanceState);
    }

    protected abstract void onViewReady(View view, Bundle savedInstanceState);

    public void onPurchaseFinished() {
    }

    public void onLoginStateChanged(boolean isLogin) {
    }

    public void onFbLoginFinish() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPhone = DeviceManager.NLDevices.isPhone();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible is signalled only once the view exists. A true hint before the view is created
        // changes nothing here, and onStart tracks the start instead. A false hint always counts
        // as hidden.
        if (getView() != null && getUserVisibleHint()) {
            visibleToUser = true;
            onFragmentVisible();
        } else if (!getUserVisibleHint()) {
            visibleToUser = false;
            onFragmentHidden();
        }
    }

    protected void onFragmentVisible() {
        onVisibleLoad();
        trackPageStart();
    }

    protected void onVisibleLoad() {
    }

    protected void onFragmentHidden() {
        trackPageStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionReceiver != null) {
            getActivity().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop follow the lifecycle only while the user-visible hint is true, matching
        // the visibility callbacks.
        if(getUserVisibleHint()){
            trackPageStart();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if(getUserVisibleHint()){
            trackPageStop();
        }
    }

    public void onLanguageChanged() {
    }

    protected void onRegionChanged() {
    }

    protected void trackPageStart() {
        final String pageName = getPageName();
        // An empty page name, the default, disables both the tracking event and the timing.
        if (!TextUtils.isEmpty(pageName)) {
            NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", pageName));
            if(pageStartTimes != null){
                // A repeated start for the same page overwrites the earlier time.
                pageStartTimes.put(pageName, System.currentTimeMillis());
            }
        }
    }

    protected void trackPageStop() {
        final String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            NLTracking.getInstance().track(new NLTrackingPageParams(null, "STOP", pageName));
            Long pageStart = 0L;
            try {
                if (pageStartTimes != null && pageStartTimes.size() > 0
                        && pageStartTimes.get(pageName) != null) {
                    long startTime = pageStartTimes.get(pageName);
                    // A stored zero ends the method without removing the entry or sending the
                    // Mixpanel event.
                    if (startTime == 0) return;
                    pageStartTimes.remove(pageName);
                    // For example, a start at 10000 and a stop at 12345 give 2345 ms, which
                    // formatDuration turns into "2.345".
                    pageStart = System.currentTimeMillis() - startTime;
                    MixpanelAPI mixpanel = MixpanelUtils.getMixpanelInstance(getContext());
                    if(mixpanel != null){
                        JSONObject properties = new JSONObject();
                        properties.put("Page name", pageName);
                        properties.put("Time on page", formatDuration(pageStart));
                        mixpanel.track("Page Viewed", properties);
                    }
                }
            } catch (Exception e){
            }
        }
    }
    protected String getPageName() {
        return "";
    }
    public String formatDuration(Long duration){
        String result = null;
        try {
            // Divides milliseconds by 1000 and keeps three decimals, for example 1500 gives
            // "1.500". The default locale picks the decimal separator. A null duration leaves the
            // result null.
            result = String.format("%.3f", (double)(duration / 1000.0));
        } catch (Exception ex){
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        NetworkClient.getRequestQueue().cancelAll(tag);
        super.onDestroy();
    }
}
