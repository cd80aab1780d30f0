/*
 * Asks the service, through the given activity, for information about a group chat; a null
 * activity sends nothing.
 */
package com.tordabex.sandbox.controllers;

import com.caltevan.akario.group_chats.GroupChatXMPPServiceListener;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.tordabex.sandbox.ui.activities.BaseActivity;

public class GroupChatRequestController
{
    public static void sendRequestGroupChatInfoMessage(BaseActivity activity, GroupChatModel groupChatModel)
    {
        if(activity != null)
        {
            activity.sendMessageToService(GroupChatXMPPServiceListener.createRequestGroupChatInfo(groupChatModel));
        }
    }
}
