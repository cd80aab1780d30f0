/*
 * Posts a feed with a picture through the create screen under native graphics, then checks the
 * listed row and that the attachment's URL serves exactly the bytes that were picked. The class
 * runs in a Robolectric sandbox of its own, so startServers and restoreServer bracket it: the
 * JVM-wide "sandbox.server" property is saved before LocalServers.start changes it and is put back
 * once the class ends.
 */
package com.tordabex.sandbox.modules.feeds;

import static com.tordabex.sandbox.modules.community.CommunityTest.loginToMain;
import static com.tordabex.sandbox.modules.community.CommunityTest.screen;
import static com.tordabex.sandbox.modules.feeds.FeedsTest.DEMO;
import static com.tordabex.sandbox.modules.feeds.FeedsTest.openFeeds;
import static com.tordabex.sandbox.modules.feeds.FeedsTest.row;
import static com.tordabex.sandbox.modules.feeds.FeedsTest.rows;
import static com.tordabex.sandbox.modules.feeds.FeedsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.caltevan.models.FeedModel;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentCreateFeed;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeeds;
import com.tordabex.sandbox.modules.feeds.viewHolders.FeedViewHolder;
import com.tordabex.sandbox.ui.activities.DetailActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Posting a feed with a picture. Native graphics: the picked picture's thumbnail is decoded from its
 * file, which legacy graphics can't on SDK 35. So this runs in a sandbox of its own, with stand-ins
 * of its own, whose start points the JVM's "sandbox.server" at its backend: the setting is put back
 * for the tests of the other sandbox, whose apps keep the first backend.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostFeedTest extends AppTest {

    /**
     * Null when the property was unset before this class started.
     */
    private static String server;

    /** Hides AppTest's own, to keep the setting as it was before this sandbox's stand-ins start. */
    @BeforeClass
    public static void startServers() {
        // Read before LocalServers.start, since afterwards the property holds this class's server
        // address.
        server = System.getProperty("sandbox.server");
        LocalServers.start();
    }

    @AfterClass
    public static void restoreServer() {
        // System.setProperty rejects a null value, so a property that was unset is cleared
        // instead.
        if (server != null) {
            System.setProperty("sandbox.server", server);
        } else {
            System.clearProperty("sandbox.server");
        }
    }

    @Test
    public void postedFeedWithAPictureIsListedWithIt() throws Exception {
        DetailActivity feeds = openFeeds(loginToMain(DEMO, "sandbox1").get());
        feeds.findViewById(R.id.fab_add).performClick();
        // Waiting for isResumed as well as the type, so the clicks below reach a fragment that has
        // finished starting.
        waitUntil(() -> screen(feeds) instanceof FragmentCreateFeed && screen(feeds).isResumed());
        View create = screen(feeds).getView();

        File picture = new File(feeds.getCacheDir(), "terrace.jpg");
        // An 8×8 black JPEG written into the app's cache directory; its bytes are kept to compare
        // with what the server later serves.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        create.findViewById(R.id.bt_add_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(feeds).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file is handed back as the result of that pick, as a file URI.
        shadowOf(feeds).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View post = create.findViewById(R.id.bt_post);
        // The post button is disabled until the picked picture is ready, so the test waits for it
        // instead of clicking at once.
        waitUntil(post::isEnabled);
        ((EditText) create.findViewById(R.id.et_content)).setText("Lunch on the terrace");
        post.performClick();

        // Posting closes the create screen and returns to the feeds list.
        waitUntil(() -> screen(feeds) instanceof FragmentFeeds);
        RecyclerView list = rows(feeds, 1);
        waitUntil(() -> "Lunch on the terrace".equals(text(row(list, 0), R.id.tv_content)));
        View row = row(list, 0);
        assertEquals("Demo User", text(row, R.id.tv_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_preview).getVisibility());
        // The model comes from the row's view holder, to read the attachment's type and URL as the
        // app stored them.
        FeedModel feed = ((FeedViewHolder) list.getChildViewHolder(row)).getModel();
        assertEquals("image/jpeg", feed.getAttachments().get(0).getType());
        // Downloading the attachment and comparing it with the written file proves the upload kept
        // every byte.
        HttpURLConnection image = (HttpURLConnection) new URL(feed.getAttachments().get(0).getUrl()).openConnection();
        try (InputStream in = image.getInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
