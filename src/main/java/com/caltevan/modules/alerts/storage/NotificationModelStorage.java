package com.caltevan.modules.alerts.storage;

import com.caltevan.models.NotificationModel;

import java.util.List;

/**
 * Overloads without a username act for the current user. Those with one limit every read, insert
 * and delete to that username.
 */
public interface NotificationModelStorage {
	//	Return all the NotificationModel bound to the specific username
	List<NotificationModel> queryItems(String username);
	//	Return all the NotificationModel bound to the current user
	List<NotificationModel> queryItems();
	//	Return the NotificationModel by name
	NotificationModel queryItem(String username, String name);
	//	Return the NotificationModel by name
	NotificationModel queryItem(String name);

	//	Insert an NotificationModel with username
	boolean insertItem(NotificationModel item, String username);
	//	Insert an NotificationModel
	boolean insertItem(NotificationModel item);
	//	Insert an NotificationModel array
	boolean insertItemArray(List<NotificationModel> item, String username);
	boolean insertItemArray(List<NotificationModel> item);

	//	Remove an item
	int removeItem(int id, String username);
	/**
	 * Returns how many rows were removed, 0 if none matched.
	 */
	int removeItem(int id);
	//	Clear the items bound to a username
	int clear(String username);
	int clear();
}
