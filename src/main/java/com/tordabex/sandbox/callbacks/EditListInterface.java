/*
 * Click and long-click callbacks, each receiving the ProfileInfoDetailModel entry involved.
 */
package com.tordabex.sandbox.callbacks;

import com.caltevan.models.ProfileInfoDetailModel;

public interface EditListInterface {
    void onProfileInfoDetailClick(ProfileInfoDetailModel models);
    void onProfileInfoLongClick(ProfileInfoDetailModel models);
}
