// Stand-in for the Ping++ SDK: how the merchant answers a card operation.
package com.pingplusplus.nocard.minterface;

public interface CardOperationCallback {
    void continueOperation(String customerJson, boolean success, String errorMessage);
}
