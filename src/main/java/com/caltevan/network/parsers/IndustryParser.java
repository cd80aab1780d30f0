/*
 * Builds BasicInfoModel entries for industries from three JSON shapes. Company-industry elements
 * keep their fields inside a nested "industry" object. The "FromDB" elements and the full industry
 * list keep the same fields flat on the element. Every path calls BasicInfoModel(id, industry_id,
 * name, false). A null element gives a default BasicInfoModel rather than being skipped, so each
 * result list has exactly one entry per array element.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.BasicInfoModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndustryParser extends BaseParser {

	private static final String PARAM_INDUSTRY = "industry";
	private static final String PARAM_INDUSTRY_ID = "industry_id";

	/**
	 * Expects the nested shape; use parseCompanyIndustriesFromDB for the flat one.
	 */
	public static List<BasicInfoModel> parseCompanyIndustries(JSONArray array) {
		List<BasicInfoModel> companyList = new ArrayList<BasicInfoModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = JsonUtils.getJSONObjectFromArray(i, array);
				BasicInfoModel company = parseCompanyIndustries(jobj);
				companyList.add(company);
			}
		}
		return companyList;
	}

	public static List<BasicInfoModel> parseCompanyIndustriesFromDB(
			JSONArray array) {
		List<BasicInfoModel> companyList = new ArrayList<BasicInfoModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = JsonUtils.getJSONObjectFromArray(i, array);
				BasicInfoModel company = parseCompanyIndustriesFromDB(jobj);
				companyList.add(company);
			}
		}
		return companyList;
	}

	/**
	 * Reads the same flat keys as parseIndustryListModel, so the two give equal results for the
	 * same object.
	 */
	public static BasicInfoModel parseCompanyIndustriesFromDB(
			JSONObject object) {
		BasicInfoModel model = null;
		if (object == null) {
			return new BasicInfoModel();
		}
		int id = JsonUtils.getInt(object, ID);
		int inducstry = JsonUtils.getInt(object, PARAM_INDUSTRY_ID);
		String name = JsonUtils.getString(object, NAME);
		model = new BasicInfoModel(id, inducstry, name, false);
		return model;
	}

	public static BasicInfoModel parseCompanyIndustries(JSONObject object) {
		BasicInfoModel model = null;
		if (object == null) {
			return new BasicInfoModel();
		}
		// The id, industry_id and name are read from the nested object, not from the array element
		// itself.
		JSONObject indObj = JsonUtils.getJsonObject(object, PARAM_INDUSTRY);
		int id = JsonUtils.getInt(indObj, ID);
		int inducstry = JsonUtils.getInt(indObj, PARAM_INDUSTRY_ID);
		String name = JsonUtils.getString(indObj, NAME);
		model = new BasicInfoModel(id, inducstry, name, false);
		return model;
	}

	/**
	 * Each element is read flat, through parseIndustryListModel.
	 */
	public static List<BasicInfoModel> parseAllIndustriesList(JSONArray array) {
		List<BasicInfoModel> companyList = new ArrayList<BasicInfoModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = JsonUtils.getJSONObjectFromArray(i, array);
				BasicInfoModel company = parseIndustryListModel(jobj);
				companyList.add(company);
			}
		}

		return companyList;
	}
	
	public static BasicInfoModel parseIndustryListModel(JSONObject object) {
		BasicInfoModel model = null;
		if (object == null) {
			return new BasicInfoModel();
		}
		int id = JsonUtils.getInt(object, ID);
		int inducstry = JsonUtils.getInt(object, PARAM_INDUSTRY_ID);
		String name = JsonUtils.getString(object, NAME);
		model = new BasicInfoModel(id, inducstry, name, false);
		return model;
	}

}
