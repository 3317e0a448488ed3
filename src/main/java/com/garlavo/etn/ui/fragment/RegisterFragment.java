/*
 * Acts as the passive view of RegisterPresenter: the fragment only wires up the inputs and
 * buttons. The presenter reads the form back through the getters and reports each invalid field
 * through the matching show-error method. A register click passes the clicked view to the
 * presenter, a Facebook click starts the presenter's login, and the presenter also decides whether
 * the Facebook button shows. The progress dialog is created on first use and reused for every
 * later loading phase.
 */
package com.garlavo.etn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter.RegisterPresenter;
import com.garlavo.etn.presenter.RegisterView;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;

/**
 * Account registration form for RegisterPresenter: names, e-mail, password twice, news opt-in and
 * terms; or Facebook sign-in.
 */
public class RegisterFragment extends MVPBaseFragment<RegisterPresenter> implements RegisterView, View.OnClickListener {

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private CheckBox newsCheck;
    private CheckBox tosCheck;
    private View facebookButton;
    private ProgressDialogFragment progressDialog;

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // The getters and error setters use these fields without checks, so the presenter must not
        // call back before onViewReady has run.
        firstNameInput = (EditText) view.findViewById(R.id.first_name_input);
        lastNameInput = (EditText) view.findViewById(R.id.last_name_input);
        emailInput = (EditText) view.findViewById(R.id.email_input);
        passwordInput = (EditText) view.findViewById(R.id.password_input);
        confirmPasswordInput = (EditText) view.findViewById(R.id.confirm_password_input);
        newsCheck = (CheckBox) view.findViewById(R.id.news_check);
        tosCheck = (CheckBox) view.findViewById(R.id.tos_check);
        facebookButton = view.findViewById(R.id.facebook_login_btn);
        view.findViewById(R.id.register_btn).setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // Called after facebookButton is assigned, because the visibility setters below use it.
        getPresenter().updateFbLoginButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // The presenter reads the form through the getters; the clicked button is passed
                // along with the activity.
                getPresenter().register2(getActivity(), v);
                break;
            case R.id.facebook_login_btn:
                getPresenter().openFbLogin(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        // Built once with the localized loading text and kept, so repeated calls reuse the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(
                    ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.pullrefreshloading"));
        }
        // The isAdded check stops the same fragment from being shown twice, which would throw an
        // IllegalStateException.
        if (!progressDialog.isAdded()) {
            // Shown in the child fragment manager so it follows this fragment's lifecycle; with
            // the null tag, it can be reached only through this field.
            progressDialog.show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isAdded()) {
            // Allows state loss because a request can end after the state was saved, when a plain
            // dismiss would throw.
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showError(String message) {
        // The raw message is mapped to the text the user sees through ActivityUtils before the
        // toast.
        showMessage(ActivityUtils.getRegisterErrorMessage(message));
    }

    @Override
    public void showMessage(String message) {
        ActivityUtils.showToast(getActivity(), message);
    }

    @Override
    public void setFbLoginButtonVisibility(int visible) {
        facebookButton.setVisibility(visible);
    }

    @Override
    public void hideFbLoginButton() {
        facebookButton.setVisibility(View.GONE);
    }

    @Override
    public void showFirstNameError(String message) {
        firstNameInput.setError(message);
    }

    @Override
    public void showLastNameError(String message) {
        lastNameInput.setError(message);
    }

    @Override
    public void showPasswordError(String message) {
        passwordInput.setError(message);
    }

    @Override
    public void showConfirmPasswordError(String message) {
        confirmPasswordInput.setError(message);
    }

    @Override
    public void showEmailError(String message) {
        emailInput.setError(message);
    }

    @Override
    public void showTosError(String message) {
        // CheckBox inherits setError from TextView, so the error icon and message appear on the
        // box itself.
        tosCheck.setError(message);
    }

    @Override
    public String getFirstName() {
        // Returned exactly as typed, without trimming; any validation is left to the presenter.
        return firstNameInput.getText().toString();
    }

    @Override
    public String getLastName() {
        return lastNameInput.getText().toString();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return confirmPasswordInput.getText().toString();
    }

    @Override
    public boolean isNewsOptedIn() {
        return newsCheck.isChecked();
    }

    @Override
    public boolean isAgreedToTos() {
        return tosCheck.isChecked();
    }
}
