/*
 * Starts a Robolectric application whose App binds two Recorder managers after the default ones.
 * Each Recorder appends its onCreate and onPostCreate calls to a shared list, together with
 * whether configuration resources were ready. The first test checks that every onCreate runs in
 * bind order before any onPostCreate, and that the registry finds managers by id. The second test
 * checks that BaseActivity, created before StartupManager.start, finishes itself and starts the
 * launch action carrying the original intent; after start, that same intent opens normally.
 */
package com.garlavo.engine.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.StartupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartupGateTest.App.class)
public class StartupGateTest {

    /**
     * Static because App fills it during application start, before the test instance exists;
     * onBindManagers clears it so each application start begins empty.
     */
    static final List<String> calls = new ArrayList<String>();

    static class Recorder extends ApplicationManager {
        @Override
        protected void onCreate(Application application) {
            // Records whether ConfigurationManager already has resources when this manager is
            // created; the test expects true for both.
            calls.add("create " + getId() + " config=" + (ConfigurationManager.getInstance().getResources() != null));
        }

        @Override
        protected void onPostCreate(Application application) {
            calls.add("post " + getId());
        }
    }

    public static class App extends BaseApplication {
        @Override
        protected void onBindManagers() {
            // Cleared before the default bindings so entries from an earlier test's application do
            // not remain.
            calls.clear();
            super.onBindManagers();
            // The id passed here is what getId returns and what the registry lookup uses.
            bindManager("test.first", new Recorder());
            bindManager("test.second", new Recorder());
        }
    }

    @Test
    public void registryBindsStartsAndFindsManagersInOrder() {
        assertEquals(Arrays.asList("create test.first config=true", "create test.second config=true",
                "post test.first", "post test.second"), calls);
        assertEquals("test.second", ApplicationManager.ManagerRegistry.getManager("test.second").getId());
        // The default bindings made by super register StartupManager's instance under
        // "lib.manager.application".
        assertSame(StartupManager.getInstance(), ApplicationManager.ManagerRegistry.getManager("lib.manager.application"));
    }

    @Test
    public void screenOpenedBeforeStartupGoesToLaunchThenOpensAfterStart() {
        Intent target = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("seo", "show");

        BaseActivity early = Robolectric.buildActivity(BaseActivity.class, target).create().get();
        // Startup has not been run in this test, so the activity finishes during create.
        assertTrue(early.isFinishing());
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garlavo.framework.intent.action.LAUNCH", launch.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), launch.getPackage());
        // The original intent, extras included, travels inside the launch intent so it can be
        // reopened later.
        Intent pending = launch.getParcelableExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET");
        assertEquals(target.getComponent(), pending.getComponent());
        assertEquals("show", pending.getStringExtra("seo"));

        StartupManager.getInstance().start();
        // With startup done, the same pending intent keeps the activity open and starts nothing
        // further.
        BaseActivity later = Robolectric.buildActivity(BaseActivity.class, pending).create().get();
        assertFalse(later.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
