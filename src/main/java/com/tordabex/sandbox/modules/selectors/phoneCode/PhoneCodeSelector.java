/*
 * Adds a key name and two selection status values to the list contract.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode;

public interface PhoneCodeSelector extends PhoneCodeList {
    String PHONE_CODE = "phone_code";

    int PHONE_SELECTED = 1;
    int PHONE_NOT_SELECTED = -1;
}
