/*
 * Loads a playback address for a program or channel and reports the result to a PlaybackCallback.
 * Each load method shows a progress dialog in the fragment's child fragment manager, then starts a
 * request on a PublishPointLoader built from the fragment's activity. Each branch of the request
 * callback removes the dialog first. Success passes the request and resultPPT to the callback.
 * Other outcomes open the subscribe or landing screen, a geo-block dialog or an error dialog. Call
 * setCallback before fetchProgram or before the dialog can get a back key, because those paths
 * call the callback without a null check.
 */
package com.garlavo.etn.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.EntryTracker;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.AlertDialogManager;
import com.garlavo.etn.bean.epg.Program;
import com.garlavo.etn.playback.PublishPointLoader;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.SubscribeActivity;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;
import com.garlavo.services.request.PublishPointRequest;

/**
 * 验证Token与订阅权限
 */

public class PlaybackLoader
{
    /**
     * Read once in the constructor; later used to build the requester and to start the subscribe
     * or landing screens.
     */
    private Activity activity;
    /**
     * Holds the dialog currently added, or null after hideLoading has removed it; each showLoading
     * builds a new instance.
     */
    private ProgressDialogFragment loadingDialog;
    private PublishPointLoader requester;

    /**
     * May be null; only the success branches and the channel branches check for null before
     * calling it.
     */
    private PlaybackCallback callback;
    private Fragment fragment;

    public PlaybackLoader(Fragment fragment)
    {
        // The fragment should be attached here, since the activity is captured only at this point
        // and not refreshed.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        initRequester();
    }

    private void initRequester()
    {
        requester = new PublishPointLoader(activity);
    }

    private void showLoadingDialog()
    {
        // Removes any earlier dialog before its reference is overwritten, so two loads in a row do
        // not leave the first dialog on screen.
        hideLoading();
        loadingDialog = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        // The same localized text also serves as the fragment tag in showLoading.
        bundle.putString("progress_message", LocalizationLookup.getLocalizedValue("nl.ui.player.loading"));
        loadingDialog.setArguments(bundle);

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the first ACTION_DOWN of the back key counts, so a held key or its
                // ACTION_UP does not release the requester again; returning false keeps the
                // dialog's default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0)
                {
                    // Releases the request before reporting failure, so a result that arrives late
                    // is not delivered.
                    requester.release();
                    callback.onFailure();
                }
                return false;
            }
        });
    }


    public void loadProgram(String progremId)
    {
        // Program loads always skip the extra params and always route to subscribe or landing when
        // onTrackingStarted fires.
        final boolean needSubscribe =  true;
        final boolean addParams = false;
        fetchProgram(progremId, addParams, needSubscribe);
    }

    public void fetchProgram(String progremId, final boolean addParams, final boolean needSubscribe)
    {
        showLoading();
        requester.loadProgram(progremId, addParams, new EntryTracker.TrackerCallback()
        {
            @Override
            public void onTrackingStarted()
            {
                // Failure is reported before any navigation, and navigation happens only when
                // needSubscribe is true.
                hideLoading();
                callback.onFailure();
                if (needSubscribe)
                {
                    subscribeIfNeeded(activity);
                }
            }

            @Override
            public void onTrackingStopped()
            {
                hideLoading();
                // The program path passes the activity to the geo-block dialog, but the channel
                // paths call the overload without it.
                AlertDialogManager.NLAlertDialog.showGeoBlockDialog(activity);
                callback.onFailure();
            }

            @Override
            public void onTrackingUpdated(PublishPointRequest request, String resultPPT)
            {
                // The program path forwards resultPPT without checking it for emptiness, unlike
                // the channel paths.
                hideLoading();
                if (callback != null)
                {
                    callback.onSuccess(request, resultPPT);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                hideLoading();
                showError(LocalizationLookup.getLocalizedValue("PPTNULLKey"));
                callback.onFailure();
            }
        });
    }

    /**
     * Has token, no subscription: opens SubscribeActivity with 100 and false. Has token and
     * subscription: does nothing. No token: opens the landing page.
     */
    private void subscribeIfNeeded(Context context)
    {
        if(AccessManager.NLAccess.hasStoredToken())
        {
            if(!AccessManager.NLAccess.hasSubscription()){
                SubscribeActivity.start(context, 100, false);
            }
        }else {
            LandingPageActivity.start(context);
        }
    }

    private synchronized void showLoading()
    {
        showLoadingDialog();
        // The dialog is added only when it is not already added and the fragment still has an
        // activity; a detached fragment gets no dialog.
        if (loadingDialog != null && !loadingDialog.isAdded() && fragment.getActivity() != null)
        {
            FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(loadingDialog, LocalizationLookup.getLocalizedValue("nl.ui.player.loading"));
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state, at the cost of the change being lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Hides the dialog and cancels only the requester's program task; cancelRequest does the same
     * for the channel task.
     */
    public void stop()
    {
        if (requester != null)
        {
            hideLoading();
            requester.cancelProgramTask();
        }
    }

    public void cancelRequest()
    {
        if (requester != null)
        {
            hideLoading();
            requester.cancelChannelTask();
        }
    }

    /**
     * Unlike fetchProgram, the start, stop and error branches here never call the callback; only
     * the result branch reports success or failure.
     */
    public void loadChannel(String channelId)
    {
        showLoading();
        requester.loadChannel(channelId, new EntryTracker.TrackerCallback()
        {
            @Override
            public void onTrackingStarted()
            {
                hideLoading();
                subscribeIfNeeded(activity);
            }

            @Override
            public void onTrackingStopped()
            {
                hideLoading();
                AlertDialogManager.NLAlertDialog.showGeoBlockDialog();
            }

            @Override
            public void onTrackingUpdated(PublishPointRequest request, String resultPPT)
            {
                hideLoading();
                // TextUtils.isEmpty is true for both null and "", so either empty result leads to
                // onFailure and then the NoDataMsgKey error dialog.
                if (!TextUtils.isEmpty(resultPPT))
                {
                    if (callback != null)
                    {
                        callback.onSuccess(request, resultPPT);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onFailure();
                    }
                    showError(LocalizationLookup.getLocalizedValue("NoDataMsgKey"));
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                hideLoading();
                showError(LocalizationLookup.getLocalizedValue("PPTNULLKey"));
            }
        });
    }

    /**
     * Handles results the same way as loadChannel, but passes the EPG program along with the
     * channel id.
     */
    public void loadChannelProgram(String channelId, Program irisProgram)
    {
        showLoading();
        requester.loadChannelWithProgram(channelId, irisProgram, new EntryTracker.TrackerCallback()
        {
            @Override
            public void onTrackingStarted()
            {
                hideLoading();
                subscribeIfNeeded(activity);
            }

            @Override
            public void onTrackingStopped()
            {
                hideLoading();
                AlertDialogManager.NLAlertDialog.showGeoBlockDialog();
            }

            @Override
            public void onTrackingUpdated(PublishPointRequest request, String resultPPT)
            {
                hideLoading();
                if (!TextUtils.isEmpty(resultPPT))
                {
                    if (callback != null)
                    {
                        callback.onSuccess(request, resultPPT);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onFailure();
                    }
                    showError(LocalizationLookup.getLocalizedValue("NoDataMsgKey"));
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                hideLoading();
                showError(LocalizationLookup.getLocalizedValue("PPTNULLKey"));
            }
        });
    }

    private void showError(String errorInfo)
    {
        AlertDialogManager.NLAlertDialog.showErrorDialog(errorInfo);
    }

    private void hideLoading()
    {
        // When the fragment has no activity, nothing is removed and the reference is kept; the
        // next showLoadingDialog then replaces it.
        if (loadingDialog != null && fragment != null && fragment.getActivity() != null)
        {
            FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(loadingDialog);
            fragmentTransaction.commitAllowingStateLoss();
            loadingDialog = null;
        }
    }



    public interface PlaybackCallback
    {
        /**
         * 验证失败
         */
        void onFailure();

        /**
         * 验证成功
         */
        void onSuccess(PublishPointRequest publishPointRequest, String resultPPT);
    }

    /**
     * Replaces any earlier callback; a null here makes the unguarded failure and back-key paths
     * throw NullPointerException.
     */
    public void setCallback(PlaybackCallback pptCallBack)
    {
        this.callback = pptCallBack;
    }
}
