/*
 * Answers access questions for the app: trial, VIP, subscription, stored token and play rights. It
 * combines flags read from the default SharedPreferences with answers from ServiceManager and
 * IABManager. Callers use the static NLAccess methods, which fetch the registered instance through
 * getDefault(), so the manager must be registered under "lib.manager.access" before any call. The
 * private getters read fixed preference keys with false or "" defaults, and nothing here writes
 * them.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class AccessManager extends BaseSettingsManager {

    public static AccessManager getDefault() {
        // The registry result is cast, so a different manager type stored under this key fails
        // with a ClassCastException at the call site.
        return (AccessManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.access");
    }

    public static final class NLAccess {

        public static boolean hasFreeTrial() {
            return getDefault().hasFreeTrial();
        }

        public static boolean isVip(){
            return ServiceManager.getDefault().isVip();
        }

        /**
         * This spelling asks ServiceManager. hasSubscription() further down instead checks the two
         * locally stored preference flags, and the two can disagree.
         */
        public static boolean hasSubScription(){
            return ServiceManager.getDefault().hasSubScription();
        }

        public static boolean isLinking(){
            return ServiceManager.getDefault().isLinking();
        }

        public static boolean hasAnnual(){
            return false;
        }

        public static boolean hasMonthly(){
            return false;
        }

        public static boolean hasEverLogin(){
            return false;
        }

        public static boolean hasStoredToken(){
            return ServiceManager.getDefault().hasStoredToken();
        }

        public static String getStoredToken(){
            return ServiceManager.getDefault().getToken();
        }

        public static String getUserName(){
            return getDefault().getUserName();
        }

        public static boolean hasSubscriptionItem(){
            return false;
        }

        public static boolean hasLocalAccess(){
            return IABManager.getDefault().hasLocalAccess();
        }

        /**
         * play access
         */
        public static boolean hasPlayAuthority() {
            // Grants playback to VIP accounts (ServiceManager) or to purchases IABManager reports
            // locally; the stored subscription flags are not consulted here.
            return (isVip() || hasLocalAccess());
        }

        public static boolean hasSubscription(){
            // True if either preference flag is set; "key_has_subscription" and
            // "key_has_subscriptions" differ only by the trailing s and are read separately.
            return (AccessManager.getDefault().hasSubscription() || AccessManager.getDefault().hasSubscriptionPackage());
        }

        public static String getSubscriptionName(){
            return AccessManager.getDefault().getSubscriptionName();
        }

        public static String getSubscriptionSku()
        {
            return AccessManager.getDefault().getSubscriptionSku();
        }

        public static String getSubscriptionPrice(){
            String subSku = getSubscriptionSku();
            if(!TextUtils.isEmpty(subSku) && subSku.contains("ANNUAL"))
            {
                return ConfigurationManager.ConfigurationAccess.LocalizationLookup
                                                               .getLocalizedValue("PurchasePageMonthlyPriceKey") +
                       "/" +
                       ConfigurationManager.ConfigurationAccess.LocalizationLookup
                                                               .getLocalizedValue("PurchasePageMonthlySuffixKey");
            }
            else if(!TextUtils.isEmpty(subSku) && subSku.contains("MONTHLY"))
            {
                return ConfigurationManager.ConfigurationAccess.LocalizationLookup
                                                               .getLocalizedValue("PurchasePageAnnualPriceKey") +
                       "/" +
                       ConfigurationManager.ConfigurationAccess.LocalizationLookup
                                                               .getLocalizedValue("PurchasePageAnnualSuffixKey");
            }
            // Reached when the SKU is null, empty, or contains neither marker. contains is
            // case-sensitive, so "annual_x" yields "". A SKU containing both markers takes the
            // first branch. The other results join two localized values as "price/suffix".
            return "";
        }

        public static boolean hasLoginAccess(){
            return isVip() || hasSubscription();
        }

        public static boolean isNoAccess(String purchaseTypeId){
            // An empty or null purchaseTypeId means the item needs no purchase, so it never counts
            // as no-access. For example, with no VIP and no subscription flags, "X" gives true and
            // null gives false.
            return !hasLoginAccess() && (!TextUtils.isEmpty(purchaseTypeId));
        }

        public static boolean isCanPlay(String purchaseTypeId){
            // A stored token overrides everything. If isNoAccess("X") is true but a token is
            // stored, the result is still true, so any token holder can play.
            return !isNoAccess(purchaseTypeId) || hasStoredToken();
        }
    }

    private String getUserName(){
        final SharedPreferences readprefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        return readprefs.getString("devicelinking_username","");
    }

    private boolean hasSubscription(){
        final SharedPreferences readprefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        return readprefs.getBoolean("key_has_subscription",false);
    }

    private boolean hasSubscriptionPackage(){
        final SharedPreferences readprefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        return readprefs.getBoolean("key_has_subscriptions",false);
    }

    private String getSubscriptionName(){
        final SharedPreferences readprefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        return readprefs.getString("key_subscribe_response_name","");
    }

    private String getSubscriptionSku(){
        final SharedPreferences readprefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        return readprefs.getString("key_subscribe_response_sku","");
    }

    private boolean hasFreeTrial(){
        final SharedPreferences readprefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        return readprefs.getBoolean("key_has_freetrial",false);
    }

    @Override
    protected void onCreate(final Application application) {
        super.onCreate(application);
    }

    @Override
    protected void onPostCreate(final Application application) {
        super.onPostCreate(application);
    }
}
