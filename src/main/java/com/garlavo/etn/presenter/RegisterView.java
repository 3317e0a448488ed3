package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

/**
 * Screen contract for RegisterPresenter. Getters return raw field text, and the presenter trims it
 * where needed. The field error methods receive localized text, while showError receives the
 * server's code.
 */
public interface RegisterView extends BaseView {


    /**
     * 显示加载视图
     */
    void showLoading();

    /**
     * 显示错误信息
     *
     * @param message 错误信息
     */
    void showError(String message);

    /**
     * 显示FB按钮
     */
    void setFbLoginButtonVisibility(int visible);

    /**
     * 隐藏加载视图
     */
    void hideLoading();

    /**
     * 显示名字错误信息
     *
     * @param message 要显示的错误信息
     */
    void showFirstNameError(String message);

    /**
     * 获取名字
     *
     * @return 名字
     */
    String getFirstName();

    /**
     * 显示名字错误信息
     *
     * @param message 要显示的错误信息
     */
    void showLastNameError(String message);

    /**
     * 获取姓氏
     *
     * @return 姓氏
     */
    String getLastName();

    /**
     * 显示密码错误信息
     *
     * @param message 要显示的错误信息
     */
    void showPasswordError(String message);

    /**
     * 显示确认密码错误信息
     *
     * @param message 要显示的错误信息
     */
    void showConfirmPasswordError(String message);

    /*
    获取确认密码
     */
    String getConfirmPassword();

    /**
     * 显示邮箱错误信息
     *
     * @param message 要显示的错误信息
     */
    void showEmailError(String message);

    /*
    获取邮箱
     */
    String getEmail();

    /**
     * 显示协议错误信息
     *
     * @param message 要显示的错误信息
     */
    void showTosError(String message);

    /**
     * 显示信息
     */
    void showMessage(String message);

    /**
     * 是否选中订阅新闻
     *
     * @return 布尔值
     */
    boolean isNewsOptedIn();

    /**
     * 是否同意了协议
     *
     * @return 布尔值
     */
    boolean isAgreedToTos();

    /**
     * Called together with setFbLoginButtonVisibility(View.GONE) when the button must not appear.
     */
    void hideFbLoginButton();

    /**
     * 获取密码
     *
     * @return 密码
     */
    String getPassword();

}
