package com.garlavo.etn.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.playback.CategoryLoader;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.request.AppSeoCategoryProgramsRequest;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.etn.response.AppCategoryProgramsResponse;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.response.NLSHomeResponse;

import java.util.Iterator;
import java.util.List;

/**
 * Loads the home category leads as soon as it is created.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    private CategoryLoader requestManager;
    @Override
    public void onCreate2(Bundle savedInstanceState, Bundle arguments) {
        super.onCreate2(savedInstanceState, arguments);
        loadLeads();
    }

    public void loadLeads() {
        // Falls back to "show" when "showSEOName" in "nl.app.settings" is empty or missing.
        String seoName = "show";
        String showSEOName = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "showSEOName");
        if (!TextUtils.isEmpty(showSEOName)) {
            seoName = showSEOName;
        }
        AppSeoCategoryProgramsRequest nlsCategoryProgramsRequest = new AppSeoCategoryProgramsRequest(seoName);
        // The loader is created lazily once and reused on later reloads.
        if (requestManager == null) {
            requestManager = new CategoryLoader();
        }
        requestManager.loadCategoryPrograms(nlsCategoryProgramsRequest, new UVRequestListener<AppCategoryProgramsResponse>() {
            @Override
            public void onResponse(AppCategoryProgramsResponse response) {
                // Nothing is shown when getView2() returns null. Both paths call showLoading
                // before passing results.
                if (response != null && getView2() != null) {
                    getView2().showLoading();
                    getView2().showLeads(response);
                    getView2().showDynamicLeads(filterDynamicLeads(response));
                }
            }

            @Override
            public void onError(VolleyError error, String volleyErrorLocaleMsg) {
                // After the message, dynamic leads are cleared by passing null.
                if (getView2() != null) {
                    getView2().showLoading();
                    getView2().showError(volleyErrorLocaleMsg);
                    getView2().showDynamicLeads(null);
                }
            }
        });
    }

    /**
     * Chooses the phone or tablet list by device and removes, in place, every lead whose type is
     * not 1, 2, 3 or 6. It returns null when the response has no list for that platform.
     */
    private List<NLSDynamicLead> filterDynamicLeads(AppCategoryProgramsResponse response) {
        List<NLSDynamicLead> dynamicLeads = response.getDynamicLead(DeviceManager.getDefault().isPhone() ?
                NLSHomeResponse.DynamicLeadPlatform.PHONE : NLSHomeResponse.DynamicLeadPlatform.TABLET);
        if (dynamicLeads != null) {
            // Iterator.remove is used because removing through the list inside a for-each loop
            // throws ConcurrentModificationException.
            Iterator<NLSDynamicLead> iterator = dynamicLeads.iterator();
            while (iterator.hasNext()) {
                NLSDynamicLead el = iterator.next();
                // only lead types 1, 2, 3 and 6 are kept
                if (el.getType() == 1
                        || el.getType() == 2
                        || el.getType() == 3
                        || el.getType() == 6) {
                } else {
                    iterator.remove();
                }
            }
        }
        return dynamicLeads;
    }
}
