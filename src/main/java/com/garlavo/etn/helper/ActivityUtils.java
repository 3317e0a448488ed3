/*
 * Static helpers for activity-level tasks: opening a URL either in an external app or in the
 * in-app WebViewActivity, mapping server error type strings to localized messages, showing a
 * centered long toast and hiding the soft keyboard. URL opening reads the showLinkExternal
 * configuration key on every call. Both message lookups go through
 * ConfigurationAccess.LocalizationLookup, so configuration must be loaded before any of them are
 * used.
 */
package com.garlavo.etn.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.etn.application.manager.AlertDialogManager;
import com.garlavo.etn.ui.activity.WebViewActivity;

public class ActivityUtils {
    /**
     * Makes the activity the one the alert dialogs without an activity argument show on.
     */
    public static void setupActivity(Activity activity) {
        AlertDialogManager.NLAlertDialog.initAlertDialogContext(activity);
    }

    /**
     * Opens the URL with no title, so the web view screen gets no actionbar_title extra.
     */
    public static void openUrl(Context context, String url) {
        openUrlWithTitle(context, url, null);
    }

    public static void openUrlWithTitle(Context context, String url, CharSequence title) {
        // Defaults to the in-app web view. A missing key, a lookup that throws, or any value other
        // than "true" in any letter case keeps this false.
        boolean showLinkExternal = false;
        try {
            if (ConfigurationAccess.resolveKey("showLinkExternal") != null)
                showLinkExternal = Boolean.parseBoolean(ConfigurationAccess.resolveKey("showLinkExternal"));
        } catch (Exception e) {
        }
        if (showLinkExternal) {
            // The external path hands the raw URL to whatever app handles ACTION_VIEW for it, and
            // the title is not used.
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } else {
            // The in-app path passes the URL under the web_url extra, and adds the title under
            // actionbar_title only when one was given.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("web_url", url);
            if (title != null)
                intent.putExtra("actionbar_title", title);
            context.startActivity(intent);
        }
    }

    public static String getLoginErrorMessage(final String type) {
        // Matching ignores case, so "LoginLocked" and "loginlocked" give the same message.
        if ("loginfailed".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginfailed");
        } else if ("logindisabled".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.logindisabled");
        } else if ("loginlocked".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginlocked");
        } else if ("loginnotfound".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginnotfound");
        } else if ("loginexpired".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginexpired");
        } else if ("failedlimit".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.failedlimit");
        }
        // Unknown or null types fall back to the generic login-failed message, the same text as
        // the loginfailed case.
        return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginfailed");
    }

    public static String getRegisterErrorMessage(final String type) {
        if ("failedage".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("RegisterFailedAge");
        } else if ("useralreadyexists".equalsIgnoreCase(type) || "updatesuccess".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.register.useralreadyexists");
        } else if ("failedbillingaddressstate".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("RegisterFailedBillingAddressState");
        } else if ("failedcontactaddressstate".equalsIgnoreCase(type)) {
            return ConfigurationAccess.LocalizationLookup.getLocalizedValue("RegisterFailedContactAddressState");
        }
        // Any other type, including null, gets the general RegisterFailed text.
        return ConfigurationAccess.LocalizationLookup.getLocalizedValue("RegisterFailed");
    }

    public static void showToast(Context ctx, String msg) {
        try {
            if (ctx != null) {
                // Built on the application context, so the toast does not depend on the caller's
                // activity. A null context shows nothing, and any exception is ignored.
                Toast toast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG);
                // Centered on screen, with a y offset of 100 pixels.
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
            }
        } catch (Exception e) {
        }
    }

    public static void hideKeyboard(Context ctx, View view) {
        // The view only supplies the window token, so any view attached to the same window works.
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
