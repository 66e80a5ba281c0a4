/*
 * Callbacks between an authentication screen and its handler: showMode switches among login,
 * register and password-reset modes, and the on-methods carry the user's entered values.
 */
package com.velrivan.listener;

public interface AuthView {

    enum AuthMode {
        LOGIN,
        REGISTER,
        RESET_PASSWORD
    }

    void showMode(AuthMode authMode);

    void onRequestRegisterCode(String phone);

    void onWeChatLogin();

    void onLogin(String username, String password);

    void onRegister(String username, String password, String retypePassword);

    void onResetPassword(String username);

    void onChangePassword(String username, String oldPassword, String newPassword);
}
