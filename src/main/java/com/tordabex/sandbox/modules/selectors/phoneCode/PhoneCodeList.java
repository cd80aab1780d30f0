/*
 * Contract for a phone code list: replace, append, clear and refresh items, read one by position,
 * and react to a selection.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode;

import com.tordabex.sandbox.models.PhoneCode;

import java.util.List;

public interface PhoneCodeList {
    void setItems(List<PhoneCode> items);

    void addItems(List<PhoneCode> items);

    void clearList();

    void updateList();

    void onItemSelected(PhoneCode item);

    PhoneCode getItem(int position);
}
