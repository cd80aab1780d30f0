/*
 * Builds the address strings for the client's REST calls by joining fixed path segments and ids
 * onto a base URL. Most addresses start from the REST base that the current session model reports,
 * but the email endpoints use a separate fixed host. All constants are static finals, so they are
 * computed once, in declaration order, when the class is first loaded. The helper methods nest:
 * each one extends a shorter helper or constant by one segment, and a few add query strings. Ids
 * are joined as plain text, with no URL encoding.
 */
package com.caltevan.akario.http;

import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.contentdata.RoleType;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;

import java.util.Collection;

/**
 * API接口定义
 *
 */
public class Url {

    /**
     * This is read only once, during class initialization. Every constant built from it keeps that
     * value for the life of the loaded class, even if the session model later reports a different
     * REST URL.
     */
    public static final String BASE_URl = CurrentSession.getInstanceModel().getRESTApiUrl();

    public static final String VOIP_BASE_URL = BASE_URl + "/voip";

    public static final String VOIP_USER_URL = VOIP_BASE_URL + "/users";

    /**
     * The id is appended exactly as given. For example, "42" yields the base plus
     * "/voip/users/42".
     */
    public static String getVoipUsersInfoUrl(String userId) {
        return VOIP_USER_URL + "/" + userId;
    }

    public static String getQrCodeBaseUrl() {
        // Ends with a slash so callers can append a relative path directly.
        return BASE_URl + "/";
    }

    /**
     * The host string ends in a slash, so the email constants below append their paths without a
     * leading slash.
     */
    public static final String EMAIL_BASE_URL = "http://mailapi.corp.example/";

    public static final String GET_EMAIL_SETTINGS = EMAIL_BASE_URL + "v1/api/emails";

    public static final String GET_EMAIL_UNREAD_SETTINGS = EMAIL_BASE_URL + "v1/api/emails/unread";

    public static final String GET_COMPANY_DOMAINS = EMAIL_BASE_URL + "v1/api/domains";

    //公司URL
    public static final String COMPANY_URL = BASE_URl + "/companies";

    public static String getCompanyIdUrl(Integer companyId) {
        // Java string concatenation turns a null Integer into the text "null", so a null id yields
        // ".../companies/null" rather than an exception.
        return COMPANY_URL + "/" + companyId;
    }

    public static String getCompanyJoinRequestUrl(Integer companyId) {
        return getCompanyIdUrl(companyId) + "/joinrequests";
    }

    public static String getCompanyJoinRequestIdUrl(Integer companyId, Integer joinRequestId) {
        // Company 7 with join request 3 yields the base plus "/companies/7/joinrequests/3".
        return getCompanyJoinRequestUrl(companyId) + "/" + joinRequestId;
    }

    //公司域名
    public static String getCompanyDomainsUrl(Integer companyId) {
        return getCompanyIdUrl(companyId) + "/emaildomains";
    }

    public static String getCompanyDomainIdUrl(Integer companyId, Integer emailDomainId) {
        return getCompanyDomainsUrl(companyId) + "/" + emailDomainId;
    }

    public static String verifyCompanyDomainUrl(Integer companyId, Integer emailDomainId) {
        // The verify and modify URLs both extend the same per-domain URL, for example
        // ".../companies/7/emaildomains/2/verify".
        return getCompanyDomainIdUrl(companyId, emailDomainId) + "/verify";
    }

    public static String modifyCompanyDomainUrl(Integer companyId, Integer emailDomainId) {
        return getCompanyDomainIdUrl(companyId, emailDomainId) + "/modify";
    }

    //公司成员
    public static String getCompanyMemberUrl(Integer companyId) {
        return getCompanyIdUrl(companyId) + "/members";
    }

    //公司应用列表
    public static String getCompanyAppListUrl(Integer companyId) {
        return getCompanyIdUrl(companyId) + "/apps";
    }

    //公司访客标签
    public static String getCompanyGuestTagUrl(Integer companyId) {
        return getCompanyIdUrl(companyId) + "/guesttags";
    }

    //公司已发邀请
    public static String getCompanyInvitationSendByMe(Integer companyId, RoleType roleType) {
        String url = getCompanyIdUrl(companyId) + "/invitations";
        // The role filter is added only when a role is given. Its text is whatever
        // RoleType.toString() returns; with no role the bare invitations path is returned.
        if (null != roleType) {
            url += "?role=" + roleType.toString();
        }
        return url;
    }

    //公司访客菜单
    public static String getCompanyGuestMenuUrl(Integer companyId, Integer tagid) {
        // The tag id sits between the guest-tag collection and "/menus", for example
        // ".../companies/7/guesttags/4/menus".
        return getCompanyGuestTagUrl(companyId) + "/" + tagid + "/menus";
    }

    //群组URL
    public static final String GROUP_URL = BASE_URl + "/groups";

    public static String getGroupIdUrl(Integer groupId) {
        return GROUP_URL + "/" + groupId;
    }

    //群组成员
    public static String getGroupMemberUrl(Integer groupId) {
        return getGroupIdUrl(groupId) + "/members";
    }

    //群聊URL
    public static final String GROUPCHAT_URL = BASE_URl + "/client/chatgroups";

    public static String getGroupChatIdUrl(Integer roomId) {
        // The "/all" suffix is part of the room's own address, so the member URL becomes
        // ".../client/chatgroups/5/all/members".
        return GROUPCHAT_URL + "/" + roomId + "/all";
    }

    //群聊成员
    public static String getGroupChatMemberUrl(Integer roomId) {
        return getGroupChatIdUrl(roomId) + "/members";
    }

    public static final String PROFILE_URL = BASE_URl + "/client/user/profile/basic";

    public static String getVcardIdUrl(Integer vcardId) {
        return PROFILE_URL + "/" + vcardId;
    }

    public static String getProfileURL(int userId) {
        // Unlike getVcardIdUrl, which puts the id in the path, this sends the user id as a query
        // parameter: user 9 yields the profile path plus "?user_id=9".
        StringBuffer sb = new StringBuffer();
        sb.append(PROFILE_URL);
        sb.append("?user_id=" + userId);
        return sb.toString();
    }

    //访客服务URL
    public static final String GUEST_SERVICES_URL = BASE_URl + "/guestservices";

    public static String getGuestServiceIdUrl(String guestServiceId) {
        // Guest-service ids are Strings, and they are appended unchanged.
        return GUEST_SERVICES_URL + "/" + guestServiceId;
    }

    public static String getGuestServiceMemberUrl(String guestServiceId) {
        return getGuestServiceIdUrl(guestServiceId) + "/members";
    }

    //动态URL
    public static final String FEED_URL = BASE_URl + "/feeds";

    public static String getFeedIdUrl(Integer feedId) {
        return FEED_URL + "/" + feedId;
    }

    public static String getFeedLikesUrl(Integer feedId) {
        return getFeedIdUrl(feedId) + "/likes";
    }

    public static String getFeedCommentsUrl(Integer feedId) {
        return getFeedIdUrl(feedId) + "/comments";
    }

    public static String getDeleteFeedCommentsUrl(Integer feedId, Integer commentId) {
        return getFeedCommentsUrl(feedId) + "/" + commentId;
    }

    //得到动态点赞详细url
    public static String getFeedLikesUrl(Integer feedId, Integer likeId) {
        // This overloads the one-argument getFeedLikesUrl and adds the like id: feed 3 with like 8
        // yields ".../feeds/3/likes/8".
        return getFeedLikesUrl(feedId) + "/" + likeId;
    }

    //任务URL
    public static final String TASK_URL = BASE_URl + "/tasks";

    public static String getTaskIdUrl(Integer taskId) {
        return TASK_URL + "/" + taskId;
    }

    public static String getTaskAttachmentsUrl(Integer taskId) {
        return getTaskIdUrl(taskId) + "/attachments";
    }

    public static String getTaskCommentsUrl(Integer taskId) {
        return getTaskIdUrl(taskId) + "/comments";
    }

    /**
     * Task 5 with comment 2 yields ".../tasks/5/comments/2".
     */
    public static String getDeleteTaskCommentUrl(Integer taskId, Integer commentId) {
        return getTaskCommentsUrl(taskId) + "/" + commentId;
    }

    public static String getTaskObserverUrl(Integer taskId) {
        return getTaskIdUrl(taskId) + "/observers";
    }

    //审批URL
    public static final String APPROVAL_URL = BASE_URl + "/approvals";

    public static String getApprovalIdUrl(Integer approvalId) {
        return APPROVAL_URL + "/" + approvalId;
    }

    public static String getApprovalAttachmentsUrl(Integer approvalId) {
        return getApprovalIdUrl(approvalId) + "/attachments";
    }

    public static String getApprovalCommentsUrl(Integer approvalId) {
        return getApprovalIdUrl(approvalId) + "/comments";
    }

    public static String getDeleteApprovalCommentUrl(Integer taskId, Integer commentId) {
        // The first argument is used as the approval id, so the result lies under "/approvals",
        // not "/tasks".
        return getApprovalCommentsUrl(taskId) + "/" + commentId;
    }

    public static String getApprovalObserverUrl(Integer approvalId) {
        return getApprovalIdUrl(approvalId) + "/observers";
    }

    public static String getApprovalHistoryUrl(Integer approvalId) {
        // The history, observers and attachments addresses all hang off the same approval-id URL.
        return getApprovalIdUrl(approvalId) + "/history";
    }

    //授权码分享URL
    public static final String INVITATION_URL = BASE_URl + "/invitations";

    public static String getInvitationIdUrl(String invitationId) {
        return INVITATION_URL + "/" + invitationId;
    }

    /**
     * The token, login and refresh endpoints share this auth prefix.
     */
    public static final String AUTH_URL = BASE_URl + "/client/auth";

    public static final String TOKEN_URL = AUTH_URL + "/token";

    public static final String LOGIN_URL = AUTH_URL + "/login";

    public static final String REFRESH_URL = AUTH_URL + "/refresh";

    public static final String THIRD_PARTY_LOGIN_URL = BASE_URl + "/client/thirdparty/oauth/login";

    public static String getDeleteMemberParam(Collection<JIDObject> memberObjects) {
        // A null collection gives an empty string. An empty collection gives one too, because the
        // loop never runs.
        if (null == memberObjects) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int index = 0;
        for (JIDObject jidObject : memberObjects) {
            // The first entry gets "?" and each later one gets "&", so two members with ids 10 and
            // 11 give "?id[]=10&id[]=11". The result starts a fresh query string, and the brackets
            // are not encoded.
            sb.append((index == 0 ? "?" : "&") + "id[]=" + jidObject.getSinceGrowthId());
            index++;
        }
        return sb.toString();
    }

    public static final String FAVORITE_URL = BASE_URl + "/favorites";

    public static final String DIRECTORY_URL = BASE_URl + "/directories";

    public static final String URL_BASE_BUDDIES = BASE_URl + "/client/buddies";

    public static final String URL_BUDDIES_REQUESTS = URL_BASE_BUDDIES + "/requests";

    public static final String PASSWORD_URL = BASE_URl + "/password";

    public static final String FORGET_PASSWORD_URL = PASSWORD_URL + "/forget";

    /**
     * The forget-password flow has submit, verify and reset steps, all under FORGET_PASSWORD_URL.
     */
    public static final String SUBMIT_FORGET_PASSWORD_URL = FORGET_PASSWORD_URL + "/submit";

    public static final String VERIFY_FORGET_PASSWORD_URL = FORGET_PASSWORD_URL + "/verify";

    public static final String REST_FORGET_PASSWORD_URL = FORGET_PASSWORD_URL + "/reset";

    public static final String CHANGE_PASSWORD_URL = PASSWORD_URL + "/change";

    public static final String REGISTER = BASE_URl + "/register";

    public static final String REGISTER_SUBMIT = REGISTER + "/submit";

    public static final String REGISTER_VERIFY = REGISTER + "/verify";

    public static final String EMAIL = BASE_URl + "/email";

    public static final String EMAIL_BIND = EMAIL + "/bind";

    public static final String EMAIL_BIND_SUBMIT = EMAIL_BIND + "/submit";

    public static final String EMAIL_BIND_VERIFY = EMAIL_BIND + "/verify";

    public static final String PHONE = BASE_URl + "/phone";

    public static final String PHONE_BIND = PHONE + "/bind";

    public static final String PHONE_BIND_SUBMIT = PHONE_BIND + "/submit";

    public static final String PHONE_BIND_VERIFY = PHONE_BIND + "/verify";

    public static final String REGION = BASE_URl + "/location";

    public static final String REGION_COUNTRY = REGION + "/countries";

    public static final String REGION_TRANSLATION = REGION + "/translation";


    public static String getTransLationLocationUrl(String countryCode, String provinceCode, String cityCode, String areaCode) {
        // Only the non-empty codes become parameters. If none pass StringUtil.notNull, the bare
        // translation path is returned.
        StringBuffer sb = new StringBuffer(REGION_TRANSLATION);
        // The separator starts as "?" and switches to "&" once any parameter is written. With only
        // country "A" and city "B" set, the result is "...translation?country=A&city=B".
        String params = "?";
        if (StringUtil.notNull(countryCode)) {
            sb.append(params + "country=" + countryCode);
            params = "&";
        }
        if (StringUtil.notNull(provinceCode)) {
            sb.append(params + "province=" + provinceCode);
            params = "&";
        }
        if (StringUtil.notNull(cityCode)) {
            sb.append(params + "city=" + cityCode);
            params = "&";
        }
        // The area code is sent under the name "district". Because it is always the last
        // parameter, the separator is not updated afterwards.
        if (StringUtil.notNull(areaCode)) {
            sb.append(params + "district=" + areaCode);
        }

        return sb.toString();
    }

    public static String getRegionNextLevelUrl(String nextLevelUrl) {
        // The argument is joined directly after the base with no slash added, so a path such as
        // "/location/x" yields the base plus "/location/x".
        return BASE_URl + nextLevelUrl;
    }

    /**
     * This constant already carries a query string, so getExternalEntitiesUrl adds the company id
     * with "&" rather than "?".
     */
    public static final String EXTERNALENTITIES_URL = BASE_URl + "/externalentities?type=email";

    public static String getExternalEntitiesUrl(Integer companyId) {
        return EXTERNALENTITIES_URL + "&companyid=" + companyId;
    }

    public static String getCompanyDomainIDUrl(Integer domainId) {
        // This uses the email host, not the REST base, and repeats the GET_COMPANY_DOMAINS path
        // with "/" and the domain id added.
        return EMAIL_BASE_URL + "v1/api/domains/" + domainId;
    }

    public static final String MATCHED_URL = BASE_URl + "/matched";

    public static final String MATCHED_COMPANNIES_URL = MATCHED_URL + "/companies";

    public static final String MATCHED_COMPANNIES_DOMAINS_URL = MATCHED_COMPANNIES_URL + "/emaildomains";

    public static String getMatchedCompanyDomainIDUrl(Integer domainId) {
        // The join and request-join URLs below both extend this per-domain path, for example
        // ".../matched/companies/emaildomains/6/join".
        return MATCHED_COMPANNIES_DOMAINS_URL + "/" + domainId;
    }

    //加入开放域名公司
    public static String getJoinMatchedCompanyDomainUrl(Integer domainId) {
        return getMatchedCompanyDomainIDUrl(domainId) + "/join";
    }

    //请求加入开放域名公司
    public static String getRequestJoinMatchedCompanyDomainUrl(Integer domainId) {
        return getMatchedCompanyDomainIDUrl(domainId) + "/request";
    }
}
