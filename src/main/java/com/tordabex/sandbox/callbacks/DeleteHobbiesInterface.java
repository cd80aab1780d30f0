/*
 * Callback that hands back the BasicInfoModel entry to delete.
 */
package com.tordabex.sandbox.callbacks;

import com.caltevan.models.BasicInfoModel;

public interface DeleteHobbiesInterface {
    void onDelete(BasicInfoModel hobbiesModel);
}
