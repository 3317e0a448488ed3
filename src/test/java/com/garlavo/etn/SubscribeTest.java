package com.garlavo.etn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.etn.application.manager.AccessManager;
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
 * Subscribing from the settings' package item through the billing stand-in, and restoring a store purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @After
    public void tearDown() throws Exception {
        TestBilling.own(null);
        StubBackend.stop();
    }

    /**
     * Bob, signed in without a subscription, taps the package item and then the monthly plan's button; the store
     * owns him the given product (null: none) by then.
     */
    private static void subscribeMonthly(String owned) throws Exception {
        SettingActivity settings = SettingsTest.openSettings();
        SettingsTest.signIn(settings, "bob@example.com", "secret2");
        TestApp.await(() -> SettingsTest.position(settings, "key_package") >= 0);
        TestBilling.own(owned);
        SettingsTest.row(settings, "key_package").performClick();
        SubscribeActivity subscribe = TestApp.next(SubscribeActivity.class);
        subscribe.findViewById(R.id.month_btn).performClick();
        IAPActivity store = TestApp.next(IAPActivity.class);
        TestApp.await(store::isFinishing);
    }

    private static boolean backendHasSubscription() throws Exception {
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
        subscribeMonthly(RuntimeEnvironment.getApplication().getPackageName() + ".pmonthly");
        TestApp.await(AccessManager.NLAccess::hasSubscription);
        assertTrue(backendHasSubscription());
    }

    @Test
    public void aStorePurchaseIsRestoredAtLaunchAndBindsToTheAccountAtSignIn() throws Exception {
        TestApp.startBackend();
        TestBilling.own(RuntimeEnvironment.getApplication().getPackageName() + ".pannual");
        SettingActivity settings = SettingsTest.openSettings();
        assertTrue(AccessManager.NLAccess.hasLocalAccess());
        assertTrue(AccessManager.NLAccess.hasPlayAuthority());

        SettingsTest.signIn(settings, "bob@example.com", "secret2");
        TestApp.await(AccessManager.NLAccess::hasSubscription);
        assertTrue(backendHasSubscription());
        assertFalse(AccessManager.NLAccess.hasLocalAccess());
    }
}
