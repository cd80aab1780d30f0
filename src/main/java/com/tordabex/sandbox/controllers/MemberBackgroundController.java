/*
 * Builds background-image URLs for a member in three sizes, using the image domain of the current
 * session's InstanceModel.
 */
package com.tordabex.sandbox.controllers;

import android.net.Uri;

import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;

import java.util.Locale;

/**
 * Manage the member's background picture url
 *
 */
public class MemberBackgroundController {

    public static final String smallUrl(int user_id) {
        return getPath("small", user_id);
    }

    public static final String mediumUrl(int user_id) {
        return getPath("medium", user_id);
    }

    public static final String largeUrl(int user_id) {
        return getPath("large", user_id);
    }

    protected static final String getPath(String postFix, Integer user_id) {
        InstanceModel instance = CurrentSession.getInstanceModel();
        // Without a session instance there is no domain, so each size method returns an empty
        // string.
        if (instance == null) {
            return "";
        }

        // Uri.Builder path-encodes each appended segment. For user 42 and "small", the path gains
        // /<TargetType.Person>/42/background_small.jpg.
        Uri uri = Uri.parse(instance.getImageDomain());
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(TargetType.Person.toString());
        builder.appendPath(user_id.toString());

        String fileName = String.format(Locale.ENGLISH, "background_%s.jpg", postFix);

        builder.appendPath(fileName);

        uri = builder.build();

        return uri.toString();
    }
}
