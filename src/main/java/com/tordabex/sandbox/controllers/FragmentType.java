/*
 * Gives each screen type a distinct int id by pre-incrementing a shared counter during static
 * initialization, so the ids run from 1 to 50 in declaration order. FragmentController.getFragment
 * compares a requested id against these values to choose the fragment to build.
 */
package com.tordabex.sandbox.controllers;

public class FragmentType
{
	/**
	 * The counter is only needed while the constants below are initialized and holds 50
	 * afterwards. Changing it later does not alter the constants, which already hold their values.
	 */
	public static int baseId = 0;
	 
	/**
	 * ++baseId increments before assigning, so the first constant gets 1, not 0. Because the
	 * values come from an expression rather than literals, they are not compile-time constants and
	 * are not inlined into callers.
	 */
	public final static int FORGOT_PASSWORD = ++ baseId;
	public final static int INITIAL_PROFILE = ++ baseId;
	public final static int SEARCH_CONTACTS = ++ baseId;
	public final static int USER_PROFILE = ++ baseId;
	public final static int ANNOUNCEMENTS = ++ baseId;
	/**
	 * Inserting or reordering a constant shifts every later id by one, which matters wherever an
	 * id is stored or passed outside this process.
	 */
	public final static int ANNOUNCEMENT = ++ baseId;
	public final static int CREATE_POST = ++ baseId;
	public final static int FEED = ++ baseId;
	public final static int COMPANY_PROFILE = ++ baseId;
	public final static int COMPANY_DIRECTORY = ++ baseId;
	public final static int MEMBER = ++ baseId;
	public final static int INDUSTRY = ++ baseId;
	public final static int CHANGE_PASSWORD = ++ baseId;
	public final static int INVOICE = ++ baseId;
	public final static int EDIT_USER_PROFILE = ++ baseId;
	public final static int EDIT_TIME_INFO = ++ baseId;
	public final static int HOBBIES = ++ baseId;
	public final static int SETTINGS = ++ baseId;
	public final static int SHOWMEDIA = ++ baseId;
	public final static int CONTACT_LIST = ++ baseId;
	public final static int BUILDINGS = ++ baseId;
	public final static int CHAT = ++ baseId;
	public final static int CREATE_MY_COMPANY = ++ baseId;
	public final static int EDIT_COMPANY = ++ baseId;
	public final static int SELECT_INDUSTRIES = ++ baseId;
	public final static int ADD_MEMBERS = ++ baseId;
	public final static int SELECT_COMPANY = ++ baseId;
	public final static int ABOUT_SANDBOX = ++ baseId;
	public final static int MY_ORDERS_HISTORY = ++ baseId;
	public final static int MY_QR_CODE = ++ baseId;
	public final static int PRINT_HISTORY = ++ baseId;
	public final static int MY_DOCUMENTS = ++ baseId;
	public final static int PRINT_MANAGER = ++ baseId;
	public final static int COMPANIES_INVITATIONS = ++ baseId;
	public final static int SANDBOX_IMAGES = ++ baseId;
	public final static int POST_REGISTRATION = ++ baseId;
	public final static int RECOMMENDED_MEMEBERS = ++ baseId;
	public final static int RECOMMENDER_COMPANIES = ++ baseId;
	public final static int CREATE_CHAT = ++ baseId;
	public final static int FEEDS_NOTIFICATION = ++ baseId;
	public final static int CHAT_GROUP_DETAIL = ++ baseId;
	public final static int MY_ROOM_ORDERS = ++ baseId;
	public final static int SWIPABLE_IMAGE_FRAGMENT = ++ baseId;
	public final static int MEMBERS_DIRECTORY = ++ baseId;
	public final static int CHECK_UPDATE = ++ baseId;
	public final static int CHAT_LIST = ++ baseId;
	public final static int WECHAT_REGISTRATION_STEP_ONE = ++ baseId;
	public final static int WECHAT_REGISTRATION_STEP_TWO = ++ baseId;
	public final static int STANDARD_REGISTRATION_STEP_ONE = ++ baseId;
	/**
	 * Declared last, so it receives 50, the highest id.
	 */
	public final static int STANDARD_REGISTRATION_STEP_TWO = ++ baseId;
}
