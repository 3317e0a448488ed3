/*
 * Picks the phone or tablet landing fragment by device type on first creation and routes purchases
 * through PurchasePresenter. A subscribe request arrives in doSubscribe, and purchase stores the
 * SKU statically before handing it to the presenter. When the base reports a finished purchase,
 * the landing fragment is swapped for IAPFinishFragment and landingPageVisible turns false. The
 * static references belong to the process, not to an instance, so values set once hold for every
 * later instance. LandingPageCallback carries page, player and app-bar offset events to whatever
 * implements it.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.layout.NLFixedRatioLayout;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.presenter.PurchasePresenter;
import com.garlavo.etn.presenter.PurchaseView;
import com.garlavo.etn.request.listener.OnSubscribeListener;
import com.garlavo.etn.ui.activity.base.MVPBaseActivity;
import com.garlavo.etn.ui.fragment.IAPFinishFragment;
import com.garlavo.etn.ui.fragment.LandingPageFragment;
import com.garlavo.etn.ui.fragment.LandingPageTabletFragment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sales page for users without a token: the phone or tablet landing fragment with the packages
 * and the free live program or trailer; after a purchase, the purchase-finished page.
 * The static values override the localized texts and styles of both fragments; an empty text,
 * a zero size or a false flag keeps the default.
 */
public class LandingPageActivity extends MVPBaseActivity<PurchasePresenter> implements PurchaseView, OnSubscribeListener {

    /**
     * Has no initial value, so its unset state is null, unlike the text overrides below, which
     * start as empty strings.
     */
    public static final AtomicReference<String> landingImageUrl = new AtomicReference<>();
    /**
     * Text overrides start empty and size overrides start at zero; being static, a value set here
     * outlives this activity and lasts for the rest of the process.
     */
    public static final AtomicReference<String> titleText = new AtomicReference<>("");
    public static final AtomicReference<Float> titleTextSize = new AtomicReference<>(0f);
    public static final AtomicReference<String> titleTextColor = new AtomicReference<>("");
    public static final AtomicReference<String> titleTypeface = new AtomicReference<>("");
    public static final AtomicReference<String> monthlyName = new AtomicReference<>("");
    public static final AtomicReference<String> monthlyContent = new AtomicReference<>("");
    public static final AtomicReference<String> monthlyPrice = new AtomicReference<>("");
    public static final AtomicReference<Boolean> monthlyHidden = new AtomicReference<>(false);
    public static final AtomicReference<String> annualName = new AtomicReference<>("");
    public static final AtomicReference<String> annualContent = new AtomicReference<>("");
    public static final AtomicReference<String> annualPrice = new AtomicReference<>("");
    public static final AtomicReference<Boolean> annualHidden = new AtomicReference<>(false);
    public static final AtomicReference<String> tip1Text = new AtomicReference<>("");
    public static final AtomicReference<Float> tip1TextSize = new AtomicReference<>(0f);
    public static final AtomicReference<String> tip1TextColor = new AtomicReference<>("");
    public static final AtomicReference<String> tip1Typeface = new AtomicReference<>("");
    public static final AtomicReference<String> tip2Text = new AtomicReference<>("");
    public static final AtomicReference<Float> tip2TextSize = new AtomicReference<>(0f);
    public static final AtomicReference<String> tip2TextColor = new AtomicReference<>("");
    public static final AtomicReference<String> tip2Typeface = new AtomicReference<>("");
    /**
     * The button overrides follow the same empty-or-zero rule as the title and tips; colors are
     * held as strings.
     */
    public static final AtomicReference<String> buttonTextColor = new AtomicReference<>("");
    public static final AtomicReference<String> buttonBackgroundColor = new AtomicReference<>("");
    public static final AtomicReference<Float> buttonTextSize = new AtomicReference<>(0f);
    public static final AtomicReference<String> buttonTypeface = new AtomicReference<>("");
    public static final AtomicReference<String> buttonText = new AtomicReference<>("");

    /**
     * The SKU of the last purchase started here; read by the registration that follows it.
     */
    public static String selectedPackage;

    /**
     * Starts true and is set false only in onPurchaseFinished; nothing in this class sets it back.
     */
    private boolean landingPageVisible = true;
    private boolean playing;

    /**
     * Starts the screen with no extras, so getArguments2 returns null for an instance opened this
     * way.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LandingPageActivity.class));
    }

    /**
     * Looks up a font family by name in normal style, for use with the typeface overrides.
     */
    public static Typeface getTypefaceByName(String name) {
        return Typeface.create(name, Typeface.NORMAL);
    }

    @Override
    protected PurchasePresenter createPresenter() {
        return new PurchasePresenter();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        if (savedInstanceState == null) {
            // The device type is checked only on first creation; on recreation the restored
            // fragment stays as it is.
            Fragment fragment = DeviceManager.NLDevices.isPhone()
                    ? LandingPageFragment.newInstance() : LandingPageTabletFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Returns the launching intent's extras, which are null when the intent carried none, as with
     * start.
     */
    @Override
    public Bundle getArguments2() {
        return getIntent().getExtras();
    }

    @Override
    public void doSubscribe(String pid) {
        purchase(pid);
    }

    public void purchase(String sku) {
        // Set before the presenter starts the purchase, so any later step of the flow can read
        // this SKU; a second purchase overwrites it.
        selectedPackage = sku;
        getPresenter().purchase(this, sku);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isLandingPageVisible() {
        return landingPageVisible;
    }

    @Override
    protected void onPurchaseFinished() {
        // The base handling runs first; the page swap is skipped when the activity is already
        // finishing.
        super.onPurchaseFinished();
        if (!isFinishing()) {
            landingPageVisible = false;
            // commitAllowingStateLoss because the purchase result can arrive after
            // onSaveInstanceState, when a plain commit would throw an IllegalStateException; the
            // cost is that this swap may not survive a restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new IAPFinishFragment()).commitAllowingStateLoss();
        }
    }

    /**
     * The place of the inline video on the landing page.
     */
    public static class VideoHolder implements InlineHolder {

        private final NLFixedRatioLayout anchor;

        public VideoHolder(NLFixedRatioLayout anchor) {
            this.anchor = anchor;
        }

        @Override
        public String getContentId() {
            // A fixed content id, unlike the row holders, which derive theirs from the bound item,
            // because the landing page carries a single video.
            return "landing_page_video";
        }

        @Override
        public View getAnchorView() {
            return anchor;
        }
    }

    /**
     * Every method here has an empty default, so an implementer overrides only the events it
     * needs; the app-bar offset change it inherits has no default and must always be implemented.
     */
    public interface LandingPageCallback extends AppBarLayout.OnOffsetChangedListener {

        default void onPageShow() {
        }

        default void onPageHide() {
        }

        default void onPageSelected() {
        }

        default void onPageDeselected() {
        }

        default void onPageRefresh() {
        }

        default void onPlaybackStopped() {
        }

        default void onPlayerPrepared() {
        }

        default void onPlayerError() {
        }

        default void onPlayerComplete() {
        }

        default void onLoginRequired() {
        }
    }
}
