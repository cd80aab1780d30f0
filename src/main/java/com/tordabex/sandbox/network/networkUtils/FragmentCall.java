/*
 * Contract for fragments that take Message objects and a resume callback.
 */
package com.tordabex.sandbox.network.networkUtils;

import android.os.Message;

public interface FragmentCall {
    void onFragmentHandleMessage(Message msg);
    void  onResume();
}
