/*
 * Presenter for the phone code list: lifecycle callbacks, pull-to-refresh through
 * SwipeRefreshLayout's onRefresh, and a call to query country codes.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.presenters;

import android.support.v4.widget.SwipeRefreshLayout;

public interface PhoneCodeListPresenter extends SwipeRefreshLayout.OnRefreshListener {
    void onCreate();

    void onCreateView();

    void onResume();

    void onPause();

    void onDestroy();

    @Override
    void onRefresh();

    void queryCountryCodes();

}
