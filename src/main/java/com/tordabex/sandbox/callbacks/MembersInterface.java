/*
 * Member callbacks: add or delete a MemberModel, plus an add overload taking only a boolean
 * status.
 */
package com.tordabex.sandbox.callbacks;

import com.caltevan.models.MemberModel;

public interface MembersInterface {
    void onAddMember(MemberModel member);

    void onDeleteMember(MemberModel member);

    void onAddMember(boolean status);
}
