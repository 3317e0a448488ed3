/*
 * Builds a full-screen subscription landing page inside the landing activity: a header with
 * monthly and annual offers, a purchase button, tip texts with terms and privacy links, and an
 * inline video area. The video area plays the current free live program or, when there is none or
 * it fails, a configured trailer. onAttach measures sizes and binds to the host activity;
 * onViewReady then builds the header, wires clicks and the scroll-driven toolbar fade, and creates
 * the InlineLayoutController that page and offset callbacks are forwarded to. Playback state lives
 * in the player, freeLiveProgram and useTrailerFallback fields, which lifecycle methods, the watch
 * button and live-event refreshes all read and replace.
 */
package com.garlavo.etn.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;
import com.garlavo.android.nlwidgetkit.layout.NLFixedRatioLayout;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.IABManager;
import com.garlavo.etn.application.manager.LiveEventsManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.bean.PurchasableItem;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.player.PlaybackLoader;
import com.garlavo.etn.request.listener.OnSubscribeListener;
import com.garlavo.etn.support.InlineLayoutController;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.fragment.base.TBaseFragment;
import com.garlavo.etn.ui.widget.CompatScrollView;
import com.garlavo.etn.ui.widget.LandingPageInlineLayout;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

/**
 * Serves as click listener for its own buttons, as AppBarLayout offset listener, as a live-event
 * refresh listener registered with LiveEventsManager, and as the activity's page callback; offset
 * and page callbacks go to landingAdapter, live refreshes go to the playback methods below.
 */
public class LandingPageFragment extends TBaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, LiveEventsManager.OnLiveEventRefreshListener, LandingPageActivity.LandingPageCallback {

    private LinearLayout contentLayout;
    private LandingPageActivity landingActivity;
    private LayoutInflater layoutInflater;
    private OnSubscribeListener mOnSubscribeListener;
    /**
     * Read once in initViews; they decide which offer layouts start visible and which SKU the
     * all-plans button buys.
     */
    private PurchasableItem monthlyPackage;
    private PurchasableItem annualPackage;

    private LinearLayout monthLayout;
    private LinearLayout annualLayout;
    private Button allButton;
    private Button closeButton;
    private ImageView coverImage;
    private ImageView watchButton;
    /**
     * Current loader; every method that creates a new one first stops the previous one, and
     * onDestroyView stops the last.
     */
    private PlaybackLoader player;

    private int columnCount = 2;
    private int categorySpace;
    private int screenWidth;
    private int itemWidth;
    private View headerView;

    private CompatScrollView scrollView;
    private NLFixedRatioLayout placeholderLayout;
    /**
     * The free program last acted on; onLiveEventRefresh compares its id with the manager's
     * current one to detect a change.
     */
    private NLSProgram freeLiveProgram;
    /**
     * When true, a failed or missing live program falls back to the trailer; when false the inline
     * area is hidden instead. It is reset to true in onStart and on a new live program, and set to
     * false once a trailer starts playing.
     */
    private boolean useTrailerFallback = true;
    protected LandingPageInlineLayout inlineLayout;
    /**
     * Built in initInlineLayout; isReady and all page and offset callbacks dereference it, so they
     * must not run before onViewReady.
     */
    private InlineLayoutController landingAdapter;

    /**
     * Localized defaults are looked up when the fragment object is constructed; applyHeaderStyle
     * uses them only where the activity supplies no non-empty override.
     */
    private final String  titleText                  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.title");
    private final String  purchaseText               = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase");

    private final String  monthlyText                = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.monthly");
    private final String  monthlyNameText            = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.monthly.name");
    private final String  monthlyUnitText            = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.monthly.unit");
    private final String  purchaseTip1               = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase.tip1");
    private final String  purchaseTip2               = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase.tip2");

    private final String  annualText                 = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.annual");
    private final String  annualNameText             = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.annual.name");
    private final String  annualUnitText             = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.annual.unit");
    private final String  autoRenewText              = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.autorenew");
    private BroadcastReceiver languageReceiver;

    public static LandingPageFragment newInstance() {
        LandingPageFragment fragment = new LandingPageFragment();
        return fragment;
    }

    @Override
    public boolean isReady() {
        // Reports ready when the controller's dismissFullScreen call returns true; otherwise the
        // base class decides.
        return landingAdapter.dismissFullScreen() ? true : super.isReady();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LandingPageActivity; any other activity fails here with a
        // ClassCastException before the checked cast below.
        landingActivity = (LandingPageActivity) activity;

        // The receiver is registered for the language-change action on attach; onDetach
        // unregisters it when the field is non-null.
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.univision.univisionnow.Language_Changed");
        landingActivity.registerReceiver(languageReceiver, intent);

        categorySpace = getResources().getDimensionPixelSize(R.dimen.activity_landing_page_category_space);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // With a 1080 px screen, 20 px spacing and two columns there are three gaps, so itemWidth
        // = (1080 - 20 * 3) / 2 = 510 px.
        itemWidth = (screenWidth - categorySpace * (columnCount + 1)) / columnCount;
        try {
            // The host must also implement OnSubscribeListener; the exception is rethrown with a
            // message naming the activity.
            this.mOnSubscribeListener = (OnSubscribeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Your " + activity.toString() + " must implments OnSubscribeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because initViews inflates the header with it after onCreateView
        // returns.
        this.layoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_landing_page, container, false);

        return rootView;
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        scrollView =  (CompatScrollView) rootView.findViewById(R.id.sv_content);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

        // inlineLayout must be found before initViews, which looks up the close button inside it.
        inlineLayout =  (LandingPageInlineLayout) rootView.findViewById(R.id.default_inline_layout_id);

        // Order matters: initViews sets placeholderLayout and every button, bindClickListeners
        // attaches listeners to those buttons, and initInlineLayout hands placeholderLayout to the
        // controller.
        initViews();
        bindClickListeners();
        initInlineLayout();
    }

    private void initInlineLayout() {

        // While a holder is attached to the inline layout the close button is hidden; it is shown
        // again on detach, and both events are passed on to the controller.
        inlineLayout.bindScrollView(scrollView,new InlineHolderListener(){

            @Override
            public void onHolderAttached(InlineHolder holder) {
                landingAdapter.onHolderAttached(holder);
                closeButton.setVisibility(View.GONE);
            }

            @Override
            public void onHolderDetached(InlineHolder holder) {
                landingAdapter.onHolderDetached(holder);
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        // Created only after initViews has set placeholderLayout, which the controller receives
        // together with the inline layout.
        landingAdapter = new InlineLayoutController(inlineLayout, placeholderLayout);

    }


    private void bindClickListeners() {
        watchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        annualLayout.setOnClickListener(this);
        allButton.setOnClickListener(this);
        // Registered on every view creation; onDestroyView removes it so a dead view gets no
        // refreshes.
        LiveEventsManager.getDefault().addOnLiveEventRefreshListener(this);
        // fades the toolbar background in as the content scrolls up
        inlineLayout.setOnScrollListener(new CompatScrollView.ScrollViewListener() {
            private int scrollY = 0;
            private int minOffset = 0;
            // maxOffset is the screen height minus the toolbar height, read once when the listener
            // is created; scrolling that far makes the toolbar fully opaque.
            private int maxOffset = getContext().getResources().getDisplayMetrics().heightPixels - landingActivity.getToolbar().getHeight();

            @Override
            public void onScrollChanged(CompatScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollY = y;
                // Alpha grows linearly with scroll: with maxOffset 1752 and y 876, precent = 876 /
                // 1752 = 0.5 and alpha = round(127.5) = 128. At or below 0 the toolbar is
                // transparent; at or beyond maxOffset it is opaque black.
                if (scrollY <= minOffset) {
                    landingActivity.getToolbar().setBackgroundColor(Color.argb((int)0, 0, 0, 0));
                } else if (scrollY > minOffset && scrollY < maxOffset) {
                    float precent = (float)(scrollY - minOffset) / maxOffset;
                    int alpha = Math.round(255 * precent);
                    landingActivity.getToolbar().setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                }else if (scrollY >= maxOffset) {
                    landingActivity.getToolbar().setBackgroundColor(Color.argb(255,0,0,0));
                }
                // Forces the toolbar to redraw with the new background color.
                landingActivity.getToolbar().invalidate();

            }
        });
    }

    private void initViews() {
        closeButton = (Button) inlineLayout.findViewById(R.id.btn_close);
        // contentLayout is passed only to get correct layout params; the header is attached later,
        // after it has been filled.
        headerView = layoutInflater.inflate(R.layout.fragment_landing_page_item1, contentLayout, false);

        int mHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // The header takes the full screen height, so the offers fill the first screen and the
        // scroll listener fades the toolbar as it scrolls away.
        headerView.getLayoutParams().height = mHeight;

        // Must run after headerView is assigned, because loadBackgroundImage does nothing while
        // headerView is null.
        loadBackgroundImage();

        placeholderLayout = (NLFixedRatioLayout) headerView.findViewById(R.id.frl_placeholder);

        coverImage = (ImageView) headerView.findViewById(R.id.fragment_channel_video_cover);
        watchButton = (ImageView) headerView.findViewById(R.id.fragment_channel_watch);
        monthLayout = (LinearLayout) headerView.findViewById(R.id.ll_month);
        annualLayout = (LinearLayout) headerView.findViewById(R.id.ll_annual);
        allButton = (Button) headerView.findViewById(R.id.btn_all);
        Space space = (Space) headerView.findViewById(R.id.space);

        monthlyPackage = IABManager.NLIABManager.getMonthlyPackage();
        annualPackage = IABManager.NLIABManager.getAnnualPackage();
        // Picks visibility from which packages exist: with none, all purchase controls are hidden;
        // with one, only its layout and the button show; the spacer shows only when both layouts
        // are visible. applyHeaderStyle later resets the two layouts' visibility from the
        // activity's hidden flags.
        if (annualPackage == null && monthlyPackage == null) {
            monthLayout.setVisibility(View.GONE);
            annualLayout.setVisibility(View.GONE);
            allButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else if (annualPackage == null && monthlyPackage != null) {
            monthLayout.setVisibility(View.VISIBLE);
            annualLayout.setVisibility(View.GONE);
            allButton.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);
        } else if (annualPackage != null && monthlyPackage == null) {
            monthLayout.setVisibility(View.GONE);
            annualLayout.setVisibility(View.VISIBLE);
            allButton.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);
        } else {
            monthLayout.setVisibility(View.VISIBLE);
            annualLayout.setVisibility(View.VISIBLE);
            allButton.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        }

        // With a free program, its cover image is shown and its stream is fetched at once; the
        // isLive flag only changes the second argument passed to fetchProgram.
        freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
        if (freeLiveProgram != null) {
            placeholderLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(ProgramUtils.getProgramImageUrl(freeLiveProgram)).into(coverImage);
            player = new PlaybackLoader(this);
            if (freeLiveProgram.isLive()) {
                player.fetchProgram(freeLiveProgram.getId(), false, false);
            }else {
                player.fetchProgram(freeLiveProgram.getId(),true, false);
            }

            // On success the stream plays inside the placeholder and the activity is told playback
            // is active; on failure the player is released and the trailer or nothing is shown,
            // depending on useTrailerFallback.
            player.setCallback(new PlaybackLoader.PlaybackCallback() {
                @Override
                public void onSuccess(PublishPointRequest ppt, String result) {
                    inlineLayout.play(ppt,result, freeLiveProgram);
                    inlineLayout.setCurrentHolder(new LandingPageActivity.VideoHolder(placeholderLayout));
                    landingActivity.setPlaying(true);
                }

                @Override
                public void onFailure() {
                    inlineLayout.releasePlayer();
                    if (useTrailerFallback) {
                        showTrailer();
                    } else {
                        hideInlineLayout();
                    }
                }
            });
        } else {
            // No free program: try the trailer, or hide the placeholder when the fallback has been
            // turned off.
            if (useTrailerFallback) {
                playTrailer();
            } else {
                placeholderLayout.setVisibility(View.GONE);
            }
        }

        // Reads the theme's action bar height so the header content starts below the overlaid
        // toolbar; typedArray must be recycled after use.
        int[] attrsArray = { R.attr.actionBarSize };
        TypedArray typedArray = getContext().obtainStyledAttributes(attrsArray);
        int toolHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        headerView.setPadding(0, toolHeight, 0, 0);
        contentLayout.addView(headerView);
        // Styling runs after the header is attached and after the package-based visibility above,
        // so its hidden flags win for the monthly and annual layouts.
        applyHeaderStyle(headerView);
    }


    private void loadBackgroundImage() {
        if (headerView != null) {
            String image;
            // An image URL supplied by the activity takes priority; otherwise the configured
            // landing image URL is built with the device type as parameter.
            if (LandingPageActivity.landingImageUrl.get() != null) {
                image = LandingPageActivity.landingImageUrl.get();
            }else {
                image = ConfigurationManager.ConfigurationAccess.getUrl("nl.image.path.landing",
                        ConfigurationManager.ConfigurationAccess.ParamsFactory.create("deviceType", DeviceManager.NLDevices.getImageUrlTpye()));
            }
            // Memory and disk caching are both skipped, so each call, from initViews and every
            // onResume, downloads the image again.
            Glide.with(getContext()).load(image).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<GlideDrawable>() {

                @Override
                public void onResourceReady(GlideDrawable resource,
                                               GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // The loaded drawable becomes the header's background rather than an
                    // ImageView's content.
                    headerView.setBackgroundDrawable(resource);
                }
            });
        }

    }


    /**
     * Every element follows the same rule: an activity-supplied value is applied only when present
     * (non-empty text, non-zero size, a color that parses, a typeface that resolves); otherwise
     * the localized default or the layout's own style stays.
     */
    private void applyHeaderStyle(View header) {
        TextView tv_title = (TextView) header.findViewById(R.id.tv_title);
        TextView tv_month_name = (TextView) header.findViewById(R.id.tv_month_name);
        TextView tv_month_content = (TextView) header.findViewById(R.id.tv_month_content);
        TextView tv_month_price = (TextView) header.findViewById(R.id.tv_month_price);
        TextView tv_annual_name = (TextView) header.findViewById(R.id.tv_annual_name);
        TextView tv_annual_content = (TextView) header.findViewById(R.id.tv_annual_content);
        TextView tv_annual_price = (TextView) header.findViewById(R.id.tv_annual_price);
        TextView tv_tip1 = (TextView) header.findViewById(R.id.tv_tip1);
        TextView tv_tip2 = (TextView) header.findViewById(R.id.tv_tip2);
        TextView tv_tip3 = (TextView) header.findViewById(R.id.tv_tip3);

        // Default typefaces are set first so the per-element typeface overrides below can replace
        // them.
        tv_title.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
        tv_month_name.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        tv_month_content.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
        tv_month_price.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        tv_annual_name.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        tv_annual_content.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
        tv_annual_price.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        tv_tip1.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        tv_tip2.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());

        allButton.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());


        /////title
        if (!TextUtils.isEmpty(LandingPageActivity.titleText.get())) {
            tv_title.setText(LandingPageActivity.titleText.get());
        } else {
            tv_title.setText(titleText);
        }

        if (LandingPageActivity.titleTextSize.get().floatValue() != 0.0F) {
            // setTextSize(float) takes the value in scaled pixels; a stored size of 0 means no
            // override.
            tv_title.setTextSize(LandingPageActivity.titleTextSize.get().floatValue());
        }

        if (!TextUtils.isEmpty(LandingPageActivity.titleTextColor.get())) {
            try {
                // The stored color has no leading hash, so one is prepended; a value
                // Color.parseColor rejects is ignored and the layout's color stays.
                tv_title.setTextColor(Color.parseColor("#" + LandingPageActivity.titleTextColor.get()));
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(LandingPageActivity.titleTypeface.get())) {
            // Unknown typeface names return null and leave the default typeface in place.
            Typeface typeface = LandingPageActivity.getTypefaceByName(LandingPageActivity.titleTypeface.get());
            if (typeface != null) {
                tv_title.setTypeface(typeface);
            }
        }

        ///month
        if (!TextUtils.isEmpty(LandingPageActivity.monthlyName.get())) {
            tv_month_name.setText(LandingPageActivity.monthlyName.get());
        } else {
            tv_month_name.setText(monthlyNameText);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.monthlyContent.get())) {
            tv_month_content.setText(LandingPageActivity.monthlyContent.get());
        } else {
            tv_month_content.setText(monthlyText);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.monthlyPrice.get())) {
            tv_month_price.setText(LandingPageActivity.monthlyPrice.get());
        } else {
            // Without a price override the text is built from the package: a display price "4.99"
            // with unit "mo" gives "4.99/mo " followed by the auto-renew text. With neither
            // override nor package, the layout's text stays.
            PurchasableItem item = IABManager.getDefault().getMonthlyPackage();
            if (item != null) {
                String monthPrice = item.getDisplay() + "/" + monthlyUnitText + " " + autoRenewText;
                tv_month_price.setText(monthPrice);
            }
        }

        // The activity's hidden flag alone decides this layout's visibility here, replacing the
        // package check made in initViews.
        if (LandingPageActivity.monthlyHidden.get().booleanValue()) {
            monthLayout.setVisibility(View.GONE);
        } else {
            monthLayout.setVisibility(View.VISIBLE);
        }

        ///annual
        if (!TextUtils.isEmpty(LandingPageActivity.annualName.get())) {
            tv_annual_name.setText(LandingPageActivity.annualName.get());
        } else {
            tv_annual_name.setText(annualNameText);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.annualContent.get())) {
            tv_annual_content.setText(LandingPageActivity.annualContent.get());
        } else {
            tv_annual_content.setText(annualText);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.annualPrice.get())) {
            tv_annual_price.setText(LandingPageActivity.annualPrice.get());
        } else {
            PurchasableItem item = IABManager.getDefault().getAnnualPackage();
            if (item != null) {
                String annualPrice = item.getDisplay() + "/" + annualUnitText + " " + autoRenewText;
                tv_annual_price.setText(annualPrice);
            }
        }

        if (LandingPageActivity.annualHidden.get().booleanValue()) {
            annualLayout.setVisibility(View.GONE);
        } else {
            annualLayout.setVisibility(View.VISIBLE);
        }

        ///purchaseTip1
        if (!TextUtils.isEmpty(LandingPageActivity.tip1Text.get())) {
            tv_tip1.setText(LandingPageActivity.tip1Text.get());
        } else {
            tv_tip1.setText(purchaseTip1);
        }

        if (LandingPageActivity.tip1TextSize.get().floatValue() != 0.0F) {
            tv_tip1.setTextSize(LandingPageActivity.tip1TextSize.get().floatValue());
        }

        if (!TextUtils.isEmpty(LandingPageActivity.tip1TextColor.get())) {
            try {
                tv_tip1.setTextColor(Color.parseColor("#" + LandingPageActivity.tip1TextColor.get()));
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(LandingPageActivity.tip1Typeface.get())) {
            Typeface typeface = LandingPageActivity.getTypefaceByName(LandingPageActivity.tip1Typeface.get());
            if (typeface != null) {
                tv_tip1.setTypeface(typeface);
            }
        }

        ///purchaseTip2
        if (!TextUtils.isEmpty(LandingPageActivity.tip2Text.get())) {
            tv_tip2.setText(LandingPageActivity.tip2Text.get());
        } else {
            tv_tip2.setText(purchaseTip2);
        }

        if (LandingPageActivity.tip2TextSize.get().floatValue() != 0.0F) {
            tv_tip2.setTextSize(LandingPageActivity.tip2TextSize.get().floatValue());
        }

        if (!TextUtils.isEmpty(LandingPageActivity.tip2TextColor.get())) {
            try {
                tv_tip2.setTextColor(Color.parseColor("#" + LandingPageActivity.tip2TextColor.get()));
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(LandingPageActivity.tip2Typeface.get())) {
            Typeface typeface = LandingPageActivity.getTypefaceByName(LandingPageActivity.tip2Typeface.get());
            if (typeface != null) {
                tv_tip2.setTypeface(typeface);
            }
        }

        ///allButton
        if (!TextUtils.isEmpty(LandingPageActivity.buttonTextColor.get())) {
            // The button's text color and background color are overridden independently, each
            // ignored when it does not parse.
            try {
                allButton.setTextColor(Color.parseColor("#" + LandingPageActivity.buttonTextColor.get()));
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(LandingPageActivity.buttonBackgroundColor.get())) {
            try {
                allButton.setBackgroundColor(Color.parseColor("#" + LandingPageActivity.buttonBackgroundColor.get()));
            } catch (Exception e) {

            }
        }

        if (LandingPageActivity.buttonTextSize.get().floatValue() != 0.0F) {
            allButton.setTextSize(LandingPageActivity.buttonTextSize.get().floatValue());
        }

        if (!TextUtils.isEmpty(LandingPageActivity.buttonTypeface.get())) {
            Typeface typeface = LandingPageActivity.getTypefaceByName(LandingPageActivity.buttonTypeface.get());
            if (typeface != null) {
                allButton.setTypeface(typeface);
            }
        }

        if (!TextUtils.isEmpty(LandingPageActivity.buttonText.get())) {

            allButton.setText(LandingPageActivity.buttonText.get());
        } else {
            // Without an override the button shows the localized purchase text, whichever package
            // it will buy.
            allButton.setText(purchaseText);
        }

        appendTermsLinks(tv_tip3);

    }

    /**
     * Splits a label such as "Read our <u>Terms</u> and <u>Privacy</u>" into "Read our ", a
     * clickable "Terms", " and ", and a clickable "Privacy", appending them in that order; text
     * after the last closing tag is not appended.
     */
    private void appendTermsLinks(TextView TosAndPrivacyKey) {
        if (null != TosAndPrivacyKey) {
            // LinkMovementMethod is required for taps to reach the ClickableSpans; without it the
            // links render but do nothing.
            TosAndPrivacyKey.setMovementMethod(LinkMovementMethod.getInstance());
            TosAndPrivacyKey.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
            // The label must contain a <u>...</u> pair; with no <u> the index lookups return -1
            // and substring throws.
            String label = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("TosAndPrivacyKey_android");

            // The label holds two <u>...</u> parts: terms first, privacy policy second.

            TosAndPrivacyKey.append(getTextBeforeLink(label));

            TosAndPrivacyKey.append(createTermsLinkSpan(label));

            TosAndPrivacyKey.append(getTextBetweenLinks(label));

            TosAndPrivacyKey.append(createPrivacyLinkSpan(label));

        }
    }

    private void openTerms() {
        // Both link handlers read a URL and a localized page title from configuration and open
        // them through ActivityUtils.
        String termUrl = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.tos");
        String termText = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("TermsConditionsItemKey");
        openWebPage(termUrl,termText);
    }

    private void openPrivacy() {
        String privacyUrl = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.privacy");
        String privacyText = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("PrivacyPolicyItemKey");
        openWebPage(privacyUrl,privacyText);

    }

    private void openWebPage(String privacyUrl, String privacyText) {
        // Used for both the terms and the privacy page despite the parameter names.
        ActivityUtils.openUrlWithTitle(getActivity(), privacyUrl,privacyText);
    }

    private String getTextBeforeLink(String showText) {
        String textBeforeLink = "";
        if (null != showText) {
            // Everything before the first <u>; for "Read our <u>Terms</u>..." indexOf is 9 and the
            // result is "Read our ".
            int textBefore = showText.indexOf("<u>");
            textBeforeLink = showText.substring(0, textBefore);
        }
        return textBeforeLink;
    }

    private String getTextBetweenLinks(String showText) {
        String textBetweenLink = "";
        if( null != showText ) {
            // Runs from just past the first </u> to the last <u>; in the example that is " and ".
            int between = showText.indexOf("</u>")+"</u>".length();
            int start = showText.lastIndexOf("<u>");
            textBetweenLink = showText.substring(between, start);
        }
        return textBetweenLink;
    }


    private SpannableString createTermsLinkSpan(String showText) {
        SpannableString termLink;
        if (null == showText) {
            termLink = new SpannableString("");
        } else {
            // Text inside the first pair: from after the first <u> up to the first </u>, giving
            // "Terms".
            int textBefore = showText.indexOf("<u>")+"<u>".length();
            int textAfter = showText.indexOf("</u>");
            String termString = showText.substring(textBefore, textAfter);
            termLink = new SpannableString(termString);

            // Render the terms and conditions clickable portion
            ClickableSpan click_to_open_terms = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // super applies the default link styling, including the underline, then the
                    // color is forced to white.
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                }

                @Override
                public void onClick(View widget) {
                    openTerms();
                }
            };

            int start = 0;
            int end = termString.length();
            // The span covers the whole extracted string, so the entire link text is tappable.
            int flag = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;

            termLink.setSpan(click_to_open_terms, start, end, flag);
        }
        return termLink;
    }

    private SpannableString createPrivacyLinkSpan(String showText) {
        SpannableString privacyPolicyLink;
        if (null == showText) {
            privacyPolicyLink = new SpannableString("");
        } else {
            // lastIndexOf selects the second pair; with only one pair in the label both links
            // would show the same text.
            int textBefore = showText.lastIndexOf("<u>")+"<u>".length();
            int textAfter = showText.lastIndexOf("</u>");
            String privacyString = showText.substring(textBefore, textAfter);
            privacyPolicyLink = new SpannableString(privacyString);
            // Render the Privacy Policy Clickable Portion
            ClickableSpan click_to_open_privacy_policy = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                }

                @Override
                public void onClick(View widget) {
                    openPrivacy();
                }

            };
            int start = 0;
            int end = privacyString.length();
            int flag = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;

            privacyPolicyLink.setSpan(click_to_open_privacy_policy, start, end, flag);
        }
        return privacyPolicyLink;

    }



    @Override
    public void onClick(View v) {
        // Handles the five views wired in bindClickListeners by id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_close:
                // Closing hides the inline area and releases its player; nothing restarts it until
                // the watch button, onStart or a live refresh.
                inlineLayout.setVisibility(View.GONE);
                inlineLayout.releasePlayer();
                break;

            case R.id.fragment_channel_watch:
                // Watching re-reads the free program and plays it, or the trailer, or hides the
                // area.
                updateLiveState();
                break;

            case R.id.ll_month:
                // Each offer layout buys its own SKU through the host activity.
                startPurchase(IABManager.getPurchaseSku("pmonthly"));
                break;

            case R.id.ll_annual:
                startPurchase(IABManager.getPurchaseSku("pannual"));
                break;

            case R.id.btn_all:
                // The all-plans button prefers the annual package and falls back to monthly; with
                // neither it does nothing.
                if (annualPackage != null) {
                    startPurchase(IABManager.getPurchaseSku("pannual"));
                } else if (monthlyPackage != null) {
                    startPurchase(IABManager.getPurchaseSku("pmonthly"));
                }
                break;

            default:
                break;
        }

    }

    private void startPurchase(final String type) {
        // Purchases are skipped when the activity is gone or finishing.
        if (landingActivity != null && !landingActivity.isFinishing()) {
            landingActivity.purchase(type);
        }
    }


    /**
     * Both views are made visible before loading starts so the playback callbacks have a visible
     * placeholder to play into.
     */
    private void showLiveProgram() {
        inlineLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        playFreeLiveProgram();
    }

    private void showTrailer() {
        inlineLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        playTrailer();
    }

    /**
     * Releases the player before hiding so no playback continues behind the hidden layout.
     */
    private void hideInlineLayout() {
        inlineLayout.releasePlayer();
        inlineLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
    }

    private void playFreeLiveProgram() {
        // Re-reads the free program; when none is available nothing is loaded and the views made
        // visible by showLiveProgram stay as they are.
        freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
        if(freeLiveProgram != null) {
            // The previous loader is stopped before a new one replaces it.
            if (player != null) {
                player.stop();
            }
            player = new PlaybackLoader(this);
            if (freeLiveProgram.isLive()) {
                player.fetchProgram(freeLiveProgram.getId(), false, false);
            }else {
                player.fetchProgram(freeLiveProgram.getId(), true, false);
            }
            // Same callbacks as in initViews: success plays in the placeholder, failure falls back
            // to the trailer or hides the area.
            player.setCallback(new PlaybackLoader.PlaybackCallback() {
                @Override
                public void onSuccess(PublishPointRequest ppt, String result) {
                    inlineLayout.play(ppt, result,freeLiveProgram);
                    inlineLayout.setCurrentHolder(new LandingPageActivity.VideoHolder(placeholderLayout));
                    landingActivity.setPlaying(true);
                }

                @Override
                public void onFailure() {
                    inlineLayout.releasePlayer();
                    if (useTrailerFallback) {
                        showTrailer();
                    } else {
                        hideInlineLayout();
                    }
                }
            });
        }
    }

    private void playTrailer() {
        // The trailer id comes from the app settings; empty or missing means there is no trailer,
        // so the whole video area is hidden.
        String videoId = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "trailerId");
        if (TextUtils.isEmpty(videoId)) {
            inlineLayout.releasePlayer();
            placeholderLayout.setVisibility(View.GONE);
            inlineLayout.setVisibility(View.GONE);
        } else {
            if (player != null) {
                player.stop();
            }
            player = new PlaybackLoader(this);
            player.fetchProgram(videoId,false, false);
            player.setCallback(new PlaybackLoader.PlaybackCallback() {
                @Override
                public void onSuccess(PublishPointRequest ppt, String result) {
                    // The trailer plays with the program held by ShareDataManager rather than
                    // freeLiveProgram.
                    inlineLayout.play(ppt, result, ShareDataManager.getDefault().getProgram());
                    inlineLayout.setCurrentHolder(new LandingPageActivity.VideoHolder(placeholderLayout));
                    landingActivity.setPlaying(true);
                    // Once a trailer has started, later failures hide the area instead of loading
                    // the trailer again; onStart and a new live program turn the fallback back on.
                    useTrailerFallback = false;
                    // When the layout reports onPlay, the trailer player is released and the video
                    // area hidden.
                    inlineLayout.setPlayListener(new LandingPageInlineLayout.PlayListener() {
                        @Override
                        public void onPlay() {
                            inlineLayout.releasePlayer();
                            placeholderLayout.setVisibility(View.GONE);
                            inlineLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // A failed trailer hides the area with no further fallback.
                    inlineLayout.releasePlayer();
                    placeholderLayout.setVisibility(View.GONE);
                    inlineLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-enables the trailer fallback before deciding what to show.
        useTrailerFallback = true;
        // Playback is refreshed only while the landing page is visible in the activity; the same
        // check guards stop, resume and pause.
        if (landingActivity.isLandingPageVisible()) {
            updateLiveState();
        }
    }

    private void updateLiveState() {
        // Chooses among the live program, the trailer and hiding, the same three outcomes used by
        // the refresh and failure paths.
        freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
        if (freeLiveProgram != null) {
            showLiveProgram();
        } else {
            if (useTrailerFallback) {
                showTrailer();
            } else {
                hideInlineLayout();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (landingActivity.isLandingPageVisible()) {
            // Releases rather than pauses, so onStart has to reload playback through
            // updateLiveState.
            inlineLayout.releasePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending loader and releases the player before the views go away, then removes
        // the live-event listener added in bindClickListeners.
        if (player != null) {
            player.stop();
        }
        if (inlineLayout != null) {
            inlineLayout.releasePlayer();
        }
        LiveEventsManager.getDefault().removeOnLiveEventRefreshListener(this);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Full screen on landscape is enabled only while resumed and disabled again in onPause.
        inlineLayout.enableFullScreenOnLandscape();
        if (landingActivity.isLandingPageVisible()) {
            inlineLayout.resumePlayer();
        }
        // Reloads the header background, which is never cached, on every resume.
        loadBackgroundImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        inlineLayout.disableFullScreenOnLandscape();
        if (landingActivity.isLandingPageVisible()) {
            // Pausing keeps the player so onResume can continue it, unlike onStop which releases
            // it.
            inlineLayout.pausePlayer();
        }
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset changes go straight to the controller.
        landingAdapter.onOffsetChanged(appBarLayout, verticalOffset);
    }

    @Override
    public void onPageShow() {
        // The activity's page callbacks map onto controller scroll events: show and hide to
        // scrolled in and out, select and deselect to scroll start and stop, refresh to scroll
        // change.
        landingAdapter.onScrolledIn();
    }

    @Override
    public void onPageHide() {
        landingAdapter.onScrolledOut();
    }

    @Override
    public void onPageSelected() {
        landingAdapter.onScrollStarted();
    }

    @Override
    public void onPageDeselected() {
        landingAdapter.onScrollStopped();
    }

    @Override
    public void onPageRefresh() {
        landingAdapter.onScrollChanged();
    }

    @Override
    protected String getPageName() {
        // The tracking screen name for this page.
        return TrackingParams.ScreenName.LANDING_PURCHASE.label;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters only when a receiver is set, since unregistering one that was never
        // registered throws.
        if (languageReceiver != null) {
            landingActivity.unregisterReceiver(languageReceiver);
        }
    }

    @Override
    public void onLiveEventRefresh(List<NLSProgram> mLiveEvents) {
        // Compares the newly reported free program with the stored one by id to choose between
        // doing nothing, clearing and reloading.
        NLSProgram temp = LiveEventsManager.getDefault().getFreeLiveProgram();
        boolean isNeedRefresh = false;
        boolean toBlank = false;
        // A reload is needed when a free program appears or its id changes: stored A and new B
        // reloads; stored A and new A, or both null, do nothing.
        if ((freeLiveProgram == null && temp != null) || ((freeLiveProgram != null && temp != null) && !TextUtils.equals(freeLiveProgram.getId(), temp.getId()))) {
            isNeedRefresh = true;
        }

        // A free program that has disappeared clears the live video, falling back to the trailer
        // or hiding the area.
        if ((freeLiveProgram != null && temp == null)) {
            toBlank = true;
        }

        // Both branches update freeLiveProgram, so later refreshes that still have no free
        // program change nothing.
        if (toBlank) {
            freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
            if (useTrailerFallback) {
                showTrailer();
            } else {
                hideInlineLayout();
            }
        } else if (isNeedRefresh) {
            freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
            // On a new program the cover image is swapped too, and the fallback is re-enabled so a
            // failed live stream can show the trailer again.
            Glide.with(getContext()).load(ProgramUtils.getProgramImageUrl(freeLiveProgram)).into(coverImage);
            useTrailerFallback = true;
            showLiveProgram();
        }
    }
}
