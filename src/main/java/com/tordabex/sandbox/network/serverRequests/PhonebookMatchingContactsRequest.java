/*
 * Sends the device's phone book to the server to find matching contacts. getMatchingContacts turns
 * the local contacts from PhonebookController into a JSON array of single-field objects and posts
 * it as an array request. Nothing is sent when there is no context or the array ends up empty.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.models.PhoneBookModel;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.controllers.PhonebookController;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookMatchingContactsRequest extends ServerRequest {
	private static String URL_MATCH_CONTACTS = ROOT_API + "/client/buddies/contacts";
	public static String TAG_MATCH_CONTACTS = "TAG_MATCH_CONTACTS";
	
	public static void getMatchingContacts(Context context, NetworkResponseInterface networkResponseInterface) {
		if (context == null) {
			return;
		}
		JSONArray jsonArray = parseLocalContactsToJSON(context);
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		RequestFactory.makeArrayRequest(
			    context,
			    Request.Method.POST,
				URL_MATCH_CONTACTS,
				jsonArray,
				networkResponseInterface,
				TAG_MATCH_CONTACTS,
				null);
	}

	/**
	 * Each contact adds up to two entries, {"phone": ...} and {"email": ...}, and skips empty
	 * fields; for example, contacts with phone and email, phone only, and neither yield three
	 * entries. Returns null when the contact list is null or empty.
	 */
	private static JSONArray parseLocalContactsToJSON(Context context) {
		if (context == null) {
			return null;
		}
		JSONArray array = null;
		List<PhoneBookModel> phoneList = PhonebookController.getPhoneContacts(context);
		if (phoneList != null && !phoneList.isEmpty()) {
			array = new JSONArray();
			for ( PhoneBookModel model : phoneList) {
				try {
					String number = model.getNumber();
					if (!TextUtils.isEmpty(number)) {
						JSONObject phoneObject = new JSONObject().put(PHONE, number);
						array.put(phoneObject);
					}
					String email = model.getEmail();
					if (!TextUtils.isEmpty(email)) {
						JSONObject phoneObject = new JSONObject().put(EMAIL, email);
						array.put(phoneObject);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}
}
