/*
 * Storage contract for phone codes scoped by language. The overloads without a language use an
 * implementation-chosen default, inserts report success as a boolean, and clear returns a count.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.storage;

import com.tordabex.sandbox.models.PhoneCode;

import java.util.List;

public interface PhoneCodeStorage {
    boolean insertItemArray(List<PhoneCode> phoneCodes);

    boolean insertItemArray(List<PhoneCode> phoneCodes, String language);

    boolean insertItem(PhoneCode phoneCode, String language);

    List<PhoneCode> queryItems();

    List<PhoneCode> queryItems(String language);

    int clear();

    int clear(String language);
}
