package com.garlavo.etn.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.IABManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.presenter.PurchasePresenter;
import com.garlavo.etn.presenter.PurchaseView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;

/**
 * Purchase screen offering a monthly and an annual plan. Texts, prices and images vary with the
 * presenter's purchase type and with phone or tablet.
 */
public class SubscribeFragment extends MVPBaseFragment implements View.OnClickListener,  PurchaseView {

    private ImageView picView;
    private TextView picTextView;
    private TextView titleOne;
    private TextView subTitleOne;
    private TextView descriptionOne;
    private AppCompatButton monthButton;
    private TextView priceOne;
    private TextView titleTwo;
    private TextView subTitleTwo;
    private TextView descriptionTwo;
    private AppCompatButton annualButton;
    private TextView priceTwo;
    private ImageView picOne;
    private ImageView picTwo;
    private TextView tipOne;
    private TextView tipTwo;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected PurchasePresenter buildPresenter() {
        return new PurchasePresenter();
    }

    /**
     * The arguments must be read here, before onViewReady runs, because the view setup branches on
     * getPurchaseType().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PurchasePresenter) presenter).readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe, container, false);
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {

        picView = (ImageView) rootView.findViewById(R.id.pic);
        picTextView = (TextView) rootView.findViewById(R.id.pic_text);
        picTextView.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());

        titleOne = (TextView) rootView.findViewById(R.id.title_one);
        titleOne.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        subTitleOne = (TextView) rootView.findViewById(R.id.sub_title_one);
        subTitleOne.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        descriptionOne = (TextView) rootView.findViewById(R.id.des_one);
        descriptionOne.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());


        monthButton = (AppCompatButton) rootView.findViewById(R.id.month_btn);
        monthButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        monthButton.setOnClickListener(this);
        monthButton.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("SubscribeBtn"));

        priceOne = (TextView) rootView.findViewById(R.id.price_one);
        priceOne.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());


        titleTwo = (TextView) rootView.findViewById(R.id.title_two);
        titleTwo.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        subTitleTwo = (TextView) rootView.findViewById(R.id.sub_title_two);
        subTitleTwo.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        descriptionTwo = (TextView) rootView.findViewById(R.id.des_one);
        descriptionTwo.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());



        annualButton = (AppCompatButton) rootView.findViewById(R.id.annual_btn);
        annualButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        annualButton.setOnClickListener(this);
        annualButton.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("SubscribeBtn"));

        priceTwo = (TextView) rootView.findViewById(R.id.price_two);
        priceTwo.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());

        descriptionTwo.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());

        // Type 99 hides both price views and shows localized month and annual subtitles instead of
        // store prices.
        if(((PurchasePresenter) presenter).getPurchaseType() == 99)
        {
            picTextView.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.landing.purchase").toString());
            priceOne.setVisibility(View.GONE);
            priceTwo.setVisibility(View.GONE);
            subTitleOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("SubscribeMonth"));
            subTitleTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("SubscribeAnnual"));
            subTitleTwo.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            subTitleOne.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

            titleOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlyAccessKeyPhone"));
            titleTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualAccessKeyPhone"));

            descriptionOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlyDescriptionKey"));
            descriptionTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualDescriptionKey"));

        }
        else {
            picTextView.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageTitleKey"));
            priceOne.setVisibility(View.VISIBLE);
            priceTwo.setVisibility(View.VISIBLE);

            priceOne.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            priceTwo.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            subTitleOne.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            subTitleTwo.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

            // The subtitle shows the store display price plus "/", and the price view holds the
            // suffix text, for example "$4.99/" followed by the monthly suffix. Concatenating with
            // "/" turns the Html result into plain text, so any markup styling is lost. If a
            // package is null, its subtitle and price keep the layout's text.
            if(IABManager.getDefault().getMonthlyPackage() != null)
            {
                subTitleOne.setText(Html.fromHtml(IABManager.getDefault().getMonthlyPackage().getDisplay())+"/");
                priceOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlySuffixKey"));
            }
            if(IABManager.getDefault().getAnnualPackage() != null)
            {
                subTitleTwo.setText(Html.fromHtml(IABManager.getDefault().getAnnualPackage().getDisplay())+"/");
                priceTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualSuffixKey"));
            }
            descriptionOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlyDescriptionKey"));
            descriptionTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualDescriptionKey"));

        }

        // This runs after the purchase-type branch, so its titles replace any titles set there.
        // Tablets use the Pad keys and phones the Phone keys.
        if (DeviceManager.NLDevices.isTablet()) {
            titleOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlyAccessKeyPad"));
            titleTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualAccessKeyPad"));
            picOne = (ImageView) rootView.findViewById(R.id.pic_one);
            picOne.setVisibility(View.VISIBLE);
            picTwo = (ImageView) rootView.findViewById(R.id.pic_two);
            picTwo.setVisibility(View.VISIBLE);


            // Type 100 shows the regain background and, on tablets only, the auto-renew tips.
            // tipOne and tipTwo stay null for any other type.
            if(((PurchasePresenter) presenter).getPurchaseType() == 100) {
                picView.setImageResource(R.drawable.regain_bg_tablet);
                tipOne = (TextView) rootView.findViewById(R.id.tip_one);
                tipTwo = (TextView) rootView.findViewById(R.id.tip_two);
                tipOne.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
                tipTwo.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());

                tipOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlyAutoRenewedKey"));
                tipTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualAutoRenewedKey"));
            }else
                picView.setImageResource(R.drawable.sub_bg_tablet);

        } else {
            titleOne.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageMonthlyAccessKeyPhone"));
            titleTwo.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("PurchasePageAnnualAccessKeyPhone"));
            if(((PurchasePresenter) presenter).getPurchaseType() == 100)
                picView.setImageResource(R.drawable.regain_bg);
            else
            picView.setImageResource(R.drawable.sub_bg);

        }
    }



    @Override
    public void onClick(View v) {
        // Picks the SKU by the clicked button. The monthly SKU is trimmed of surrounding
        // whitespace; the annual one is passed as returned.
        switch (v.getId()) {
            case R.id.month_btn:
                ((PurchasePresenter) presenter).purchase(getActivity(), IABManager.getPurchaseSku("pmonthly").trim());
                break;
            case R.id.annual_btn:
                ((PurchasePresenter) presenter).purchase(getActivity(), IABManager.getPurchaseSku("pannual"));
                break;
            default:
                break;
        }
    }



    /**
     * Gives the presenter the fragment's arguments; this is null when none were set.
     */
    @Override
    public Bundle getFragmentArguments() {
        return getArguments();
    }

    @Override
    protected String cancelRequests() {
        // The tracking name depends on whether the screen was opened from settings. A null
        // presenter falls back to REGAIN_ACCESS.
        return presenter != null && ((PurchasePresenter) presenter).fromSettings
                ? TrackingParams.ScreenName.SETTING_REGAIN_ACCESS.label
                : TrackingParams.ScreenName.REGAIN_ACCESS.label;
    }
}
