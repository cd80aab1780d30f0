/*
 * Holds app-wide constant keys, placeholder tokens and integer codes, with no behaviour. Most
 * string values are keys, so changing a value breaks anything saved or passed under the old one.
 */
package com.tordabex.sandbox;

public class Constants {

    public static final String COMPANY_ID = "company_id";

    public static final String MODEL = "model";

    public static final String PARAM_NOTIFICATION_TYPE = "notification_type";

    public static final String TITLE = "title";

    public static final String PARAM_VIDEO = "video";

    public static final String PARAM_IMAGE = "image";

    public static final String PARAM_LOCATION_RESULT = "location_result";

    public static final String PARAM_UPDATED = "updated";

    public static final String SANDBOX_SERVICE_ACCOUNT = "service";

    public static final String GROUP_CHAT_ID = "GROUP_CHAT_ID";

    public static final String IMAGE_TYPE = "IMAGE_TYPE";

    /**
     * These three values are dollar-delimited literals rather than plain keys, so any text search
     * or replacement using them must include the dollar signs.
     */
    public static final String NOTIFICATION_TITLE = "$title$";

    public static final String NOTIFICATION_STATUS = "$status$";

    public static final String NOTIFICATION_SENDER = "$sender$";

    public static final String FEED_NOTIFICATION_MODEL = "FEED_NOTIFICATION_MODEL";

    public static final String FRAGMENT_OBJECT = "fragment_object";

    public static final String FRAGMENT_TYPE = "fragment_type";

    public static final String IS_COMPANY_BUILDING = "IS_COMPANY_BUILDING";

    public static final String FROM_NOTIFICATION = "fromNotification";

    public static final String ORDER_TYPE_START = "start";

    public static final String ORDER_TYPE_END = "end";

    public static final int IMAGE_TYPE_BACKGROUND = 1;//edit user background image

    public static final int IMAGE_TYPE_AVATAR = 2;//edit user avatar

    public static final String FEATURE_NEWS = "news";

    public static final String FEATURE_EVENT = "event";

    public static final String FEATURE_COFFEE = "coffee";

    public  static final String FEATURE_RESERVATION = "reservation";

    public static final String FEATURE_INVOICE = "invoice";

    public static final String FEATURE_ABOUT = "about";

    public static final String DETAIL_USER = "detail user";

    /**
     * The request and result codes differ (101 versus 102), so the two can be told apart when both
     * arrive at the same handler.
     */
    public static final int REQUEST_LOCATION_CODE = 101;  //定位编码

    public static final int RESULT_LOCATION_CODE = 102;

    /**
     * These three strings name coordinate systems; GCJ02 is the fallback that
     * SandboxSharedPreferences.getCoordType returns when no type has been saved.
     */
    public static final String GCJ02 = "gcj02";

    public static final String WGS84 = "wgs84";

    public static final String BD09 = "bd09";

    public static final String INDUSTRY_LIST = "industry_list";

    /**
     * EMAIL and PHONE only need to be distinct from each other, 1 versus 2.
     */
    public static final int EMAIL = 1;

    public static final int PHONE = 2;

    public static final String CHILD_BUNDLE = "child_bundle";

    public static final String FILE_TYPE = "file_TYPE";

    public static final String TARGET_TYPE = "TARGET_TYPE";

    public static final String WORK = "工作";

    public static final int POST_ATTACHMENT_MAXSIZE = 1;

    public static final int FRAGMENT_CHAT_LIST = 1;

    /**
     * A value of -1 can never be a valid list position, so it marks a failed index lookup.
     */
    public static final int ERROR_INDEX = -1;

    public static final int RESULT_CODE = 1;

    public static final String WITH_MEMORY = "WITH_MEMORY";
}
