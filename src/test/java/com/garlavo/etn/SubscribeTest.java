/*
 * Tests subscribing, where TestBilling decides what the IAPActivity store pays for.
 * TestBilling.pay sets the product ID to pay, or null for no payment. subscribeMonthly signs in
 * through SettingsTest and waits for the package row. It then sets the payment and goes from
 * settings to SubscribeActivity to the store, waiting for the store to finish. The checks compare
 * the local flags in AccessManager.NLAccess with the backend's hasSubscription for the stored
 * token. tearDown resets the payment to null so a paid product can't carry into the next test.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.etn.ui.activity.SubscribeActivity;
import com.garlavo.iab.util.TestBilling;
import com.garlavo.iab.util.activity.IAPActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Subscribing through the billing stand-in from the settings' package item, and a store purchase restored.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @After
    public void tearDown() throws Exception {
        TestBilling.pay(null);
        StubBackend.stop();
    }

    /**
     * Bob, signed in without a subscription, taps the package item and then the monthly plan's button; the store
     * takes his payment for the given product (null: none).
     */
    private static void subscribeMonthly(String paid) throws Exception {
        SettingActivity settings = SettingsTest.openSettings();
        SettingsTest.signIn(settings, "bob@example.com", "secret2");
        // The package row only appears once the sign-in has been processed, so its position is
        // awaited before the tap.
        TestApp.await(() -> SettingsTest.position(settings, "key_package") >= 0);
        // The payment has to be set before the store activity starts, since the store is opened by
        // the clicks below.
        TestBilling.pay(paid);
        SettingsTest.row(settings, "key_package").performClick();
        SubscribeActivity subscribe = TestApp.next(SubscribeActivity.class);
        subscribe.findViewById(R.id.month_btn).performClick();
        IAPActivity store = TestApp.next(IAPActivity.class);
        TestApp.await(store::isFinishing);
    }

    private static boolean backendHasSubscription() throws Exception {
        // Asks the backend about the currently stored token, so a user must be signed in when this
        // is called.
        return SettingsTest.backend("/secure/authenticate?token=" + AccessManager.NLAccess.getStoredToken()).getBoolean("hasSubscription");
    }

    @Test
    public void unpaidTheStoreRefusesAndNoAccessIsGranted() throws Exception {
        TestApp.startBackend();
        subscribeMonthly(null);
        assertFalse(AccessManager.NLAccess.hasLocalAccess());
        assertFalse(AccessManager.NLAccess.hasSubscription());
        assertFalse(backendHasSubscription());
    }

    @Test
    public void paidThePurchaseBindsToTheAccountAndAccessFollows() throws Exception {
        TestApp.startBackend();
        // The monthly product ID is the app's package name followed by ".pmonthly".
        subscribeMonthly(RuntimeEnvironment.getApplication().getPackageName() + ".pmonthly");
        TestApp.await(AccessManager.NLAccess::hasSubscription);
        assertTrue(backendHasSubscription());
    }

    @Test
    public void aVisitorsPurchaseOnTheSalesPageIsRestoredAfterAReinstallAndBindsAtSignIn() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        View root = main.getWindow().getDecorView();
        // The program view with ID "2001" appears once the main screen's content has loaded.
        // Tapping it opens the landing page.
        TestApp.await(() -> LandingPageTest.programView(root, "2001") != null);
        LandingPageTest.programView(root, "2001").performClick();
        LandingPageActivity landing = TestApp.next(LandingPageActivity.class);
        TestBilling.pay(RuntimeEnvironment.getApplication().getPackageName() + ".pannual");
        landing.findViewById(R.id.btn_all).performClick();
        TestApp.await(TestApp.next(IAPActivity.class)::isFinishing);
        // success_btn only exists once the landing page has recorded the purchase.
        TestApp.await(() -> landing.findViewById(R.id.success_btn) != null);
        assertTrue(AccessManager.NLAccess.hasPlayAuthority());

        // Clearing the "_nhl_settings" preferences drops local access, as a reinstall would. The
        // assertions then expect that opening settings brings local access back.
        RuntimeEnvironment.getApplication().getSharedPreferences("_nhl_settings", Context.MODE_PRIVATE).edit().clear().commit();
        assertFalse(AccessManager.NLAccess.hasLocalAccess());
        SettingActivity settings = SettingsTest.openSettings();
        assertTrue(AccessManager.NLAccess.hasLocalAccess());

        // After sign-in, the test expects the purchase to move to the account: the backend reports
        // a subscription, and local access is no longer set.
        SettingsTest.signIn(settings, "bob@example.com", "secret2");
        TestApp.await(AccessManager.NLAccess::hasSubscription);
        assertTrue(backendHasSubscription());
        assertFalse(AccessManager.NLAccess.hasLocalAccess());
    }
}
