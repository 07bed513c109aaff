/*
 * Callbacks for the login lifecycle: success with a user object, failure with code and message, in
 * progress, and logout.
 */
package com.priberix.dmallos.business.user;

public interface UserListener {
    void onUserLogin(Object user);

    void onUserLoginFailed(int code, String msg);

    void onUserLoginInProgress();

    void onUserLogout();
}
