/*
 * Serializable holder for an invitation: an integer id, the CompaniesModel it concerns and a
 * free-form status string. The no-argument constructor leaves the id at 0 and both references
 * null, while the other constructor sets all three at once. The setters replace fields without
 * checks.
 */
package com.caltevan.models;

import java.io.Serializable;

public class CompanyInvitationModel implements Serializable {
    private int invitation_id;
    private CompaniesModel company;
    private String status;

    public CompanyInvitationModel() {

    }

    public CompanyInvitationModel(int invitation_id, CompaniesModel company, String status) {
        this.invitation_id = invitation_id;
        this.company = company;
        this.status = status;

    }


    public int getInvitation_id() {
        return invitation_id;
    }

    public void setInvitation_id(int invitation_id) {
        this.invitation_id = invitation_id;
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


}
