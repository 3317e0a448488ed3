/*
 * Queries the user's existing in-app purchases through IabHelper and hands the result to an
 * IAPActivity query listener, alongside a static flag in the default shared preferences that
 * records whether a restore is still needed. Each RestoreHelper owns one IabHelper built from the
 * given context and public key. Both restore methods first run IabHelper setup and query only once
 * setup reports success, so a failed setup reaches no listener at all. doRestoreAsync uses the
 * asynchronous inventory query, while doRestore makes the blocking query inside the setup
 * callback.
 */
package com.garlavo.iab.util.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garlavo.iab.util.IabException;
import com.garlavo.iab.util.IabHelper;
import com.garlavo.iab.util.IabResult;
import com.garlavo.iab.util.Inventory;
import com.garlavo.iab.util.activity.IAPActivity;

public class RestoreHelper {
    private static final String NEED_STORE_KEY = "need_store_key";

    private IabHelper iabHelper;
    private Context context;

    public RestoreHelper(Context context, String public64Key) {
        this.context = context;
        iabHelper = new IabHelper(context, public64Key);
    }

    /**
     * commit() writes to storage synchronously and blocks the calling thread until the value is
     * stored.
     */
    public static void setNeedRestore(Context context, boolean needRestore) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(NEED_STORE_KEY, needRestore).commit();
    }

    /**
     * Defaults to true, so until setNeedRestore is first called a restore is reported as needed.
     */
    public static boolean isNeedRestore(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEED_STORE_KEY, true);
    }

    public void doRestoreAsync(final IAPActivity.OnQueryFinishedListener listener) {
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if(listener != null) {
                                listener.queryFinished(context,result, inv);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * this sync method , if needed , you should run by a childtread , AsyncTask for example
     */
    public void doRestore(final IAPActivity.OnQueryFinishedListener listener) {
        new IabResult(0, "Inventory refresh successful.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Inventory inventory = null;
                    try {
                        // Blocking call, which is why the method's caller is told to run it off
                        // the main thread.
                        inventory = iabHelper.queryInventory(true, null);
                    } catch (IabException e) {
                        // On failure the setup result is replaced by a result with code 6 carrying
                        // the exception's result text, and inventory stays null, so the listener
                        // still runs but gets no inventory.
                        result = new IabResult(6, e.getResult().toString());
                        e.printStackTrace();
                    }
                    if(listener != null) {
                        listener.queryFinished(context,result, inventory);
                    }
                }
            }
        });
    }

}
