/*
 * Drives the app's push handling under Robolectric against the backend that each test starts and
 * that the teardown stops. The first test checks that the push manager's tag set moves from the
 * anonymous tag to the subscriber tag on sign-in and back on sign-out. It then delivers a push
 * carrying a deep link, sends the posted notification's content intent and follows the started
 * activities in order down to the category screen. The second test delivers a push with a page
 * action and checks that the page opens only after the launcher activity has run through to the
 * main screen. Both tests read Robolectric's queue of started activities, where
 * getNextStartedActivity removes each intent it returns.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garlavo.etn.ui.activity.CategoryProgramActivity;
import com.garlavo.etn.ui.activity.DeeplinkActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.etn.ui.activity.SplashActivity;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.stub.backend.StubBackend;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push through the Airship stand-in: the tags follow the account; an opened push with a deep link opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        // Runs after every test, so a backend started by TestApp.startBackend does not carry over
        // into the next test.
        StubBackend.stop();
    }

    /**
     * The arguments are compared as a set, so their order and any duplicates do not matter, but
     * the push manager must hold exactly these tags and no others.
     */
    private static boolean tagsAre(String... tags) {
        return UAirship.shared().getPushManager().getTags().equals(new HashSet<>(Arrays.asList(tags)));
    }

    @Test
    public void tagsFollowTheAccountAndAnOpenedPushOpensItsDeepLink() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        // Before any sign-in the user tag is U_ANONYMOUS, next to the two notification tags.
        assertTrue(tagsAre("N_ALL", "N_LIVEEVENTS", "U_ANONYMOUS"));

        // Sign in from the settings screen.
        SettingActivity settings = SignIn.fromSettings(main, "ann@example.com", "secret1");
        // Only the user tag changes here; the two notification tags stay the same through both
        // sign-in and sign-out.
        TestApp.await(() -> tagsAre("N_ALL", "N_LIVEEVENTS", "U_SUBSCRIBER"));

        // Sign out again from the settings screen.
        SignIn.preferences(settings).findPreference("key_sign_out").performClick();
        TestApp.await(() -> tagsAre("N_ALL", "N_LIVEEVENTS", "U_ANONYMOUS"));

        // A push with a deep link posts a notification; opening it opens the link.
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Comedy night");
        push.putString("deeplink", "etnlive://show/comedy");
        // deliverPush hands the bundle to the push manager as a received push, and idling the main
        // looper afterwards lets the notification be posted before it is looked up.
        UAirship.shared().getPushManager().deliverPush(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification must be posted, so a second post for the same push fails here.
        assertEquals(1, posted.size());
        // Sending the content PendingIntent acts as the user's tap, and the looper is idled again
        // so the starts it causes reach the queue.
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver opens the link screen, then sends the notification's own content intent with the same link.
        assertEquals("etnlive://show/comedy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeeplinkActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric does not run started activities by itself, so the intent is built and set up
        // here to let DeeplinkActivity act on the link.
        Robolectric.buildActivity(DeeplinkActivity.class, opened).setup();
        // DeeplinkActivity brings up the main screen first; the category screen only starts later,
        // which is why a queued start is awaited before it is taken.
        TestApp.next(MainActivity.class);
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CategoryProgramActivity category = TestApp.next(CategoryProgramActivity.class);
        // The category screen gets the category object as a serializable extra, and its name must
        // match the show named in the pushed link.
        assertEquals("Comedy", ((NLSCategory) category.getIntent().getSerializableExtra("category")).getName());
    }

    @Test
    public void aPushWithALandingPageStartsTheAppWhichThenOpensThePage() throws Exception {
        TestApp.startBackend();
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Awards night");
        // The actions extra is a JSON object whose one entry carries the page address; this push
        // has no deeplink extra.
        push.putString(PushMessage.EXTRA_ACTIONS, "{\"^p\": \"http://localhost:18080/pages/faq.html\"}");
        UAirship.shared().getPushManager().deliverPush(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The page waits until the app, started from its launcher, shows its main screen.
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Opening this push starts the launcher activity, not the page.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // Nothing else is queued yet, so the page has not been opened before the app started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The splash screen is run by hand and must finish before the main screen is taken from
        // the queue.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        TestApp.await(splash::isFinishing);
        TestApp.next(MainActivity.class);
        // The page follows only after the main screen has started, as an ACTION_VIEW intent with
        // the page address as its data.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:18080/pages/faq.html", page.getDataString());
    }
}
