/*
 * Runs the sign-in screen: email and password fields that drop spaces as they are typed, a login
 * button, an optional Facebook button, a forgot-password button and a register link. Button clicks
 * go to LoginPresenter. The public getters and show methods let outside callers read the fields
 * and display errors, progress, toasts and the activity result. The host activity must implement
 * OnLoginChangeListener or onAttach throws. onResume uses shared Facebook state to decide whether
 * to show the Facebook button, relabel the login button or request a Facebook token at once.
 */
package com.garlavo.etn.ui.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter.AuxiliaryView;
import com.garlavo.etn.presenter.LoginPresenter;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.activity.RegisterActivity;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;

public class LoginFragment extends MVPBaseFragment implements TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener, AuxiliaryView {

  private AppCompatEditText emailInput;

  private AppCompatEditText passwordInput;

  private AppCompatButton loginButton;

  private AppCompatButton facebookLoginButton;

  private TextView registerButton;

  private AppCompatButton forgotButton;

  private TextView errorMessage;

  private LinearLayout emailContainer;

  private RelativeLayout passwordContainer;

  private OnLoginChangeListener loginListener;

  private ProgressDialogFragment progressDialog;

  /**
   * Read from the "is_from_settings" argument; it only chooses which screen name getPageName
   * reports.
   */
  private boolean isFromSettings;

  @Override
  protected BasePresenter createPresenter() {
    return createPresenter3();
  }

  /**
   * Empty interface; onAttach only checks that the host activity implements it.
   */
  public interface OnLoginChangeListener {

  }

  /**
   * Removes every space from the email by splitting on " " and joining the pieces. The setText
   * call fires this watcher again, but the second pass finds no space and stops. Example: typing a
   * space after "abc" gives "abc " with start 3; it is stripped to "abc" and the cursor goes to 3.
   * The text before start was already free of spaces, so start never exceeds the new length.
   */
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    if (text.toString().contains(" ")) {
      String[] str = text.toString().split(" ");
      String str1 = "";
      for (int i = 0; i < str.length; i++) {
        str1 += str[i];
      }
      emailInput.setText(str1);
      emailInput.setSelection(start);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable arg0) {
    // Any email edit hides the message and restores the email field's normal background; after
    // showGeneralError the password field keeps its error background until it is edited too.
    emailInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edittext_drawable));
    errorMessage.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the interface fails here with a new ClassCastException
      // carrying this message.
      loginListener = (OnLoginChangeListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Your activity must implemets OnLoginChangeListener");
    }
  }

  protected LoginPresenter createPresenter3() {
    return new LoginPresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, container, false);
    return view;
  }

  private void readArguments(){
    Bundle args = getArguments();
    // Defaults to false when the argument is absent.
    if(args!=null && args.containsKey("is_from_settings")){
      this.isFromSettings = args.getBoolean("is_from_settings",false);
    }
  }

  @Override
  protected void onViewReady(View view, Bundle savedInstanceState) {
    readArguments();

    errorMessage = (TextView) view.findViewById(R.id.error_message);
    errorMessage.setVisibility(View.INVISIBLE);
    errorMessage.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());

    emailContainer = (LinearLayout) view.findViewById(R.id.email_container);
    passwordContainer = (RelativeLayout) view.findViewById(R.id.password_container);

    emailInput = (AppCompatEditText) view.findViewById(R.id.email_input);
    emailInput.setHint(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.email"));
    emailInput.setOnFocusChangeListener(this);
    emailInput.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
    emailInput.addTextChangedListener(this);
    // Prefills the stored username; this setText passes through the watcher above, so any spaces
    // in it are removed too.
    emailInput.setText(ShareDataManager.NLShareData.getUsername());

    passwordInput = (AppCompatEditText) view.findViewById(R.id.password_input);
    passwordInput.setOnFocusChangeListener(this);
    passwordInput.setHint(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.password"));
    passwordInput.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
    // Same space stripping and error reset as the email watcher, applied to the password field.
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (text.toString().contains(" ")) {
          String[] str = text.toString().split(" ");
          String str1 = "";
          for (int i = 0; i < str.length; i++) {
            str1 += str[i];
          }
          passwordInput.setText(str1);
          passwordInput.setSelection(start);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        passwordInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edittext_drawable));
        errorMessage.setVisibility(View.INVISIBLE);
      }
    });

    forgotButton = (AppCompatButton) view.findViewById(R.id.forgot_btn);
    forgotButton.setSupportBackgroundTintList(
        ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.common_black)));
    forgotButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("LoginPageForgotKey"));
    forgotButton.setOnClickListener(this);

    loginButton = (AppCompatButton) view.findViewById(R.id.login_btn);
    loginButton.setOnClickListener(this);
    loginButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
    loginButton.setOnClickListener(this);
    loginButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.login"));
    loginButton.setSupportBackgroundTintList(
        ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.common_black)));

    facebookLoginButton = (AppCompatButton) view.findViewById(R.id.facebook_login_btn);
    facebookLoginButton.setSupportBackgroundTintList(ColorStateList.valueOf(
        ContextCompat.getColor(getActivity(), R.color.facebook_signin_btn_color)));
    // Visibility is set here from the feature flag, and onResume can hide the button again.
    if (ShareDataManager.NLShareData.hasFBLoginFunction()) {
      facebookLoginButton.setVisibility(View.VISIBLE);
      facebookLoginButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
      facebookLoginButton.setOnClickListener(this);
      facebookLoginButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("LoginPageFacebookSignInKey"));
    }else{
      facebookLoginButton.setVisibility(View.GONE);
    }

    registerButton = (TextView) view.findViewById(R.id.register_btn);
    // Any styling from Html.fromHtml is lost when getText().toString() is taken below; the
    // clickable span is laid over the plain text.
    registerButton.setText(Html.fromHtml(ConfigurationManager.ConfigurationAccess.LocalizationLookup
        .getLocalizedValue("LoginPageRegisterKey_android")));

    //设置可点击部分的名称
    String register = registerButton.getText().toString();
    SpannableString ss = new SpannableString(register);
    ss.setSpan(new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(getActivity(),R.color.common_black));
      }

      @Override
      public void onClick(View widget) {
        RegisterActivity.start(getContext(),false);
      }
    }, getRegisterLinkStart(register), register.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    registerButton.setText(ss);
    registerButton.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
    registerButton.setOnClickListener(this);
    // LinkMovementMethod is what delivers taps to the ClickableSpan. The view's own click listener
    // reaches onClick, which has no case for register_btn.
    registerButton.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Returns indexOf("?") + 2, at most the text length, and 0 for null. Text without "?" gives
   * -1 + 2 = 1.
   */
  public int getRegisterLinkStart(String register) {
    int start = 0;
    if(register!=null){
      start = Math.min(register.indexOf("?")+2, register.length());
    }
    return start;
  }

  /**
   * The casts rely on presenter being the LoginPresenter returned through createPresenter3; any
   * other id falls through to default.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.login_btn:
        ((LoginPresenter) presenter).login();
        break;
      case R.id.facebook_login_btn:
        ((LoginPresenter) presenter).openFacebookWebView(getActivity());
        break;
      case R.id.forgot_btn:
        ((LoginPresenter) presenter).openForgotPassword(getActivity());
        break;
      default:
        break;
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    switch (view.getId()) {
      case R.id.email_input:
        if (view.hasFocus()) {
          setBackgroundRes(emailContainer, R.drawable.edittext_selected_drawable);
        } else {
          setBackgroundRes(emailContainer, R.drawable.edittext_unselected_drawable);
        }
        break;
      case R.id.password_input:
        if (view.hasFocus()) {
          setBackgroundRes(passwordContainer, R.drawable.edittext_selected_drawable);
        } else {
          setBackgroundRes(passwordContainer, R.drawable.edittext_unselected_drawable);
        }
        break;
      default:
    }
  }

  private void setBackgroundRes(View v, int res) {
    v.setBackground(ContextCompat.getDrawable(getActivity(), res));
  }

  /**
   * Both getters return "" while the input views have not been found yet.
   */
  public String getEmail() {
    return emailInput != null ? emailInput.getText().toString() : "";
  }

  public String getPassword() {
    return passwordInput != null ? passwordInput.getText().toString() : "";
  }

  /**
   * Shows the message, moves focus to the email field and marks it with the error background until
   * the next edit clears it.
   */
  public void showEmailError(String error) {
    errorMessage.setVisibility(View.VISIBLE);
    errorMessage.setText(error);
    emailInput.requestFocus();
    emailInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edittext_error_bg));
  }

  public void showPasswordError(String error) {
    errorMessage.setVisibility(View.VISIBLE);
    errorMessage.setText(error);
    passwordInput.requestFocus();
    passwordInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edittext_error_bg));
  }

  public void showProgress() {
    // The dialog is built once and reused, and the isAdded check keeps repeated calls from showing
    // it twice.
    if (progressDialog == null) {
      progressDialog = ProgressDialogFragment
          .newInstance(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.pullrefreshloading"));
    }
    if (!progressDialog.isAdded()) {
      progressDialog.show(getChildFragmentManager(), null);
    }
  }

  public void hideProgress() {
    // dismissAllowingStateLoss lets this run after the state has been saved, as when onDestroy
    // calls it.
    if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
      progressDialog.dismissAllowingStateLoss();
    }
  }

  public void finishActivity() {
    getActivity().finish();
  }

  public void showGeneralError(String error) {
    passwordInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edittext_error_bg));
    emailInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edittext_error_bg));
    errorMessage.setVisibility(View.VISIBLE);
    errorMessage.setText(error);
  }

  public void showToast(String msg) {
    ActivityUtils.showToast(getActivity(), msg);
  }

  public void setResultCode(int code) {
    getActivity().setResult(code);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    hideProgress();
  }

  @Override
  protected String getPageName() {
    // The settings sign-in and plain sign-in screens report different screen names.
    return isFromSettings? TrackingParams.ScreenName.SETTING_SIGNIN.label : TrackingParams.ScreenName.SIGNIN.label;
  }

  @Override
  public void onResume() {
    super.onResume();
    // When shouldShowFBLogInBtn is false, the Facebook button is hidden. The login button is
    // relabelled when no Facebook track user name is stored; otherwise the progress dialog opens
    // and a Facebook token is requested straight away.
    if (ShareDataManager.NLShareData.hasFBLoginFunction()) {
      if (ShareDataManager.NLShareData.shouldShowFBLogInBtn()) {
        loginButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.login"));
        facebookLoginButton.setVisibility(View.VISIBLE);
      } else {
        if(TextUtils.isEmpty(ShareDataManager.NLShareData.getFBTrackUserName())){
          loginButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("LoginPageLinkAccountKey"));
        }else {
          showProgress();
          ((LoginPresenter) presenter).requestFacebookToken();
        }
        facebookLoginButton.setVisibility(View.GONE);
      }
    }
  }
}
