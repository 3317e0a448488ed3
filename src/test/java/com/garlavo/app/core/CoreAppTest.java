/*
 * Runs the core application's networking, launch and screens under Robolectric against a local
 * backend on a fixed port. The App subclass records each menu its menu manager receives. setUp
 * clears those menus and starts the backend, and tearDown stops it. Most tests call launch()
 * first, so configuration, localization and the server clock are loaded before requests are made
 * or screens opened. Replies arrive on other threads, so await() idles the main looper until a
 * Result has a response or an error.
 */
package com.garlavo.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garlavo.app.core.application.CoreApplication;
import com.garlavo.app.core.application.managers.ApiManager;
import com.garlavo.app.core.application.managers.ImageManager;
import com.garlavo.app.core.application.managers.LaunchManager;
import com.garlavo.app.core.application.managers.MenuManager;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.app.core.misc.ResponseCallback2;
import com.garlavo.app.core.network.NLSRequest;
import com.garlavo.app.core.request.EntryTracker;
import com.garlavo.app.core.request.ProgramRequester;
import com.garlavo.app.core.request.TaggedRequester;
import com.garlavo.app.core.ui.activity.AppGeoActivity;
import com.garlavo.app.core.ui.fragment.AppInfoFragment;
import com.garlavo.app.core.ui.fragment.BrowserFragment;
import com.garlavo.app.core.ui.widget.NLImageView;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.Menu2;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.application.configuration.StartupManager;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.request.DeviceLinkBaseRequest;
import com.garlavo.services.request.SearchRequest;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.services.response.NLSSearchResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.stub.backend.StubBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The core app library against the stand-in backend: NLS calls, the core launch, and its screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreAppTest.App.class)
public class CoreAppTest {

    static final List<Menu2> menus = new ArrayList<>();

    /** The core application with the image manager (bound by the app as well) and a menu manager that records its menus. */
    public static class App extends CoreApplication {
        @Override
        protected void onBindCoreManagers() {
            // The superclass binds its own managers first. The menu manager bound next records
            // each menu and then calls super, so normal menu handling still runs.
            super.onBindCoreManagers();
            bindManager("lib.manager.menu", new MenuManager() {
                @Override
                public void setMenu(Menu2 menu) {
                    menus.add(menu);
                    super.setMenu(menu);
                }
            });
            bindManager("lib.manager.image", new ImageManager());
        }
    }

    /** Collects what a request delivers. */
    static class Result<T> implements ResponseCallback2<T> {
        T response;
        VolleyError error;

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        /**
         * True once either callback has run; a null response counts as nothing arrived.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    /**
     * A device-link request for a username and password whose reply text ResponseParser turns into
     * an NLSDeviceLinkResponse.
     */
    static class LinkRequest extends DeviceLinkBaseRequest<NLSDeviceLinkResponse> {
        LinkRequest(String username, String password) {
            super(RuntimeEnvironment.getApplication(), username, password);
        }

        @Override
        public NLSDeviceLinkResponse parseResponse(String inputString) throws ParseException2 {
            return ResponseParser.parse(inputString, NLSDeviceLinkResponse.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        menus.clear();
        // The port of the server stopped by the test before may take a moment to come free.
        for (int i = 0; ; i++) {
            try {
                StubBackend.start();
                break;
            } catch (java.net.BindException e) {
                // Gives up after 300 retries of 10 ms, about 3 s, and rethrows the last
                // BindException.
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 1000 times, 10 ms apart; the final assertTrue fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> Result<T> send(TaggedRequester requester, com.android.volley.Request<?> request, Result<T> result) throws InterruptedException {
        // Only result is awaited, so the request must have been built with this same Result as its
        // callbacks, or done() never turns true.
        requester.addRequest(request);
        await(result::done);
        return result;
    }

    private static LaunchManager launch() throws InterruptedException {
        LaunchManager launch = (LaunchManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.launch");
        // startLaunch(1) must answer LAUNCH_NONE at once. The launch then runs on, and the test
        // waits for getLaunchMode() to reach 0. That also happens when the launch fails, as in
        // launchFailsWhenTheBackendIsDown.
        assertEquals(LaunchManager.LAUNCH_NONE, launch.startLaunch(1));
        await(() -> launch.getLaunchMode() == 0);
        return launch;
    }

    @Test
    public void searchPagesThroughTheProgramRequester() throws Exception {
        launch();
        SearchRequest request = new SearchRequest();
        request.setSearchParam("comedy");
        // A page size of 1 with page number 2 asks for the second match; two comedy programs make
        // two pages, and the second holds id 1002.
        request.setPageSize(1);
        request.setPageNumber(2);
        Result<NLSSearchResponse> result = new Result<>();
        new ProgramRequester().loadSearch(request, result);
        await(result::done);

        assertNull(result.error);
        assertEquals(1, result.response.getPrograms().size());
        assertEquals("1002", result.response.getPrograms().get(0).getId());
        assertEquals(2, result.response.getPaging().getPageNumber());
        assertEquals(2, result.response.getPaging().getTotalPages());
    }

    @Test
    public void authenticateGivesATokenOnlyForTheRightPassword() throws Exception {
        launch();
        Result<NLSDeviceLinkResponse> good = new Result<>();
        // The same Result is both listener and error listener, so done() covers either outcome.
        send(new TaggedRequester(), new NLSRequest<>(new LinkRequest("ann@example.com", "secret1"), good, good), good);
        assertTrue(good.response.isSuccess());
        assertTrue(good.response.getToken().length() > 0);

        Result<NLSDeviceLinkResponse> wrong = new Result<>();
        send(new TaggedRequester(), new NLSRequest<>(new LinkRequest("ann@example.com", "guess"), wrong, wrong), wrong);
        // A wrong password still comes back as a response, not an error, with isSuccess false and
        // code loginfailed.
        assertFalse(wrong.response.isSuccess());
        assertEquals("loginfailed", wrong.response.getCode());
        // The core application words NLS failures from the localization feed.
        assertEquals("Wrong e-mail or password.", wrong.response.getResultMsg());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProgramBlackedOutHereRaisesGeoBlackout() throws Exception {
        launch();
        Result<NLSProgramDetailsResponse> details = new Result<>();
        // Program 1004's details load normally; the blackout shows up only when its stream entry
        // is requested below.
        new ProgramRequester().loadProgramDetails("1004", details);
        await(details::done);
        assertEquals("1004", details.response.getProgram().getId());

        Result<Object> stream = new Result<>();
        EntryTracker tracker = new EntryTracker(RuntimeEnvironment.getApplication());
        // The raw NLSRequest is why the method suppresses unchecked warnings; the blackout arrives
        // as the error, with no response.
        send(tracker, new NLSRequest(EntryTracker.createEntryTracker(RuntimeEnvironment.getApplication(),
                details.response.getProgram()), stream, stream), stream);
        assertNull(stream.response);
        assertTrue(stream.error instanceof GeoBlackoutException);
        assertEquals("App Geo Blackout.", stream.error.getMessage());
    }

    @Test
    public void launchLoadsConfigurationLocalizationMenuAndServerClock() throws Exception {
        // Before launch no configuration is loaded, so the menu feed URL is null.
        assertNull(ConfigurationAccess.getUrl("nl.feed.menu"));
        launch();

        assertTrue(StartupManager.getInstance().isStarted());
        assertEquals("http://localhost:18080/config/menu.json", ConfigurationAccess.getUrl("nl.feed.menu"));
        assertEquals("This service is not available in your location.",
                ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.message.failedgeo"));
        assertEquals(1, menus.size());
        assertEquals("nl.menu.main", menus.get(0).getId());
        // The server clock runs from the session check's date (US/Eastern wall time), not the device clock.
        long skew = ApiManager.getInstance().getDate().getTime() - java.time.Instant.now().toEpochMilli();
        // Allows up to one minute of difference between the server clock and the test machine's
        // clock.
        assertTrue("skew " + skew, Math.abs(skew) < 60000);
    }

    @Test
    public void launchFailsWhenTheBackendIsDown() throws Exception {
        // With the backend stopped before launch, nothing is applied: startup is not marked
        // started, no menu arrives and the feed URL stays null.
        StubBackend.stop();
        launch();

        assertFalse(StartupManager.getInstance().isStarted());
        assertTrue(menus.isEmpty());
        assertNull(ConfigurationAccess.getUrl("nl.feed.menu"));
    }

    @Test
    public void geoScreenShowsTheBlackoutMessageAndMap() throws Exception {
        launch();
        // The city, region and country code end up as "Ottawa, ON, CA" on a line below the
        // localized failed-geo message.
        NLSFailedgeoInfo info = new NLSFailedgeoInfo("127.0.0.1", "45.42,-75.69", "CA", "Canada", "ON", "Ottawa", "K1A");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppGeoActivity.class)
                .putExtra("com.garlavo.app.core.ui.activity.EXTRAS_APP_GEO_INFO", info);
        // launch() ran first, so the localized message is loaded by the time the activity builds
        // its text.
        AppGeoActivity activity = Robolectric.buildActivity(AppGeoActivity.class, intent).setup().get();

        assertEquals("This service is not available in your location.\nOttawa, ON, CA",
                ((TextView) activity.findViewById(R.id.geo_message)).getText().toString());
        assertNotNull(((NLImageView) activity.findViewById(R.id.geo_map)).getController());
        // The geo screen asks for portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Sets the arguments before the fragment is added, and commitNow adds it synchronously, so its
     * view exists on return.
     */
    private static FragmentActivity host(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "f").commitNow();
        return activity;
    }

    /** Opens the app info dialog and lays its list out. */
    private static RecyclerView openAppInfo() {
        Bundle args = new Bundle();
        args.putString("appinfo_resolved_location", "New York");
        args.putString("appinfo_channel_id", "ch-1");
        AppInfoFragment fragment = new AppInfoFragment();
        host(fragment, args);
        RecyclerView list = fragment.getView().findViewById(R.id.list_view);
        // The list is laid out 480 by 4000 px by hand so every row gets a view; findViewByPosition
        // returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void appInfoListsDeviceRowsAndOffersTheSupportMail() throws Exception {
        launch();
        // Sets the secure ANDROID_ID, which the app info screen shows as its Device id row.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        RecyclerView list = openAppInfo();

        // Nine rows: the device id sits at position 3 and the send button in the last row,
        // position 8.
        assertEquals(9, list.getAdapter().getItemCount());
        View deviceRow = list.getLayoutManager().findViewByPosition(3);
        assertEquals("Device id", ((TextView) deviceRow.findViewById(R.id.name)).getText().toString());
        assertEquals("a1b2c3", ((TextView) deviceRow.findViewById(R.id.value)).getText().toString());

        View send = list.getLayoutManager().findViewByPosition(8).findViewById(R.id.app_info_send_btn);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The click starts a chooser wrapping an ACTION_SEND mail to the configured support
        // address. The device rows go into the mail body as name: value lines ending in CRLF.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device id: a1b2c3\r\n"));
    }

    @Test
    public void appInfoWithoutMailSettingsSendsNoMail() {
        // Without launch() no mail settings are loaded, so clicking send starts no activity.
        RecyclerView list = openAppInfo();
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1)
                .findViewById(R.id.app_info_send_btn).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void browserLoadsABackendPageAndItsControlsAct() throws Exception {
        // No launch() here; the fragment takes its URL and navigability from the serialized
        // BrowserConfig in its arguments.
        BrowserFragment.BrowserConfig config = new BrowserFragment.BrowserConfig();
        config.url = "http://localhost:18080/pages/faq.html";
        config.navigable = true;
        Bundle args = new Bundle();
        args.putSerializable("com.garlavo.app.core.ui.fragment.EXTRA_BROWSER_CONFIG", config);
        BrowserFragment fragment = new BrowserFragment();
        host(fragment, args);
        View root = fragment.getView();
        WebView web = root.findViewById(R.id.webview);

        // The fragment loads the configured URL when its view is created.
        assertEquals(config.url, shadowOf(web).getLastLoadedUrl());
        // The host's WebView fetches nothing: its history and page callbacks are played here.
        shadowOf(web).pushEntryToHistory(config.url);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        String terms = "http://localhost:18080/pages/terms.html";
        // The fragment's WebViewClient takes over a link to another backend page, returning true,
        // and loads it itself, so it becomes the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, terms));
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(terms);
        // Idling lets the controls update: back is enabled with two history entries, forward and
        // stop are disabled, and refresh shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.findViewById(R.id.back_btn).isEnabled());
        assertFalse(root.findViewById(R.id.forward_btn).isEnabled());
        assertFalse(root.findViewById(R.id.stop_btn).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.refresh_btn).getVisibility());

        root.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Going back returns to the first entry and hides the refresh button.
        assertEquals(config.url, web.getUrl());
        assertEquals(View.GONE, root.findViewById(R.id.refresh_btn).getVisibility());
        root.findViewById(R.id.forward_btn).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        root.findViewById(R.id.refresh_btn).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void imageUrlsFollowTheConfiguredTemplate() throws Exception {
        launch();
        ImageManager images = ImageManager.getInstance();
        // The image name is placed under the images/program path from the launch configuration.
        assertEquals("http://localhost:18080/images/program/1001_es.jpg", images.getImageUrl("1001_es.jpg"));
        // 1001.png with size _el becomes 1001_el.jpg: the suffix follows the base name, and the
        // result ends in .jpg, not the given .png.
        assertEquals("http://localhost:18080/images/program/1001_el.jpg", images.getImageUrlWithSize("1001.png", "_el"));
        // An empty image name yields null rather than a URL.
        assertNull(images.getImageUrl(""));
    }
}
