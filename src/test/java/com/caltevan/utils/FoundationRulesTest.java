/*
 * Pins down rules of the shared helpers. The feed notification parser and the JSON getters fall
 * back to empty strings, zero or null when parts are missing. The MD5 helper returns fixed
 * lowercase hex digests, and the email check and pinyin conversion are checked. Preferences are
 * stored per user name, and a preferences object built from a context alone follows the user name
 * stored in BstXMPPPreferences.
 */
package com.caltevan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caltevan.models.FeedNotificationModel;
import com.caltevan.network.parsers.NotificationsParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The shared utilities' rules that their callers rely on. */
public class FoundationRulesTest extends AppTest {

    @Test
    public void feedNotificationsTolerateMissingParts() throws Exception {
        // a like, as the backend pushes it: no comment object
        JSONObject like = new JSONObject("{\"type\":\"feed\",\"action\":\"like\",\"timestamp\":\"2024-06-01T10:00:00+0800\","
                + "\"from\":{\"id\":2,\"xmpp_username\":\"u2\",\"name\":\"Lee Chen\"},\"feed\":{\"id\":7,\"content\":null}}");
        // The like has no comment key and a null feed content, yet parsing gives empty strings and
        // a zero id instead of nulls.
        FeedNotificationModel n = NotificationsParser.parseFeedNotification(like);
        assertEquals("", n.getComment());
        assertEquals(0, n.getCommentId());
        assertEquals("", n.getFeedContent());
        assertEquals("Lee Chen", n.getAuthorName());
        assertEquals(7, n.getFeedId());

        // Copies the like through its string form so the original object is left alone. It then
        // adds a comment whose payload is itself JSON text, and the parsed comment is that
        // payload's message field.
        JSONObject reply = new JSONObject(like.toString()).put("action", "comment")
                .put("comment", new JSONObject().put("id", 3).put("payload", "{\"service\":\"MessageShare\",\"message\":\"hi\"}"));
        assertEquals("hi", NotificationsParser.parseFeedNotification(reply).getComment());

        JSONObject numbers = new JSONObject("{\"n\":\"5\",\"x\":null}");
        // getInt accepts a numeric string such as "5". A JSON null read as a string gives "", a
        // null object gives 0, and a null field read as an object gives null.
        assertEquals(5, JsonUtils.getInt(numbers, "n"));
        assertEquals("", JsonUtils.getString(numbers, "x"));
        assertEquals(0, JsonUtils.getInt(null, "n"));
        assertNull(JsonUtils.getJsonObject(numbers, "x"));
    }

    @Test
    public void mmd5IsLowerCaseHexOfUtf8() {
        // the login password hash and the XMPP password (mmd5 of the client id) as the backend checks them
        assertEquals("c0d51986bda33d883ddb4a5c482e8c97", MD5Util.mmd5("sandbox1"));
        assertEquals("b8c37e33defde51cf91e1e03e51657da", MD5Util.mmd5(String.valueOf(1001)));
        // Text outside ASCII is hashed from its UTF-8 bytes, as the test's name states.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Util.mmd5("中文"));
        // leading zero bytes keep their digits
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", MD5Util.mmd5("168"));
    }

    @Test
    public void emailsWithLongTopLevelDomainsAreAccepted() {
        // A top-level domain longer than three letters and names with subdomains are accepted; a
        // domain with no dot is rejected.
        assertTrue(StringUtil.isEmail("kim@sandbox.studio"));
        assertTrue(StringUtil.isEmail("lee.chen@mail.example.com"));
        assertFalse(StringUtil.isEmail("kim@sandbox"));
    }

    @Test
    public void pinyinGivesTheContactIndexLetter() {
        assertEquals("zhangwei", PingYinUtil.getPingYin("张伟"));
        assertEquals("lv", PingYinUtil.getPingYin("吕"));
        // Outer spaces are trimmed, while the inner space and Latin letters are kept and the
        // Chinese character becomes lowercase pinyin, giving "Lee chen". Null input gives null.
        assertEquals("Lee chen", PingYinUtil.getPingYin(" Lee 陈 "));
        assertNull(PingYinUtil.getPingYin(null));
    }

    @Test
    public void preferencesAreKeptPerUser() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Two instances for different user names must not see each other's balance, invitation
        // count or profiles.
        SandboxPreferences a = SandboxPreferences.getInstance(ctx, "86-13900000091");
        a.saveBalance(12.5f);
        a.incrementCompanyInvitationCount();
        // The profile is saved under its user_id 2 and under the JID given, and both lookups below
        // use these keys.
        a.saveUserProfile(new JSONObject("{\"user_id\":2,\"name\":\"Lee Chen\"}"), "u2@localhost");

        SandboxPreferences b = SandboxPreferences.getInstance(ctx, "86-13900000092");
        // A user with nothing saved reads the defaults: 0 balance, 0 count and a null profile.
        assertEquals(0f, b.getBalance(), 0f);
        assertEquals(0, b.getCompanyInvitationCount());
        assertNull(b.getProfileById(ctx, "2"));

        // the logged-in user's preferences follow the stored user name
        BstXMPPPreferences.getInstance(ctx).setUsername("86-13900000091");
        // Built without a user name, it takes the one stored just above, so it reads the first
        // user's saved values.
        SandboxPreferences current = new SandboxPreferences(ctx);
        assertEquals(12.5f, current.getBalance(), 0f);
        assertEquals(1, current.getCompanyInvitationCount());
        assertEquals("Lee Chen", current.getProfileById(ctx, "2").getName());
        // The JID lookup ignores case and the resource part: U2@localhost/android finds the
        // profile saved for u2@localhost.
        assertEquals("Lee Chen", current.getUserProfileWithJid(ctx, "U2@localhost/android").getName());
    }
}
