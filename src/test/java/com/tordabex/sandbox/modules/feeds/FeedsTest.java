/*
 * Drives the feeds screens with Robolectric while a second account acts on the same feeds over
 * HTTP, then checks both the rows the app shows and what the backend stored. The UI helpers chain:
 * openFeeds taps the main-menu entry and returns the DetailActivity it starts, rows waits for the
 * shown fragment's list to fill, row scrolls one position into view, and text reads a TextView by
 * id. The REST side goes through rest, with token supplying the bearer header that postFeed,
 * comment and the raw like, lookup and delete checks send. Each test sets up its backend data
 * first, then logs one user into the app and polls the UI with waitUntil.
 */
package com.tordabex.sandbox.modules.feeds;

import static com.tordabex.sandbox.modules.community.CommunityTest.loginToMain;
import static com.tordabex.sandbox.modules.community.CommunityTest.screen;
import static com.tordabex.sandbox.modules.community.CommunityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.models.FeedNotificationModel;
import com.caltevan.utils.MD5Util;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeedDetail;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeeds;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeedsNotifications;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Feeds from the main menu (posting with a picture: PostFeedTest): another user's like and comment,
 * the author's notifications, replies and deleting. The app's session is one user at a time, so the user who is
 * not in the app acts through the backend's REST, with the bodies the app's FeedsRequests send.
 */
public class FeedsTest extends AppTest {

    /**
     * Package-visible so PostFeedTest can log in as the same account.
     */
    static final String DEMO = "demo@sandbox.test";
    /**
     * The second account: it acts over REST in most tests and is the one logged into the app in
     * the first.
     */
    private static final String LEE = "lee@sandbox.test";

    /** The feeds screen, opened from the main menu. */
    static DetailActivity openFeeds(MainActivity main) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_main_menu);
        // Both the adapter count and the bound child count must reach 3, because find walks only
        // views already laid out, not adapter data.
        waitUntil(() -> menu.getAdapter().getItemCount() == 3 && menu.getChildCount() == 3
                && find(menu, "Feeds") != null);
        View item = find(menu, "Feeds");
        // The match is the label TextView; climbing parents until one has a click listener reaches
        // the clickable row, since performClick on a view without a listener does nothing.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The click is expected to start a DetailActivity; the cast fails if another activity
        // comes up.
        DetailActivity feeds = (DetailActivity) follow(main);
        waitUntil(() -> screen(feeds) instanceof FragmentFeeds);
        return feeds;
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose whole text equals
     * the given one, or null; "Feeds" matches a label "Feeds" but not "My Feeds".
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the screen shown, once it holds at least this many rows. */
    static RecyclerView rows(DetailActivity detail, int atLeast) {
        // screen(detail) is called again on each poll, so a fragment replaced during the wait is
        // picked up rather than the one shown at the start.
        waitUntil(() -> screen(detail).getView() != null
                && ((RecyclerView) screen(detail).getView().findViewById(R.id.rv_items)).getAdapter().getItemCount() >= atLeast);
        // Looked up after the wait, so the caller gets the list of the fragment shown at that
        // moment.
        return (RecyclerView) screen(detail).getView().findViewById(R.id.rv_items);
    }

    /** The row at this position, scrolled to. */
    static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout; the holder is null until the row is bound, hence the
        // wait. Callers call row again for each read instead of keeping the view, since the
        // RecyclerView may rebind or recycle it after an update.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws if the row has no view with this id or it is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A REST call to the backend stand-in; the answer's body ("" for none). */
    private static String rest(String method, String path, String auth, String body) throws Exception {
        // Uses the REST base URL from InstanceModel, so these calls reach the same server the
        // logged-in app talks to.
        HttpURLConnection c = (HttpURLConnection) new URL(InstanceModel.getInstance().getRESTApiUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            // Values from token start with "Bearer " and go in Authorization; anything else, such
            // as the encoded login credentials token sends, goes in SandboxClientAuthorization.
            c.setRequestProperty(auth.startsWith("Bearer ") ? "Authorization" : "SandboxClientAuthorization", auth);
        }
        if (body != null) {
            // Only calls with a body open the output stream; GETs here pass null and send none.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and blocks for the status.
        int code = c.getResponseCode();
        // For a status of 400 or more the error stream is read, which may be null and then counts
        // as an empty answer.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) {
                // The message starts with the status code, e.g. "404 ..."; the deletion test reads
                // its first three characters.
                throw new IllegalStateException(code + " " + answer);
            }
            return answer;
        }
    }

    /** A user's bearer token, logged in as LoginRequest does. */
    private static String token(String email, String password) throws Exception {
        // Credentials are Base64 of the email, a colon and MD5Util.mmd5 of the password; without
        // the "Bearer " prefix, rest sends them under SandboxClientAuthorization.
        String basic = Base64.getEncoder().encodeToString((email + ":" + MD5Util.mmd5(password)).getBytes(StandardCharsets.UTF_8));
        // The answer's "token" gets the "Bearer " prefix here, so later rest calls route it to
        // Authorization.
        return "Bearer " + new JSONObject(rest("POST", "/client/auth/login", basic, "{}")).getString("token");
    }

    /**
     * A feed posted with the body FeedsRequests.postFeed sends, a picture (if any) shared as
     * FragmentCreateFeed shares it; its id.
     */
    private static int postFeed(String auth, String text, String pictureUrl) throws Exception {
        // The feed's content field carries the string form of the message content data, nested as
        // a string inside the JSON body rather than as an object.
        JSONObject body = new JSONObject().put("content", ContentDataController.createMessageContentData(text, null).toString());
        if (pictureUrl != null) {
            // The file content names the picture's URL with a fixed type, filename and a size of
            // 100, whatever the real file is.
            JSONObject file = new JSONObject().put(ContentData.SERVICE, ContentData.ContentType.TYPE_FILE.toString())
                    .put("url", pictureUrl).put("type", "image/jpeg").put("filename", "cups.jpg").put("size", 100);
            // The attachment wraps that FileContentData's string form and marks it as a picture.
            body.put("feed_attachments", new JSONArray().put(new JSONObject().put("content", new FileContentData(file).toString())
                    .put("attachment_type", "picture").put("filename", "cups.jpg").put("size", 100)));
        }
        // The new feed's id is read from the answer; the call throws if the answer has no "id".
        return new JSONObject(rest("POST", "/client/feeds", auth, body.toString())).getInt("id");
    }

    private static void comment(String auth, int feedId, String text) throws Exception {
        // The answer is ignored; a failed status still surfaces as the exception from rest.
        rest("POST", "/client/feeds/" + feedId + "/comments", auth, new JSONObject().put("payload", text).toString());
    }

    @Test
    public void anotherUserSeesAFeedLikesAndCommentsOnIt() throws Exception {
        String demo = token(DEMO, "sandbox1");
        // The picture URL points at an image path on the same server, so the row has a preview to
        // show.
        int id = postFeed(demo, "Who wants coffee?", InstanceModel.getInstance().getRESTApiUrl() + "/image/stock/1.jpg");
        comment(demo, id, "Espresso or latte");
        DetailActivity feeds = openFeeds(loginToMain(LEE, "sandbox2").get());
        RecyclerView list = rows(feeds, 1);
        // Waiting on the first row's content, not the count, since the list can hold feeds from
        // earlier tests; the test expects the newest feed at position 0.
        waitUntil(() -> "Who wants coffee?".equals(text(row(list, 0), R.id.tv_content)));
        assertEquals("Demo User", text(row(list, 0), R.id.tv_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_preview).getVisibility());

        // The like counter is a nested view whose tv_value shows the count; the feed is new, so
        // one like shows "1".
        row(list, 0).findViewById(R.id.fiv_likes).performClick();
        waitUntil(() -> "1".equals(text(row(list, 0).findViewById(R.id.fiv_likes), R.id.tv_value)));
        // A tap on the row replaces the list with the feed's detail inside the same
        // DetailActivity.
        row(list, 0).performClick();
        waitUntil(() -> screen(feeds) instanceof FragmentFeedDetail);
        // At least 2 rows: the feed itself at position 0 and the author's comment.
        RecyclerView items = rows(feeds, 2);
        View detail = screen(feeds).getView();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("Me!");
        detail.findViewById(R.id.bt_send).performClick();
        // Used as a wait: the sent comment makes 3 rows, and it lands at position 1, above the
        // older comment now at position 2.
        rows(feeds, 3);
        assertEquals(List.of("Lee Chen", "Me!"), List.of(text(row(items, 1), R.id.tv_name), text(row(items, 1), R.id.tv_content)));
        assertEquals("Espresso or latte", text(row(items, 2), R.id.tv_content));

        // back returns to the feeds list below, then closes the screen
        feeds.onBackPressed();
        // The first back pops the detail; assertSame checks that getCurrentFragment follows the
        // pop.
        assertTrue(screen(feeds) instanceof FragmentFeeds);
        assertSame(screen(feeds), feeds.getCurrentFragment());
        assertFalse(feeds.isFinishing());
        feeds.onBackPressed();
        assertTrue(feeds.isFinishing());

        // The backend agrees: 1 like and 2 comments, the author's and the one sent from the app.
        JSONObject stored = new JSONObject(rest("GET", "/client/feeds/" + id, demo, null));
        assertEquals(1, stored.getInt("likes_count"));
        assertEquals(2, stored.getInt("comments_count"));
    }

    @Test
    public void authorRepliesToACommentAndDeletesAnother() throws Exception {
        String demo = token(DEMO, "sandbox1");
        // No picture this time, so postFeed sends no attachments.
        int id = postFeed(demo, "Board games tonight", null);
        String lee = token(LEE, "sandbox2");
        comment(lee, id, "Count me in");
        comment(lee, id, "Spam");
        DetailActivity feeds = openFeeds(loginToMain(DEMO, "sandbox1").get());
        RecyclerView list = rows(feeds, 1);
        waitUntil(() -> "Board games tonight".equals(text(row(list, 0), R.id.tv_content)));
        row(list, 0).performClick();
        waitUntil(() -> screen(feeds) instanceof FragmentFeedDetail);
        // 3 rows: the feed and two comments, newest first, so "Spam" is at 1 and "Count me in" at
        // 2.
        RecyclerView items = rows(feeds, 3);
        View detail = screen(feeds).getView();

        // a tap on another's comment replies to its author
        row(items, 2).performClick();
        EditText input = (EditText) detail.findViewById(R.id.et_comment);
        // The hint names the author of the tapped comment, showing the next send is a reply.
        assertEquals("Reply to Lee Chen", input.getHint().toString());
        input.setText("See you at 8");
        detail.findViewById(R.id.bt_send).performClick();
        // After the reply there are 4 rows: the reply at 1, "Spam" at 2 and "Count me in" at 3.
        rows(feeds, 4);
        assertEquals(List.of("Demo User replied to Lee Chen", "See you at 8"),
                List.of(text(row(items, 1), R.id.tv_name), text(row(items, 1), R.id.tv_content)));
        // Sending resets the hint, so a following comment is no longer a reply.
        assertEquals("Write a comment", input.getHint().toString());

        // holding a comment on one's own feed deletes it
        assertEquals("Spam", text(row(items, 2), R.id.tv_content));
        // The long press opens a confirmation dialog; its positive button deletes the comment.
        row(items, 2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 4 rows less the deleted one leaves 3, moving "Count me in" up to position 2.
        waitUntil(() -> items.getAdapter().getItemCount() == 3);
        assertEquals("Count me in", text(row(items, 2), R.id.tv_content));
        // The feed row's comment counter drops to 2: two comments from the second account plus the
        // reply, less the deleted one.
        assertEquals("2", text(row(items, 0).findViewById(R.id.fiv_comments), R.id.tv_value));
        JSONArray stored = new JSONArray(rest("GET", "/client/feeds/" + id + "/comments", demo, null));
        assertEquals(2, stored.length());
        // The backend lists the reply first, so its comments also come newest first.
        assertEquals("Lee Chen", stored.getJSONObject(0).getJSONObject("reply_to_user").getString("name"));
    }

    /** The notifications the app stored about this feed: "action comment", oldest first. */
    private static List<String> notes(BaseActivity activity, int feedId) {
        // Reads the app's local notification store, not the backend; a like has an empty comment,
        // so it reads "like " with a trailing space.
        List<String> out = new ArrayList<>();
        for (FeedNotificationModel n : activity.getFeedsNotificationDB().getAllFeedsNotifications()) {
            if (n.getFeedId() == feedId) {
                out.add(n.getAction() + " " + n.getComment());
            }
        }
        return out;
    }

    /** The feeds screen's notifications entry shows the stored count. */
    private static void waitForCountLabel(DetailActivity feeds) {
        // The label is compared with the store's current count rather than a fixed number, so
        // other stored notifications do not break it; the wait ends once the UI has caught up.
        TextView label = (TextView) feeds.findViewById(R.id.tv_notifications);
        waitUntil(() -> ("Notifications (" + feeds.getFeedsNotificationDB().getCount() + ")").contentEquals(label.getText()));
    }

    @Test
    public void authorIsNotifiedOfLikeAndCommentAndOpensThem() throws Exception {
        MainActivity main = loginToMain(DEMO, "sandbox1").get();
        // The app is logged in and connected before the like and comment are made, so their
        // notifications can reach it.
        waitUntil(ConnectionController::isServiceLogOn);
        int id = postFeed(token(DEMO, "sandbox1"), "New desk plants", null);
        String lee = token(LEE, "sandbox2");
        // A like is a body-less POST to the feed's likes path.
        rest("POST", "/client/feeds/" + id + "/likes", lee, null);
        comment(lee, id, "Looks great");
        // Both notifications stored, like before comment, matching the order of the two calls.
        waitUntil(() -> notes(main, id).equals(List.of("like ", "comment Looks great")));
        DetailActivity feeds = openFeeds(main);
        waitForCountLabel(feeds);

        feeds.findViewById(R.id.tv_notifications).performClick();
        waitUntil(() -> screen(feeds) instanceof FragmentFeedsNotifications);
        // The notifications list shows the newest first, so the comment is at 0 and the like at 1,
        // the reverse of the stored order.
        RecyclerView list = rows(feeds, 2);
        assertEquals(List.of("Lee Chen", "commented: Looks great", "New desk plants"), texts(row(list, 0)).subList(0, 3));
        assertEquals(List.of("Lee Chen", "liked your post", "New desk plants"), texts(row(list, 1)).subList(0, 3));
        // Tapping the like notification opens that feed's detail, showing the feed and its one
        // comment.
        row(list, 1).performClick();
        waitUntil(() -> screen(feeds) instanceof FragmentFeedDetail);
        RecyclerView detail = rows(feeds, 2);
        assertEquals("New desk plants", text(row(detail, 0), R.id.tv_content));
        assertEquals("Looks great", text(row(detail, 1), R.id.tv_content));
    }

    @Test
    public void authorDeletesAFeedAndItsNotificationsGo() throws Exception {
        MainActivity main = loginToMain(DEMO, "sandbox1").get();
        waitUntil(ConnectionController::isServiceLogOn);
        String demo = token(DEMO, "sandbox1");
        int kept = postFeed(demo, "Kept feed", null);
        // Posted last, so the test expects this feed at the top of the list.
        int gone = postFeed(demo, "Feed to delete", null);
        String lee = token(LEE, "sandbox2");
        comment(lee, kept, "On the kept one");
        comment(lee, gone, "On the deleted one");
        // Both feeds must have stored notifications first, so the check below can see one set go
        // and the other stay.
        waitUntil(() -> !notes(main, kept).isEmpty() && !notes(main, gone).isEmpty());
        DetailActivity feeds = openFeeds(main);
        RecyclerView list = rows(feeds, 2);
        waitUntil(() -> "Feed to delete".equals(text(row(list, 0), R.id.tv_content)));

        // A tap on the time label of the author's own feed opens the delete confirmation.
        row(list, 0).findViewById(R.id.tv_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the top feed is deleted, the kept feed moves up to position 0.
        waitUntil(() -> "Kept feed".equals(text(row(list, 0), R.id.tv_content)));
        // Deleting the feed drops its stored notifications and leaves the other feed's.
        assertEquals(List.of(), notes(feeds, gone));
        assertEquals(List.of("comment On the kept one"), notes(feeds, kept));
        waitForCountLabel(feeds);
        try {
            // A successful GET falls through to the AssertionError, which the
            // IllegalStateException catch does not catch.
            rest("GET", "/client/feeds/" + gone, demo, null);
            throw new AssertionError("the feed is still there");
        } catch (IllegalStateException e) {
            // rest puts the status code first, so "404 Not found..." yields "404".
            assertEquals("404", e.getMessage().substring(0, 3));
        }
    }
}
