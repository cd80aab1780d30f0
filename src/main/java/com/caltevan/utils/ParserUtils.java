/*
 * Pulls leading text, room service, room JID and room name out of invitation strings shaped like
 * "text: room@service/Room Name", plus a tolerant integer parse.
 */
package com.caltevan.utils;

import android.content.Context;

import com.caltevan.R;

import tigase.jaxmpp.core.client.JID;

public class ParserUtils {

	/**
	 * Keeps the part before the first "@" and strips trailing characters at or below ':' (digits,
	 * space, punctuation), leaving at least one; "alice: 12@host" gives "alice". Needs a non-empty
	 * part before the "@".
	 */
	public static String getBodyMessageFromInvitation(String body) {
		String bodyWithoutServer = body.split("@")[0];

		char lastChar = bodyWithoutServer.charAt(bodyWithoutServer.length() - 1);
		while (bodyWithoutServer.length() > 1 && lastChar <= ':') {
			bodyWithoutServer = bodyWithoutServer.substring(0,
					bodyWithoutServer.length() - 1);
			lastChar = bodyWithoutServer.charAt(bodyWithoutServer.length() - 1);
		}

		return bodyWithoutServer;
	}

	public static String getRoomServiceFromMessage(String body) {
		String bodyWithoutID[] = body.split("@");

		if (bodyWithoutID.length <= 1) {
			return "";
		}

		String bodyWithoutIDandLocalPart[] = bodyWithoutID[1].split("/");

		return bodyWithoutIDandLocalPart[0].trim();
	}

	public static String getRoomJIDFromMessage(String body) {
		String service = getRoomServiceFromMessage(body);

		String bodyWithoutService = body.split("@")[0];

		String bodyWithoutNickName[] = bodyWithoutService.split(":");


			bodyWithoutService = bodyWithoutNickName[bodyWithoutNickName.length-1].split("@")[0].trim();

		return bodyWithoutService + "@" + service;
	}

	/**
	 * Requires an "@"; rejoins everything after the first "/", so "/Team/Ops" gives "Team/Ops". A
	 * trailing "/" leaves no piece after splitting and falls to the JID local part.
	 */
	public static String getRoomNameFromMessage(String body) {
		String name;

		String bodyNameArray[] = body.split("@")[1].split("/");

		if (bodyNameArray.length > 1) {
			name = bodyNameArray[1];
			for (int i = 2; i < bodyNameArray.length; i++) {
				name += "/" + bodyNameArray[i];
			}
		} else { //case when roomname is not set
			name = JID.jidInstance(getRoomJIDFromMessage(body)).getLocalpart();
		}

		return name;
	}
	
	/**
	 * roomName is parsed as a full invitation body, not a bare name.
	 */
	public static String createConferenceInvitationMessage(final Context context, final String roomName){

		String name = getRoomNameFromMessage(roomName);

		String body = context.getString(R.string.str_group_invite_string)
				+ " " + name;
		return body;
	}

	/**
	 * Null, non-numeric or out-of-range text all yield defaultValue.
	 */
	public static int getInteger(String value, int defaultValue) {
		int result;

		try {
			result = Integer.parseInt(value);
		} catch (Exception ex) {
			result = defaultValue;
		}

		return result;
	}


}
