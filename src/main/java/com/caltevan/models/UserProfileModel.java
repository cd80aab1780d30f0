/*
 * Holds a user's whole profile: identity, contact details, social handles, skills, building and
 * four lists (hobbies, experiences, educations and portfolio files). Every field has a plain
 * getter and setter, and nothing checks, copies or derives values. The list getters therefore
 * return the stored lists, and edits made through them change this profile. MemberModel reads
 * user_id and name through this class.
 */
package com.caltevan.models;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile. jid is the bare XMPP JID; skills is a comma-separated list.
 */
public class UserProfileModel implements Serializable {
    /**
     * A primitive, so an unset profile reports 0; MemberModel's getUser_id gives -1 only when
     * there is no profile at all.
     */
    private int user_id;
    /**
     * Stored as given; nothing here strips a resource part or checks the format.
     */
    private String jid;
    private String name;
    private String job_title;
    private String gender;
    /**
     * gender and date_of_birth are free strings; this class enforces no date parsing and no fixed
     * set of values.
     */
    private String date_of_birth;
    private String phone;
    private String email;
    private String about_me;
    /**
     * The four social fields are independent strings kept exactly as set.
     */
    private String sina_weibo;
    private String tencent_weibo;
    private String facebook;
    private String linkedIn;
    /**
     * Kept as one string, and splitting is left to the reader: "Java,SQL" splits on commas into
     * two items, while "Java, SQL" leaves a leading space on the second.
     */
    private String skills;
    /**
     * This reference is set separately from MemberModel's own building, so the two can differ.
     */
    private BuildingModel building;
    /**
     * All four lists are null until set, so callers check for null before iterating.
     */
    private List<BasicInfoModel> hobbiesList;
    private List<ProfileInfoDetailModel> experiencesList;
    private List<ProfileInfoDetailModel> educationsList;
    private List<PortfolioModel> portfoliosList;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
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

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public BuildingModel getBuilding() {
        return building;
    }

    public void setBuilding(BuildingModel building) {
        this.building = building;
    }

    public List<BasicInfoModel> getHobbiesList() {
        return hobbiesList;
    }

    public void setHobbiesList(List<BasicInfoModel> hobbiesList) {
        this.hobbiesList = hobbiesList;
    }

    public List<ProfileInfoDetailModel> getExperiencesList() {
        return experiencesList;
    }

    public void setExperiencesList(List<ProfileInfoDetailModel> experiencesList) {
        this.experiencesList = experiencesList;
    }

    public List<ProfileInfoDetailModel> getEducationsList() {
        return educationsList;
    }

    public void setEducationsList(List<ProfileInfoDetailModel> educationsList) {
        this.educationsList = educationsList;
    }

    /**
     * Returns the stored list itself, so adding or removing files through it changes this profile
     * directly.
     */
    public List<PortfolioModel> getPortfoliosList() {
        return portfoliosList;
    }

    public void setPortfoliosList(List<PortfolioModel> portfoliosList) {
        this.portfoliosList = portfoliosList;
    }
}
