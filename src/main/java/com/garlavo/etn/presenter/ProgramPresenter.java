/*
 * Supplies a ProgramView with a program's related programs and its full details, both fetched
 * through one ProgramRequester created in onCreate. loadRelatedPrograms hides loading and shows
 * the related category on success, or shows an error. loadProgramDetails requests details by the
 * program's id. It shows the fetched program, or falls back to the program it was given when the
 * request fails or returns no program. Every callback checks getView() for null first.
 */
package com.garlavo.etn.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ProgramRequester;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.RelatedProgramsRequest;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.services.response.NLSRelatedProgramsResponse;

public class ProgramPresenter extends BasePresenter<ProgramView>
{

    private ProgramRequester requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args) {
        super.onCreate(savedInstanceState, args);

        // Only the first onCreate creates the requester; later calls keep the existing one.
        if (requestManager == null) {
            requestManager = new ProgramRequester();
        }
    }

    /**
     * Relies on onCreate having run first, because requestManager is not created here.
     */
    public void loadRelatedPrograms(String programId) {
        RelatedProgramsRequest request = new RelatedProgramsRequest(programId);
        requestManager.loadRelatedPrograms(request, new UVRequestListener()
        {
            @Override
            public void onResponse(Object response) {
                handleResponse((NLSRelatedProgramsResponse) response);
            }

            @Override
            public void onError(VolleyError error, String message) {
                if(getView() != null) {
                    getView().showError(message);
                }
            }

            public void handleResponse(NLSRelatedProgramsResponse response) {
                if(getView() != null) {
                    getView().hideLoading();
                    // A null response still hides loading but shows no related list.
                    if(response != null) getView().showRelatedPrograms(response.getRelatedCategory());
                }
            }
        });
    }

    public void loadProgramDetails(final NLSProgram program) {
        // A null program, an empty id or a requester not yet created means no request is sent and
        // the view gets no call.
        if(program != null && !TextUtils.isEmpty(program.getId()) && requestManager != null) {
            requestManager.loadProgramDetails(program.getId(), new UVRequestListener() {
                @Override
                public void onResponse(Object response) {
                    handleDetailsResponse((NLSProgramDetailsResponse) response);
                }

                @Override
                public void onError(VolleyError error, String message) {
                    if(getView() != null) {
                        getView().showProgram(program);
                    }
                }

                public void handleDetailsResponse(NLSProgramDetailsResponse response) {
                    if(getView() != null) {
                        if(response != null && response.getProgram() != null) {
                            getView().showProgram(response.getProgram());
                        } else {
                            // Fall back to the program that was passed in
                            getView().showProgram(program);
                        }
                    }
                }
            });
        }
    }

}
