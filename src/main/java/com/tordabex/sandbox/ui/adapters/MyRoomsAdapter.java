/*
 * Binds each used-room booking in the given list to a row and turns a tap into a web view of that
 * booking's order. onBindViewHolder writes the room texts and then stores the booking as the row
 * view's tag. The holder's click listener reads that tag back, so a tap always acts on the booking
 * last bound to that row. getRoom serves both paths and reaches the room through the booking's
 * product.
 */
package com.tordabex.sandbox.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.models.RoomModel;
import com.caltevan.models.UsedRoomModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.modules.rooms.utils.RoomUtils;
import com.tordabex.sandbox.network.serverRequests.OrdersRequests;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.tordabex.sandbox.utils.DateUtils;

import java.util.List;

/**
 * The rooms the user uses now: room name, its type's description, address and booked days. It
 * holds the caller's list; a tap opens the booking's order page.
 */
public class MyRoomsAdapter extends RecyclerView.Adapter<MyRoomsAdapter.RoomViewHolder> {
    private final BaseActivity activity;
    /**
     * Kept as the caller passed it, so after the caller changes the list it must notify the
     * adapter.
     */
    private final List<UsedRoomModel> items;

    public MyRoomsAdapter(BaseActivity activity, List<UsedRoomModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        UsedRoomModel usedRoom = items.get(position);
        // This is null when the booking has no product, and it goes to the RoomUtils calls as it
        // is.
        RoomModel room = getRoom(usedRoom);
        holder.tv_name.setText(RoomUtils.getRoomName(room));
        holder.tv_desc.setText(RoomUtils.getRoomDescription(activity, room));
        holder.tv_address.setText(RoomUtils.getRoomAddress(room));
        // The start and end dates each go through parseDateForUsedRooms and fill the two arguments
        // of str_room_period in that order.
        holder.tv_time.setText(activity.getString(R.string.str_room_period,
                DateUtils.parseDateForUsedRooms(usedRoom.getStart_date()),
                DateUtils.parseDateForUsedRooms(usedRoom.getEnd_date())));
        // onClick finds the booking through this tag, and rebinding a recycled row replaces it.
        holder.itemView.setTag(usedRoom);
    }

    private static RoomModel getRoom(UsedRoomModel usedRoom) {
        return usedRoom.getProduct() == null ? null : usedRoom.getProduct().getRoom();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_name;
        final TextView tv_desc;
        final TextView tv_address;
        final TextView tv_time;

        RoomViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            UsedRoomModel usedRoom = (UsedRoomModel) v.getTag();
            // The page title is the room name, and the url is built from the booking id rather
            // than from the room.
            NavigationController.goToWebView(activity, RoomUtils.getRoomName(getRoom(usedRoom)),
                    OrdersRequests.getOrderDetailUrl(usedRoom.getId()));
        }
    }
}
