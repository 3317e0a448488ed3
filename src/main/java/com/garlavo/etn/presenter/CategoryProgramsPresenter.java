/*
 * Loads the programs of one category for a CategoryProgramsView. loadCategoryPrograms builds a
 * request from the given seo name and hands it to a ProgramRequester together with a listener. The
 * listener's callbacks report back to the view. Both the success and error paths hide loading
 * before showing their result. Each path first checks getView() for null, so a result that arrives
 * after the view is gone is dropped.
 */
package com.garlavo.etn.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ProgramRequester;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.services.request.CategoryProgramsRequest;
import com.garlavo.services.response.NLSCategoryProgramsResponse;

public class CategoryProgramsPresenter extends BasePresenter<CategoryProgramsView>
{
    /**
     * Created on the first load rather than in onCreate, then reused by every later load from this
     * presenter.
     */
    private ProgramRequester requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args)
    {
        super.onCreate(savedInstanceState, args);
    }

    public void loadCategoryPrograms(String seoName)
    {
        CategoryProgramsRequest categoryRequest = new CategoryProgramsRequest(seoName);
        if (requestManager == null)
        {
            requestManager = new ProgramRequester();
        }
        requestManager.loadCategoryPrograms(categoryRequest, new UVRequestListener()
        {
            @Override
            public void onResponse(Object response)
            {
                // The listener receives a plain Object; it is cast to the category response, so
                // any other type here throws ClassCastException.
                handleResponse((NLSCategoryProgramsResponse) response);
            }

            @Override
            public void onError(VolleyError error, String message)
            {
                if (getView() != null)
                {
                    getView().hideLoading();
                    getView().showError(message);
                }
            }

            public void handleResponse(NLSCategoryProgramsResponse response)
            {
                // A null response leaves loading visible and shows nothing.
                if (response != null && getView() != null)
                {
                    getView().hideLoading();
                    getView().showPrograms(response);
                }
            }
        });
    }

}
