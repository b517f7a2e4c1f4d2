package com.priberix.pop.business.user;

/**
 * Callbacks for the login lifecycle: in progress, failure, success and logout.
 */
public interface UserListener {
    /**
     * 用户登录中
     */
    void onUserLoginInProgress();

    /**
     * 用户登录失败
     * @param errCode
     * @param errMsg
     */
    void onUserLoginFailed(int errCode, String errMsg);

    /**
     * 用户登录成功
     * @param uiCustomer
     */
    void onUserLogin(Object uiCustomer);

    /**
     * 用户退出登录
     */
    void onUserLogout();
}
