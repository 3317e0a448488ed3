/*
 * Shows and tracks the app's alert and progress dialogs: geo-block, geo-failure, error,
 * kicked-out, a generic titled dialog and a spinner loading dialog. Each kind keeps its last shown
 * instance in a field. Repeat geo calls are skipped while one is still showing, and the other
 * kinds dismiss and replace the old one. Callers go through the static NLAlertDialog facade, which
 * fetches the registered manager and forwards to its private methods. The overloads without an
 * Activity use the one stored by initAlertDialogContext, so until that runs they return without
 * showing anything.
 */
package com.garlavo.etn.application.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;

/**
 * dialog control and manager
 */
public class AlertDialogManager extends ApplicationManager{
    /**
     * Activity used by every overload that takes no Activity; while it is null those overloads hit
     * the null guard and show nothing.
     */
    private Activity mMainActivity;
    /**
     * Last geo-block dialog, kept only to check whether it is still on screen so a second copy is
     * not stacked over it.
     */
    private AlertDialog mBlockDialog;
    private AlertDialog mGeoFailedDialog;
    /**
     * Kept so dismissTickOutDialog can close the kicked-out dialog from outside, and so a new call
     * can replace a visible one.
     */
    private AlertDialog mTickOutDialog;
    private AlertDialog mErrorDialog;
    private AlertDialog mCommonDialog;
    /**
     * Current spinner; showLoading always dismisses the previous one before assigning a new dialog
     * here.
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds a reference to the activity until the next call replaces it.
     */
    public void initAlertDialogContext(Activity activity){
        mMainActivity = activity;
    }

    private void showGeoBlockDialog(){
        showGeoBlockDialog(mMainActivity);
    }

    private void showGeoBlockDialog(final Activity activity){
        // Building a dialog on a null or finishing activity cannot be shown, so the call returns
        // silently instead.
        if(activity == null || activity.isFinishing()){
            return;
        }
        // A geo-block dialog already on screen makes this call a no-op, so repeated triggers show
        // a single dialog.
        if(mBlockDialog == null || !mBlockDialog.isShowing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.alert"))
                    .setMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("BlackoutMsgKey"))
                    .setCancelable(false)
                    .setPositiveButton(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.ok"), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
             // show() builds and displays the dialog in one step and returns it, so the field
             // always points at the visible instance.
             mBlockDialog = builder.show();
        }
    }

    private void showGeoFailedDialog(){
        showGeoFailedDialog(mMainActivity,false);
    }

    private void showGeoFailedDialog(final Activity activity,final boolean isNeedFinish){
        if(activity == null || activity.isFinishing()){
            return;
        }
        // Same de-duplication as the geo-block dialog: nothing new is built while the previous
        // failure dialog is showing.
        if(mGeoFailedDialog == null || !mGeoFailedDialog.isShowing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.alert"))
                    .setMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.message.failedgeo"))
                    .setCancelable(false)
                    .setPositiveButton(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.ok"), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // When isNeedFinish is true, pressing OK also closes the activity; the
                            // no-Activity overload always passes false.
                            if(isNeedFinish){
                                activity.finish();
                            }
                        }
                    });
            mGeoFailedDialog = builder.show();
        }
    }

    private void showErrorDialog(String errorMsg){
        showErrorDialog(mMainActivity,errorMsg);
    }

    private void showErrorDialog(Activity activity,String errorMsg){
        if(activity == null|| activity.isFinishing()){
            return;
        }
        // Unlike the geo dialogs, a showing error dialog is dismissed and replaced, so the newest
        // message is the one displayed.
        if(mErrorDialog != null && mErrorDialog.isShowing()){
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.alert"))
                .setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mErrorDialog = builder.show();
    }

    private void showTickoutDialog(DialogInterface.OnClickListener listener){
        showTickoutDialog(mMainActivity,listener);
    }

    private void showTickoutDialog(Activity activity,DialogInterface.OnClickListener listener){
        if(activity == null || activity.isFinishing()){
            return;
        }

        // A visible kicked-out dialog is replaced rather than kept, so the latest listener is the
        // one attached to OK.
        if(mTickOutDialog != null && mTickOutDialog.isShowing()){
            mTickOutDialog.dismiss();
            mTickOutDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.alert"))
                .setMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("UseKichedOutMsgKey"))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.ok"),listener);
        mTickOutDialog = builder.show();
    }

    /**
     * Safe to call when nothing is showing; the field is cleared only when a visible dialog is
     * actually dismissed.
     */
    private void dismissTickOutDialog(){
        if(mTickOutDialog != null && mTickOutDialog.isShowing()){
            mTickOutDialog.dismiss();
            mTickOutDialog = null;
        }
    }

    private void showDialog(String title,String msg,String txt_ok){
        showDialog(mMainActivity,title,msg,txt_ok,false);
    }

    private void showDialog(final Activity activity, String title, String msg, String txt_ok, final boolean isNeedFinish){
        if (activity == null || activity.isFinishing()){

            return;
        }

        // Replaces any visible common dialog so only one generic dialog is on screen at a time.
        if (mCommonDialog != null && mCommonDialog.isShowing()){
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishes the activity captured when the dialog was built, after closing
                        // the dialog, only when the caller asked for it.
                        if (isNeedFinish){
                            activity.finish();
                        }
                    }
                });
        mCommonDialog = builder.show();
    }


    /**
     * Passing a null key listener makes the spinner non-cancelable.
     */
    private void showLoading(Activity activity,String title){
        showLoading(activity,title,null);
    }

    private void showLoading(Activity activity,String title,DialogInterface.OnKeyListener listener) {
        // Closes any spinner still showing so the field never loses track of a visible dialog.
        loadingDismiss();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(title);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With no key listener the dialog cannot be cancelled at all; with one, cancelability is
        // left at its default and the listener receives key presses such as back.
        if(listener == null) {
            loadingDialog.setCancelable(false);
        }else{
            loadingDialog.setOnKeyListener(listener);
        }
        loadingDialog.show();
    }

    private void loadingDismiss(){
        // A dialog already dismissed elsewhere leaves its reference here untouched until the next
        // showLoading overwrites it.
        if(loadingDialog != null&& loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog  = null;
        }
    }

    /**
     * Static entry points. Each one fetches the registered manager through getDefault and calls
     * the matching private method, so callers never hold the instance.
     */
    public static final class NLAlertDialog{
        public static void showGeoBlockDialog(){getDefault().showGeoBlockDialog();
        }

        public static void showGeoBlockDialog(Activity activity){
            getDefault().showGeoBlockDialog(activity);
        }

        public static void showGeoFailedDialog(){
            getDefault().showGeoFailedDialog();
        }

        public static void showGeoFailedDialog(Activity activity,boolean isNeedFinish){getDefault().showGeoFailedDialog(activity,isNeedFinish);}

        public static void showErrorDialog(String errorMsg){
            getDefault().showErrorDialog(errorMsg);
        }

        public static void showErrorDialog(Activity activity,String errorMsg){getDefault().showErrorDialog(activity,errorMsg);}

        public static void initAlertDialogContext(Activity activity){getDefault().initAlertDialogContext(activity);}

        public static void showLoading(Activity activity,String title){
            getDefault().showLoading(activity,title);
        }

        public static void showTickoutDialog(DialogInterface.OnClickListener listener){getDefault().showTickoutDialog(listener);}

        public static void showTickoutDialog(Activity activity,DialogInterface.OnClickListener listener){
            getDefault().showTickoutDialog(activity,listener);}

        public static void dismissTickoutDialog(){getDefault().dismissTickOutDialog();}

        public static void showLoading(Activity activity,String title,DialogInterface.OnKeyListener listener){getDefault().showLoading(activity,title,listener);}

        public static void loadingDismiss(){
            getDefault().loadingDismiss();
        }
    }

    /**
     * Looks up the manager registered under "lib.manager.alertDialog" and casts it, so that key
     * must map to an AlertDialogManager.
     */
    private static AlertDialogManager getDefault(){return (AlertDialogManager)ManagerRegistry.getManager("lib.manager.alertDialog");}
}
