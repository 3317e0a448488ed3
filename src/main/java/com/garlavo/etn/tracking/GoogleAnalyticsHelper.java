/*
 * Sends Google Analytics hits through the GA tracker registered with NLTracking as
 * nl.lib.tracker.ga: a purchase event carrying one product, and a deep link screen view. For deep
 * links, appendParams first adds utm_medium and utm_source to the URL, and the campaign data is
 * then read back from it.
 */
package com.garlavo.etn.tracking;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.ga.GATracker;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsHelper {

    /**
     * Uses a fixed default transaction affiliation.
     */
    public static void trackPurchase(String id, String name, double price, String transactionId) {
        trackPurchase(id, name, price, transactionId, "Google Store - Online");
    }

    /**
     * Quantity is fixed at 1 and the event is sent on the screen named transaction; any exception,
     * such as a failed cast or a missing tracker registration, is printed and swallowed.
     */
    public static void trackPurchase(String id, String name, double price, String transactionId, String transactionAffiliation) {
        try {
            Log.d("GoogleTracker", "GoogleTracker: [id=" + id
                    + ", name=" + name + ", transactionId="
                    + transactionId + ", transactionAffiliation="
                    + transactionAffiliation);
            Product product = new Product().setId(id).setPrice(price).setQuantity(1).setName(name);
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(transactionId)
                    .setTransactionAffiliation(transactionAffiliation);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setAction("Purchase").setCategory("Purchase").setProductAction(productAction).addProduct(product);
            GATracker gaTracker = (GATracker) NLTracking.getInstance().getTracker("nl.lib.tracker.ga");
            Tracker tracker = gaTracker.getTracker();
            if (tracker != null) {
                tracker.setScreenName("transaction");
                tracker.send(eventBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackDeepLink(Uri deepLink) {
        // A null link only logs and sends nothing.
        if (deepLink == null) {
            Log.i("DeepLink", "deepLink");
            return;
        }
        HashMap<String, Object> stringObjectObjectEntry = new HashMap<>();
        stringObjectObjectEntry.put("utm_medium", "referrer");
        String screenname = deepLink.getHost();
        stringObjectObjectEntry.put("utm_source", screenname);
        String deepLinkString = deepLink.toString();
        deepLinkString = GoogleAnalyticsHelper.appendParams(deepLinkString, stringObjectObjectEntry);
        Log.i("DeepLink", "------>>" + deepLinkString);
        // Both the NLTracking instance and the registration are checked, so a missing tracker
        // skips the hit instead of throwing.
        if (NLTracking.getInstance() != null && NLTracking.getInstance().getTracker("nl.lib.tracker.ga") != null) {
            GATracker gaTracker = (GATracker) NLTracking.getInstance().getTracker("nl.lib.tracker.ga");
            Tracker tracker = gaTracker.getTracker();
            if (tracker != null) {
                tracker.setScreenName(screenname);
                HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(deepLinkString);
                tracker.send(screenViewBuilder.build());
            }

        }
    }

    /* ------------------------------Deep link Utils 工具------------------------------- */

    public static String appendParams(String JSONDataUrl, HashMap<String, Object> Params) {
        // A null URL is returned as null, and a null map only trims a trailing ampersand.
        if (JSONDataUrl != null) {
            if (Params != null) {
                for (Map.Entry<String, Object> entry : Params.entrySet()) {
                    // Before each entry the URL gets ? if it has none, or & if it does not already
                    // end in a separator.
                    if (!JSONDataUrl.contains("?")) {
                        JSONDataUrl += "?";
                    } else if (!JSONDataUrl.endsWith("?") && !JSONDataUrl.endsWith("&")) {
                        JSONDataUrl += "&";
                    }
                    // Entries with a null value add no pair; values are appended with toString and
                    // no URL encoding.
                    if (entry != null && entry.getValue() != null) {
                        JSONDataUrl += entry.getKey() + "=" + entry.getValue().toString() + "&";
                    }
                }
            }

            // Example: a?x=1 with k=v becomes a?x=1&k=v& and is then trimmed to a?x=1&k=v.
            if (JSONDataUrl.endsWith("&")) {
                JSONDataUrl = JSONDataUrl.substring(0, JSONDataUrl.length() - 1);
            }
        }
        return JSONDataUrl;
    }
}
