/*
 * Static helpers for the cast UI: a preference flag recording that casting was used, showcase
 * hints over menu items, a Google Play Services check that shows an error dialog, a queue popup
 * menu wired to QueueActions callbacks, and a device id lookup. The casting flag and the dialog's
 * ignore choice live in one private SharedPreferences file, cached in a static field the first
 * time a non-null context asks for it. Showcase requests go through showShowcaseForMenuItem, which
 * rejects unusable items, to showShowcase, which hands the target to CastShowcaseView. The popup
 * and the Play Services dialog report the user's choice back through callbacks rather than through
 * their return values.
 */
package com.garlavo.android.chromecast.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.a.QueueActions;
import com.garlavo.android.chromecast.ui.widget.CastShowcaseView;
import com.garlavo.android.chromecast.ui.widget.MenuItemTarget;

/**
 * 投屏工具类
 */
public class CastUtil {

    /**
     * Name of the private preferences file that holds both flags used in this class.
     */
    private static final String S_SHARE_NAME = "com.garlavo.android.chromecast.CastUtil.CastUtil.S_SHARE_NAME";

    /**
     * Key whose mere presence marks that casting happened; this class only ever writes true under
     * it.
     */
    private static final String S_SHARE_NAME_KEY_CHROMECAST = "com.garlavo.android.chromecast.CastUtil.S_SHARE_NAME_KEY_CHROMECAST";

    /**
     * 在手机上标志执行了一次投屏操作
     * @param context Context
     */
    public static void markChromecastEnabled(final Context context) {
        // getPreferences returns null for a null context, so the write is skipped instead of
        // throwing.
        final SharedPreferences share = getPreferences(context);
        if (share != null) {
            // commit() writes synchronously, so the flag is stored before this method returns.
            share.edit().putBoolean(S_SHARE_NAME_KEY_CHROMECAST, true).commit();
        }
    }

    /**
     * 查看手机上是否做过至少一次投屏操作
     *
     * @param context Context
     * @return null, 方法被不正确的调用；true，标志做过；false，标志没有做过
     */
    public static Boolean isChromecastMarked(final Context context) {
        final SharedPreferences share = getPreferences(context);

        // Tests key presence rather than the stored value; null means the context was null, which
        // is different from false, meaning casting was never marked.
        return share == null ? null : share.contains(S_SHARE_NAME_KEY_CHROMECAST);
    }

    /**
     * Shared cache for getPreferences; once set it is reused for every later call, whatever
     * context is passed.
     */
    private static SharedPreferences preferences = null;

    /**
     * 获取Shared Preferenced, 只有在context != null时返回有效的Preference，否则该方法返回null
     *
     * @param context Activity context
     * @return null or not null
     */
    private static SharedPreferences getPreferences(final Context context) {
        if (context == null) {
            return null;
        }

        // The first non-null context creates the instance; later contexts are not consulted while
        // it is cached.
        if (preferences == null) {
            preferences = context.getSharedPreferences(S_SHARE_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * 在一个item上显示一个showcase跟随的提示信息
     *
     * @param menuItem               A MenuItem.
     * @param explainMessage         The copy you want users to read about this feature
     * @return true if we're setting up the showcase, false if the activity or menu item is
     * missing, disabled or invisible, or the API level is below 11
     */
    public static boolean showShowcaseForMenuItem(final Activity activity,
            final MenuItem menuItem, final String explainMessage, final String close,
            final RelativeLayout.LayoutParams lp) {
        // Any of these conditions returns false before a showcase view is created, so callers can
        // use the result to know whether a hint was set up.
        if (Build.VERSION.SDK_INT < 11 || activity == null || menuItem == null || !menuItem.isEnabled() || !menuItem.isVisible())
            return false;

        // Wraps the item as a MenuItemTarget, the target type showShowcase accepts.
        return CastUtil.showShowcase(activity, new MenuItemTarget(menuItem), explainMessage,
                close, lp);
    }

    /**
     * 在一个item上显示一个showcase信跟随的提示
     * @param activity Activity
     * @param target  Target
     * @param explainMessage Explain message
     * @param close Close text
     * @param lp Your LayoutParams aren't match the RelativeLayout,such as:
     *           RelativeLayout.LayoutParams lp = new
     *           RelativeLayout.LayoutParams(RelativeLayout
     *           .LayoutParams.WRAP_CONTENT,RelativeLayout
     *           .LayoutParams.WRAP_CONTENT);
     * @return  总是返回true
     */
    public static boolean showShowcase(final Activity activity, final MenuItemTarget target,
            final String explainMessage, final String close,
            final RelativeLayout.LayoutParams lp) {
        // The result is true whatever CastShowcaseView does, so it cannot tell callers whether a
        // hint actually appeared.
        CastShowcaseView.show(activity, target, explainMessage, close, lp);

        return true;
    }

    /**
     * Returns true when the user earlier pressed Ignore in this dialog or when Play Services
     * report SUCCESS; any other status shows an error dialog and returns false. The context must
     * be non-null, because the preferences returned for it are used without a null check.
     */
    public static boolean checkPlayServices(final Activity context) {
        final SharedPreferences share = getPreferences(context);
        // Once Ignore has been pressed, the check is skipped on every later call, even if Play
        // Services are still unavailable.
        if (share.getBoolean(S_SHARE_NAME_KEY_CHROMECAST_HAS_SHOW_PLAY_SERVICE_DIALOG, false))
            return true;

        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        switch (result) {
            case ConnectionResult.SUCCESS:
                return true;

            default:
                // Builds the standard resolution dialog for this status with request code 0; its
                // message is then replaced by the text from getPlayServicesErrorMessage.
                final Dialog d = GooglePlayServicesUtil.getErrorDialog(result, context, 0);
                setDialogMessage(context, d, result);
                // Buttons can only be added to an AlertDialog; any other dialog is shown with just
                // the cancel listener attached.
                if (d instanceof AlertDialog) {
                    final AlertDialog ad = (AlertDialog) d;
                    // The negative Ignore button stores the flag, which makes later calls return
                    // true at once.
                    ad.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R
                                    .string.ccl_common_google_play_services_button_ignore),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    share.edit().putBoolean(
                                            S_SHARE_NAME_KEY_CHROMECAST_HAS_SHOW_PLAY_SERVICE_DIALOG, true)
                                            .commit();
                                }
                            });
                    // Remind later only dismisses the dialog and stores nothing, so the dialog
                    // appears again on the next call.
                    ad.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R
                                    .string
                                    .ccl_common_google_play_services_button_reminder_later),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }

                // Cancelling, for example with the back key, also stores nothing.
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                d.show();
                // False is returned right after show(), before the user responds to the dialog.
                return false;
        }
    }

    private static void setDialogMessage(final Context context, final Dialog dialog, final int
            errorCode) {
        // Dialogs that are not AlertDialogs keep their own message.
        if (dialog instanceof AlertDialog) {
            final AlertDialog ad = (AlertDialog) dialog;
            ad.setMessage(getPlayServicesErrorMessage(context, errorCode));
        }
    }

    /**
     * 错误码转换为错误信息
     *
     * @param context   Context
     * @param errorCode 错误码
     * @return 消息
     */
    public static String getPlayServicesErrorMessage(final Context context, final int errorCode) {
        // Maps a ConnectionResult status to a localized string; for example SERVICE_MISSING gives
        // the install text, and any status not listed below falls to the unknown issue text.
        final Resources r = context.getResources();

        final String text;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                text = r.getString(R.string.ccl_common_google_play_services_install_text);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                text = r.getString(R.string.ccl_common_google_play_services_update_text);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                text = r.getString(R.string.ccl_common_google_play_services_enable_text);
                break;
            case ConnectionResult.NETWORK_ERROR:
                text = r.getString(R.string.ccl_common_google_play_services_network_error_text);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                text = r.getString(R.string.ccl_common_google_play_services_invalid_account_text);
                break;
            case ConnectionResult.SERVICE_INVALID:
                text = r.getString(
                        R.string.ccl_common_google_play_services_unsupported_text);
                break;
            case 12:
                // invalid device date
                text = r.getString(
                        R.string.ccl_common_google_play_services_unsupported_date_text);
                break;
            default:
                text = r.getString(
                        R.string.ccl_common_google_play_services_unknown_issue);
                break;
        }

        return text;
    }

    /**
     * 显示QueuePopup Menu
     *
     * @param context          Context
     * @param anchor           anchor
     * @param isQueueDetached  queue is detached
     * @param callback  queue callback
     * @return PopupMenu
     */
    public static PopupMenu showQueuePopup2(final Context context, final View anchor,
            final boolean isQueueDetached, final QueueActions callback) {
        // Stays null when context, anchor or callback is missing, so callers must handle a null
        // return.
        PopupMenu popup = null;
        if (context != null && anchor != null && callback != null) {
            final Resources res = context.getResources();
            popup = new PopupMenu(context, anchor);

            // A detached queue uses its own menu resource; the click handler matches items only by
            // the three ids below, so any other item counts as unhandled.
            popup.getMenuInflater().inflate(isQueueDetached ? R.menu.detached_popup_add_to_queue :
                    R.menu.popup_add_to_queue, popup.getMenu());

            final PopupMenu.OnMenuItemClickListener clickListener = new PopupMenu
                    .OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Starts false so that a click on an unmatched id reaches the failure toast.
                    boolean handled = false;
                    String msg = null;
                    final int id = item.getItemId();
                    if (R.id.action_play_now == id) {
                        handled = callback.playNow();
                        msg = res.getString(R.string.ccl_msg_queue_play_now);
                    } else if (R.id.action_add_to_queue == id) {
                        handled = callback.addToQueue();
                        msg = res.getString(R.string.ccl_msg_queue_add_to_queue);
                    } else if (R.id.action_play_next == id) {
                        handled = callback.playNext();
                        msg = res.getString(R.string.ccl_msg_queue_play_next);
                    }

                    // Shown when the callback returned false or the id matched none of the three
                    // actions.
                    if (!handled) {
                        Toast.makeText(context, res.getString(R.string.ccl_msg_queue_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The success toast appears only when the message is not blank.
                        if (msg != null && msg.trim().length() > 0) {
                            final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // Returning handled tells PopupMenu whether the click was consumed.
                    return handled;
                }
            };

            popup.setOnMenuItemClickListener(clickListener);
            popup.show();
        } else {
            // Reached when context, anchor or callback is null; no menu is shown and null is
            // returned.
            Log.w(CastUtil.class.getSimpleName(),
                    "showQueuePopup(): not connected to a cast device");
        }

        return popup;
    }

    /**
     * 获取设备唯一标识, 采用 phone ID or Android ID.
     *
     * @param context Content
     * @return ID 设备唯一标识
     */
    public static String getDeviceId(final Context context) {
        // Tries the telephony device id, then the subscriber id, and falls back to the Android ID
        // when both are empty or when the lookup throws, for example a SecurityException without
        // the phone state permission.
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String phoneId = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(phoneId)) {
                    return phoneId;
                } else {
                    phoneId = telephonyManager.getSubscriberId();
                    if (!TextUtils.isEmpty(phoneId)) {
                        return phoneId;
                    }
                }
            }
        } catch (final Exception e) { }

        //NOTE 默认返回 Android ID.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Set only by the Ignore button in checkPlayServices; once true, that check returns true
     * without querying Play Services.
     */
    private static final String S_SHARE_NAME_KEY_CHROMECAST_HAS_SHOW_PLAY_SERVICE_DIALOG =
            "com.garlavo.android.chromecast.CastUtil.S_SHARE_NAME_KEY_HAS_SHOW_PLAY_SERVICE_DIALOG";
}
