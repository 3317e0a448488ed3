/*
 * Thank-you screen shown after a purchase, offering ways to create or attach an account. It fills
 * localized texts and hands each action to the login-options presenter: the create button opens
 * registration, the Facebook button opens Facebook login, and a tappable label at the end of a
 * line of text opens login. On each resume the presenter checks the Facebook login state and can
 * show or hide the Facebook button through setFacebookButtonVisibility. Detaching the view
 * finishes the host activity.
 */
package com.garlavo.etn.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter.LoginOptionsPresenter;
import com.garlavo.etn.presenter.LoginOptionsView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;

public class IAPFinishFragment extends MVPBaseFragment implements View.OnClickListener, LoginOptionsView {


    private ImageView topImage;
    private AppCompatButton successButton;
    private TextView topText;
    private TextView midText;
    private TextView bottomText;
    private AppCompatButton loginButton;
    private AppCompatButton facebookButton;
    private TextView loginText;
    private ProgressDialogFragment progressDialog;

    @Override
    protected BasePresenter createPresenter() {
        return createLoginOptionsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iapfinish, container, false);
    }

    protected LoginOptionsPresenter createLoginOptionsPresenter() {
        return new LoginOptionsPresenter();
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        topImage = (ImageView) view.findViewById(R.id.top_pic);

        successButton = (AppCompatButton) view.findViewById(R.id.success_btn);
        successButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        successButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.purchase.success.header"));

        topText = (TextView) view.findViewById(R.id.top_text);
        topText.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        topText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ThankForPurchaseTitleKey"));

        midText = (TextView) view.findViewById(R.id.mid_text);
        midText.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        midText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ThankForPurchaseMessageKey"));

        bottomText = (TextView) view.findViewById(R.id.bottom_text);
        // The localized text is parsed as HTML, so markup in it is rendered.
        bottomText.setText(Html.fromHtml(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.purchase.success.noaccount")));
        bottomText.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());

        loginButton = (AppCompatButton) view.findViewById(R.id.login_btn);
        loginButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        loginButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.purchase.success.create"));
        loginButton.setOnClickListener(this);
        loginButton.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.common_black)));

        facebookButton = (AppCompatButton) view.findViewById(R.id.facebook_login_btn);
        facebookButton.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.facebook_signin_btn_color)));
        // Without the Facebook login function the button is hidden and gets no click listener, so
        // onClick never receives its id.
        if (ShareDataManager.NLShareData.hasFBLoginFunction()) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
            facebookButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("LoginPageFacebookSignInKey"));
            facebookButton.setOnClickListener(this);
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        loginText = (TextView) view.findViewById(R.id.login_text);
        loginText.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        // Each "%3d" in the localized text is turned into "=" before the HTML is parsed.
        loginText.setText(Html.fromHtml(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.purchase.success.login").replace("%3d", "=")));
        // The trailing login label of the text opens the login screen
        SpannableString lgss = new SpannableString(loginText.getText().toString());
        // The span covers the last N characters, N being the length of the localized
        // "etn.account.login": a 30-character text with a 6-character label makes characters 24 to
        // 30 clickable. The text must end with that label and be at least as long, or the span
        // start falls before zero. Because the SpannableString is built from the plain string,
        // this one span replaces the HTML styling set just above.
        lgss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginOptionsPresenter)presenter).openLogin(getActivity());
            }
        }, lgss.length() - ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.account.login").length(), lgss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        loginText.setText(lgss);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        loginText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
       // Only the login and Facebook buttons have this listener; the success button has none, so
       // its id never reaches here.
       switch (v.getId()) {
           case R.id.facebook_login_btn:
               ((LoginOptionsPresenter)presenter).openFacebookLogin(getActivity());
               break;
           case R.id.login_btn:
               ((LoginOptionsPresenter)presenter).openRegister(getActivity());
               break;
       }
    }

    @Override
    protected String getPageName() {
        return TrackingParams.ScreenName.PURCHASE_SUCCESS.label;
    }

    @Override
    public void onResume() {
        // Checked again on every resume, so the Facebook button can change after returning from
        // another screen.
        super.onResume();
        ((LoginOptionsPresenter)presenter).checkFacebookLogin();
    }

    @Override
    public void setFacebookButtonVisibility(int visibility) {
       // Calls that come before the button has been found do nothing.
       if(facebookButton != null) {
           facebookButton.setVisibility(visibility);
       }
    }

    @Override
    public void showLoading() {
        // The dialog is created on first use and kept; the isAdded check stops the same dialog
        // from being shown twice.
        if(progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.pullrefreshloading"));
        }
        if (!progressDialog.isAdded()) {
            progressDialog.show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is actually showing; dismissAllowingStateLoss still works
        // after the activity has saved its state.
        if(progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        ActivityUtils.showToast(getActivity(), msg);
    }

    @Override
    public void showSuccessMessage(String msg) {
        ActivityUtils.showToast(getActivity(), msg);
    }

    @Override
    public void detachView() {
        // Detaching the view finishes the host activity.
        getActivity().finish();
    }
}
