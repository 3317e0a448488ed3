/*
 * Runs paged program searches for a SearchView2. onCreate must run first, because it creates the
 * ProgramRequester that search uses. Each search shows loading and requests one page of 15
 * results. On either a response or an error it hides loading before showing results or the
 * localized message, and skips both when the view is gone.
 */
package com.garlavo.etn.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ProgramRequester;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.services.request.SearchRequest;
import com.garlavo.services.response.NLSSearchResponse;

public class SearchPresenter extends BasePresenter<SearchView2> {

    private ProgramRequester requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(savedInstanceState, arguments);
        // The requester is created once, so a repeated onCreate keeps the existing one.
        if (requestManager == null) {
            requestManager = new ProgramRequester();
        }
    }

    /**
     * content and pn are passed unchanged as the search text and page number, with a fixed page
     * size of 15, so pn 2 asks for page 2 of 15 items each. The view must be attached, since
     * showLoading is called on it directly.
     */
    public void search(String content, int pn) {
        getView().showLoading();
        SearchRequest nlsSearchRequest = new SearchRequest();
        nlsSearchRequest.setSearchParam(content);
        nlsSearchRequest.setPageNumber(pn);
        nlsSearchRequest.setPageSize(15);
        requestManager.loadSearch(nlsSearchRequest, new UVRequestListener<NLSSearchResponse>() {
            @Override
            public void onResponse(NLSSearchResponse response) {
                // A response that arrives after the view has detached is dropped, and no update is
                // attempted.
                if (getView() == null) {
                    return;
                }
                getView().hideLoading();
                getView().showSearchResults(response);
            }

            // On error the loading view is hidden and the localized message shown.
            @Override
            public void onError(VolleyError error, String volleyErrorLocaleMsg) {
                if (getView() != null) {
                    getView().hideLoading();
                    getView().showError(volleyErrorLocaleMsg);
                }
            }
        });
    }
}
