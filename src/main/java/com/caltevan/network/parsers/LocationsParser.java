/*
 * Parses location JSON into floor, city and building models. parseFloor and parseCity have no null
 * check: they always build a model and pass the object straight to JsonUtils. parseBuilding
 * returns null for a null object, and its JSONArray overload drops those nulls.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.BuildingModel;
import com.caltevan.models.CityModel;
import com.caltevan.models.FloorModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsParser extends BaseParser {
	
	public static final FloorModel parseFloor(JSONObject object) {
		FloorModel model = new FloorModel();

		model.setId(JsonUtils.getInt(object, ID));
		// PARAM_FLOOR_NUMBER is declared further down, but as a static final constant it can be
		// used here.
		model.setFloor_number(JsonUtils.getInt(object, PARAM_FLOOR_NUMBER));

		return model;
	}

	public static final CityModel parseCity(JSONObject object) {
		CityModel model = new CityModel();
		model.setId(JsonUtils.getInt(object, ID));
		model.setName(JsonUtils.getString(object, NAME));
		return model;
	}

	protected static final String PARAM_FLOOR_NUMBER = "floor_number";
	protected static final String PARAM_ADDRESS = "address";
	protected static final String PARAM_LAT = "lat";
	protected static final String PARAM_LNG = "lng";
	protected static final String PARAM_AVATAR = "avatar";
	/**
	 * This key has the same value as BaseParser.DESCRIPTION.
	 */
	protected static final String PARAM_DESCRITION = "description";

	public static final BuildingModel parseBuilding(JSONObject object) {

		if (object == null) {
			return null;
		}

		BuildingModel model = new BuildingModel();
		model.setId(JsonUtils.getInt(object, ID));
		model.setName(JsonUtils.getString(object, NAME));
		model.setAddress(JsonUtils.getString(object, PARAM_ADDRESS));
		// Latitude and longitude are read as doubles, through JsonUtils.getDouble.
		model.setLat(JsonUtils.getDouble(object, PARAM_LAT));
		model.setLng(JsonUtils.getDouble(object, PARAM_LNG));
		model.setAvatar(JsonUtils.getString(object, PARAM_AVATAR));
		model.setDesctiption(JsonUtils.getString(object, PARAM_DESCRITION));

		return model;
	}

	/**
	 * Overloads parseBuilding by parameter type: a JSONArray comes here, and each element goes to
	 * the JSONObject version.
	 */
	public static final List<BuildingModel> parseBuilding(JSONArray array) {
		List<BuildingModel> buildings = new ArrayList<BuildingModel>();

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				BuildingModel building = parseBuilding(JsonUtils
						.getJSONObjectFromArray(i, array));
				if (building != null) {
					buildings.add(building);
				}
			}
		}

		return buildings;
	}
}
