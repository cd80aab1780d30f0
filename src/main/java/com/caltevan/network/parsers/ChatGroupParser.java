/*
 * Turns chat-group JSON into GroupChatModel objects. As a side effect, it stores each group's
 * parsed members in CurrentSession under the room id as a string, using MemberParser for the
 * member list. A null array element still produces an empty model rather than being skipped, so
 * the result list is as long as the input array.
 */
package com.caltevan.network.parsers;

import android.content.Context;

import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupParser extends BaseParser {

	private static String MUTE = "mute";
	private static String CREATOR_ID = "creator_id";
	private static String MEMBERS = "members";

	/**
	 * Parses array of chat groups
	 * 
	 * @return List<GroupChatModel>
	 */
	public static List<GroupChatModel> parseChatGroups(Context context, JSONArray array) {
		List<GroupChatModel> chatGroups = new ArrayList<GroupChatModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				chatGroups.add(parseChatGroup(context, JsonUtils.getJSONObjectFromArray(i, array)));
			}
		}

		return chatGroups;
	}
	
	/**
	 * Parses one chat group item.
	 */
	public static GroupChatModel parseChatGroup(Context context, JSONObject object) {
		GroupChatModel group = new GroupChatModel();

		if (object != null) {
			group.setName(JsonUtils.getString(object, NAME));
			group.setRoomId(JsonUtils.getInt(object, ID));
			// The JID is derived from the room id read just above, so setRoomId must run first.
			group.setRoomJID(group.getRoomId());
			group.setIsMute(JsonUtils.getBoolean(object, MUTE));
			group.setOwnerId(JsonUtils.getInt(object, CREATOR_ID));
			// parse chat group room members
			JSONArray memebrs = JsonUtils.getJsonArray(object, MEMBERS);
			// Members are registered only when the array is present and non-empty. The key is the
			// id as text; for example, room id 42 is stored under "42".
			if (memebrs != null && memebrs.length() > 0)
				CurrentSession.addGroupChatMembers(String.valueOf(group.getRoomId()),
						MemberParser.parseMembers(context, memebrs));
		}
		return group;
	}
}
