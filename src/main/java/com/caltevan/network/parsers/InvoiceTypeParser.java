/*
 * Maps invoice types, each with an id and a name, into InvoiceTypeModel. A null object gives null,
 * which parseInvoiceTypes skips, so its list holds only parsed entries and is empty for a null
 * array.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.InvoiceTypeModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceTypeParser extends BaseParser {

	public static final InvoiceTypeModel parseInvoiceType(JSONObject object) {
		InvoiceTypeModel model = null;
		if (object == null) {
			return model;
		}

		model = new InvoiceTypeModel();
		model.setId(JsonUtils.getInt(object, ID));
		model.setName(JsonUtils.getString(object, NAME));

		return model;
	}

	public static List<InvoiceTypeModel> parseInvoiceTypes(JSONArray array) {
		List<InvoiceTypeModel> items = new ArrayList<InvoiceTypeModel>();

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				InvoiceTypeModel item = parseInvoiceType(JsonUtils
						.getJSONObjectFromArray(i, array));
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}
}
