/*
 * Holds the JSON key names shared by the parser classes. They extend this class so they can use
 * ID, NAME, CONTENT and the rest without a prefix. It has no methods or state beyond these
 * constants, and subclasses declare their own extra keys next to them.
 */
package com.caltevan.network.parsers;

public class BaseParser {

	public static final String ITEM = "item";
	public static final String FILENAME = "filename";
	public static final String CONTENT = "content";
	public static final String MESSAGE = "message";
	public static final String CODE = "code";

	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String COMPANY = "company";

	public static final String TYPE = "type";
	public static final String JOB_TITLE = "job_title";
	public static final String STATUS = "status";

	public static final String USER_ID = "user_id";

	/**
	 * Every parser class in this package reads its numeric id through this key, using
	 * JsonUtils.getInt.
	 */
	public static final String ID = "id";
	public static final String FLOOR = "floor";
	public static final String SIZE = "size";
	public static final String PREVIEW = "preview";
	public static final String ATTACHMENT_TYPE = "attachment_type";
	public static final String BUILDING = "building";
	public static final String CITY = "city";
	public static final String GENDER = "gender";
	/**
	 * This is the JSON key "name". It is not the client name constant of the same identifier in
	 * LoginPostObjectGenerator.
	 */
	public static final String NAME = "name";
	public static final String COMPANY_ID = "company_id";
	public static final String BALANCE = "balance";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	public static final String CREATION_DATE = "creation_date";
	public static final String MODIFICATION_DATE = "modification_date";

	public static final String DESCRIPTION = "description";

	public static final String PARAM_JID = "jid";

	public static final String PARAM_TITLE = "title";
}
