package com.caltevan.models;

import java.io.Serializable;

/**
 * A member of the community: a profile with building, company and status.
 * checked and alreadyHaveCompany are selection flags of the member lists.
 */
public class MemberModel implements Serializable {
    private int id;
    private UserProfileModel profile;
    private BuildingModel building;
    private CompaniesModel company;
    private String status;
    private boolean checked;
    private boolean alreadyHaveCompany;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserProfileModel getProfile() {
        return profile;
    }

    public void setProfile(UserProfileModel profile) {
        this.profile = profile;
    }

    public BuildingModel getBuilding() {
        return building;
    }

    public void setBuilding(BuildingModel building) {
        this.building = building;
    }

    public CompaniesModel getCompany() {
        return company;
    }

    public void setCompany(CompaniesModel company) {
        this.company = company;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isAlreadyHaveCompany() {
        return alreadyHaveCompany;
    }

    public void setAlreadyHaveCompany(boolean alreadyHaveCompany) {
        this.alreadyHaveCompany = alreadyHaveCompany;
    }

    /**
     * The profile's user id, or -1 without a profile.
     */
    public int getUser_id() {
        return profile == null ? -1 : profile.getUser_id();
    }

    /**
     * The profile's name, or null without a profile.
     */
    public String getName() {
        return profile == null ? null : profile.getName();
    }
}
