package com.garlavo.etn.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter.ResetPasswordPresenter;
import com.garlavo.etn.presenter.ResetPasswordView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;

public class ForgotPwdFragment extends MVPBaseFragment implements TextWatcher, View.OnClickListener, ResetPasswordView {

    private TextView tipView;
    private AppCompatEditText emailInput;
    private AppCompatButton sendButton;
    private ProgressDialogFragment progressDialog;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected ResetPasswordPresenter buildPresenter() {
        return new ResetPasswordPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgotpwd, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        tipView = (TextView) view.findViewById(R.id.tip);
        tipView.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        tipView.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ForgotPasswordPageTitleKey"));

        sendButton = (AppCompatButton) view.findViewById(R.id.send_btn);
        sendButton.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        sendButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ForgotPasswordPageSendEmailKey"));
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        sendButton.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.common_gray)));

        emailInput = (AppCompatEditText) view.findViewById(R.id.email_input);
        emailInput.setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        emailInput.setHint(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.email"));
        emailInput.addTextChangedListener(this);
    }

    @Override
    public String getEmail() {
        return  emailInput.getText().toString();
    }

    @Override
    public void showLoading() {
        if(progressDialog != null) {
            progressDialog.show(getChildFragmentManager(), null);
        } else {
            progressDialog = ProgressDialogFragment.newInstance(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.pullrefreshloading"));
            progressDialog.show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void showMessage(String msg2) {
        ActivityUtils.showToast(getActivity(),msg2);
    }

    @Override
    public void finishScreen() {
        getActivity().finish();
    }

    @Override
    protected String getScreenName() {
        return TrackingParams.ScreenName.FORGOT_PASSWORD.label;
    }

    @Override
    public void onClick(View v) {
        ((ResetPasswordPresenter) presenter).requestPasswordReset();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spaces are stripped from the e-mail input
        if (s.toString().contains(" ")) {
            String[] str = s.toString().split(" ");
            String str1 = "";
            for (int i = 0; i < str.length; i++) {
                str1 += str[i];
            }
            emailInput.setText(str1);
            emailInput.setSelection(start);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.common_black)));
        } else {
            sendButton.setEnabled(false);
            sendButton.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.common_gray)));
        }
    }
}
