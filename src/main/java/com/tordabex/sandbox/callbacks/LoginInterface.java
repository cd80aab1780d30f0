/*
 * Login callbacks: the login was cancelled, or the user should go to login.
 */
package com.tordabex.sandbox.callbacks;

public interface LoginInterface {
    void onCancelLogin();

    void onRedirectToLogin();
}
