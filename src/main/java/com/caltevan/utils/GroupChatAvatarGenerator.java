/*
 * Builds a square bitmap on the background thread by downloading each member's small avatar in
 * turn and drawing it into a grid tile. On the UI thread it then updates the view and the group
 * chat model and notifies the service client. The model updated is the one passed in, or else the
 * group chat in CurrentSession whose room id matches, and it is stored back with
 * CurrentSession.putGroupChat. A null or empty member list gives no bitmap, and then onPostExecute
 * does nothing at all, not even the notification.
 */
package com.caltevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.ImageView;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.MemberModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Composes a group chat's avatar from the avatars of its first four members (a coloured tile for
 * a member whose avatar can't be fetched), puts it on the group chat (and on the image view, if
 * given) and tells the client (179, obj the room id).
 */
public class GroupChatAvatarGenerator extends AsyncTask<Void, Void, Bitmap> {

    private static final int SIZE = 150;
    private static final int MAX_TILES = 4;
    /**
     * Used for both connect and read, so each member's fetch can wait up to 10 seconds to connect
     * and up to 10 seconds for each read.
     */
    private static final int TIMEOUT = 10 * 1000;

    private final Context context;
    private final ImageView imageView;
    private final GroupChatModel groupChatModel;
    private final List<MemberModel> members;
    private final int roomId;

    public GroupChatAvatarGenerator(Context context, ImageView imageView, GroupChatModel groupChatModel,
                                    List<MemberModel> members, int roomId) {
        this.context = context;
        this.imageView = imageView;
        this.groupChatModel = groupChatModel;
        this.members = members;
        this.roomId = roomId;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (members == null || members.isEmpty()) {
            return null;
        }
        // Grid examples: 1 member gives one 150x150 tile; 2 give two 75x150 tiles side by side; 3
        // or 4 give 75x75 tiles, and with 3 the bottom-right corner stays transparent.
        int tiles = Math.min(members.size(), MAX_TILES);
        int columns = tiles == 1 ? 1 : 2;
        int rows = tiles <= 2 ? 1 : 2;
        int width = SIZE / columns;
        int height = SIZE / rows;
        Bitmap avatar = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < tiles; i++) {
            MemberModel member = members.get(i);
            // Tiles fill row by row: with two columns, i = 2 gets left 0 and a top of one tile
            // height.
            int left = (i % columns) * width;
            int top = (i / columns) * height;
            Rect tile = new Rect(left, top, left + width, top + height);
            Bitmap memberAvatar = loadAvatar(member);
            if (memberAvatar != null) {
                // A null source rect scales the whole avatar into the tile, so avatars of any size
                // fit.
                canvas.drawBitmap(memberAvatar, null, tile, paint);
            } else {
                // The fallback colour depends only on the user id, so a member gets the same
                // colour every time: id 5 gives hue 5 * 47 = 235.
                paint.setColor(Color.HSVToColor(new float[]{(member.getUser_id() * 47) % 360, 0.45f, 0.8f}));
                canvas.drawRect(tile, paint);
            }
        }
        return avatar;
    }

    @Override
    protected void onPostExecute(Bitmap avatar) {
        if (avatar == null) {
            return;
        }
        if (imageView != null) {
            imageView.setImageBitmap(avatar);
        }
        // findGroupChat is used only when the constructor was given no model.
        GroupChatModel model = groupChatModel != null ? groupChatModel : findGroupChat();
        if (model != null) {
            model.setRosterModelPicture(avatar);
            CurrentSession.putGroupChat(context, model);
        }
        // Sent whenever a bitmap was made, even if no group chat model was found to hold it.
        XMPPServiceController.sendToServiceCurrentClient(Message.obtain(null, XMPPConstants.CMD_GROUP_CHAT_AVATAR_UPDATED, roomId));
    }

    private GroupChatModel findGroupChat() {
        for (GroupChatModel model : CurrentSession.getGroupChatModels()) {
            if (model.getRoomId() == roomId) {
                return model;
            }
        }
        return null;
    }

    private static Bitmap loadAvatar(MemberModel member) {
        HttpURLConnection connection = null;
        try {
            // Requests run one at a time on this thread. A non-200 status, an I/O failure or
            // undecodable data gives null, which becomes a coloured tile.
            connection = (HttpURLConnection) new URL(MemberAvatarController.smallUrl(member.getUser_id())).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Once a connection exists, it is disconnected on every path, including the early
            // non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
