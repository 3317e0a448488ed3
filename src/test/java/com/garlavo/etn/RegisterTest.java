/*
 * Checks account registration, reached from the settings' sign-in preference through the register
 * link on the sign-in screen, against the backend that each test starts. A shared helper fills in
 * and submits the form and then returns the register screen. The two tests tell success from
 * refusal by the latest toast, by whether the screen finishes and by whether an access token was
 * stored.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.RegisterActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering an account from the sign-in screen's register link.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** Opens sign-in from the settings, taps its register link and fills the form. */
    private static RegisterActivity register(String email, String password) throws InterruptedException {
        SignInTest.openSettings().findPreference("key_sign_in").performClick();
        // The register control is a TextView whose text must be Spanned; the cast throws if the
        // link text is plain.
        TextView link = TestApp.next(LoginActivity.class).findViewById(R.id.register_btn);
        Spanned text = (Spanned) link.getText();
        // what LinkMovementMethod does with a tap on the link
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        RegisterActivity register = TestApp.next(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.first_name_input)).setText("Cy");
        ((EditText) register.findViewById(R.id.last_name_input)).setText("Park");
        ((EditText) register.findViewById(R.id.email_input)).setText(email);
        ((EditText) register.findViewById(R.id.password_input)).setText(password);
        ((EditText) register.findViewById(R.id.confirm_password_input)).setText(password);
        ((CheckBox) register.findViewById(R.id.tos_check)).setChecked(true);
        // The password and its confirmation match and the terms box is ticked, so only the e-mail
        // decides whether the backend accepts; the click starts the request and the caller waits
        // for the outcome.
        register.findViewById(R.id.register_btn).performClick();
        return register;
    }

    @Test
    public void registeringCreatesTheAccountAndSignsIn() throws Exception {
        TestApp.startBackend();
        RegisterActivity register = register("cy@example.com", "secret9");
        // The register screen finishing marks success, and the toast, token and user name are
        // checked only after that.
        TestApp.await(register::isFinishing);

        assertEquals(LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginsuccess"), ShadowToast.getTextOfLatestToast());
        assertTrue(AccessManager.NLAccess.hasStoredToken());
        // The stored user name is the e-mail that was typed into the form.
        assertEquals("cy@example.com", AccessManager.NLAccess.getUserName());
    }

    @Test
    public void aTakenEmailShowsTheBackendsMessageAndStays() throws Exception {
        TestApp.startBackend();
        // This address already has an account on the backend (the one PushTest signs in with), so
        // the registration is refused.
        RegisterActivity register = register("ann@example.com", "another1");
        String taken = LocalizationLookup.getLocalizedValue("nl.core.register.useralreadyexists");
        // A refusal gives no finishing to wait on, so the wait is on the toast showing the
        // localized already-exists message.
        TestApp.await(() -> taken.equals(ShadowToast.getTextOfLatestToast()));

        // The form stays open and no token is stored, so a refused registration leaves the user
        // signed out.
        assertFalse(register.isFinishing());
        assertFalse(AccessManager.NLAccess.hasStoredToken());
    }
}
