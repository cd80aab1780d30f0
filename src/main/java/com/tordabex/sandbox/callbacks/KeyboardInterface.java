/*
 * Callback pair notified when the soft keyboard is shown or hidden.
 */
package com.tordabex.sandbox.callbacks;

public interface KeyboardInterface {
    void onShowKeyBoard();

    void onHideKeyBoard();
}
