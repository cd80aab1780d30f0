/*
 * Exercises contacts and members against a running backend: each test signs up fresh users through
 * signUp, which reads the verification code from BackendServer.lastCode, then drives the app with
 * Robolectric from the launcher through the login screen. Setup and checks on the backend go
 * through rest, which sends every method other than GET as a POST with an X-HTTP-Method-Override
 * header and returns the answer parsed as a JSON array or object. View lookups rely on findText's
 * substring match and on tap climbing to a clickable parent, while next skips started intents that
 * have no component before creating the next activity. DeviceContacts serves phone-book rows from
 * memory for the phone-book test.
 */
package com.tordabex.sandbox.modules.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.caltevan.akario.group_chats.manager.MessageCountManager;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.utils.MD5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.QRController;
import com.tordabex.sandbox.modules.members.fragments.FragmentMembersDirectory;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sandbox.backend.BackendServer;

/**
 * Members and contacts from the main screen: search and a contact request, its acceptance, the
 * members directory, the phone-book matching and the QR code. Each test signs up its own users
 * through the backend, so no earlier contacts get in the way.
 */
public class MembersTest extends AppTest {

    /**
     * One password for every signed-up user: passed through MD5Util.mmd5 at signup and typed as is
     * at login.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void searchFindsMemberAndSendsRequestWithMessage() throws Exception {
        JSONObject asker = signUp("Asker");
        JSONObject other = signUp("Quinn");
        MainActivity main = login(asker);
        contacts(main);
        // The add button opens the search screen as a new activity.
        Activity search = click(main, main.findViewById(R.id.fab_add));

        // The name carries signUp's random tag, so the search matches only this member.
        String name = other.getString("name");
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery(name, true);
        View list = search.findViewById(R.id.rv_items);
        waitUntil(() -> findText(list, name) != null);
        View row = findText(list, name);
        // Climbs from the matched name to the row container, whose action button is looked up
        // next.
        while (row.getId() != R.id.bmv_item) {
            row = (View) row.getParent();
        }
        Button action = (Button) row.findViewById(R.id.btn_action);
        assertEquals("Add", action.getText().toString());
        // a long press asks for a message to send with the request
        row.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Hi from the search");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After sending, the button reads "Requested" and is disabled, so a second request cannot
        // be sent from it.
        waitUntil(() -> "Requested".contentEquals(action.getText()));
        assertFalse(action.isEnabled());

        // Read with the asked user's token; a newly signed-up user has only this one request, at
        // index 0.
        JSONObject request = ((JSONArray) rest("GET", "/client/buddies/requests", other.getString("token"), null)).getJSONObject(0);
        assertEquals("pending", request.getString("status"));
        assertEquals(asker.getInt("user_id"), request.getInt("ask_user_id"));
        assertEquals("Hi from the search", request.getString("message"));
    }

    @Test
    public void askedMemberSeesRequestAcceptsAndChatOpensThenBothAreContacts() throws Exception {
        JSONObject asker = signUp("Asker");
        JSONObject asked = signUp("Bea");
        String askerName = asker.getString("name");
        MainActivity main = login(asked);
        // The request is made after the asked user is logged in and connected, so it arrives while
        // the app runs.
        rest("POST", "/client/buddies/requests", asker.getString("token"),
                new JSONObject().put("user_id", asked.getInt("user_id")).put("message", "Let's connect"));
        // the push counts the new request
        waitUntil(() -> MessageCountManager.getInstance().getFriendRequestCount() == 1);

        contacts(main);
        View requests = main.findViewById(R.id.rv_requests);
        waitUntil(() -> findText(requests, askerName) != null);
        assertNotNull(findText(requests, "Let's connect"));
        // Opening the contacts tab resets the request count to 0.
        assertEquals(0, MessageCountManager.getInstance().getFriendRequestCount());
        // Accepting opens a chat with the asker, where the acceptance message appears.
        Activity chat = click(main, findText(requests, "Accept"));
        View messages = chat.findViewById(R.id.rv_messages);
        waitUntil(() -> findText(messages, "I accepted your contact request") != null);
        View contacts = main.findViewById(R.id.rv_contacts);
        waitUntil(() -> findText(contacts, askerName) != null);

        // After logging out the app is expected to start the login screen, where the asker then
        // logs in.
        main.logout(false);
        main = login((LoginActivity) next(main), asker);
        contacts(main);
        View others = main.findViewById(R.id.rv_contacts);
        waitUntil(() -> findText(others, asked.optString("name")) != null);
    }

    @Test
    public void directoryListsRecommendedAndSearchedMembersAndOpensProfile() throws Exception {
        JSONObject viewer = signUp("Viewer");
        String rowan = signUp("Rowan").getString("name");
        String sage = signUp("Sage").getString("name");
        MainActivity main = login(viewer);
        Activity directory = open(main, "Members");
        View list = directory.findViewById(R.id.rv_items);
        // Both new members must appear among the recommended members before searching.
        waitUntil(() -> findText(list, rowan) != null && findText(list, sage) != null);

        ((TabLayout) directory.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        ((SearchView) directory.findViewById(R.id.sv_search)).setQuery(sage, true);
        // The search must narrow the list to exactly 1 row, with the other member gone.
        waitUntil(() -> ((RecyclerView) list).getAdapter().getItemCount() == 1 && findText(list, rowan) == null);
        tap(findText(list, sage));
        // the profile takes the place of the list, with the button to add the member
        waitUntil(() -> directory.findViewById(R.id.bt_add_contact) != null
                && findText(directory.findViewById(R.id.bmv_header), sage) != null);
        assertEquals(View.VISIBLE, directory.findViewById(R.id.bt_add_contact).getVisibility());
    }

    @Test
    public void aLateReplyFromTheTabLeftIsNotShownUnderTheNewTab() throws Exception {
        JSONObject viewer = signUp("Viewer");
        String rowan = signUp("Rowan").getString("name");
        Activity directory = open(login(viewer), "Members");
        View list = directory.findViewById(R.id.rv_items);
        waitUntil(() -> findText(list, rowan) != null);
        // a pull asks for the recommended members again; the search tab, still empty, is chosen before they come
        for (Fragment shown : ((FragmentActivity) directory).getSupportFragmentManager().getFragments()) {
            if (shown instanceof FragmentMembersDirectory) {
                ((FragmentMembersDirectory) shown).onRefresh();
            }
        }
        ((TabLayout) directory.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        // Waits 2000 ms of wall time, long enough here for the late reply; the search tab must
        // still show nothing and hold 0 rows.
        long replied = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > replied);
        assertNull(findText(list, rowan));
        assertEquals(0, ((RecyclerView) list).getAdapter().getItemCount());
    }

    @Test
    public void phoneBookListsDeviceContactWhoIsMemberOnceAllowed() throws Exception {
        // "139" plus eight zero-padded random digits, e.g. 4217 gives "13900004217".
        String phone = String.format("139%08d", ThreadLocalRandom.current().nextInt(100000000));
        String dana = signUp("Dana", phone).getString("name");
        // Registers DeviceContacts under the contacts authority, so the app's contact queries
        // reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        ContentValues number = new ContentValues();
        // Stored with a space and a dash, e.g. "139 0000-4217", so the match has to see past the
        // formatting.
        number.put(Phone.NUMBER, phone.substring(0, 3) + " " + phone.substring(3, 7) + "-" + phone.substring(7));
        resolver().insert(Phone.CONTENT_URI, number);
        ContentValues email = new ContentValues();
        // An email that no member has, so only the phone number yields a match.
        email.put(Email.ADDRESS, "nobody@elsewhere.local");
        resolver().insert(Email.CONTENT_URI, email);

        MainActivity main = login(signUp("Phoebe"));
        contacts(main);
        // the list asks for the contacts permission; once given, the matches show
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The permission is granted in the shadow application before the result is delivered, so
        // any check the app makes then finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        View phonebook = main.findViewById(R.id.rv_phonebook);
        waitUntil(() -> findText(phonebook, dana) != null);
        // Exactly 1 row: the member behind the phone number.
        assertEquals(1, ((RecyclerView) phonebook).getAdapter().getItemCount());

        // a match carries no request status: it can be added
        TextView action = (TextView) phonebook.findViewById(R.id.btn_action);
        // The list has one row, so the first btn_action found is that member's.
        assertEquals("Add", action.getText().toString());
        action.performClick();
        waitUntil(() -> "Requested".contentEquals(action.getText()));
    }

    @Test
    public void qrScreenShowsOwnCodeAndScannedMemberCodeOpensMember() throws Exception {
        JSONObject user = signUp("Quincy");
        JSONObject mira = signUp("Mira");
        String miraName = mira.getString("name");
        MainActivity main = login(user);
        Activity qr = open(main, "My QR code");
        // The QR image's pixels are read back from the bitmap and decoded with ZXing.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String own = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The code holds the server address, a forward path with model=member, and the user's id.
        assertEquals(System.getProperty("sandbox.server") + "/sandbox/forward?model=member&id=" + user.getInt("user_id"), own);

        // a picture of Mira's code, as her phone shows it
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // Mira's code text is built with the app's own QRController, drawn as a PNG and registered
        // under the content URI, so opening that URI yields the picture.
        shadowOf(qr.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(
                QRController.compileMemeberQRContentById(ServerRequest.ROOT_MOBILE, mira.getString("user_id")))));
        qr.findViewById(R.id.bt_scan).performClick();
        // The scan button starts a picker; its result hands back the registered picture URI.
        Intent pick = shadowOf(qr).getNextStartedActivity();
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // the member screen takes the place of the code
        waitUntil(() -> qr.findViewById(R.id.bt_add_contact) != null
                && findText(qr.findViewById(R.id.bmv_header), miraName) != null);
    }

    /** A QR code picture (PNG) with this text. */
    private static byte[] png(String text) throws Exception {
        // A 400×400 matrix drawn pixel by pixel, black (0) where a module is set and white
        // elsewhere, then written as PNG bytes.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The device's contacts app, as far as the app reads it: the rows inserted under each URI. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Rows are keyed by the exact URI used on insert, so a query on any other URI, one with an
         * appended id say, gets an empty cursor.
         */
        private final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the requested columns; a column missing from an inserted row comes
            // out null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An unknown URI gives an empty cursor rather than null.
            for (ContentValues row : rows.getOrDefault(uri, new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> list = rows.computeIfAbsent(uri, k -> new ArrayList<>());
            list.add(values);
            // Ids start at 1: the first insert under a URI returns that URI with /1 appended.
            return ContentUris.withAppendedId(uri, list.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only insert and query keep data; deletes and updates change nothing and report 0 rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    //region the app
    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Taps this item of the main menu and creates the screen it opens. */
    private static Activity open(MainActivity main, String item) {
        // Waits for the menu entry, then clicks it and returns the activity that starts.
        View menu = main.findViewById(R.id.rv_main_menu);
        waitUntil(() -> findText(menu, item) != null);
        return click(main, findText(menu, item));
    }

    /** Logs in through the login screen from the launcher and waits for the chat connection. */
    private static MainActivity login(JSONObject user) {
        // The launcher screen is fully set up and expected to start the login screen.
        return login((LoginActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get()), user);
    }

    private static MainActivity login(LoginActivity login, JSONObject user) {
        // The mode switch is tapped before the fields are filled, as every login here uses the
        // email address.
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user.optString("email"));
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        MainActivity main = (MainActivity) next(login);
        // Waiting for the connection is what lets the request-count test see a push arrive.
        waitUntil(ConnectionController::isServiceLogOn);
        return main;
    }

    /** The contacts tab of the main screen. */
    private static void contacts(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(2).select();
        waitUntil(() -> main.findViewById(R.id.rv_contacts) != null);
    }

    /** The next activity this one starts (past the permission requests), created. */
    private static Activity next(Activity from) {
        waitUntil(() -> {
            // Peeked, not taken, so a wanted intent stays for follow; an intent with no component
            // is taken and skipped, and polling goes on.
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return follow(from);
    }

    /** Clicks the view (or the nearest parent that takes clicks) and creates the activity it starts. */
    private static Activity click(Activity activity, View view) {
        // The click may start the activity asynchronously, so next polls for it.
        tap(view);
        return next(activity);
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    private static void tap(View view) {
        // A view with no clickable ancestor ends in a failed cast once the climb passes the root.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first: the view itself if it is of the type, else the first match among its
     * descendants, else null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Substring match, unlike the exact match in FeedsTest: "Rowan" matches a label "Rowan
        // 1a2b3c4d", and the first such TextView in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    //endregion

    //region the backend's REST, as the app's requests call it
    /** A new member signed up by email with the code the backend "sent"; the login answer plus name and email. */
    private static JSONObject signUp(String first) throws Exception {
        return signUp(first, null);
    }

    /** By phone (China) when one is given, else by email. */
    private static JSONObject signUp(String first, String phone) throws Exception {
        // The tag is the first 8 characters of a random UUID, e.g. "1a2b3c4d", giving the name
        // "Asker 1a2b3c4d" and an email of the lowercased first name, a dot and the tag.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String email = first.toLowerCase() + "." + tag + "@sandbox.local";
        String name = first + " " + tag;
        // Holds either the email or the phone with its country code; it identifies the user in
        // both calls.
        JSONObject id = phone == null ? new JSONObject().put("email", email) : new JSONObject().put("phone", phone).put("phone_code", "86");
        // A copy gets the name, so "name" stays out of id, which is reused for the verify call.
        rest("POST", "/client/user/register/submit", null, new JSONObject(id.toString()).put("name", name));
        // The verify call takes the code the backend stored for that email or phone, plus the
        // password through MD5Util.mmd5; its answer holds the token and user_id the tests read.
        JSONObject user = (JSONObject) rest("POST", "/client/user/register/verify", null, id
                .put("code", BackendServer.lastCode(phone == null ? email : phone)).put("password", MD5Util.mmd5(PASSWORD)));
        // For a phone signup the returned email was never sent to the backend.
        return user.put("email", email).put("name", name);
    }

    private static Object rest(String method, String path, String token, Object body) throws Exception {
        // The base is the "sandbox.server" property, not the app's configured URL as in FeedsTest.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sandbox.server") + path).openConnection();
        // Every method other than GET goes out as a POST; the override header carries the real
        // one, e.g. DELETE.
        c.setRequestMethod(method.equals("GET") ? "GET" : "POST");
        c.setRequestProperty("X-HTTP-Method-Override", method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            // The token is stored without a prefix, so "Bearer " is added here.
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The body's string form is sent, so a JSONObject goes out as its JSON text.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        // A status of 400 or more fails the test, with method, path, status and answer in the
        // message.
        assertTrue(method + " " + path + ": " + status + " " + text, status < 400);
        // An answer starting with "[" after trimming is parsed as an array, anything else as an
        // object.
        return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }
    //endregion
}
