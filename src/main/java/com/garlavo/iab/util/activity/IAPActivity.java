/*
 * Runs one in-app billing subscribe or restore flow as a short-lived activity. doSubscribe and
 * doRestore pack a PurchaseParams and a type into the intent; onCreate reads them and starts
 * IabHelper setup behind a spinner. Successful setup registers a purchases-updated receiver and
 * queries inventory. The result goes to the caller's query listener, then either the subscription
 * purchase flow starts (TYPE_SUBSCRIBE) or the activity finishes. The purchase result returns
 * through onActivityResult into the helper, then to mPurchaseFinishedListener, which reports
 * success and finishes. Most failure paths end the activity, some after a toast or alert.
 */
package com.garlavo.iab.util.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.garlavo.iab.util.IabBroadcastReceiver;
import com.garlavo.iab.util.IabHelper;
import com.garlavo.iab.util.IabResult;
import com.garlavo.iab.util.Inventory;
import com.garlavo.iab.util.Purchase;
import com.garlavo.iab.util.bean.PurchaseParams;

import java.io.Serializable;

public class IAPActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {


    /**
     * 类   描   述：订阅type
     */
    public static final int TYPE_SUBSCRIBE = 1000;
    /**
     * 类   描   述：恢复type
     */
    public static final int TYPE_RESTORE = 1001;

    final private String TAG = "IAPACTIVITY";

    // Does purchase or not.
    static private boolean whetherDoPurchase = true;
    /**
     * 方   法   名：setWhetherDoPurchase
     * 功   能   描   述：若为false，查询完成后不会去Check purchase，直接结束
     * 参           数：[whether]
     * 返           回：void
     */
    public static void setWhetherDoPurchase(boolean whether)
    {
        // Static and shared by all instances, and onCreate resets it to true. A false value
        // therefore only takes effect when set after onCreate, for example from
        // queryFinishedListener, which runs just before the flag is read.
        whetherDoPurchase = whether;
    }

    // The helper object
    private IabHelper mHelper;
    // Intent request key and type key.
    private static final String PURCHASE_PARAMS = "purchase_params";
    /**
     * When this extra is absent, type stays 0, which matches neither constant, so
     * checkToDoSubscribe takes the restore branch.
     */
    private static final String PURCHASE_TYPE = "purchase_type";
    // The key of current purchase sku.
    private String sku;
    // The type of current purchase subscribe(1000) or restore(1001).
    private int type;
    // The purchase params.
    private PurchaseParams PurchaseParams;
    /**
     * Both listeners are read from PurchaseParams. Either may be null and is then skipped.
     */
    private OnQueryFinishedListener queryFinishedListener;
    private OnPurchaseFinishedListener purchaseFinishedListener;

    // Query Inventory Listener.
    private IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
            {
                setWaitScreen(false);
                checkToDoSubscribe();
                return;
            }

            // Is it a failure?
            if (result.isFailure())
            {
                // A failed query does not stop a subscription: TYPE_SUBSCRIBE still launches the
                // purchase flow, while any other type shows the restore-failed toast and finishes.
                setWaitScreen(false);
                //check restore or subscribe
                checkToDoSubscribe();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            if (queryFinishedListener != null)
            {

                // Called before whetherDoPurchase is read, so the listener can still set it to
                // false and end the flow here.
                queryFinishedListener.queryFinished(IAPActivity.this, result, inv);

            }


            if(whetherDoPurchase)
            {
                // Passing false suppresses the restore-failed toast. After a successful query a
                // restore finishes quietly, while a subscribe launches the purchase.
                checkToDoSubscribe(false);
            }
            else
            {
                finish();
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Called when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
            {
                finish();
                return;
            }

            if (result.isFailure())
            {
                // Any failure result hides the spinner and finishes without calling
                // purchaseFinishedListener.
                setWaitScreen(false);
                finish();
                return;
            }
            Log.d(TAG, "Purchase successful.");

            if (purchaseFinishedListener != null)
            {
                // Only a successful result reaches the caller, together with the type read from
                // the intent.
                purchaseFinishedListener.puchaseFinished(IAPActivity.this, result, purchase, type);
            }

            finish();
        }
    };

    // Listener that's called when the IabHelper setup is finished
    private IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
    {
        @Override
        public void onIabSetupFinished(IabResult result)
        {
            Log.d(TAG, "Setup finished.");

            // Setup failure shows an alert with the not-logged-in message. The alert's dismiss
            // listener finishes the activity.
            if (!result.isSuccess())
            {
                // Setup failed.
                setWaitScreen(false);
                complain(PurchaseParams.getNotLogInMessage());
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
            {
                setWaitScreen(false);
                finish();
                return;
            }

            // Register for broadcast messages about updated purchases.
            mBroadcastReceiver = new IabBroadcastReceiver(IAPActivity.this);
            // The receiver is registered only after successful setup, which is why onDestroy
            // unregisters it only when it is non-null.
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            registerReceiver(mBroadcastReceiver, broadcastFilter);

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "Setup successful. Querying inventory.");
            try
            {
                // Runs asynchronously and answers through gotInventoryListener. If the helper
                // rejects the call with IllegalStateException, the activity just finishes.
                mHelper.queryInventoryAsync(gotInventoryListener);
            } catch (IllegalStateException e)
            {
                finish();
                return;
            }
        }
    };
    /**
     * Created lazily by the first setWaitScreen call and reused for every later show or hide.
     */
    private ProgressDialog mLoadingDialog;
    private IabBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //set the whetherDoPurchase true;
        whetherDoPurchase = true;
        // Init purchase params.
        initPurchaseParams();

        // Init the iabHelper, and do the connection.
        initIabHelper();

    }

    /**
     * 方   法   名：initPurchaseParams
     * 功   能   描   述：初始化purchase parameters
     * 参           数：[]
     * 返           回：void
     */
    private void initPurchaseParams()
    {
        // The extras are required: a missing bundle or a missing PURCHASE_PARAMS key throws
        // NullPointerException during onCreate.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            throw new NullPointerException(
                "You must deliver PurchaseParams");
        }

        if (!bundle.containsKey(PURCHASE_PARAMS))
        {
            throw new NullPointerException(
                "You must deliver PurchaseParams");
        }

        PurchaseParams = (PurchaseParams) bundle.getSerializable(PURCHASE_PARAMS);
        sku = PurchaseParams.getSku();
        queryFinishedListener = PurchaseParams.getQueryFinishedListener();
        purchaseFinishedListener = PurchaseParams.getPurchaseFinishedListener();
        if (bundle.containsKey(PURCHASE_TYPE))
        {
            type = bundle.getInt(PURCHASE_TYPE);
        }
    }

    /**
     * 方   法   名：initIabHelper
     * 功   能   描   述：初始化IabHelper
     * 参           数：[]
     * 返           回：void
     */
    private void initIabHelper()
    {
        // The spinner reads its text from PurchaseParams when it is first created, so
        // initPurchaseParams must run before this, as onCreate orders it.
        setWaitScreen(true);
        // Create the helper, passing it our context and the public key to verify signatures with
        String public64Key = PurchaseParams.getPublic64Key();
        mHelper = new IabHelper(this, public64Key);


        // Start setup. This is asynchronous.
        mHelper.startSetup(setupFinishedListener);
    }

    private void checkToDoSubscribe()
    {
        checkToDoSubscribe(true);
    }

    /**
     * notifyFailed separates the query-failure path (toast shown) from the normal path (silent
     * finish); both finish for any non-subscribe type.
     */
    private void checkToDoSubscribe(boolean notifyFailed)
    {
        if (type == TYPE_SUBSCRIBE)
        {
            launchPurchaseSubscribe(sku);
        } else
        {
            if(notifyFailed)
                Toast.makeText(this, PurchaseParams.getResotreFailedMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * 方   法   名：launchPurchaseSubscribe
     * 功   能   描   述：订阅一个item
     * 参           数：[sku]
     * 返           回：void
     */
    public void launchPurchaseSubscribe(String sku)
    {
        // Setup must have completed (mSetupDone) before a purchase can start; otherwise this
        // throws NullPointerException.
        if (mHelper == null || !mHelper.mSetupDone)
        {
            throw new NullPointerException("IabHelper MUST NOT be null, please call init first!");
        }
        // Empty developer payload.
        String payload = "";
        // Request code 10001 is the same value as REQUEST.
        mHelper.launchSubscriptionPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener, payload);
    }

    void complain(String message)
    {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

    /**
     * Dismissing the alert, by OK or any other means, finishes the activity, so an alert always
     * ends the flow.
     */
    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        AlertDialog alertDialog = bld.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Show and hide are idempotent because they check isShowing first. The dialog is built
     * non-cancelable, so the user cannot dismiss the spinner.
     */
    private void setWaitScreen(boolean set)
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new ProgressDialog(IAPActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setMessage(PurchaseParams.getLoadingMessage());
        }
        if (set)
        {
            if (!mLoadingDialog.isShowing())
            {
                mLoadingDialog.show();
            }
        } else
        {
            if (mLoadingDialog.isShowing())
            {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void receivedBroadcast()
    {
        //do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (mHelper != null)
        {
            Log.d(TAG, "not handle");

            // Results the helper does not recognize go to super, and then the activity finishes.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data))
            {
                Log.d(TAG, "handle by onactivityresult");
                super.onActivityResult(requestCode, resultCode, data);
                finish();
            } else
            {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    public static void doSubscribe(Context context, PurchaseParams PurchaseParams)
    {
        Intent i = new Intent(context, IAPActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an IAPActivity already in the task,
        // so a new request replaces the running flow.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle b = new Bundle();
        b.putSerializable(PURCHASE_PARAMS, PurchaseParams);
        // Marks the intent as a subscription, which makes checkToDoSubscribe launch the purchase
        // flow after the inventory query.
        b.putInt(PURCHASE_TYPE, TYPE_SUBSCRIBE);
        i.putExtras(b);

        context.startActivity(i);
    }

    public static void doRestore(Context context, PurchaseParams PurchaseParams)
    {
        Intent i = new Intent(context, IAPActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle b = new Bundle();
        b.putSerializable(PURCHASE_PARAMS, PurchaseParams);
        // Marks the intent as a restore, which makes the flow finish after the inventory query
        // without purchasing.
        b.putInt(PURCHASE_TYPE, TYPE_RESTORE);
        i.putExtras(b);

        context.startActivity(i);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the purchases-updated receiver registered after successful setup.
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mLoadingDialog != null)
        {
            if (mLoadingDialog.isShowing())
            {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
    }

    /**
     * Same value as the request code passed to launchSubscriptionPurchaseFlow.
     */
    public static final int REQUEST = 10001;

    /**
     * The listeners are read back from the deserialized PurchaseParams extra, so implementations
     * must be serializable.
     */
    public interface OnQueryFinishedListener extends Serializable
    {
        void queryFinished(Context context, IabResult result, Inventory inv);
    }

    public interface OnPurchaseFinishedListener extends Serializable
    {
        /**
         * type carries the intent's TYPE_SUBSCRIBE or TYPE_RESTORE value, or 0 when none was
         * given.
         */
        void puchaseFinished(Context context, IabResult result, Purchase info, int type);

    }
}
