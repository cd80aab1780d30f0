// Stand-in for the Ping++ SDK: the merchant's side of a payment and of the card manager.
package com.pingplusplus.nocard.minterface;

import android.content.Intent;

import org.json.JSONObject;

public interface PaymentHandler {
    void handlePaymentResult(Intent data);

    void handleCardOperation(int operation, JSONObject params, CardOperationCallback callback);
}
