/*
 * Turns group chat events into screen behaviour and text. dealWithGroupChatKickedOut reacts to a
 * service Message by finishing the activity and showing a toast when the event concerns the room
 * it shows. getGroupChatEventText maps an event's action type to a localized template and fills
 * its $actor$ and $name$ placeholders, and setGroupChatEventText writes the result into a
 * TextView. All names go through getActorName, which shows the localized word for "you" when the
 * actor is the current user.
 */
package com.tordabex.sandbox.controllers;

import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.contentdata.GroupChatEventData;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.GetResourceUtil;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.BaseActivity;

import java.util.Collection;

public class EventMessageController
{
    /**
     * bareJidString is the room the calling activity shows; only a message whose room JID equals
     * it finishes that activity.
     */
    public static void dealWithGroupChatKickedOut(BaseActivity activity, Message message, String bareJidString)
    {
        if (activity == null || message == null)
            return;
        
        int what = message.what;
        // 215: kicked out of the group chat, 219: group chat closed
        if (what == XMPPConstants.CMD_GROUPCHAT_KICKED_OUT 
                || what == XMPPConstants.CMD_GROUPCHAT_CLOSE)
        {
            // For these two commands message.obj is read as the room JID string; an object of
            // another type would make the cast throw.
            String roomJidString = (String)message.obj;
            if(!StringUtil.isNull(roomJidString))
            {
                if(roomJidString.equals(bareJidString))
                {
                    activity.finish();
                    
                    // The toast text follows the command that arrived: the kicked-out text for
                    // one, the closed text for the other.
                    ToastUtil.showToastLong(activity
                            , what == XMPPConstants.CMD_GROUPCHAT_KICKED_OUT ? R.string.event_kicked_out_str : R.string.event_close_out_str);
                }
            }
        }
    }
    
    
    
    /**
     * Returns null when the message is null, is not a group chat event, has no action type, or has
     * an action type with no case below, so callers must handle null.
     */
    public static String getGroupChatEventText(Context context, ChatMessage chatMessage)
    {
        String eventText = null;
        if(chatMessage != null && chatMessage.isGroupChatEventMessage())
        {
            // The cast assumes every group chat event message carries GroupChatEventData; other
            // content would throw ClassCastException.
            GroupChatEventData contentData = (GroupChatEventData)chatMessage.getContentData();
            GroupChatEventData.GroupChatActionType groupChatActionType = contentData.getGroupChatActionType();
            if(groupChatActionType != null)
            {
                JIDObject actor = contentData.getActorJidObject();
                Collection<JIDObject> members = contentData.getMembersCollection();
                String roomName = contentData.getGroupChatName();
                
                // Add and remove share one builder with a flag; join and quit use only the actor;
                // create and rename also use the room name.
                switch (groupChatActionType)
                {
                case ACTION_MEMBER_ADD:
                    eventText = getMemberUpdateText(context, actor, members, false);
                    break;
                case ACTION_MEMBER_JOIN:
                    eventText = getJoinText(context, actor);
                    break;
                case ACTION_MEMBER_QUIT:
                    eventText = getQuitText(context, actor);
                    break;
                case ACTION_MEMBER_REMOVE:
                    eventText = getMemberUpdateText(context, actor, members, true);
                    break;
                case ACTION_ROOM_CREATE:
                    eventText = getCreateText(context, actor, roomName);
                    break;
                case ROOM_NAME_UPDATE:
                    eventText = getNameUpdateText(context, actor, roomName);
                    break;
                }
            }
        }
        return eventText;
    }

    public static void setGroupChatEventText(Context context, TextView textView, ChatMessage chatMessage)
    {
        if(textView != null)
        {
            String eventText = getGroupChatEventText(context, chatMessage);
            // When no text is produced the view is set to an empty string, so text from an earlier
            // message does not stay visible.
            if(StringUtil.isNull(eventText))
                textView.setText("");
            else
                textView.setText(eventText);
        }
    }
    
    
    
    
    /**
     * Example: actor is the current user and members are member1 and member2; $actor$ becomes the
     * "you" string and $name$ becomes "member1<separator>member2" in the add or remove template.
     */
    private static String getMemberUpdateText(Context context, JIDObject actor, Collection<JIDObject> members, boolean isRemove)
    {
        String actorName = getActorName(context, actor);
        String nameList = getMembersName(context, members);
        int resId = R.string.event_groupchat_addmember;
        if(isRemove)
            resId = R.string.event_groupchat_removemember;
        
        // String.replace swaps every occurrence of a placeholder; a null replacement value would
        // throw NullPointerException.
        return GetResourceUtil.getString(context, resId)
                .replace("$actor$", actorName)
                .replace("$name$", nameList);
    }
    
    private static String getQuitText(Context context, JIDObject actor)
    {
        String actorName = getActorName(context, actor);
        
        return GetResourceUtil.getString(context, R.string.event_groupchat_quit)
                .replace("$actor$", actorName);
    }
    
    private static String getJoinText(Context context, JIDObject actor)
    {
        String actorName = getActorName(context, actor);
        
        return GetResourceUtil.getString(context, R.string.event_groupchat_join)
                .replace("$actor$", actorName);
    }
    
    private static String getCreateText(Context context, JIDObject actor, String roomName)
    {
        String actorName = getActorName(context, actor);
        
        // A null roomName makes replace throw NullPointerException, so create and rename events
        // need a room name.
        return GetResourceUtil.getString(context, R.string.event_groupchat_create)
                .replace("$actor$", actorName)
                .replace("$name$", roomName);
    }
    
    private static String getNameUpdateText(Context context, JIDObject actor, String roomName)
    {
        String actorName = getActorName(context, actor);
        
        return GetResourceUtil.getString(context, R.string.event_groupchat_name_update)
                .replace("$actor$", actorName)
                .replace("$name$", roomName);
    }
    
    
    /**
     * A missing actor yields an empty string, so the template still renders with a blank where the
     * name would be.
     */
    private static String getActorName(Context context, JIDObject actorJidObject)
    {
        if(actorJidObject == null)
            return "";
        else
        {
            // The current user is shown with the localized event_you string rather than their own
            // display name.
            if(CurrentSessionController.isMe(actorJidObject))
                return GetResourceUtil.getString(context, R.string.event_you);
            else
            {
                return actorJidObject.getDisplayName();
            }
        }
    }
    
    
    /**
     * Joins member names in iteration order with the localized separator only between names: three
     * members give name1, separator, name2, separator, name3. A null or empty collection gives an
     * empty string.
     */
    private static String getMembersName(Context context, Collection<JIDObject> members)
    {
        StringBuffer buffer = new StringBuffer();
        if(members == null)
            return buffer.toString();
        
        int index = 0;
        for(JIDObject jidObject : members)
        {
            // The index check keeps the separator off the front, so there is no leading or
            // trailing separator.
            if(index > 0)
            {
                buffer.append(GetResourceUtil.getString(context, R.string.event_member_name_separator));
            }
            
            // Each member goes through getActorName, so the current user appears as the "you" word
            // and a null entry as an empty name.
            buffer.append(getActorName(context, jidObject));
            
            index++;
        }
        
        return buffer.toString();
    }
}
