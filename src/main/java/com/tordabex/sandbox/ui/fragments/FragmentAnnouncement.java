/*
 * Displays one announcement. The copy passed in the arguments is drawn at once on every resume. A
 * request for the same id then replaces it with the server's version when the answer arrives.
 * Parsing uses the static parseAnnouncement of the list screen, so both screens read the same
 * fields.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.caltevan.models.AnnouncementModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.AnnouncementsRequests;
import com.tordabex.sandbox.utils.DateUtils;

import org.json.JSONObject;

/**
 * One announcement, the AnnouncementModel under "fragment_object", refreshed from the server.
 */
public class FragmentAnnouncement extends BaseFragment {

    private AnnouncementModel announcement;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_description;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_announcement;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        // Without arguments, announcement stays null, and onResume then neither draws nor sends a
        // request.
        if (getArguments() != null) {
            announcement = (AnnouncementModel) getArguments().getSerializable("fragment_object");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_announcement);
        if (announcement != null) {
            showAnnouncement();
            // The request goes out on every resume, so coming back to this screen refreshes the
            // text again.
            AnnouncementsRequests.getAnnouncement(context, this, announcement.getId());
        }
    }

    private void showAnnouncement() {
        tv_name.setText(announcement.getTitle());
        // creation_date is kept as the server's string and is formatted only for display.
        tv_date.setText(DateUtils.getFullDateAndTime(announcement.getCreation_date()));
        tv_description.setText(announcement.getDescription());
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        // Only the get-announcement tag is handled, and a null response leaves the current copy on
        // screen.
        if (AnnouncementsRequests.TAG_GET_ANNOUNCEMENT.equals(tag) && response != null) {
            announcement = FragmentAnnouncements.parseAnnouncement(response);
            showAnnouncement();
        }
    }
}
