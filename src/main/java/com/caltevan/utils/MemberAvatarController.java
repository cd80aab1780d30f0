/*
 * Builds avatar image URLs for a user at three sizes from the current session's image domain.
 */
package com.caltevan.utils;

import android.net.Uri;

import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;

import java.util.Locale;

public class MemberAvatarController {
	
	public static String smallUrl(int user_id){
		return getPath("small", user_id);
	}
	
	public static String mediumUrl(int user_id){
		return getPath("medium", user_id);
	}
	
	public static String largeUrl(int user_id){
		return getPath("large", user_id);
	}
	
	/**
	 * Appends the Person target type, the user id and avatar_<size>.jpg as path segments, e.g.
	 * size "small" and id 42 give <domain>/<Person>/42/avatar_small.jpg; returns "" when the
	 * session has no instance model.
	 */
	protected static String getPath(String size, Integer user_id){
		InstanceModel instanceModel = CurrentSession.getInstanceModel();
		if (instanceModel == null) {
			return "";
		}

		Uri uri = Uri.parse(instanceModel.getImageDomain());
		Uri.Builder builder = uri.buildUpon();
		builder.appendPath(TargetType.Person.toString());
		builder.appendPath(user_id.toString());
		
		builder.appendPath(String.format(Locale.ENGLISH, "avatar_%s.jpg", size));
		return builder.toString();
	}
}
