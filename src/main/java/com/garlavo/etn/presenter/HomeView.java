/*
 * Screen contract the home presenter fills: a loading state, the category result, the filtered
 * dynamic leads (null after an error) and an error message.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;
import com.garlavo.etn.response.AppCategoryProgramsResponse;
import com.garlavo.services.bean.NLSDynamicLead;

import java.util.List;

public interface HomeView extends BaseView {

    void showLoading();

    void showLeads(AppCategoryProgramsResponse response);

    void showDynamicLeads(List<NLSDynamicLead> info);

    void showError(String volleyErrorLocaleMsg);

}
