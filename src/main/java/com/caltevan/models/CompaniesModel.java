/*
 * A plain company bean. Contact and social links are text fields, banned and ban_status describe
 * moderation, and the building, members, industries and portfolio are held by reference. Each
 * setter stores exactly what it receives and each getter returns it unchanged, with no checks or
 * copies, so the model holds whatever the code that fills it supplies.
 */
package com.caltevan.models;

import java.io.Serializable;
import java.util.List;

/**
 * A company with its members, industries, portfolio and building.
 * creator_id is the creator's REST user id as text.
 */
public class CompaniesModel implements Serializable {
    /**
     * An Integer rather than an int, unlike the other models' ids, so null means a company that
     * has no id yet.
     */
    private Integer id;
    private String name;
    private String description;
    private String address;
    private String phone;
    private String fax;
    private String email;
    private String website;
    private String sina_weibo;
    private String tencent_weibo;
    private String facebook;
    private String linkedIn;
    private String creator_id;
    /**
     * banned and ban_status are set separately, and nothing here keeps them in agreement.
     */
    private boolean banned;
    private String ban_status;
    /**
     * Null until set. Callers must check it before reading the building's position or name.
     */
    private BuildingModel buildingModel;
    /**
     * The lists are null until set, not empty, so callers must test for null before iterating.
     */
    private List<MemberModel> memebersList;
    private List<BasicInfoModel> industiresList;
    private List<PortfolioModel> portfolioModelList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getSina_weibo() {
        return sina_weibo;
    }

    public void setSina_weibo(String sina_weibo) {
        this.sina_weibo = sina_weibo;
    }

    public String getTencent_weibo() {
        return tencent_weibo;
    }

    public void setTencent_weibo(String tencent_weibo) {
        this.tencent_weibo = tencent_weibo;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getBan_status() {
        return ban_status;
    }

    public void setBan_status(String ban_status) {
        this.ban_status = ban_status;
    }

    public BuildingModel getBuildingModel() {
        return buildingModel;
    }

    public void setBuildingModel(BuildingModel buildingModel) {
        this.buildingModel = buildingModel;
    }

    /**
     * Returns the stored list itself, so adding or removing members through it changes this
     * company directly.
     */
    public List<MemberModel> getMemebersList() {
        return memebersList;
    }

    /**
     * Keeps the caller's list, not a copy; later changes the caller makes to that list show up
     * here too.
     */
    public void setMemebersList(List<MemberModel> memebersList) {
        this.memebersList = memebersList;
    }

    public List<BasicInfoModel> getIndustiresList() {
        return industiresList;
    }

    /**
     * Industries are BasicInfoModel entries, each with its own selected flag; this setter stores
     * the list as given.
     */
    public void setIndustiresList(List<BasicInfoModel> industiresList) {
        this.industiresList = industiresList;
    }

    public List<PortfolioModel> getPortfolioModelList() {
        return portfolioModelList;
    }

    /**
     * Stored by reference like the other lists; replacing the list drops the old one without
     * merging.
     */
    public void setPortfolioModelList(List<PortfolioModel> portfolioModelList) {
        this.portfolioModelList = portfolioModelList;
    }
}
