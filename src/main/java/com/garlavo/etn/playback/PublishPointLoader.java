/*
 * Resolves a playable stream path for a program or a channel on an AsyncTask. It may first refresh
 * the linked token, then fetches the details and, unless they report a blackout or no access,
 * builds a publish-point request and fetches that too, blocking on Volley RequestFutures. The
 * caller's TrackerCallback hears back on the UI thread: onTrackingUpdated with the request and
 * path, onTrackingStopped for a blackout, onTrackingStarted for no access, or onError otherwise.
 * One program task and one channel task are held in fields, and starting a new load replaces the
 * earlier task of that kind.
 */
package com.garlavo.etn.playback;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.toolbox.RequestFuture;
import com.garlavo.app.core.request.EntryTracker;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.bean.AppCommonResponse;
import com.garlavo.etn.bean.epg.Program;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.request.AppProgramDetailRequest;
import com.garlavo.etn.request.NLServiceRequest;
import com.garlavo.etn.response.AppProgramDetailsResponse;
import com.garlavo.services.request.ChannelDetailsRequest;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.response.NLSChannelDetailsResponse;
import com.garlavo.services.response.NLSPublishPointResponse;

import java.util.concurrent.ExecutionException;

public class PublishPointLoader extends EntryTracker {
    /**
     * The task currently held for the program path, or null when none is held.
     */
    private ProgramPublishPointTask programTask;
    private ChannelPublishPointTask channelTask;
    /**
     * Passed to createEntryTracker to build publish-point requests.
     */
    private Activity activity;

    public PublishPointLoader(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void release() {
        // cancel(true) interrupts a task blocked in future.get, which lands in its
        // InterruptedException handler. A cancelled AsyncTask does not reach onPostExecute, so its
        // callback is not called.
        cancelAll();

        if (programTask != null) {
            programTask.cancel(true);
            programTask = null;
        }
        if (channelTask != null) {
            channelTask.cancel(true);
            channelTask = null;
        }
    }

    public void loadProgram(String programId, boolean addParams, TrackerCallback publishPointCallback) {
        // Any earlier program task is cancelled first, so only the newest load can deliver a
        // result.
        cancelProgramTask();
        programTask = new ProgramPublishPointTask(programId, addParams, publishPointCallback);
        programTask.execute();
    }

    public void cancelProgramTask() {
        if (programTask != null) {
            // cancelAll is called only when a program task exists.
            cancelAll();
            programTask.cancel(true);
            programTask = null;
        }
    }

    public void loadChannel(String channelId, TrackerCallback publishPointCallback) {
        loadChannelWithProgram(channelId, null, publishPointCallback);
    }

    public void loadChannelWithProgram(String channelId, Program program, TrackerCallback publishPointCallback) {
        // Unlike cancelChannelTask, reloading a channel cancels the previous task without calling
        // cancelAll.
        if (channelTask != null) {
            channelTask.cancel(true);
            channelTask = null;
        }
        channelTask = new ChannelPublishPointTask(channelId, program, publishPointCallback);
        channelTask.execute();
    }

    public void cancelChannelTask() {
        if (channelTask != null) {
            cancelAll();
            channelTask.cancel(true);
            channelTask = null;
        }
    }

    public class ProgramPublishPointTask extends AsyncTask<String, Void, AppCommonResponse> {
        private TrackerCallback callback;
        private String programId;
        private boolean addParams;

        public ProgramPublishPointTask(String programId, boolean addParams,
                                       TrackerCallback publishPointCallback) {
            this.addParams = addParams;
            this.programId = programId;
            this.callback = publishPointCallback;
        }

        /**
         * Runs on the task's background thread, where both future.get calls block it. It returns
         * null when no details arrive or no publish-point request can be built. Otherwise the
         * result holds either the details, for a blackout or no access, or the publish-point
         * request and response.
         */
        protected AppCommonResponse loadProgramDetails(String... params) {

            AppCommonResponse appResponse = new AppCommonResponse();

            // The stored token is relinked only when no linking is already in progress.
            if (!AccessManager.NLAccess.isLinking()) {
                if (AccessManager.NLAccess.hasStoredToken()) {
                    ServiceManager.getDefault().tokenLinkFlow(AccessManager.NLAccess.getStoredToken(), null);
                }
            }
            AppProgramDetailRequest programDetailRequest = new AppProgramDetailRequest(programId);

            if (ShareDataManager.NLShareData.needSetGeoHeader()) {
                programDetailRequest.setHeaders(ShareDataManager.NLShareData.getGeoHeader());
            }

            RequestFuture<AppProgramDetailsResponse> future = RequestFuture.newFuture();
            addRequest(new NLServiceRequest(programDetailRequest, future, future));
            AppProgramDetailsResponse response = null;
            try {
                // Interruption or a request failure leaves response null, which becomes a null
                // result and onError.
                response = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (response == null) {
                appResponse = null;
            } else {
                // The program is stored in shared data before the blackout and access checks, so
                // even blocked programs update it.
                ShareDataManager.getDefault().setProgram(response.getProgram());
                if (response.isBlackout()) {
                    appResponse.setProgramDetailsResponse(response);
                } else if (response.isNoAccess()) {
                    appResponse.setProgramDetailsResponse(response);
                } else {
                    // A null request here ends in a null result and onError.
                    PublishPointRequest publishPointRequest = EntryTracker.createEntryTracker(activity, response.getProgram());
                    if (publishPointRequest != null && ShareDataManager.NLShareData.needSetGeoHeader()) {
                        publishPointRequest.setHeaders(ShareDataManager.NLShareData.getGeoHeader());
                    }

                    if (publishPointRequest == null) {
                        appResponse = null;
                    } else {
                        // When the reported live state is 2, the start time and duration come from
                        // the program; otherwise they stay unset.
                        if (response.getLiveState() == 2) {
                            publishPointRequest.setStartTime(ProgramUtils.getStartTimeMillis(response.getProgram()));
                            publishPointRequest.setDuration(ProgramUtils.getDurationMillis(response.getProgram()));
                        }

                        RequestFuture<NLSPublishPointResponse> publishPointfuture = RequestFuture.newFuture();
                        addRequest(new NLServiceRequest(publishPointRequest, publishPointfuture, publishPointfuture));
                        try {
                            // If this fetch fails, the result has no publish-point fields, so
                            // delivery falls to onError.
                            NLSPublishPointResponse publishPointResponse = publishPointfuture.get();
                            appResponse.setPublishPointResponse(publishPointResponse);
                            appResponse.setPublishPointRequest(publishPointRequest);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();

                        }
                    }
                }

            }
            return appResponse;
        }

        @Override
        protected AppCommonResponse doInBackground(String... params) {
            return loadProgramDetails(params);
        }

        @Override
        protected void onPostExecute(AppCommonResponse appCommonResponse) {
            deliverProgramResult(appCommonResponse);
        }

        /**
         * Checks run in this order: a null result gives onError; details present give
         * onTrackingStopped for a blackout or onTrackingStarted for no access; a missing
         * publish-point response gives onError; otherwise onTrackingUpdated receives the request
         * and the response's path. Each call is skipped when callback is null.
         */
        protected void deliverProgramResult(AppCommonResponse appCommonResponse) {
            if (appCommonResponse == null) {
                if (callback != null) {
                    callback.onError(null);
                }
            } else if (appCommonResponse.getProgramDetailsResponse() != null) {
                AppProgramDetailsResponse appProgramDetailsResponse = appCommonResponse.getProgramDetailsResponse();
                if (appProgramDetailsResponse.isBlackout()) {
                    // blackout
                    if (callback != null) {
                        callback.onTrackingStopped();
                    }
                } else if (appProgramDetailsResponse.isNoAccess()) {
                    if (callback != null) {
                        callback.onTrackingStarted();
                    }
                }
            } else if (appCommonResponse.getPublishPointResponse() == null) {
                // loading failed
                if (callback != null) {
                    callback.onError(null);
                }
            } else if (appCommonResponse.getPublishPointRequest() != null && appCommonResponse.getPublishPointResponse() != null) {
                // deliver
                if (callback != null) {
                    callback.onTrackingUpdated(appCommonResponse.getPublishPointRequest(), appCommonResponse.getPublishPointResponse().getPath());
                }
            }
        }
    }

    public class ChannelPublishPointTask extends AsyncTask<String, Void, AppCommonResponse> {
        private TrackerCallback callback;
        private String channelId;
        private Program program;

        public ChannelPublishPointTask(String channelId, Program program, TrackerCallback publishPointCallback) {
            this.channelId = channelId;
            this.program = program;
            this.callback = publishPointCallback;
        }

        /**
         * Same flow as the program task, except that nothing is written to shared data and the
         * optional Program sets the time window.
         */
        protected AppCommonResponse loadChannelDetails(String... params) {

            AppCommonResponse appResponse = new AppCommonResponse();

            if (!AccessManager.NLAccess.isLinking()) {
                if (AccessManager.NLAccess.hasStoredToken()) {
                    ServiceManager.getDefault().tokenLinkFlow(AccessManager.NLAccess.getStoredToken(), null);
                }
            }

            ChannelDetailsRequest channelDetailRequest = new ChannelDetailsRequest(channelId);

            if (ShareDataManager.NLShareData.needSetGeoHeader()) {
                channelDetailRequest.setHeaders(ShareDataManager.NLShareData.getGeoHeader());
            }

            RequestFuture<NLSChannelDetailsResponse> future = RequestFuture.newFuture();
            addRequest(new NLServiceRequest(channelDetailRequest, future, future));
            NLSChannelDetailsResponse response = null;
            try {
                response = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (response == null) {
                appResponse = null;
            } else {
                if (response.isBlackout()) {
                    appResponse.setChannelDetailsResponse(response);
                } else if (response.isNoAccess()) {
                    appResponse.setChannelDetailsResponse(response);
                } else {
                    PublishPointRequest publishPointRequest = EntryTracker.createEntryTracker(activity, response.getDetail());
                    if (publishPointRequest != null && ShareDataManager.NLShareData.needSetGeoHeader()) {
                        publishPointRequest.setHeaders(ShareDataManager.NLShareData.getGeoHeader());
                    }
                    if (publishPointRequest == null) {
                        appResponse = null;
                    } else {
                        // Without a Program, no start time or duration is set on the request.
                        if (program != null) {
                            if (program.getStartDate() != null) {
                                int delayTime = 0;
                                try {
                                    // The setting is in seconds; "30" adds 30000 ms to the start
                                    // date's epoch milliseconds. A missing or unparsable value is
                                    // swallowed and leaves 0.
                                    delayTime = Integer.parseInt(ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "channelVodDelayTime")) * 1000;
                                } catch (Exception e) {
                                }
                                publishPointRequest.setStartTime(String.valueOf(program.getStartDate().getTime() + delayTime));
                            }
                            // getD() is multiplied by 60 * 1000, so 90 gives 5400000. This is set
                            // even when the start date is null.
                            publishPointRequest.setDuration(String.valueOf(program.getD() * 60 * 1000));
                        }

                        RequestFuture<NLSPublishPointResponse> publishPointfuture = RequestFuture.newFuture();
                        addRequest(new NLServiceRequest(publishPointRequest, publishPointfuture, publishPointfuture));
                        try {
                            NLSPublishPointResponse publishPointResponse = publishPointfuture.get();
                            appResponse.setPublishPointResponse(publishPointResponse);
                            appResponse.setPublishPointRequest(publishPointRequest);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            return appResponse;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AppCommonResponse doInBackground(String... params) {
            return loadChannelDetails(params);
        }

        @Override
        protected void onPostExecute(AppCommonResponse appCommonResponse) {
            deliverChannelResult(appCommonResponse);
        }

        /**
         * Same delivery order as deliverProgramResult, applied to the channel details.
         */
        protected void deliverChannelResult(AppCommonResponse appCommonResponse) {
            if (appCommonResponse == null) {
                if (callback != null) {
                    callback.onError(null);
                }
            } else if (appCommonResponse.getChannelDetailsResponse() != null) {
                NLSChannelDetailsResponse nlsChannelDetailsResponse = appCommonResponse.getChannelDetailsResponse();
                if (nlsChannelDetailsResponse.isBlackout()) {
                    // blackout
                    if (callback != null) {
                        callback.onTrackingStopped();
                    }
                } else if (nlsChannelDetailsResponse.isNoAccess()) {
                    if (callback != null) {
                        callback.onTrackingStarted();
                    }
                }
            } else {
                if (appCommonResponse.getPublishPointResponse() == null) {
                    // loading failed
                    if (callback != null) {
                        callback.onError(null);
                    }
                } else if (appCommonResponse.getPublishPointRequest() != null && appCommonResponse.getPublishPointResponse() != null) {
                    // deliver
                    if (callback != null) {
                        callback.onTrackingUpdated(appCommonResponse.getPublishPointRequest(), appCommonResponse.getPublishPointResponse().getPath());
                    }
                }
            }
        }
    }
}
