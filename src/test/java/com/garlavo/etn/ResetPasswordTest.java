/*
 * Covers the forgotten-password flow: from the settings' sign-in preference to the forgot button
 * on the sign-in screen, then to the reset screen, which sends an e-mail address to the backend. A
 * helper submits the address and returns the screen; a known address must close it with the sent
 * message, and an unknown one must keep it open with the localized alert.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.ui.activity.ForgotPwdActivity;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Resetting a forgotten password from the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** Opens sign-in from the settings, taps "forgot password", types the e-mail and taps send. */
    private static ForgotPwdActivity requestReset(String email) throws InterruptedException {
        SignInTest.openSettings().findPreference("key_sign_in").performClick();
        TestApp.next(LoginActivity.class).findViewById(R.id.forgot_btn).performClick();
        ForgotPwdActivity forgot = TestApp.next(ForgotPwdActivity.class);
        ((EditText) forgot.findViewById(R.id.email_input)).setText(email);
        forgot.findViewById(R.id.send_btn).performClick();
        return forgot;
    }

    @Test
    public void aKnownEmailGetsTheResetMailAndTheScreenCloses() throws Exception {
        TestApp.startBackend();
        ForgotPwdActivity forgot = requestReset("bob@example.com");
        // The screen finishing marks an accepted request, and the toast is read after it so that
        // it holds the success message.
        TestApp.await(forgot::isFinishing);

        assertEquals(LocalizationLookup.getLocalizedValue("nl.core.resetpassword.resetpasswordsent"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownEmailIsToldAndTheScreenStays() throws Exception {
        TestApp.startBackend();
        ForgotPwdActivity forgot = requestReset("nobody@example.com");
        String unknown = LocalizationLookup.getLocalizedValue("ForgotPasswordViewOtherAlertMessage");
        // There is no finishing to wait on here, so the test waits for the toast to show the alert
        // for an unknown address.
        TestApp.await(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));

        // After a refusal the screen stays open, so the user can correct the address.
        assertFalse(forgot.isFinishing());
    }
}
