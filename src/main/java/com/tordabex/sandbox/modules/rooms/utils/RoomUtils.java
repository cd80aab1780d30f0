/*
 * Reads display values for a room, checking for null at each step: its name, its building's
 * address, and a description looked up by room type in a lazily opened RoomTypeDB, with a
 * localized unknown string as the fallback.
 */
package com.tordabex.sandbox.modules.rooms.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caltevan.models.BuildingModel;
import com.caltevan.models.RoomModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.rooms.models.RoomTypeModel;
import com.tordabex.sandbox.modules.rooms.storage.RoomTypeDB;

public class RoomUtils {
    /**
     * Created on first use and then shared by all calls, so it keeps the Context passed on that
     * first call.
     */
    private static RoomTypeDB roomTypeDB;

    @NonNull
    private static RoomTypeDB getRoomTypeDB(@NonNull Context ctx) {
        if (roomTypeDB == null)
            roomTypeDB = new RoomTypeDB(ctx);
        return roomTypeDB;
    }

    public static String getRoomDescription(@NonNull Context ctx, RoomModel room) {
        // A null room, a type with no match or an empty description all end in str_unknown.
        RoomTypeModel roomType = room != null ? getRoomTypeDB(ctx).queryItem(room.getType()) : null;
        String description = roomType != null ? roomType.getDescription() : null;
        return TextUtils.isEmpty(description) ? ctx.getString(R.string.str_unknown) : description;
    }

    public static String getRoomName(RoomModel room) {
        return room == null ? null : room.getName();
    }

    public static String getRoomAddress(RoomModel room) {
        BuildingModel building = room == null ? null : room.getBuilding();
        return building == null ? null : building.getAddress();
    }
}
