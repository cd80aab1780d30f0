package com.tordabex.sandbox.modules.menus.main.models;

import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.MemberAvatarController;

import java.io.Serializable;

/**
 * The main menu header: the user's avatar, name, job title, company and verification mark. A
 * guest's header (null profile) holds nothing; the holder shows the login instead.
 */
public class MainMenuHeaderModel implements Serializable {

    private String avatarUrl;
    private String name;
    private String description;
    private String company;
    private boolean auth;

    public MainMenuHeaderModel(UserProfileModel profile) {
        if (profile != null) {
            avatarUrl = MemberAvatarController.smallUrl(profile.getUser_id());
            name = profile.getName();
            description = profile.getJob_title();
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * The job title.
     */
    public String getDescription() {
        return description;
    }

    public String getcompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * True when the user's member card is verified.
     */
    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }
}
