/*
 * Builds two invoice requests under CRM_ROOT_API instead of ROOT_API. One posts an invoice whose
 * JSON body holds only the fields that pass a per-field check. The other fetches the invoice
 * categories as an array.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import org.json.JSONObject;

public class InvoiceRequests extends ServerRequest
{

	public static final String	TAG_POST_INVOICE			= "POST_INVOICE";
	public static final String	TAG_GET_INVOICE_CATEGORIES	= "GET_INVOICE_CATEGORIES";

	public static final String	TITLE						= "title";
	public static final String	AMOUNT				= "amount";
	public static final String	CATEGORY_ID = "category_id";
	public static final String	DELIVERY_ADDRESS			= "delivery_address";
	public static final String	ADDRESSEE 					= "addressee";



	protected final static String	URL_BASE_INVOICE			= CRM_ROOT_API + "/client/user/invoice";
	protected final static String	URL_INVOICE_CATEGORIES		= URL_BASE_INVOICE + "/categories";


	public InvoiceRequests()
	{
	}

	public static void postInvoice (Context context, NetworkResponseInterface caller, float amount, String title, int categoryID, String address, String addressee, String phone)
	{
		// Only fields with meaningful values are sent
		JSONObject json = new JSONObject();
		try
		{
			// An amount of 0 or less is omitted; categoryID 0 is sent, while a negative value such
			// as -1 is left out.
			if(amount > 0f)
			{
				json.put(AMOUNT, amount);
			}
			if(!TextUtils.isEmpty(title))
			{
				json.put(TITLE, title);
			}
			if(categoryID >= 0)
			{
				json.put(CATEGORY_ID, categoryID);
			}
			if(!TextUtils.isEmpty(address))
			{
				json.put(DELIVERY_ADDRESS, address);
			}
			if(!TextUtils.isEmpty(addressee))
			{
				json.put(ADDRESSEE, addressee);
			}
			if(!TextUtils.isEmpty(phone))
			{
				// The phone number is written under a literal "phone" key that has no constant.
				json.put("phone", phone);
			}

		}
		catch(Exception e)
		{

		}

		// Any exception while filling the body is swallowed, and the request is still posted with
		// whatever keys were written before it.
		RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_BASE_INVOICE, json, caller, TAG_POST_INVOICE, null);
	}

	public static void getInvoiceCategories(Context context, NetworkResponseInterface caller)
	{
		// Passes one more null argument than the other array requests in these files.
		RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_INVOICE_CATEGORIES, null, caller, TAG_GET_INVOICE_CATEGORIES, null, null);
	}


}
