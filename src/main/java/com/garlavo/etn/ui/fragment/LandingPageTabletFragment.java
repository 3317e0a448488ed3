/*
 * Builds a tablet landing page that offers subscription packages and plays a free live program or
 * a trailer inline in the header. onAttach caches the host activity and checks it. onViewReady
 * then builds the header, wires the click and scroll listeners, and creates the controller that
 * moves the player in and out of the placeholder. populateHeader fills every label from the
 * activity's static overrides, falling back to localized defaults, and reruns whenever a
 * language-change broadcast arrives. Live-event refreshes, the watch button and the start, pause,
 * resume and stop callbacks move the inline player between three states (live program, trailer,
 * hidden), steered by the shared trailerMode flag. Purchases are handed to the activity's purchase
 * method.
 */
package com.garlavo.etn.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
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
 * Besides its own UI work, it acts as the activity's landing-page callback, a live-event refresh
 * listener and the click handler for every button in the header.
 */
public class LandingPageTabletFragment extends TBaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, LiveEventsManager.OnLiveEventRefreshListener, LandingPageActivity.LandingPageCallback {

    /**
     * Scroll container whose offset drives the toolbar fade. It is also passed to the inline
     * layout so the player can track scrolling.
     */
    private CompatScrollView scrollView;
    private LayoutInflater inflater;

    private LinearLayout contentLayout;
    /**
     * Header inflated in setupContent. It holds the package rows, the tips, the terms text and the
     * video placeholder. Its measured height is the end point of the toolbar fade.
     */
    private View headerView;
    private LinearLayout monthLayout;
    private LinearLayout annualLayout;
    private Button allButton;
    /**
     * Slot in the header where the inline player is shown. Its width is set to half the screen
     * width.
     */
    private NLFixedRatioLayout placeholderLayout;
    private ImageView coverImage;
    private ImageView watchImage;
    private Button closeButton;

    /**
     * Created in initInlineLayout, after setupContent has assigned placeholderLayout. isReady
     * dereferences it, so it must not be used before onViewReady has run.
     */
    private InlineLayoutController layoutHelper;
    protected LandingPageInlineLayout inlineLayout;

    /**
     * These localized fallbacks are read once, when the fragment instance is constructed. They are
     * used only when the activity has no non-empty override for the matching label.
     */
    private final String titleText = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.title");
    private final String purchaseText  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase");

    private final String monthlyContent  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.monthly");
    private final String monthlyName  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.monthly.name");
    private final String monthlyUnit  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.monthly.unit");
    private final String annualContent  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.annual");
    private final String annualName  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.annual.name");
    private final String annualUnit  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.annual.unit");
    private final String tip1Text  = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase.tip1");
    private final String tip2Text = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase.tip2");
    private final String autoRenewText = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.package.autorenew");



    /**
     * Read from the purchase manager in setupContent. Together they decide which package rows are
     * shown and which SKU the purchase button buys.
     */
    private PurchasableItem monthlyPackage;
    private PurchasableItem annualPackage;

    private int categorySpacing;
    private int screenWidth;
    private int itemWidth;

    private OnSubscribeListener subscribeListener;
    private PlaybackLoader player;
    private NLSProgram freeLiveProgram;
    private LandingPageActivity activity;
    /**
     * Number of columns used in the item-width calculation in onAttach.
     */
    private int columnCount = 6;
    /**
     * When true, a failed or missing live program falls back to the trailer; when false, the
     * inline area is hidden instead. onStart and a new live program set it back to true, and a
     * successful trailer load clears it.
     */
    private boolean trailerMode = true;
    /**
     * Registered in onViewReady and unregistered in onDestroyView, which then sets it to null.
     */
    private BroadcastReceiver languageReceiver;

    /**
     * Takes no arguments and stores nothing in a bundle; all setup happens in the lifecycle
     * callbacks.
     */
    public static LandingPageTabletFragment newInstance() {
        LandingPageTabletFragment fragment = new LandingPageTabletFragment();
        return fragment;
    }

    /**
     * layoutHelper exists only after onViewReady, so this relies on the view having been created.
     */
    @Override
    public boolean isReady() {
        // Back first leaves a full-screen player; only otherwise does the base class decide.
        return layoutHelper.dismissFullScreen() ? true : super.isReady();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LandingPageActivity. Otherwise this cast throws before the listener
        // check below.
        this.activity = (LandingPageActivity) activity;
        categorySpacing = getResources().getDimensionPixelSize(R.dimen.activity_landing_page_category_space);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Splits the screen width into columnCount columns, with a gap of categorySpacing before,
        // between and after them. For example, 1280 px, spacing 16 and 6 columns give (1280 -
        // 7*16) / 6 = 194 px.
        itemWidth = (screenWidth - (columnCount + 1) * categorySpacing) / columnCount;
        try {
            // A host that does not implement OnSubscribeListener is rejected here with a
            // descriptive exception instead of failing later.
            subscribeListener = (OnSubscribeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Your " + activity.toString() + " must implments OnSubscribeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so setupContent can inflate the header row later, during onViewReady.
        this.inflater = inflater;
        View inflate = inflater.inflate(R.layout.fragment_landing_page, container, false);
        return inflate;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {

        // The receiver is registered first, but it only uses headerView when a broadcast arrives,
        // which happens after setupContent has assigned it.
        registerLanguageReceiver();
        scrollView = (CompatScrollView) view.findViewById(R.id.sv_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        inlineLayout = (LandingPageInlineLayout) view.findViewById(R.id.default_inline_layout_id);
        // Order matters: setupContent finds the header views and closeButton, bindListeners
        // attaches listeners to them, and initInlineLayout needs placeholderLayout to build
        // layoutHelper.
        setupContent();
        bindListeners();
        initInlineLayout();

    }

    private void registerLanguageReceiver() {
        languageReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilds every header label. The text comes from the activity overrides or from
                // the fallback strings already stored in the fields.
                populateHeader(headerView);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.univision.univisionnow.Language_Changed");
        // Registered on the activity, not the fragment, so onDestroyView must unregister it on
        // that same activity.
        activity.registerReceiver(languageReceiver,intentFilter);
    }

    private void initInlineLayout() {
        // The close button is shown only while the player is not attached to a holder. Attach
        // hides it and detach shows it again, after the controller has been told about the change.
        inlineLayout.bindScrollView(scrollView, new InlineHolderListener(){

            @Override
            public void onHolderAttached(InlineHolder holder) {
                layoutHelper.onHolderAttached(holder);
                closeButton.setVisibility(View.GONE);
            }

            @Override
            public void onHolderDetached(InlineHolder holder) {
                layoutHelper.onHolderDetached(holder);
                closeButton.setVisibility(View.VISIBLE);
            }

        });

        layoutHelper = new InlineLayoutController(inlineLayout, placeholderLayout);
    }

    private void bindListeners() {
        watchImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        monthLayout.setOnClickListener(this);
        annualLayout.setOnClickListener(this);
        allButton.setOnClickListener(this);



        // Removed again in onDestroyView, so refreshes reach this fragment only while its view
        // exists.
        LiveEventsManager.getDefault().addOnLiveEventRefreshListener(this);

        // Fades the toolbar background in while the header scrolls out of view
        inlineLayout.setOnScrollListener(new CompatScrollView.ScrollViewListener() {
            private int currentY = 0;
            private int startOffset = 0;
            @Override
            public void onScrollChanged(CompatScrollView scrollView, int x, int y,
                                        int oldx, int oldy) {

                currentY = y;
                int endOffset = headerView.getMeasuredHeight();

                // The alpha rises linearly from 0 to 255 as the scroll moves from startOffset to
                // the header height. For example, with a 600 px header and y = 150, precent = 0.25
                // and alpha = round(63.75) = 64. At 600 px or more the toolbar is fully opaque
                // black.
                if (currentY <= startOffset) {
                    activity.getToolbar().setBackgroundColor(Color.argb(0,0,0,0));
                } else if (currentY > startOffset && currentY < endOffset) {
                    float precent = (float)(currentY-startOffset)/endOffset;
                    int alpha = Math.round(255 * precent);
                    activity.getToolbar().setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                } else if (currentY >= endOffset) {
                    activity.getToolbar().setBackgroundColor(Color.argb(255, 0, 0, 0));
                }
                // Forces the toolbar to redraw with its new background on every scroll step.
                activity.getToolbar().invalidate();
            }
        });
    }

    private void setupContent() {
        // A local value that shadows the field. Here it is used only to size the video
        // placeholder.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        closeButton = (Button) inlineLayout.findViewById(R.id.btn_close);

        // Inflated with contentLayout as parent for its layout params but not attached yet. It is
        // added after the toolbar padding is applied.
        headerView = inflater.inflate(R.layout.fragment_landing_page_item1_tablet, contentLayout, false);
        // Runs right after headerView is assigned, so the null check in loadBackground passes.
        loadBackground();

        placeholderLayout = (NLFixedRatioLayout) headerView.findViewById(R.id.frl_placeholder);
        coverImage = (ImageView) headerView.findViewById(R.id.fragment_channel_video_cover);
        watchImage = (ImageView) headerView.findViewById(R.id.fragment_channel_watch);

        placeholderLayout.getLayoutParams().width = screenWidth / 2;

        monthLayout = (LinearLayout) headerView.findViewById(R.id.ll_month);
        annualLayout = (LinearLayout)headerView.findViewById(R.id.ll_annual);
        allButton = (Button) headerView.findViewById(R.id.btn_all);

        monthlyPackage = IABManager.NLIABManager.getMonthlyPackage();
        annualPackage = IABManager.NLIABManager.getAnnualPackage();

        // The purchase button appears when at least one package exists. populateHeader, called at
        // the end of this method, sets the visibility of the two package rows again from the
        // activity's hidden flags.
        if(annualPackage == null && monthlyPackage == null) {
            monthLayout.setVisibility(View.GONE);
            annualLayout.setVisibility(View.GONE);
            allButton.setVisibility(View.GONE);
        } else if (annualPackage == null && monthlyPackage != null) {
            monthLayout.setVisibility(View.VISIBLE);
            annualLayout.setVisibility(View.GONE);
            allButton.setVisibility(View.VISIBLE);
        } else if (annualPackage != null && monthlyPackage == null) {
            monthLayout.setVisibility(View.GONE);
            annualLayout.setVisibility(View.VISIBLE);
            allButton.setVisibility(View.VISIBLE);
        } else {
            monthLayout.setVisibility(View.VISIBLE);
            annualLayout.setVisibility(View.VISIBLE);
            allButton.setVisibility(View.VISIBLE);
        }

        // With a free live program, its cover image is shown and playback is fetched at once.
        // Without one, the trailer is loaded only if trailerMode is on; otherwise the placeholder
        // is hidden.
        freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
        if (freeLiveProgram != null) {
            placeholderLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(ProgramUtils.getProgramImageUrl(freeLiveProgram)).into(coverImage);

            player = new PlaybackLoader(this);
            if(freeLiveProgram.isLive()) {
                player.fetchProgram(freeLiveProgram.getId(), false, false);
            } else {
                player.fetchProgram(freeLiveProgram.getId(), false, false);
            }

            player.setCallback(new PlaybackLoader.PlaybackCallback() {
                @Override
                public void onSuccess(PublishPointRequest request, String resultPPT) {
                    inlineLayout.play(request, resultPPT, freeLiveProgram);
                    // The placeholder becomes the current holder, so the player is drawn in the
                    // header slot. The activity is then marked as playing.
                    inlineLayout.setCurrentHolder(new LandingPageActivity.VideoHolder(placeholderLayout));
                    activity.setPlaying(true);
                }

                @Override
                public void onFailure() {
                    // Releases the player before choosing the fallback, so a trailer never starts
                    // while the failed player is still held.
                    inlineLayout.releasePlayer();
                    if (trailerMode) {
                        showTrailerLayout();
                    } else {
                        hideInlineLayout();
                    }
                }
            });
        } else {
            if (trailerMode) {
                loadTrailer();
            } else {
                placeholderLayout.setVisibility(View.GONE);
            }
        }

        // Resolves the theme's action bar height, or 0 if the attribute is missing. The header is
        // padded by this amount so its content starts below the overlaid toolbar.
        int[] attrsArray = { R.attr.actionBarSize };
        TypedArray typedArray = getContext().obtainStyledAttributes(attrsArray);
        int toolHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();

        headerView.setPadding(0, toolHeight, 0, 0);
        contentLayout.addView(headerView);
        populateHeader(headerView);

    }


    /**
     * Prefers the image URL held by the activity. Otherwise it builds the configured landing image
     * URL with the device type as a parameter.
     */
    private void loadBackground() {
        if (headerView != null) {
            String url;
            if (LandingPageActivity.landingImageUrl.get() != null) {
                url = LandingPageActivity.landingImageUrl.get();
            } else {
                //Load from Configs
                url = ConfigurationManager.ConfigurationAccess.getUrl("nl.image.path.landing",
                        ConfigurationManager.ConfigurationAccess.ParamsFactory.create("deviceType", DeviceManager.NLDevices.getImageUrlTpye()));
            }

            // The image bypasses Glide's memory and disk caches, so every call downloads it again.
            // onResume calls this on each resume.
            Glide.with(this.getContext())
                    .load(url)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Used as the header background only after the download completes;
                            // until then the header keeps its previous background.
                            headerView.setBackgroundDrawable(glideDrawable);
                        }
                    });
        }
    }

    /**
     * Every label uses the same rule: a non-empty text, a non-zero size or a non-empty color or
     * typeface name from the activity replaces the default. Anything else keeps the default
     * typeface or the localized fallback. Safe to call again, for example after a language change.
     */
    private void populateHeader(View headerView) {

        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);

        TextView tv_month_name = (TextView) headerView.findViewById(R.id.tv_month_name);
        TextView tv_month_content = (TextView) headerView.findViewById(R.id.tv_month_content);
        TextView tv_month_price = (TextView) headerView.findViewById(R.id.tv_month_price);

        TextView tv_annual_name = (TextView) headerView.findViewById(R.id.tv_annual_name);
        TextView tv_annual_content = (TextView) headerView.findViewById(R.id.tv_annual_content);
        TextView tv_annual_price = (TextView) headerView.findViewById(R.id.tv_annual_price);

        TextView tv_tip1 = (TextView) headerView.findViewById(R.id.tv_tip1);
        TextView tv_tip2 = (TextView) headerView.findViewById(R.id.tv_tip2);
        TextView tv_tip3 = (TextView) headerView.findViewById(R.id.tv_tip3);

        // Default typefaces are set first, so the activity's typeface overrides below can replace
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

        if (!TextUtils.isEmpty(LandingPageActivity.titleText.get())) {
            tv_title.setText(LandingPageActivity.titleText.get());
        } else {
            tv_title.setText(titleText);
        }

        if (LandingPageActivity.titleTextSize.get() != 0) {
            // TextView.setTextSize(float) reads the value in scaled pixels (sp).
            tv_title.setTextSize(LandingPageActivity.titleTextSize.get());
        }

        if (!TextUtils.isEmpty(LandingPageActivity.titleTextColor.get())) {

            try {
                // The override holds a hex color without the leading '#'. For example, "FF0000"
                // becomes "#FF0000", which is red. A string that cannot be parsed is ignored and
                // the current color stays.
                tv_title.setTextColor(Color.parseColor("#" + LandingPageActivity.titleTextColor.get()));
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(LandingPageActivity.titleTypeface.get())) {
            // A name that does not resolve to a typeface returns null, and the default typeface
            // stays.
            Typeface typeface = LandingPageActivity.getTypefaceByName(LandingPageActivity.titleTypeface.get());
            if (typeface != null) {
                tv_title.setTypeface(typeface);
            }

        }

        if (!TextUtils.isEmpty(LandingPageActivity.monthlyName.get())) {
            tv_month_name.setText(LandingPageActivity.monthlyName.get());
        } else {
            tv_month_name.setText(monthlyName);
        }

        if(!TextUtils.isEmpty(LandingPageActivity.monthlyContent.get())) {
            tv_month_content .setText(LandingPageActivity.monthlyContent.get());
        } else {
            tv_month_content.setText(monthlyContent);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.monthlyPrice.get())) {
            tv_month_price.setText(LandingPageActivity.monthlyPrice.get());
        } else {
            // This local variable shadows the field and comes from the manager's default instance.
            // With no package and no override, the price view keeps whatever text it had.
            PurchasableItem monthlyPackage = IABManager.getDefault().getMonthlyPackage();
            if (monthlyPackage != null) {
                // For example, a display price of "$4.99" and the unit "mo" give "$4.99/mo"
                // followed by a space and the auto-renew text.
                String price = monthlyPackage.getDisplay() + "/" + monthlyUnit + " " + autoRenewText;
                tv_month_price.setText(price);
            }
        }


        // This runs on every call, including language changes, so the hidden flag always wins over
        // the visibility set from package availability in setupContent.
        if (LandingPageActivity.monthlyHidden.get()) {
            monthLayout.setVisibility(View.GONE);
        } else {
            monthLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.annualName.get())) {
            tv_annual_name.setText(LandingPageActivity.annualName.get());
        } else {
            tv_annual_name.setText(annualName);
        }

        if(!TextUtils.isEmpty(LandingPageActivity.annualContent.get())) {
            tv_annual_content.setText(LandingPageActivity.annualContent.get());
        } else {
            tv_annual_content.setText(annualContent);
        }

        if (!TextUtils.isEmpty(LandingPageActivity.annualPrice.get())) {
            tv_annual_price.setText(LandingPageActivity.annualPrice.get());
        } else {
            // Same rule as the monthly price: an activity override first, otherwise the package's
            // display price with the annual unit and the auto-renew text.
            PurchasableItem annualPackage = IABManager.getDefault().getAnnualPackage();
            if (annualPackage != null) {
                String price = annualPackage.getDisplay() + "/" + annualUnit + " " + autoRenewText;
                tv_annual_price.setText(price);
            }
        }

        if (LandingPageActivity.annualHidden.get()) {
            annualLayout.setVisibility(View.GONE);
        } else {
            annualLayout.setVisibility(View.VISIBLE);
        }

        // The two tips support text, size, color and typeface overrides, the same as the title.
        if (!TextUtils.isEmpty(LandingPageActivity.tip1Text.get())) {
            tv_tip1.setText(LandingPageActivity.tip1Text.get());
        } else {
            tv_tip1.setText(tip1Text);
        }

        if (LandingPageActivity.tip1TextSize.get() != 0) {
            tv_tip1.setTextSize(LandingPageActivity.tip1TextSize.get());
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

        if (!TextUtils.isEmpty(LandingPageActivity.tip2Text.get())) {
            tv_tip2.setText(LandingPageActivity.tip2Text.get());
        } else {
            tv_tip2.setText(tip2Text);
        }

        if (LandingPageActivity.tip2TextSize.get() != 0) {
            tv_tip2.setTextSize(LandingPageActivity.tip2TextSize.get());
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

        // Button overrides cover the text color, the background color, the size, the typeface and
        // the label. A bad color string is ignored, as it is for the labels.
        if (!TextUtils.isEmpty(LandingPageActivity.buttonTextColor.get())) {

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

        if (LandingPageActivity.buttonTextSize.get() != 0) {
            allButton.setTextSize(LandingPageActivity.buttonTextSize.get());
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
            allButton.setText(purchaseText);
        }

        // The terms line is built from the localized template only; it has no activity override.
        setupTosText(tv_tip3);

    }

    private void setupTosText(TextView tv_tip3) {
        if (tv_tip3 != null) {
            // LinkMovementMethod is needed so taps on the clickable spans reach their onClick
            // handlers.
            tv_tip3.setMovementMethod(LinkMovementMethod.getInstance());
            tv_tip3.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());

            // The template is expected to hold two <u>…</u> pairs. The first becomes the terms
            // link and the last becomes the privacy link.
            String showText = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("TosAndPrivacyKey_android");
            // Earlier text is cleared, then pieces are appended in reading order: plain,
            // link, plain, link.
            tv_tip3.setText("");
            tv_tip3.append(textBeforeLink(showText));
            tv_tip3.append(firstLinkSpan(showText));
            tv_tip3.append(textBetweenLinks(showText));
            tv_tip3.append(lastLinkSpan(showText));
        }
    }

    /**
     * Opens the configured terms URL, titled with the localized terms label.
     */
    private void openTerms() {
        openWebPage(ConfigurationManager.ConfigurationAccess.getUrl("nl.service.tos"), ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("TermsConditionsItemKey"));
    }

    private void openPrivacy() {
        openWebPage(ConfigurationManager.ConfigurationAccess.getUrl("nl.service.privacy"), ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("PrivacyPolicyItemKey"));
    }




    /**
     * Every web link from this page goes through ActivityUtils with the host activity.
     */
    private void openWebPage(String url, String title) {
        ActivityUtils.openUrlWithTitle(getActivity(), url, title);
    }

    /**
     * Returns everything before the first "<u>". For "Read our <u>Terms</u> and <u>Privacy
     * Policy</u>", indexOf gives 9, so the result is "Read our ". Returns "" when the template is
     * null.
     */
    private String textBeforeLink(String showText) {
        String text = "";
        if (showText != null) {
            int index = showText.indexOf("<u>");
            text = showText.substring(0, index);
        }
        return text;
    }

    /**
     * Returns the text from just after the first "</u>" up to the last "<u>". In the example above
     * that is substring(21, 26), which is " and ".
     */
    private String textBetweenLinks(String showText) {
        String text = "";
        if (showText != null) {
            int index = showText.indexOf("</u>") + "</u>".length();
            int endIndex = showText.lastIndexOf("<u>");
            text = showText.substring(index, endIndex);
        }
        return text;
    }


    /**
     * Takes the text inside the first <u>…</u>, with the tags removed, and makes it clickable in
     * white. In the example, startIndex 12 and endIndex 17 give "Terms". A tap opens the terms
     * page.
     */
    private SpannableString firstLinkSpan(String showText) {
        SpannableString ss;
        if (showText == null) {
            ss = new SpannableString("");
        } else {
            int startIndex = showText.indexOf("<u>") + "<u>".length();
            int endIndex = showText.indexOf("</u>");
            String text = showText.substring(startIndex, endIndex);
            ss = new SpannableString(text);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link color is set here, after the default drawing state has been
                    // applied, so the link is drawn in white.
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                }

                @Override
                public void onClick(View widget) {
                    openTerms();
                }
            }, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Uses lastIndexOf for both tags, so it takes the last pair. In the example, startIndex 29 and
     * endIndex 43 give "Privacy Policy", and a tap opens the privacy page.
     */
    private SpannableString lastLinkSpan(String showText) {
        SpannableString ss;
        if (showText == null) {
            ss = new SpannableString("");
        } else {
            int startIndex = showText.lastIndexOf("<u>") + "<u>".length();
            int endIndex = showText.lastIndexOf("</u>");
            String text = showText.substring(startIndex, endIndex);
            ss = new SpannableString(text);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                }

                @Override
                public void onClick(View widget) {
                    openPrivacy();
                }
            }, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Each id here belongs to a view registered in bindListeners.
        switch (v.getId()) {

            case R.id.ll_month:
                startPurchase(IABManager.getPurchaseSku("pmonthly"));
                break;
            case R.id.ll_annual:
                startPurchase(IABManager.getPurchaseSku("pannual"));
                break;
            case R.id.btn_all:
                // The single purchase button prefers the annual package, then the monthly one.
                // With neither package it does nothing, although setupContent hides it in that
                // case.
                if (annualPackage != null) {
                    startPurchase(IABManager.getPurchaseSku("pannual"));
                }else if(monthlyPackage != null) {
                    startPurchase(IABManager.getPurchaseSku("pmonthly"));
                }
                break;
            case R.id.btn_close:
                // Hides the inline player and releases it. Playback can be restarted with the
                // watch button or a later refresh.
                inlineLayout.setVisibility(View.GONE);
                inlineLayout.releasePlayer();
                break;
            case R.id.fragment_channel_watch:
                refreshFreeLive();
                break;
            default:
                break;

        }
    }


    /**
     * Skips the purchase when the activity is gone or finishing, so no purchase flow starts on a
     * closing screen.
     */
    private void startPurchase(String purchaseSku) {
        if (activity != null && !activity.isFinishing()) {
            activity.purchase(purchaseSku);
        }
    }

    /**
     * Callers check first that the manager has a free live program, because loadLiveProgram
     * dereferences it without a null check.
     */
    private void showLiveLayout() {
        inlineLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        loadLiveProgram();
    }

    private void showTrailerLayout() {
        inlineLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        loadTrailer();
    }

    /**
     * Releases the player before hiding both views, so no hidden player keeps running.
     */
    private void hideInlineLayout() {
        inlineLayout.releasePlayer();
        inlineLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the program again from the manager and stops any earlier loader before creating a new
     * one, so only one fetch delivers its callbacks.
     */
    private void loadLiveProgram() {
        freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
        if (player != null) {
            player.stop();
        }
        player = new PlaybackLoader(this);
        if(freeLiveProgram.isLive()) {
            player.fetchProgram(freeLiveProgram.getId(), false, false);
        } else {
            player.fetchProgram(freeLiveProgram.getId(), false, false);
        }

        player.setCallback(new PlaybackLoader.PlaybackCallback() {
            @Override
            public void onSuccess(PublishPointRequest request, String resultPPT) {

                inlineLayout.play(request, resultPPT, freeLiveProgram);

                inlineLayout.setCurrentHolder(new LandingPageActivity.VideoHolder(placeholderLayout));
                activity.setPlaying(true);
            }

            @Override
            public void onFailure() {
                inlineLayout.releasePlayer();

                // The fallback follows trailerMode at the moment of failure: true loads the
                // trailer, false hides the inline area.
                if (trailerMode) {
                    showTrailerLayout();
                } else {
                    hideInlineLayout();
                }

            }
        });
    }

    private void loadTrailer() {
        // The trailer id comes from the app settings configuration. An empty or missing id hides
        // the whole inline area and releases the player.
        String trailerId = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "trailerId");

        if (TextUtils.isEmpty(trailerId)) {
            inlineLayout.releasePlayer();
            placeholderLayout.setVisibility(View.GONE);
            inlineLayout.setVisibility(View.GONE);
        } else {
            if (player != null) {
                player.stop();
            }
            player = new PlaybackLoader(this);
            player.fetchProgram(trailerId, false, false);
            player.setCallback(new PlaybackLoader.PlaybackCallback() {
                @Override
                public void onSuccess(PublishPointRequest request, String resultPPT) {

                    // The trailer is played with the program held in the shared data manager, not
                    // with freeLiveProgram.
                    inlineLayout.play(request, resultPPT, ShareDataManager.getDefault().getProgram());

                    inlineLayout.setCurrentHolder(new LandingPageActivity.VideoHolder(placeholderLayout));
                    activity.setPlaying(true);

                    // Once a trailer has loaded, later failures and empty refreshes hide the
                    // inline area instead of loading the trailer again, until onStart or a new
                    // live program sets the flag back.
                    trailerMode = false;
                    // When the inline layout reports onPlay, the trailer is released and both
                    // views are hidden.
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
        // Each return to the foreground allows the trailer fallback again before the player is
        // refreshed.
        trailerMode = true;
        // The player is refreshed only while the activity reports the landing page as visible. The
        // same check guards onStop, onPause and onResume.
        if(activity.isLandingPageVisible()) {
            refreshFreeLive();
        }
    }

    /**
     * Picks one of three states: the live layout if the manager has a free program, otherwise the
     * trailer if trailerMode is on, otherwise hidden.
     */
    private void refreshFreeLive() {

        freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();

        if (freeLiveProgram != null) {
            showLiveLayout();
        } else if (trailerMode) {
            showTrailerLayout();
        } else {
            hideInlineLayout();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(activity.isLandingPageVisible()) {
            // Releases the player when the fragment stops, and onStart builds it again through
            // refreshFreeLive.
            inlineLayout.releasePlayer();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending fetch, releases the player, and detaches from the live-event manager
        // and the language broadcast, so none of them touch views that no longer exist.
        if (player != null) {
            player.stop();
        }
        if (inlineLayout != null) {
            inlineLayout.releasePlayer();
        }
        LiveEventsManager.getDefault().removeOnLiveEventRefreshListener(this);
        if (languageReceiver != null) {
            activity.unregisterReceiver(languageReceiver);
            // Set to null so a second onDestroyView does not unregister the receiver twice.
            languageReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(activity.isLandingPageVisible()) {
            // Resumes whatever the inline layout holds, and reloads the background, bypassing the
            // cache.
            inlineLayout.resumePlayer();
        }

        loadBackground();

    }

    @Override
    public void onPause() {
        super.onPause();
        if(activity.isLandingPageVisible()) {
            // The pause is the counterpart of the resume in onResume, under the same visibility
            // check.
            inlineLayout.pausePlayer();        }
    }


    @Override
    protected String getPageName() {
        // The screen name reported to tracking through the base fragment.
        return TrackingParams.ScreenName.LANDING_PURCHASE.label;
    }

    @Override
    public void onLiveEventRefresh(List<NLSProgram> mLiveEvents) {
        boolean isNeedRefresh = false;
        NLSProgram temp = LiveEventsManager.getDefault().getFreeLiveProgram();

        // TextUtils.equals accepts null ids, so a program without an id is compared without
        // throwing.
        if ( (freeLiveProgram == null && temp != null) || (freeLiveProgram != null && temp !=null && ! TextUtils.equals(freeLiveProgram.getId(), temp.getId())) )  {
            isNeedRefresh = true;
        }

        boolean toBlank = false;

        // The free program went away. In trailer mode the trailer takes its place; otherwise the
        // player is released and hidden. Both branches update freeLiveProgram.
        if (freeLiveProgram != null && temp == null) {
            toBlank = true;
        }

        if (toBlank) {
            freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
            if (trailerMode) {
                showTrailerLayout();
            }else {
                hideInlineLayout();
            }
        } else if (isNeedRefresh) {
            freeLiveProgram = LiveEventsManager.getDefault().getFreeLiveProgram();
            // The cover is reloaded and trailerMode is set back to true, so if the new program
            // fails to play it can fall back to the trailer.
            Glide.with(getContext()).load(ProgramUtils.getProgramImageUrl(freeLiveProgram)).into(coverImage);
            trailerMode = true;
            showLiveLayout();

        }
    }

    /**
     * No action is taken on app bar offset changes; the scroll listener on the inline layout fades
     * the toolbar.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }


    /**
     * This and the following player and login callbacks take no action here. Playback results
     * arrive through the PlaybackLoader callbacks and the inline layout.
     */
    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPlayerComplete() {

    }

    @Override
    public void onLoginRequired() {

    }
}
