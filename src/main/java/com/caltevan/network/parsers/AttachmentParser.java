/*
 * Converts attachment JSON into AttachmentModel objects. The list parser takes the nested object
 * found under "attachment_id" in each array element, hands it to parseAttachment, and drops the
 * element when that object is absent. Field keys come from BaseParser.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.AttachmentModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentParser extends BaseParser {

	/**
	 * Despite its name, this key holds a nested object with the attachment fields, not a numeric
	 * id.
	 */
	private static String ATTACHMENT_ID = "attachment_id";

	public static List<AttachmentModel> parseAttachmentList(JSONArray array) {
		List<AttachmentModel> items = new ArrayList<AttachmentModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = JsonUtils.getJSONObjectFromArray(i, array);
				JSONObject attachmentObject = JsonUtils.getJsonObject(object, ATTACHMENT_ID);
				AttachmentModel attachment = parseAttachment(attachmentObject);
				if (attachment != null) {
					items.add(attachment);
				}
			}
		}
		return items;
	}

	public static AttachmentModel parseAttachment(JSONObject object) {
		// A null input returns null, which is how parseAttachmentList knows to skip the element.
		if (object == null)
			return null;
		AttachmentModel model = new AttachmentModel();

		model.setId(JsonUtils.getInt(object, ID));
		model.setFilename(JsonUtils.getString(object, FILENAME));
		model.setContent(JsonUtils.getString(object, CONTENT));
		model.setPreview(JsonUtils.getString(object, PREVIEW));
		model.setAttachment_type(JsonUtils.getString(object, ATTACHMENT_TYPE));
		model.setSize(JsonUtils.getInt(object, SIZE));

		return model;

	}

}
