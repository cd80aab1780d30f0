/*
 * Defines only static final constants, with no methods and no state: numeric command codes, status
 * and type values, size limits, and the string keys, separators and XML namespaces used to build
 * and read XMPP stanzas and request parameters. Most command families take a base ending in 00,
 * with _SUCCESS at base+1 and _FAIL at base+2, so a request and its two outcomes sit together; for
 * example CMD_CREATE_APPROVAL is 4600, success is 4601 and fail is 4602. Every field is a
 * primitive or String set from a literal, so javac copies the value into each class that reads it,
 * and an edit here reaches a caller only once that caller is recompiled. Numbers are unique only
 * inside a family: 1 is CMD_BIND_SERVICE, SELECT_REQUEST_CODE, ERROR_LOGIN_USERPASSWORD and
 * MESSAGE_STATUS_SENDED at once, so a handler must know which family a value came from before it
 * matches it. Several string keys share the same text and are interchangeable in lookups.
 */
package com.caltevan.common;

public class XMPPConstants {

    /**
     * Both flags are compile-time constants, so a branch such as if (ENCRYPTION_ENABLED) is
     * settled when the reading class is compiled, and its body is dropped while the value is
     * false; flipping a flag changes behaviour only in classes rebuilt afterwards.
     */
    public static final boolean ENCRYPTION_ENABLED = false;
    public static final boolean DEBUG_ENABLED = true;
    /**
     * Negative, so it cannot be taken for ERROR_LOGIN_USERPASSWORD, ERROR_LOGIN_NOCONNECTION or
     * any CMD_ value, since none of those is below zero.
     */
    public static final int ERROR_NO_CONNECTION = -1;
    /**
     * Length bounds for a password. Whether each bound is inclusive is decided where they are
     * compared: with both bounds inclusive, an 8-character password passes and a 33-character one
     * fails.
     */
    public static final int PASSWORD_MINNUM = 8;
    public static final int PASSWORD_MAXNUM = 32;
    /**
     * The client identity strings; CLIENT_OS is lowercase, and String.equals is case-sensitive, so
     * a receiver comparing with equals treats "Android" as a different value.
     */
    public static final String CLIENT_ID = "UII";
    public static final String CLIENT_NAME = "EZLinx";
    public static final String CLIENT_OS = "android";

    public static final String REGULAR_GROUP = "conference";

    /**
     * These capitalised labels differ from PARAM_EMAIL, PARAM_USERNAME and PARAM_NAME further down
     * only by case; equals and HashMap lookups are case-sensitive, so "Email" and "email" are two
     * separate keys and must not be swapped.
     */
    public static final String EMAIL = "Email";
    public static final String USERNAME = "Username";
    public static final String NAME = "Name";
    /**
     * Same text as PARAM_JID, so both constants reach the same map entry or attribute; changing
     * one without the other splits them into different keys.
     */
    public static final String JID = "jid";
    public static final String SEARCH = "search";
    public static final String SCOPE = "scope";
    /**
     * Same text as PARAM_REFRESH_TOKEN; a value written under one and read under the other matches
     * only while the two strings stay equal.
     */
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String X_COMPANYID = "x-companyid";


    /**
     * Login failure reasons 1 and 2 also serve as CMD_BIND_SERVICE, CMD_UNBIND_SERVICE,
     * SELECT_REQUEST_CODE and SELECT_RESULT_CODE, so they can be matched only where the value is
     * known to be a login error.
     */
    public static final int ERROR_LOGIN_USERPASSWORD = 1;
    public static final int ERROR_LOGIN_NOCONNECTION = 2;
    /**
     * 1005 belongs to no CMD_ family in this class, so it cannot be taken for a command code; its
     * nearest neighbour is MEDIA_DOWNLOAD_FINISHED at 1001.
     */
    public static final int ABORT_LOGIN = 1005;

    /**
     * Full human-readable phrases with capitals and spaces; an exact equals comparison fails on
     * any change of case, spacing or wording, so the text acts as a fixed token.
     */
    public static final String LOGOUT_REQUEST = "Current Device Logout";
    public static final String LOGOUT_REQUEST_OTHER_DEVICE = "New Device Logon";

    /**
     * Length caps for a full name, a description and a message. At 140, the message cap is below
     * the 256 description cap, so text that is valid as a description can still be too long for a
     * message.
     */
    public static final int FULLNAME_LENGTH = 64;
    public static final int DESCRIPTION_LENGTH = 256;
    public static final int MESSAGE_LENGTH = 140;
    public static final int MESSAGE_IS_GEP = 1;
    public static final String MSG_SEARCH_BY_WHAT = "search by what";
    public static final String MSG_SEARCH_KEY = "search key";
    /**
     * The message status codes skip 3 and run 0, 1, 2, 4, 5, 6. Compare them by name rather than
     * as a contiguous range or an array index: an array of six entries indexed by
     * MESSAGE_STATUS_READED (6) throws ArrayIndexOutOfBoundsException.
     */
    public static final int MESSAGE_STATUS_NONE = 0;
    public static final int MESSAGE_STATUS_SENDED = 1;
    public static final int MESSAGE_STATUS_UNSENDED = 2;
    public static final int MESSAGE_STATUS_SYNC = 4;
    public static final int MESSAGE_STATUS_RECEIVED = 5;
    public static final int MESSAGE_STATUS_READED = 6;

    /**
     * Zero marks the user's own message and one marks a message from someone else, the reverse of
     * reading 1 as true; a test like flag != 0 holds for incoming messages, not outgoing ones.
     */
    public static final int MESSAGE_IS_FROM_ME = 0;
    public static final int MESSAGE_NOT_FROM_ME = 1;

    /**
     * 136 and 137 sit among the three-digit command codes without clashing with any of them; the
     * nearest are CMD_CHANGE_PASSWORD_FAIL at 129 and CMD_CONNECTION_RECONNECT at 139.
     */
    public static final int UPDATE_MESSAGE_RECEIVE_STATUS = 136;
    public static final int UPDATE_CHAT_RECEIVE_STATUS = 137;


    /**
     * Attachment types number audio 2 and video 3, while the CHAT_* content codes below use video
     * 2 and audio 3 and put the exception case at 0 rather than 4. Only the picture value, 1,
     * agrees between them, so convert by name: an audio attachment value of 2 passed on unchanged
     * as a chat content code reads as CHAT_VIDEO.
     */
    public static final int MESSAGE_ATTACH_TYPE_TEXT = 0;
    public static final int MESSAGE_ATTACH_TYPE_PIC = 1;
    public static final int MESSAGE_ATTACH_TYPE_AUDIO = 2;
    public static final int MESSAGE_ATTACH_TYPE_VIDEO = 3;
    public static final int MESSAGE_ATTACH_TYPE_EXCEPTION = 4;

    //chat content
    public static final int CHAT_EXCEPTION = 0;
    public static final int CHAT_IMAGE = 1;
    public static final int CHAT_VIDEO = 2;
    public static final int CHAT_AUDIO = 3;
    public static final int CHAT_AUDIO_RECORD_ERROR = 6;
    public static final int CHAT_CHANGE_CURRENT_IMAGE = 12;

    //request and result codes
    public static final int SELECT_REQUEST_CODE = 1;
    public static final int SELECT_RESULT_CODE = 2;
    public static final int BUILDINGS_REQUEST_CODE = 3;
    public static final int BUILDINGS_RESULT_CODE = 4;

    /**
     * The lowest command values. 1 and 2 are also MESSAGE_STATUS_SENDED and
     * MESSAGE_STATUS_UNSENDED, so a message-status field must never be dispatched as a command.
     */
    public static final int CMD_BIND_SERVICE = 1;
    public static final int CMD_UNBIND_SERVICE = 2;

    /**
     * Registration follows the family pattern: 9900 for the request, 9901 for success and 9902 for
     * fail. Validation at 10000 starts the five-digit bases, which run up to the friend-request
     * list at 13500.
     */
    public static final int CMD_REGISTER_ACCOUNT = 9900;
    public static final int CMD_REGISTER_ACCOUNT_SUCCESS = 9901;
    public static final int CMD_REGISTER_ACCOUNT_FAIL = 9902;

    public static final int CMD_REGISTER_VALIDATION = 10000;
    public static final int CMD_REGISTER_VALIDATION_SUCCESS = 10001;
    public static final int CMD_REGISTER_VALIDATION_FAIL = 10002;


    //login
    public static final int CMD_CHECK_LOGIN = 121;

    /**
     * Login and logout share one run of six values: 100–102 for the login request, success and
     * fail, then 103–105 for logout. Neither has room for a base+3 outcome without clashing, so
     * other login outcomes such as already active (118) and not active (124) sit elsewhere.
     */
    public static final int CMD_LOGIN = 100;
    public static final int CMD_LOGIN_SUCCESS = 101;
    public static final int CMD_LOGIN_FAIL = 102;
    public static final int CMD_LOGIN_ALREADY_ACTIVE = 118;
    public static final int CMD_LOGIN_NOT_ACTIVE = 124;

    /**
     * Auth failure (167) and token expiry (168) are neighbours of CMD_KICK_OUT (169).
     * CMD_UNAUTHORIZED is 401, the same number as the HTTP Unauthorized status, so an HTTP status
     * of 401 compares equal to it.
     */
    public static final int CMD_AUTH_FAILED = 167;
    public static final int CMD_TOKEN_EXPIRED = 168;
    public static final int CMD_UNAUTHORIZED = 401;


    public static final int CMD_LOGOUT = 103;
    public static final int CMD_LOGOUT_SUCCESS = 104;
    public static final int CMD_LOGOUT_FAIL = 105;

    //change pwd
    public static final int CMD_CHANGE_PASSWORD = 127;
    /**
     * Password change uses three consecutive three-digit values, 127 for the request, 128 for
     * success and 129 for fail, instead of the xx00 bases used by the *_REST_PASSWORD families
     * below.
     */
    public static final int CMD_CHANGE_PASSWORD_SUCCESS = 128;
    public static final int CMD_CHANGE_PASSWORD_FAIL = 129;

    /**
     * The CMD_REST_PASSWORD, CMD_VERIFY_REST_PASSWORD and CMD_SUBMIT_REST_PASSWORD families are
     * declared out of numeric order: by value, submit is 10100, verify is 10200 and
     * CMD_REST_PASSWORD is 10300, each with success at +1 and fail at +2.
     */
    public static final int CMD_REST_PASSWORD = 10300;
    public static final int CMD_REST_PASSWORD_SUCCESS = 10301;
    public static final int CMD_REST_PASSWORD_FAIL = 10302;

    public static final int CMD_VERIFY_REST_PASSWORD = 10200;
    public static final int CMD_VERIFY_REST_PASSWORD_SUCCESS = 10201;
    public static final int CMD_VERIFY_REST_PASSWORD_FAIL = 10202;

    public static final int CMD_SUBMIT_REST_PASSWORD = 10100;
    public static final int CMD_SUBMIT_REST_PASSWORD_SUCCESS = 10101;
    public static final int CMD_SUBMIT_REST_PASSWORD_FAIL = 10102;


    //recieve conn status
    public static final int CMD_CONNECTION_RECONNECT = 139;
    public static final int CMD_CONNECTION_NOT_AVALIBLE = 142;

    //media file
    public static final int MEDIA_UPLOAD_PROGRESS = 5;
    /**
     * MEDIA_UPLOAD_PROGRESS above is 5, the same number as FILE_ACTION_UPLOAD_INPROGRESS, but the
     * two belong to different sets and are equal only by value. MEDIA_UPLOAD_STEPS below is a
     * count of 1, not a code.
     */
    public static final int MEDIA_DOWNLOAD_FINISHED = 1001;
    public static final int MEDIA_UPLOAD_STEPS = 1;
    /**
     * Lowercase and without a dot, so a file name needs the dot added: "clip" + "." +
     * MEDIA_ENCODE_FORMAT_MP3 gives "clip.mp3".
     */
    public static final String MEDIA_ENCODE_FORMAT_MP3 = "mp3";
    /**
     * At 1000003 this is the largest int constant in the class, well away from every command
     * family.
     */
    public static final int CMD_AUDIO_RECORD_RESULT = 1000003;

    /**
     * Roster events run from 500 to 504 but are declared as 500, 504, 502, 501, 503; by value, 501
     * is added, 502 deleted, 503 updated and 504 presence changed.
     */
    public static final int CMD_ROSTER_MSG = 500;
    public static final int CMD_ROSTER_PRESENCE_CHANGED = 504;
    public static final int CMD_ROSTER_ENTRY_DELETED = 502;
    public static final int CMD_ROSTER_ENTRY_ADDED = 501;
    public static final int CMD_ROSTER_ENTRY_UPDATED = 503;

    //friend request
    public static final int CMD_FRIEND_REQUEST = 170;
    //friend added
    public static final int CMD_FRIEND_ADD = 171;
    //when friend removed
    public static final int CMD_FRIEND_REMOVE = 172;

    /**
     * Together with the friend codes 170–172, these pushed-event codes cover 169 to 182 and are
     * declared out of order; no constant here takes 180 or 181.
     */
    public static final int CMD_COMPANY_INVITATION = 173;
    public static final int CMD_KICK_OUT = 169;
    public static final int CMD_FEED = 175;
    public static final int CMD_ANNOUNCEMENT = 174;
    public static final int CMD_PRODUCT_ORDER_NOTIFICATION = 176;
    public static final int CMD_REGISTRATION_ACCEPT = 177;
    public static final int CMD_EVENT = 178;
    public static final int CMD_GROUP_CHAT_AVATAR_UPDATED = 179;
    public static final int CMD_SHOP_ORDER_NOTIFICATION = 182;


    public static final int CMD_SUBSCRIBE_ME = 900;

    //chat history
    public static final int CMD_REQUEST_CHAT_HISTORY = 1100;
    /**
     * The history family adds a fourth member: 1100 for the request, 1101 for success, 1102 for
     * fail and 1103 for the result, one step beyond the usual three.
     */
    public static final int CMD_REQUEST_CHAT_HISTORY_SUCCESS = 1101;
    public static final int CMD_REQUEST_CHAT_HISTORY_FAIL = 1102;
    public static final int CMD_REQUEST_CHAT_HISTORY_RESULT = 1103;

    public static final int CMD_SMS_RECEIVED = 5200;

    //ADD CONTACT
    public static final int CMD_ADD_CONTACTS_SEARCH = 810;
    /**
     * The contact search uses 810–812 and names base+1 _RESULT rather than _SUCCESS. It is
     * separate from the CMD_ADD_CONTACT family at 7400.
     */
    public static final int CMD_ADD_CONTACTS_SEARCH_RESULT = 811;
    public static final int CMD_ADD_CONTACTS_SEARCH_FAIL = 812;

    public static final int CMD_USER_REGION = 6000;
    public static final int CMD_USER_REGION_SUCCESS = 6001;
    public static final int CMD_USER_REGION_FAIL = 6002;

    public static final int CMD_USER_QRCODE = 6100;
    public static final int CMD_USER_QRCODE_SUCCESS = 6101;
    public static final int CMD_USER_QRCODE_FAIL = 6102;

    public static final int CMD_MAP_ADDRESS_BOOK = 5700;
    public static final int CMD_MAP_ADDRESS_BOOK_SUCCESS = 5701;
    public static final int CMD_MAP_ADDRESS_BOOK_FAIL = 5702;

    public static final int CMD_VALIDATE_EMAIL = 5600;
    public static final int CMD_VALIDATE_EMAIL_SUCCESS = 5601;
    public static final int CMD_VALIDATE_EMAIL_FAIL = 5602;

    public static final int CMD_VALIDATE_PHONE = 5500;
    public static final int CMD_VALIDATE_PHONE_SUCCESS = 5501;
    public static final int CMD_VALIDATE_PHONE_FAIL = 5502;

    public static final int CMD_CHANGE_PHONE = 5300;
    public static final int CMD_CHANGE_PHONE_SUCCESS = 5301;
    public static final int CMD_CHANGE_PHONE_FAIL = 5302;

    public static final int CMD_CHANGE_EMAIL = 5400;
    public static final int CMD_CHANGE_EMAIL_SUCCESS = 5401;
    public static final int CMD_CHANGE_EMAIL_FAIL = 5402;

    public static final int CMD_CHANGE_PROFILE = 5800;
    public static final int CMD_CHANGE_PROFILE_SUCCESS = 5801;
    public static final int CMD_CHANGE_PROFILE_FAIL = 5802;

    public static final int CMD_WECHAT_USER_FOUND = 2000;
    public static final int CMD_WECHAT_USER_NOT_FOUND = 2001;

    public static final int CMD_SEARCH_PLACES = 5900;
    public static final int CMD_SEARCH_PLACES_SUCCESS = 5901;
    public static final int CMD_SEARCH_PLACES_FAIL = 5902;

    public static final int CMD_REQUEST_COMPANY_INFO = 6400;
    public static final int CMD_REQUEST_COMPANY_INFO_SUCCESS = 6401;
    public static final int CMD_REQUEST_COMPANY_INFO_FAIL = 6402;

    public static final int CMD_ADD_CONTACT = 7400;
    public static final int CMD_ADD_CONTACT_SUCCESS = 7401;
    public static final int CMD_ADD_CONTACT_FAIL = 7402;

    /**
     * The connection codes break the pattern: 6600 is CMD_CONNECT, 6601 is CMD_NO_CONNECT
     * (declared further down) and 6603 is CMD_CONNECT_ING; no constant uses 6602.
     */
    public static final int CMD_CONNECT = 6600;
    public static final int CMD_CONNECT_ING = 6603;

    public static final int CMD_REMOVE_CONTACT = 6500;
    public static final int CMD_REMOVE_CONTACT_SUCCESS = 6501;
    public static final int CMD_REMOVE_CONTACT_FAIL = 6502;

    public static final int CMD_REQUEST_COMPANY_LIST = 6300;
    public static final int CMD_REQUEST_COMPANY_LIST_SUCCESS = 6301;
    public static final int CMD_REQUEST_COMPANY_LIST_FAIL = 6302;

    /**
     * This family names its failure _FAILED instead of _FAIL, so a search for the usual suffix
     * misses 1602.
     */
    public static final int CMD_DENY_FRIEND = 1600;
    public static final int CMD_DENY_FRIEND_SUCCESS = 1601;
    public static final int CMD_DENY_FRIEND_FAILED = 1602;

    public static final int CMD_LIST_FRIEND = 13400;
    public static final int CMD_LIST_FRIEND_SUCCESS = 13401;
    public static final int CMD_LIST_FRIEND_FAIL = 13402;

    public static final int CMD_LIST_FRIEND_REQUESTS = 13500;
    public static final int CMD_LIST_FRIEND_REQUESTS_SUCCESS = 13501;
    public static final int CMD_LIST_FRIEND_REQUESTS_FAIL = 13502;


    /**
     * One-to-one chat codes fill the 200s: 200 outgoing, 202 send success, 203 send fail, 205
     * receive success, 211 history, 212 load-more history. No constant uses 201, 204, 206 or 210,
     * while 207–209 and 213–221 hold preview, list, audio, group-chat and auth signals.
     */
    public static final int CMD_OUTGOING_CHAT = 200;
    public static final int CMD_MESSAGE_SEND_SUCCESS = 202;
    public static final int CMD_MESSAGE_SEND_FAIL = 203;
    public static final int CMD_MESSAGE_RECIEVE_SUCCESS = 205;
    public static final int CMD_MESSAGE_HISTORY_RECIEVE_SUCCESS = 211;
    public static final int CMD_MESSAGE_LOAD_MORE_HISTORY_RECIEVE_SUCCESS = 212;

    public static final int CMD_MESSAGE_LIST_UPDATED = 209;

    public static final int CMD_PLAYING_MP3 = 213;
    public static final int CMD_CLOSE_MP3 = 214;

    public static final int CMD_CREATE_IMAGE_PREVIEW = 207;
    public static final int CMD_IMAGE_PREVIEW_CREATED = 208;


    public static final int CMD_REMOVETEAM = 6200;
    public static final int CMD_REMOVETEAM_SUCCESS = 6201;
    public static final int CMD_REMOVETEAM_FAIL = 6202;

    /**
     * Load codes 148–150 follow request, success and fail, while in progress, check, loaded and
     * not loaded are spaced three apart at 157, 160, 163 and 166; 166 sits right next to
     * CMD_AUTH_FAILED at 167.
     */
    public static final int CMD_LOAD = 148;
    public static final int CMD_LOAD_SUCCESS = 149;
    public static final int CMD_LOAD_FAIL = 150;

    public static final int CMD_LOAD_IN_PROGRESS = 157;
    public static final int CMD_CHECK_LOAD = 160;
    public static final int CMD_LOADED = 163;
    public static final int CMD_NOT_LOADED = 166;

    //Group chat
    public static final int CMD_REQUEST_GROUP_CHAT_INFO = 2600;
    public static final int CMD_REQUEST_GROUP_CHAT_INFO_SUCCESS = 2601;
    public static final int CMD_REQUEST_GROUP_CHAT_INFO_FAIL = 2602;

    public static final int CMD_REQUEST_GROUP_CHAT_MEMBER = 7500;
    public static final int CMD_REQUEST_GROUP_CHAT_MEMBER_SUCCESS = 7501;
    public static final int CMD_REQUEST_GROUP_CHAT_MEMBER_FAIL = 7502;

    public static final int CMD_EDIT_GROUP_CHAT = 3000;
    public static final int CMD_EDIT_GROUP_CHAT_SUCCESS = 3001;
    public static final int CMD_EDIT_GROUP_CHAT_FAIL = 3002;


    /**
     * The 3000s and 4000s map as follows: group-chat edit 3000, broadcast history 3100, feed list
     * 3200, feed post 3300, feed comments 3400–3500, group items 3600, groups 3700–3900, group
     * search 4000, tasks 4100–4500 and approvals from 4600. The feed list and post families are
     * declared further down.
     */
    public static final int CMD_REQUEST_FEED_COMMENT_LIST = 3400;
    public static final int CMD_REQUEST_FEED_COMMENT_LIST_SUCCESS = 3401;
    public static final int CMD_REQUEST_FEED_COMMENT_LIST_FAIL = 3402;

    public static final int CMD_SUBMIT_FEED_COMMENT = 3500;
    public static final int CMD_SUBMIT_FEED_COMMENT_SUCCESS = 3501;
    public static final int CMD_SUBMIT_FEED_COMMENT_FAIL = 3502;

    /**
     * The company invitation families are declared in descending order, 7200 for create, 7100 for
     * list and 7000 for accept, each still with success at +1 and fail at +2.
     */
    public static final int CMD_CREATE_COMPANY_INVITE = 7200;
    public static final int CMD_CREATE_COMPANY_INVITE_SUCCESS = 7201;
    public static final int CMD_CREATE_COMPANY_INVITE_FAIL = 7202;

    public static final int CMD_REQUEST_COMPANY_INVITATIONS_LIST = 7100;
    public static final int CMD_REQUEST_COMPANY_INVITATIONS_LIST_SUCCESS = 7101;
    public static final int CMD_REQUEST_COMPANY_INVITATIONS_LIST_FAIL = 7102;

    public static final int CMD_ACCEPT_COMPANY_INVITATION = 7000;
    public static final int CMD_ACCEPT_COMPANY_INVITATION_SUCCESS = 7001;
    public static final int CMD_ACCEPT_COMPANY_INVITATION_FAIL = 7002;

    public static final int CMD_REQUEST_COMPANY_MEMBER = 8800;
    public static final int CMD_REQUEST_COMPANY_MEMBER_SUCCESS = 8801;
    public static final int CMD_REQUEST_COMPANY_MEMBER_FAIL = 8802;

    public static final int CMD_REMOVE_COMPANY_MEMBER = 8900;
    public static final int CMD_REMOVE_COMPANY_MEMBER_SUCCESS = 8901;
    public static final int CMD_REMOVE_COMPANY_MEMBER_FAIL = 8902;

    public static final int CMD_REQUEST_GUEST_SERVICES = 8200;
    public static final int CMD_REQUEST_GUEST_SERVICES_SUCCESS = 8201;
    public static final int CMD_REQUEST_GUEST_SERVICES_FAIL = 8202;

    public static final int CMD_REQUEST_GUEST_USERS = 8300;
    public static final int CMD_REQUEST_GUEST_USERS_SUCCESS = 8301;
    public static final int CMD_REQUEST_GUEST_USERS_FAIL = 8302;

    public static final int CMD_GROUP_MEMBER = 7300;
    public static final int CMD_GROUP_MEMBER_SUCCESS = 7301;
    public static final int CMD_GROUP_MEMBER_FAIL = 7302;

    public static final int CMD_ADD_GROUP_MEMBER = 9100;
    public static final int CMD_ADD_GROUP_MEMBER_SUCCESS = 9101;
    public static final int CMD_ADD_GROUP_MEMBER_FAIL = 9102;

    public static final int CMD_REMOVE_GROUP_MEMBER = 9000;
    public static final int CMD_REMOVE_GROUP_MEMBER_SUCCESS = 9001;
    public static final int CMD_REMOVE_GROUP_MEMBER_FAIL = 9002;

    public static final int CMD_REQUEST_COMPANY_APPS = 9800;
    public static final int CMD_REQUEST_COMPANY_APPS_SUCCESS = 9801;
    public static final int CMD_REQUEST_COMPANY_APPS_FAIL = 9802;

    public static final int CMD_REQUEST_COMPANY_GUEST_MENU = 9700;
    public static final int CMD_REQUEST_COMPANY_GUEST_MENU_SUCCESS = 9701;
    public static final int CMD_REQUEST_COMPANY_GUEST_MENU_FAIL = 9702;

    public static final int CMD_LEAVE_GUEST_SERVICE = 9500;
    public static final int CMD_LEAVE_GUEST_SERVICE_SUCCESS = 9501;
    public static final int CMD_LEAVE_GUEST_SERVICE_FAIL = 9502;

    public static final int CMD_GET_GROUPCHAT_ROOMID = 9600;
    public static final int CMD_GET_GROUPCHAT_ROOMID_SUCCESS = 9601;
    public static final int CMD_GET_GROUPCHAT_ROOMID_FAIL = 9602;

    public static final int CMD_ADD_GUEST_MEMBER = 9300;
    public static final int CMD_ADD_GUEST_MEMBER_SUCCESS = 9301;
    public static final int CMD_ADD_GUEST_MEMBER_FAIL = 9302;

    public static final int CMD_REMOVE_GUEST_MEMBER = 9400;
    public static final int CMD_REMOVE_GUEST_MEMBER_SUCCESS = 9401;
    public static final int CMD_REMOVE_GUEST_MEMBER_FAIL = 9402;

    public static final int CMD_CHANGE_GROUP_OWNER = 9200;
    public static final int CMD_CHANGE_GROUP_OWNER_SUCCESS = 9201;
    public static final int CMD_CHANGE_GROUP_OWNER_FAIL = 9202;

    public static final int CMD_REMOVE_GROUPCHAT = 11000;
    public static final int CMD_REMOVE_GROUPCHAT_SUCCESS = 11001;
    public static final int CMD_REMOVE_GROUPCHAT_FAIL = 11002;
    public static final int CMD_GET_EXTERNALENTITIES = 10900;
    public static final int CMD_GET_EXTERNALENTITIES_SUCCESS = 10901;
    public static final int CMD_GET_EXTERNALENTITIES_FAIL = 10902;

    public static final int CMD_TRANSLATION_LOCATION = 7600;
    public static final int CMD_TRANSLATION_LOCATION_SUCCESS = 7601;
    public static final int CMD_TRANSLATION_LOCATION_FAIL = 7602;

    public static final int CMD_REQUEST_BROADCAST_HISTORY = 3100;
    public static final int CMD_REQUEST_BROADCAST_HISTORY_SUCCESS = 3101;
    public static final int CMD_REQUEST_BROADCAST_HISTORY_FAIL = 3102;

    /**
     * The logout reasons by value are 1700 server kick, 1701 self, 1702 other device and 1703
     * connection closed. Their declaration order differs, and they are separate from the
     * CMD_LOGOUT request codes 103–105.
     */
    public static final int CMD_LOGOUT_OTHER_DEVICE = 1702;
    public static final int CMD_LOGOUT_SELFLOGOUT = 1701;
    public static final int CMD_LOGOUT_SERVERKICK = 1700;
    public static final int CMD_LOGOUT_CONNECTIONCLOSE = 1703;

    /**
     * Group-chat updates are 350 for info, 351 for the member list (declared further down), 352
     * for removed and 354 for removed from the group chat; no constant uses 353.
     */
    public static final int CMD_GROUP_CHAT_INFO_UPDATED = 350;
    public static final int CMD_GROUP_CHAT_REMOVED = 352;

    public static final int CMD_GET_GUEST_SERVICE_MEMBER = 8600;
    public static final int CMD_GET_GUEST_SERVICE_MEMBER_SUCCESS = 8601;
    public static final int CMD_GET_GUEST_SERVICE_MEMBER_FAIL = 8602;

    public static final int CMD_AUTH_SET = 221;


    public static final int CMD_INVITE_TO_COMPANY = 8500;
    public static final int CMD_INVITE_TO_COMPANY_SUCCESS = 8501;
    public static final int CMD_INVITE_TO_COMPANY_FAIL = 8502;

    //FEED
    public static final int CMD_REQUEST_FEED_LIST = 3200;
    public static final int CMD_REQUEST_FEED_LIST_SUCCESS = 3201;
    public static final int CMD_REQUEST_FEED_LIST_FAIL = 3202;

    /**
     * Declared as fail, success, base, yet the values still follow the pattern: base 3300, success
     * 3301, fail 3302.
     */
    public static final int CMD_CREATE_FEED_POST_FAIL = 3302;
    public static final int CMD_CREATE_FEED_POST_SUCCESS = 3301;
    public static final int CMD_CREATE_FEED_POST = 3300;

    /**
     * A single code with no _SUCCESS or _FAIL sibling at 6701 or 6702.
     */
    public static final int CMD_CHANGE_FEEDS_COUNTER = 6700;

    /**
     * Like and delete-like each carry a fourth member at base+10, _BY_CACHE (10410 and 10510),
     * which keeps it clear of the +1 and +2 outcomes.
     */
    public static final int CMD_CREATE_POST_LIKE = 10400;
    public static final int CMD_CREATE_POST_LIKE_SUCCESS = 10401;
    public static final int CMD_CREATE_POST_LIKE_FAIL = 10402;
    public static final int CMD_CREATE_POST_LIKE_BY_CACHE = 10410;

    public static final int CMD_DELETE_POST_LIKE = 10500;
    public static final int CMD_DELETE_POST_LIKE_SUCCESS = 10501;
    public static final int CMD_DELETE_POST_LIKE_FAIL = 10502;
    public static final int CMD_DELETE_POST_LIKE_BY_CACHE = 10510;

    public static final int CMD_DELETE_POST_COMMENT = 10600;
    public static final int CMD_DELETE_POST_COMMENT_SUCCESS = 10601;
    public static final int CMD_DELETE_POST_COMMENT_FAIL = 10602;

    public static final int CMD_DELETE_POST_FEED = 10700;
    public static final int CMD_DELETE_POST_FEED_SUCCESS = 10701;
    public static final int CMD_DELETE_POST_FEED_FAIL = 10702;

    public static final int CMD_GET_POST_FEED_INFO = 10800;
    public static final int CMD_GET_POST_FEED_INFO_SUCCESS = 10801;
    public static final int CMD_GET_POST_FEED_INFO_FAIL = 10802;

    public static final int CMD_REQUEST_GROUPITEM_LIST = 3600;
    public static final int CMD_REQUEST_GROUPITEM_LIST_SUCCESS = 3601;
    public static final int CMD_REQUEST_GROUPITEM_LIST_FAIL = 3602;

    public static final int CMD_GROUP_CHAT_MEMBER_LIST_UPDATED = 351;

    // disconnect
    public static final int CMD_NO_CONNECT = 6601;

    //group
    public static final int CMD_CREATE_GROUP = 3700;
    public static final int CMD_CREATE_GROUP_SUCCESS = 3701;
    public static final int CMD_CREATE_GROUP_FAIL = 3702;

    /**
     * A separate family from CMD_REMOVE_GROUPCHAT at 11000 despite the similar name; the two
     * number ranges do not overlap.
     */
    public static final int CMD_DELETE_GROUP_CHAT = 2900;
    public static final int CMD_DELETE_GROUP_CHAT_SUCCESS = 2901;
    public static final int CMD_DELETE_GROUP_CHAT_FAIL = 2902;

    /**
     * 400, together with CMD_UNAUTHORIZED (401) and CMD_ACCOUNT_BANNED (402), forms three adjacent
     * values with unrelated names, so a range test over 400–402 mixes them.
     */
    public static final int CMD_PRESENCE = 400;

    public static final int CMD_USER_WITHOUT_NAME = 220;

    public static final int CMD_APPROVAL_OBSERVER = 8000;
    public static final int CMD_APPROVAL_OBSERVER_SUCCESS = 8001;
    public static final int CMD_APPROVAL_OBSERVER_FAIL = 8002;

    //Approval
    public static final int CMD_APPROVAL_HISTORY = 8100;
    public static final int CMD_APPROVAL_HISTORY_SUCCESS = 8101;
    public static final int CMD_APPROVAL_HISTORY_FAIL = 8102;

    public static final int CMD_GROUP_INFO = 5100;
    public static final int CMD_GROUP_INFO_SUCCESS = 5101;
    public static final int CMD_GROUP_INFO_FAIL = 5102;

    /**
     * Declared as fail, success, base; the values are 7800 for the base, 7801 for success and 7802
     * for fail.
     */
    public static final int CMD_TASK_OBSERVER_FAIL = 7802;
    public static final int CMD_TASK_OBSERVER_SUCCESS = 7801;
    public static final int CMD_TASK_OBSERVER = 7800;

    public static final int CMD_TASK_ATTACHMENT = 7700;
    public static final int CMD_TASK_ATTACHMENT_SUCCESS = 7701;
    public static final int CMD_TASK_ATTACHMENT_FAIL = 7702;

    public static final int CMD_FORWARD_APPROVAL = 8700;
    public static final int CMD_FORWARD_APPROVAL_SUCCESS = 8701;
    public static final int CMD_FORWARD_APPROVAL_FAIL = 8702;

    public static final int CMD_APPROVAL_ATTACHMENT = 7900;
    public static final int CMD_APPROVAL_ATTACHMENT_SUCCESS = 7901;
    public static final int CMD_APPROVAL_ATTACHMENT_FAIL = 7902;

    public static final int CMD_SEARCH_GROUP = 4000;
    public static final int CMD_SEARCH_GROUP_SUCCESS = 4001;
    public static final int CMD_SEARCH_GROUP_FAIL = 4002;

    public static final int CMD_CREATE_TASK = 4100;
    public static final int CMD_CREATE_TASK_SUCCESS = 4101;
    public static final int CMD_CREATE_TASK_FAIL = 4102;

    public static final int CMD_JOIN_GROUP = 3900;
    public static final int CMD_JOIN_GROUP_SUCCESS = 3901;
    public static final int CMD_JOIN_GROUP_FAIL = 3902;

    public static final int CMD_EDIT_GROUP = 3800;
    public static final int CMD_EDIT_GROUP_SUCCESS = 3801;
    public static final int CMD_EDIT_GROUP_FAIL = 3802;

    /**
     * The company-creation family names its failure _ERROR, so 6802 is the failure value despite
     * the different suffix.
     */
    public static final int CMD_CREATE_COMPANY = 6800;
    public static final int CMD_CREATE_COMPANY_SUCCESS = 6801;
    public static final int CMD_CREATE_COMPANY_ERROR = 6802;

    public static final int CMD_EDIT_TASK = 4200;
    public static final int CMD_EDIT_TASK_SUCCESS = 4201;
    public static final int CMD_EDIT_TASK_FAIL = 4202;

    public static final int CMD_LIST_TASKS = 4300;
    public static final int CMD_LIST_TASKS_SUCCESS = 4301;
    public static final int CMD_LIST_TASKS_FAIL = 4302;

    public static final int CMD_TASK_INFO = 4400;
    public static final int CMD_TASK_INFO_SUCCESS = 4401;
    public static final int CMD_TASK_INFO_FAIL = 4402;

    public static final int CMD_SEARCH_TASK = 4500;
    public static final int CMD_SEARCH_TASK_SUCCESS = 4501;
    public static final int CMD_SEARCH_TASK_FAIL = 4502;

    public static final int CMD_CREATE_APPROVAL = 4600;
    public static final int CMD_CREATE_APPROVAL_SUCCESS = 4601;
    public static final int CMD_CREATE_APPROVAL_FAIL = 4602;

    public static final int CMD_ACCOUNT_BANNED = 402;
    public static final int CMD_GET_GUEST_TAGS = 8400;
    public static final int CMD_GET_GUEST_TAGS_SUCCESS = 8401;
    public static final int CMD_GET_GUEST_TAGS_FAIL = 8402;

    //audio

    public static final long MEDIA_MAX_DURATION = 60L;
    /**
     * Equals 20 × 1024 × 1024 = 20,971,520, which is 20 MiB when measured in bytes. As a long it
     * compares with File.length() without a cast or overflow. MEDIA_MAX_DURATION above is also a
     * long, and its unit is not fixed here.
     */
    public static final long MEDIA_MAX_SIZE = 20971520L;
    /**
     * 0 and 1 here are the same numbers as FILE_ACTION_NONE and FILE_ACTION_UPLOAD_SUCCESS just
     * below; they are separate scales and must not be compared across.
     */
    public static final int MEDIA_DOWNLOADING = 0;
    public static final int MEDIA_DOWNLOAD_ERROR = 1;
    /**
     * The FILE_ACTION codes fill 0 to 6 without gaps (none 0, upload success 1, upload failed 2,
     * download success 3, download failed 4, upload in progress 5, download in progress 6), so an
     * array of seven entries can be indexed by them. Note that the in-progress states come after
     * the results.
     */
    public static final int FILE_ACTION_UPLOAD_SUCCESS = 1;
    public static final int FILE_ACTION_UPLOAD_FAILED = 2;
    public static final int FILE_ACTION_DOWNLOAD_SUCCESS = 3;
    public static final int FILE_ACTION_DOWNLOAD_FAILED = 4;
    public static final int FILE_ACTION_UPLOAD_INPROGRESS = 5;
    public static final int FILE_ACTION_DOWNLOAD_INPROGRESS = 6;
    public static final int FILE_ACTION_NONE = 0;
    /**
     * A strftime-style pattern with % fields, not a SimpleDateFormat or DateTimeFormatter pattern;
     * those classes would read Y, m, d, H, M and S as their own, different letters. Expanded as
     * intended, it yields 14 digits: four for the year and two each for month, day, hour, minute
     * and second.
     */
    public static final String FILE_TIME = "%Y%m%d%H%M%S";
    /**
     * Declared as success, fail, base; the values are 4700 for the base, 4701 for success and 4702
     * for fail.
     */
    public static final int CMD_EDIT_APPROVAL_SUCCESS = 4701;
    public static final int CMD_EDIT_APPROVAL_FAIL = 4702;
    public static final int CMD_EDIT_APPROVAL = 4700;
    public static final int CMD_LIST_APPROVALS = 4800;
    public static final int CMD_LIST_APPROVALS_SUCCESS = 4801;
    public static final int CMD_LIST_APPROVALS_FAIL = 4802;
    /**
     * The approval families by value are 4600 create, 4700 edit, 4800 list, 4900 info and 5000
     * search; the info family is declared after the search family.
     */
    public static final int CMD_SEARCH_APPROVAL = 5000;
    public static final int CMD_SEARCH_APPROVAL_SUCCESS = 5001;
    public static final int CMD_SEARCH_APPROVAL_FAIL = 5002;

    public static final int CMD_APPROVAL_INFO = 4900;
    public static final int CMD_APPROVAL_INFO_SUCCESS = 4901;
    public static final int CMD_APPROVAL_INFO_FAIL = 4902;

    /**
     * Group messaging uses 300–306, and the decline family at 360–363 adds _RECEIVED at base+3.
     * The kick, add, name, member and close codes at 215–219 instead sit in the 200s range of
     * one-to-one chat.
     */
    public static final int CMD_GROUP_CHAT = 300;
    public static final int CMD_OUTGOING_GROUPCHAT = 301;
    public static final int CMD_SET_CURRENT_GROUP_CALLBACK_MESSENGER = 302;
    public static final int CMD_GROUPMESSAGE_SEND_SUCCESS = 303;
    public static final int CMD_GROUPMESSAGE_SEND_FAIL = 304;
    public static final int CMD_GROUPMESSAGE_RECIEVE_SUCCESS = 305;
    public static final int CMD_GROUPMESSAGE_RECIEVE_FAIL = 306;
    public static final int CMD_GROUP_CHAT_REMOVED_FROM_GROUPCHAT = 354;
    public static final int CMD_GROUP_CHAT_DECLINE = 360;
    public static final int CMD_GROUP_CHAT_DECLINE_SUCCESS = 361;
    public static final int CMD_GROUP_CHAT_DECLINE_FAIL = 362;
    public static final int CMD_GROUP_CHAT_DECLINE_RECEIVED = 363;
    public static final int CMD_GROUPCHAT_KICKED_OUT = 215;
    public static final int CMD_GROUPCHAT_ADD = 216;
    public static final int CMD_GROUPCHAT_NAME_UDDATE = 217;
    public static final int CMD_GROUPCHAT_MEMBER_UDDATE = 218;
    public static final int CMD_GROUPCHAT_CLOSE = 219;

    /**
     * The email-domain families run from 11900 to 12500, then the join-company families from 12600
     * to 13100, with the request-info family at 12900 declared after the one at 13100.
     */
    public static final int CMD_NEW_COMPANY_EMAIL_DOMAIN = 11900;
    public static final int CMD_NEW_COMPANY_EMAIL_DOMAIN_SUCCESS = 11901;
    public static final int CMD_NEW_COMPANY_EMAIL_DOMAIN_FAIL = 11902;
    public static final int CMD_EDIT_COMPANY = 6900;
    public static final int CMD_EDIT_COMPANY_SUCCESS = 6901;
    public static final int CMD_EDIT_COMPANY_FAIL = 6902;

    public static final int CMD_GET_COMPANY_EMAIL_DOMAIN_INFO = 12000;
    public static final int CMD_GET_COMPANY_EMAIL_DOMAIN_INFO_SUCCESS = 12001;
    public static final int CMD_GET_COMPANY_EMAIL_DOMAIN_INFO_FAIL = 12002;

    public static final int CMD_VERIFY_COMPANY_EMAIL_DOMAIN = 12100;
    public static final int CMD_VERIFY_COMPANY_EMAIL_DOMAIN_SUCCESS = 12101;
    public static final int CMD_VERIFY_COMPANY_EMAIL_DOMAIN_FAIL = 12102;


    public static final int CMD_EDIT_COMPANY_EMAIL_DOMAIN = 12200;
    public static final int CMD_EDIT_COMPANY_EMAIL_DOMAIN_SUCCESS = 12201;
    public static final int CMD_EDIT_COMPANY_EMAIL_DOMAIN_FAIL = 12202;

    public static final int CMD_MODIFY_COMPANY_EMAIL_DOMAIN = 12300;
    public static final int CMD_MODIFY_COMPANY_EMAIL_DOMAIN_SUCCESS = 12301;
    public static final int CMD_MODIFY_COMPANY_EMAIL_DOMAIN_FAIL = 12302;

    public static final int CMD_GET_MATCHED_COMPANYS__DOMAIN = 12400;
    public static final int CMD_GET_MATCHED_COMPANYS__DOMAIN_SUCCESS = 12401;
    public static final int CMD_GET_MATCHED_COMPANYS__DOMAIN_FAIL = 12402;

    public static final int CMD_GET_MATCHED_COMPANY_INFO_DOMAIN = 12500;
    public static final int CMD_GET_MATCHED_COMPANY_INFO_DOMAIN_SUCCESS = 12501;
    public static final int CMD_GET_MATCHED_COMPANY_INFO_DOMAIN_FAIL = 12502;

    public static final int CMD_JOIN_COMPANY = 12600;
    public static final int CMD_JOIN_COMPANY_SUCCESS = 12601;
    public static final int CMD_JOIN_COMPANY_FAIL = 12602;

    public static final int CMD_REQUEST_JOIN_COMPANY = 12700;
    public static final int CMD_REQUEST_JOIN_COMPANY_SUCCESS = 12701;
    public static final int CMD_REQUEST_JOIN_COMPANY_FAIL = 12702;

    public static final int CMD_LIST_JOIN_COMPANY_REQUESTS = 12800;
    public static final int CMD_LIST_JOIN_COMPANY_REQUESTS_SUCCESS = 12801;
    public static final int CMD_LIST_JOIN_COMPANY_REQUESTS_FAIL = 12802;

    public static final int CMD_ACCEPT_JOIN_COMPANY_REQUEST = 13000;
    public static final int CMD_ACCEPT_JOIN_COMPANY_REQUEST_SUCCESS = 13001;
    public static final int CMD_ACCEPT_JOIN_COMPANY_REQUEST_FAIL = 13002;

    public static final int CMD_DELETE_JOIN_COMPANY_REQUEST = 13100;
    public static final int CMD_DELETE_JOIN_COMPANY_REQUEST_SUCCESS = 13101;
    public static final int CMD_DELETE_JOIN_COMPANY_REQUEST_FAIL = 13102;

    public static final int CMD_GET_JOIN_COMPANY_REQUEST_INFO = 12900;
    public static final int CMD_GET_JOIN_COMPANY_REQUEST_INFO_SUCCESS = 12901;
    public static final int CMD_GET_JOIN_COMPANY_REQUEST_INFO_FAIL = 12902;

    public static final int CMD_GET_USER_VOIP_INFO = 13200;
    public static final int CMD_GET_USER_VOIP_INFO_SUCCESS = 13201;
    public static final int CMD_GET_USER_VOIP_INFO_FAIL = 13202;


    public static final int CMD_GET_COMPANY_DOMAINS = 11100;
    public static final int CMD_GET_COMPANY_DOMAINS_SUCCESS = 11101;
    public static final int CMD_GET_COMPANY_DOMAINS_FAIL = 11102;

    public static final int CMD_UPDATE_COMPANY_DOMAINS = 11200;
    public static final int CMD_UPDATE_COMPANY_DOMAINS_SUCCESS = 11201;
    public static final int CMD_UPDATE_COMPANY_DOMAINS_FAIL = 11202;

    public static final int CMD_GET_EMAIL_ACCOUNT_SETTING = 11300;
    public static final int CMD_GET_EMAIL_ACCOUNT_SETTING_SUCCESS = 11301;
    public static final int CMD_GET_EMAIL_ACCOUNT_SETTING_FAIL = 11302;

    public static final int CMD_UPDATE_EMAIL_ACCOUNT_SETTING = 11400;
    public static final int CMD_UPDATE_EMAIL_ACCOUNT_SETTING_SUCCESS = 11401;
    public static final int CMD_UPDATE_EMAIL_ACCOUNT_SETTING_FAIL = 11402;

    public static final int CMD_GET_EMAIL_UNREAD = 11500;
    public static final int CMD_GET_EMAIL_UNREAD_SUCCESS = 11501;
    public static final int CMD_GET_EMAIL_UNREAD_FAIL = 11502;

    public static final int CMD_LIST_MY_INVITATIONS = 11600;
    public static final int CMD_LIST_MY_INVITATIONS_SUCCESS = 11601;
    public static final int CMD_LIST_MY_INVITATIONS_FAIL = 11602;

    public static final int CMD_DELETE_EMAIL_ACCOUNT = 11700;
    public static final int CMD_DELETE_EMAIL_ACCOUNT_SUCCESS = 11701;
    public static final int CMD_DELETE_EMAIL_ACCOUNT_FAIL = 11702;

    public static final int CMD_GET_COMPANY_EMAIL_DOMAINS = 11800;
    public static final int CMD_GET_COMPANY_EMAIL_DOMAINS_SUCCESS = 11801;
    public static final int CMD_GET_COMPANY_EMAIL_DOMAINS_FAIL = 11802;

    /**
     * A count, not a command code; 20 has nothing to do with the CMD_REQUEST_CHAT_HISTORY family
     * at 1100.
     */
    public static final int REQUEST_CHAT_HISTORY_MAX_COUNT = 20;

    //chat type
    public final static int PARAM_CHAT_TYPE_PRIVATE = 0;
    /**
     * Private is 0 and group is 1, the same numbers as MESSAGE_IS_FROM_ME and MESSAGE_NOT_FROM_ME;
     * the two fields mean different things and must not be mixed.
     */
    public final static int PARAM_CHAT_TYPE_GROUP = 1;

    public static final String PARAM_REGISTRATION_ACCEPT = "registration_accept";


    public static final String GROUP = "Group";

    public static final String PARAM_TIME_STAMP = "timestamp";
    public static final String PARAM_REFRESH_TOKEN = "refresh_token";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_CREATED = "created";
    public static final String PARAM_APPROVAL = "approval";
    public static final String PARAM_OWNER_ID = "ownerid";
    public static final String PARAM_PARENT = "parent";
    public static final String PARAM_PARENTID = "parentid";
    public static final String PARAM_PARENTTYPE = "parenttype";
    public static final String PARAM_ID = "id";

    public static final String PARAM_STATUS = "status";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";
    /**
     * "xmlns" is the XML namespace declaration attribute, read together with namespace strings
     * such as PARAM_JABBER_CLIENT below.
     */
    public static final String PARAM_XMLNS = "xmlns";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_PAYLOAD = "payload";
    public static final String PARAM_NODE = "node";

    public static final String PARAM_GROUP_CHAT = "groupchat";
    public static final String PARAM_ROOM_ID = "roomid";
    public static final String PARAM_GROUP = "group";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_GROUPCHATID = "groupchatid";
    public static final String PARAM_FILEID = "fileid";
    public static final String PARAM_NODE_ID = "nodeid";

    public static final String PARAM_TASK = "task";
    public static final String PARAM_ALERT = "alert";
    public final static String PARAM_CHATGROUP = "chatgroup";

    //Substring
    public static final String STR_AND = "&";
    /**
     * "[" and "?" are regular-expression metacharacters: String.split, replaceAll or matches given
     * STR_LEFT_MIDDLEHESIS or STR_PROBLEM directly throws PatternSyntaxException, so wrap them
     * with Pattern.quote. "&", "@", "/", "=", " " and ":" are plain characters in a regex.
     */
    public static final String STR_LEFT_MIDDLEHESIS = "[";
    public static final String STR_RIGHT_MIDDLEHESIS = "]";
    /**
     * STR_AT and STR_SLASH join the parts of an XMPP address: "user" + STR_AT + "host" + STR_SLASH
     * + "res" gives "user@host/res".
     */
    public static final String STR_AT = "@";
    public static final String STR_SLASH = "/";
    /**
     * STR_PROBLEM, STR_EQUAL and STR_AND assemble a query string: "path" + "?" + "a" + "=" + "1" +
     * "&" + "b" + "=" + "2" gives "path?a=1&b=2". Nothing here encodes values, so an "&" or "="
     * inside a value must be URL-encoded first.
     */
    public static final String STR_EQUAL = "=";
    public static final String STR_PROBLEM = "?";
    public static final String STR_SPACE = " ";
    public static final String STR_COLON = ":";

    // param
    public static final String PARAM_SUB_ACCOUNT_SID = "sub_account_sid";
    public static final String PARAM_SUB_TOKEN = "sub_token";

    public static final String PARAM_OWNER = "owner";

    /**
     * PARAM_ADD has the same text as ENUM_ADD, and PARAM_REMOVE has the same text as ENUM_REMOVE,
     * so each pair is interchangeable wherever strings are compared.
     */
    public static final String PARAM_PUBLIC = "public";
    public static final String PARAM_ADD = "add";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_AUTH = "auth";
    public static final String PARAM_ASK = "ask";
    /**
     * "subscription", "ask", "none", "subscribe" and "subscribed" match the lowercase XMPP roster
     * and presence vocabulary, and an exact comparison is needed to match them.
     */
    public static final String PARAM_SUBSCRIPTION = "subscription";
    public static final String PARAM_NONE = "none";
    public static final String PARAM_SUBSCRIBE = "subscribe";
    public static final String PARAM_SUBSCRIBED = "subscribed";
    public static final String PARAM_SERVER = "server";
    public static final String PARAM_WITH = "with";
    public static final String PARAM_RECEIVED_STRING = "received";
    public static final String PARAM_SENT_STRING = "sent";
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_QUERYID = "queryid";
    public static final String PARAM_REFRESH = "refresh";
    public static final String PARAM_UPDATE = "update";
    public static final String PARAM_UPDATED = "updated";
    public static final String PARAM_VAR = "var";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_ERROR_CODE = "error_code";
    public static final String PARAM_LAST_NODE = "lastnode";
    public static final String PARAM_LAST_ITEM = "lastitem";

    /**
     * The two pubsub namespaces differ only by the "#event" suffix. XML namespaces are compared as
     * exact strings, so an element in one never matches the other. PARAM_MUC_EVENT is the
     * multi-user chat user namespace, paired with the element name in PARAM_X.
     */
    public static final String PARAM_GROUP_PUBSUB_EVENT = "http://jabber.org/protocol/pubsub";
    public static final String PARAM_PUBSUB_EVENT = "http://jabber.org/protocol/pubsub#event";
    public static final String PARAM_MUC_EVENT = "http://jabber.org/protocol/muc#user";
    public static final String PARAM_X = "x";

    /**
     * Uppercase keys such as "MESSAGE_ID" sit beside lowercase tokens. PARAM_MESSAGE_ORIGINAL_BODY
     * ("ORIGINAL_BODY") and PARAM_ORIGINAL_BODY ("originalbody") are different strings, so a value
     * stored under one cannot be read with the other.
     */
    public static final String PARAM_MESSAGE_ID = "MESSAGE_ID";
    public static final String PARAM_MESSAGE_TIME = "MESSAGE_TIME";
    public static final String PARAM_MESSAGE_ORIGINAL_BODY = "ORIGINAL_BODY";
    public static final String PARAM_ORIGINAL_BODY = "originalbody";
    public static final String PARAM_MOTIVE = "INVITEMOTIVE";
    public static final String PARAM_PARTICIPANT = "PARTICIPANT";
    public static final String PARAM_PRESENCE_TYPE = "PRESENCE_TYPE";
    public static final String PARAM_USER_JID = "USERJID";
    public static final String PARAM_CHATROOM = "CHATROOM";
    public static final String PARAM_HISTORY_EXPECTED_PARTS = "EXPECTED_PARTS";
    /**
     * PARAM_ORIGINAL_TIME and PARAM_TIME are both "time", so they address the same key and cannot
     * hold two separate values in one map or element.
     */
    public static final String PARAM_ORIGINAL_TIME = "time";
    public static final String PARAM_TIME = "time";
    public static final String PARAM_ROLE = "role";

    /**
     * "admin", "member", "affiliation" and "role" match multi-user chat names; "members" is a
     * distinct plural string and matches none of them.
     */
    public static final String PARAM_ADMIN = "admin";
    public static final String PARAM_MEMBER = "member";
    public static final String PARAM_MEMBERS = "members";
    public static final String PARAM_AFFILIATION = "affiliation";
    public static final String PARAM_REMOVE = "remove";

    /**
     * These are the stanza forwarding, message archive management and result set management
     * namespaces; the "set", "after", "before", "max", "count" and "fin" names below are the
     * element names read with them.
     */
    public static final String PARAM_CHAT_HISTORY_FORWARDED_XMLS = "urn:xmpp:forward:0";
    public static final String PARAM_REQUEST_HISTORY_XMLS = "urn:xmpp:mam:0";
    public static final String PARAM_REQUEST_CHAR_HISTORY_SET_XMLS = "http://jabber.org/protocol/rsm";
    public static final String PARAM_FORWARDED = "forwarded";
    public static final String PARAM_FIN = "fin";
    public static final String PARAM_SET = "set";
    public static final String PARAM_AFTER = "after";
    public static final String PARAM_BEFORE = "before";
    public static final String PARAM_MAX = "max";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_START = "start";
    public static final String PARAM_END = "end";
    public static final String PARAM_START_TIME = "start_time";
    public static final String PARAM_END_TIME = "end_time";

    public static final String PARAM_REQUEST_TYPE = "requestype";
    public static final String PARAM_REQUEST = "request";
    public static final String PARAM_RESULT = "result";

    /**
     * PARAM_MESSAGE_STRING has the same text as PARAM_MESSAGE, "message", so both name one key.
     */
    public static final String PARAM_MESSAGE_STATUS = "MESSAGE_STATUS";
    public static final String PARAM_MESSAGE_STRING = "message";
    public static final String PARAM_READED_STRING = "read";
    /**
     * "xml:lang" is the reserved XML language attribute, "jabber:client" is the content namespace
     * of an XMPP client stream, and "jabber:x:data" is the data-forms namespace.
     */
    public static final String PARAM_LANG = "xml:lang";
    public static final String PARAM_JABBER_CLIENT = "jabber:client";
    public static final String PARAM_JABBER_X_DATA = "jabber:x:data";
    public static final String PARAM_MECHANISM = "mechanism";
    public static final String PARAM_MECHANISMS = "mechanisms";
    /**
     * The SASL namespace, used with the "mechanisms" and "mechanism" element names just above in
     * stream features.
     */
    public static final String PARAM_MECHANISMS_XMLNS = "urn:ietf:params:xml:ns:xmpp-sasl";
    /**
     * The resource contains one "#", the same character as PARAM_NICKNAME_DIVIDER, so splitting it
     * on the divider gives two parts. "#" is not a regex metacharacter, so split("#") works
     * unquoted.
     */
    public static final String PARAM_RESOURCE = "sandbox#2015";
    public static final String PARAM_NICKNAME_DIVIDER = "#";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_CLIENT = "client";
    public static final String PARAM_OS = "os";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_ORDER = "order";
    public static final String PARAM_ORDER_NUMBER = "order_number";
    public static final String PARAM_SHOP = "shop";


    public static final String PARAM_PRODUCT_ORDER = "product_order";

    //SERVER
    public static final String PARAM_HTTP = "http";
    public static final String PARAM_HTTPS = "https";
    public static final String PARAM_SSL = "ssl";
    public static final String PARAM_PORT = "port";
    public static final String PARAM_SECURITY = "security";
    public static final String PARAM_INSERVER = "inServer";
    public static final String PARAM_OUTSERVER = "outServer";
    public static final String PARAM_XMPP = "xmpp";
    public static final String PARAM_SERVICE = "service";
    /**
     * "Authorization" and "Basic" are the standard HTTP header name and scheme. A Basic credential
     * is "Basic" + STR_SPACE + the Base64 form of user + STR_COLON + password.
     */
    public static final String PARAM_AUTHORIZATION = "Authorization";
    public static final String PARAM_BASIC = "Basic";
    public static final String PARAM_BST = "bst";
    public static final String PARAM_BST_SHAREDSECRET = "BST-SHAREDSECRET";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_VERIFICATION_CODE = "verification_code";
    public static final String PARAM_LOGIN_TYPE = "logintype";
    public static final String PARAM_REST_USER_ID = "rest_user_id";
    public static final String PARAM_VOIP_ACCOUNT = "voip_account";
    public static final String PARAM_VOIP_PWD = "voip_pwd";
    /**
     * An int cap of 150 placed among string keys. If both sides of an image are held to it with
     * the aspect ratio kept, a 600×300 image scales to 150×75.
     */
    public static final int PARAM_MAX_HEIGHTWIDTH = 150;

    public static final String PARAM_XMPP_USERNAME = "xmpp_username";
    public static final String PARAM_COMPANYID = "companyid";

    //user profile
    public static final String PARAM_USER = "user";
    public static final String PARAM_USERID = "userid";
    public static final String PARAM_JID = "jid";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PHONE = "phone";
    /**
     * PARAM_PHONE_NUMBER is just "number", while PARAM_PHONE is "phone"; the two are separate
     * keys.
     */
    public static final String PARAM_PHONE_NUMBER = "number";
    public static final String PARAM_CURRENTPASSWORD = "currentpassword";
    public static final String PARAM_AVATAR = "avatar";
    public static final String PARAM_BACKGROUND = "background";
    public static final String PARAM_LARGE = "large";
    public static final String PARAM_MEDIUM = "medium";
    public static final String PARAM_SMALL = "small";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_MALE = "male";
    public static final String PARAM_FEMALE = "female";
    public static final String PARAM_ABOUTME = "aboutme";
    public static final String PARAM_HOBBIES = "hobbies";
    public static final String PARAM_SKILLS = "skills";
    public static final String PARAM_WHATSUP = "whatsup";
    public static final String PARAM_WECHAT = "wechat";
    public static final String PARAM_DEPARTMENT = "department";
    public static final String PARAM_COMPANY = "company";
    public static final String PARAM_TEAM = "team";
    public static final String PARAM_BUDDY = "buddy";
    public static final String PARAM_PERSON = "person";
    public static final String PARAM_OTHER = "other";

    //location
    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_COUNTRYCODE = "countrycode";
    public static final String PARAM_PROVINCE = "province";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DISTRICT = "district";
    public static final String PARAM_BUILDINGS = "buildings";

    //feed, task and approval fields
    public static final String PARAM_FEED = "feed";
    public static final String PARAM_EVENT = "event";
    public static final String PARAM_ANNOUNCEMENT = "annoucement";
    public static final String PARAM_COMMENT = "comment";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_SUBJECT = "subject";
    public static final String PARAM_ATTACHMENTS = "attachments";
    public static final String PARAM_FILE = "file";
    public static final String PARAM_FILENAME = "filename";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_URL = "url";
    public static final String PARAM_UPLOAD = "upload";
    public static final String PARAM_UPLOAD_ERROR = "upload_error";
    public static final String PARAM_DURATION = "duration";
    /**
     * Its value is the short form "len", not the full word, so readers must look it up by this
     * constant rather than by the name.
     */
    public static final String PARAM_LENGHT = "len";
    public static final String PARAM_ACTOR = "actor";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_SENDER = "sender";
    public static final String PARAM_RECEIVERS = "receivers";
    public static final String PARAM_CC = "cc";
    public static final String PARAM_ORGANIZER = "organizer";
    public static final String PARAM_COMPLETE = "complete";
    public static final String PARAM_FIELD = "field";
    public static final String PARAM_ITEM = "item";
    public static final String PARAM_OP = "op";
    public static final String PARAM_MUTE = "mute";
    public static final String PARAM_GENERIC = "generic";
    public static final String PARAM_GUEST = "guest";
    public static final String PARAM_GUESTSERVICES = "guestservices";
    public static final String PARAM_GUEST_CHAT = "guestchat";
    /**
     * "$actor$" and "$name$" are literal placeholders. "$" is an anchor in a regex pattern and a
     * group reference in a replaceAll replacement, so substitute them with String.replace, which
     * works on literal text.
     */
    public static final String PARAM_RLACTOR = "$actor$";
    public static final String PARAM_RLNAME = "$name$";

    public static final String MANAGER_COMPANY_JOIN_REQUEST_ID = "company_join_request_option_id";
    public static final String MEMBER_GROUPCHAT_ID = "company_member_screen_group_chat_id";
    public static final String MEMBER_GUEST_USER_ID = "company_member_screen_guest_user_id";

    public static final String ACTION_APPOINT_ADD = "appoint_add";
    public static final String ACTION_APPOINT_REMOVE = "appoint_remove";
    public static final String ACTION_INVITE_ADD = "invite_add";
    public static final String ACTION_INVITE_REMOVE = "invite_remove";

    public static final String ENUM_ADD = "add";
    public static final String ENUM_BAN = "ban";
    public static final String ENUM_REMOVE = "remove";

    public static final String PRIORITY_HIGH = "high";
    public static final String PRIORITY_LOW = "low";
    public static final String PRIORITY_NORMAL = "normal";

    /**
     * Ten lowercase status words, matched as exact strings; PRIORITY_* above works the same way
     * with three values.
     */
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_APPROVED = "approved";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_CLOSED = "closed";
    public static final String STATUS_DECLINED = "declined";
    public static final String STATUS_INPROGRESS = "inprogress";
    public static final String STATUS_NEW = "new";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_TIMEOUT = "timeout";


    //NOTIFICATION COLLED
    public final static int PARAM_NOTIFICATION_INCOMINGMESSAGE = 0;
    /**
     * Notification categories skip 2 (0, 1, 3, 4, 5, 6), so a loop from 0 to 6 reaches a value
     * with no name.
     */
    public final static int PARAM_NOTIFICATION_GROUPINVITE = 1;
    public final static int PARAM_NOTIFICATION_INCOMING_GROUP_MESSAGE = 3;
    public final static int PARAM_NOTIFICATIONS_TASK = 4;
    public final static int PARAM_NOTIFICATIONS_APPROVAL = 5;
    public final static int PARAM_NOTIFICATIONS_GROUP = 6;

    /**
     * 1 and 2 once more, so these are meaningful only where the value is known to be a diff
     * result.
     */
    public static final int DIFF_SUCCESS = 1;
    public static final int DIFF_FAIL = 2;


    public static final String TAG = "BST_XMPP";
}
