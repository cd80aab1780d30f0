/*
 * Exercises the app's chat stores directly through the same controllers and session calls the chat
 * screens use. signIn gives each test a new user, me1, me2 and so on, because the stores are
 * process-wide and rows kept per user stay apart; the context is the chat service from
 * CurrentSession. message builds a ChatMessage with that user as the local side, and save writes
 * messages one by one as live ones are written. Many checks clear the memory cache first, so what
 * they read comes back from the tables rather than from memory.
 */
package com.caltevan.akario.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caltevan.akario.db.controller.AttachmentDBController;
import com.caltevan.akario.db.controller.ChatModelDBController;
import com.caltevan.akario.db.controller.DBController;
import com.caltevan.akario.db.controller.GroupDBController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.db.controller.RosterDBController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FeedCommentItem;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.EmailContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.GroupChatEventData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.network.parsers.NotificationsParser;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import tigase.jaxmpp.core.client.JID;

/**
 * The chat stores as the chat screens use them: messages with their unread and unsent counts and the
 * last message per chat, chats, groups, roster entries, feed attachments and comments, and the feed
 * notifications' like de-duplication.
 */
public class ChatDataTest extends AppTest {

    /**
     * Static because JUnit makes a new instance per test; incremented before use, so the first
     * user is me1.
     */
    private static int users;

    private Context context;
    private JID me;
    /**
     * A fixed contact; rows for it stay separate per test because the local user changes.
     */
    private final JID bob = JID.jidInstance("bob@localhost");
    /**
     * A room JID used as the remote side of group messages.
     */
    private final JID room = JID.jidInstance("7@conference.localhost");

    /**
     * Runs before every test, so no test sees another's rows under its own user.
     */
    @Before
    public void signIn() {
        // The app's stores are process-wide singletons; a user of its own keeps each test's rows apart.
        me = JID.jidInstance("me" + (++users) + "@localhost");
        // The user must be current before any store is touched, since rows are kept per current
        // user.
        CurrentSession.setCurrentUser(new RosterModel(me));
        // The service object serves as the Context the controllers need.
        context = CurrentSession.getService();
    }

    private ChatMessage message(String id, JID remote, JID sender, int status, long time, ContentData content) {
        // The second int is 0 for every test message and the file model is null; the id becomes
        // the packet id used for lookups.
        return new ChatMessage(me, remote, sender, content, status, 0, time, id, null);
    }

    private void save(ChatMessage... messages) {
        for (ChatMessage m : messages) {
            // The same save path the live chat uses, so de-duplication and status rules apply here
            // too.
            MessageDBController.saveMessageToDB(context, m);
        }
    }

    @Test
    public void unreadCountsAndLastMessagePerChat() throws Exception {
        // A third user who writes only in the room.
        JID carol = JID.jidInstance("carol@localhost");
        // A GroupChatEvent content; as the room's last message it must not add to the unread
        // count.
        GroupChatEventData event = new GroupChatEventData(new JSONObject("{\"service\":\"GroupChatEvent\",\"message\":\"carol joined\"}"));
        // For bob: b1 (status 1) and b2 (status 5) are unread, b3 (status 6) is read and m1 is
        // from me. For the room, r1 counts and r2 is an event. That gives 2 for bob, 1 for the
        // room and 3 in all.
        save(message("b1", bob, bob, 1, 1000, new ContentData("hi")),
                message("b2", bob, bob, 5, 3000, new ContentData("how are you")),
                message("b3", bob, bob, 6, 2000, new ContentData("already read")),
                message("m1", bob, me, 1, 2500, new ContentData("mine")),
                message("r1", room, carol, 1, 4000, new ContentData("hello room")),
                message("r2", room, carol, 1, 4500, event));

        // Unread: what others sent that is not yet read; a group's events don't count.
        assertEquals(2, MessageDBController.getUnreadMessageCountByReceiver(context, bob));
        assertEquals(1, MessageDBController.getUnreadMessageCountByReceiver(context, room));
        assertEquals(3, MessageDBController.getAllUnreadMessageCount(context));
        // The current time is passed with bob's JID; exactly the two unread ids b1 and b2 come
        // back.
        assertEquals(new HashSet<>(Arrays.asList("b1", "b2")), DBController.getDbMessageModels(context)
                .getUnreadChatMessagesByRemoteJid(System.currentTimeMillis(), bob).stream()
                .map(ChatMessage::getMessageID).collect(Collectors.toSet()));

        // The newest message of each chat, read back from the table (not the memory cache).
        MessageDBController.clearMemoryCache(context);
        // Newest by time, not by insertion: b2 at 3000 beats m1 at 2500, b3 at 2000 and b1 at
        // 1000.
        ChatMessage last = MessageDBController.getLastMessageByRemoteuser(context, bob);
        assertEquals("b2", last.getMessageID());
        assertEquals("how are you", last.getMessage());
        assertEquals(5, last.getDeliveryStatus());
        assertFalse(last.getIsFromMe());
        // The room's newest row is the event r2 at 4500, and it is read back as an event message.
        assertTrue(MessageDBController.getLastMessageByRemoteuser(context, room).isGroupChatEventMessage());
        // The count includes the user's own m1 and the read b3, all four of bob's rows.
        assertEquals(4, MessageDBController.getMessagesByLocalRemoteJid(context, me.getBareJid(), bob).size());

        // Reading the chat marks it all read.
        MessageDBController.markMessageStatus(context, bob, 6);
        assertEquals(0, MessageDBController.getUnreadMessageCountByReceiver(context, bob));
        // Only the room's r1 remains unread.
        assertEquals(1, MessageDBController.getAllUnreadMessageCount(context));

        // Closing a chat drops its messages; the store opens again after the close a lookup makes.
        assertEquals(4500L, (long) MessageDBController.getLastMessageTime(context));
        // Closing bob's chat also removes its messages from the store.
        CurrentSession.removeChatModel(context, bob.getBareJid());
        assertNull(MessageDBController.getLastMessageByRemoteuser(context, bob));
        assertEquals(0, MessageDBController.getAllMessageCountByRemoveJid(context, bob));
        // The room's rows survive, the event r2 included, so this count covers events as well.
        assertEquals(2, MessageDBController.getAllMessageCountByRemoveJid(context, room));
    }

    /**
     * Covers how outgoing messages still sending are handled after a restart, and the rule that a
     * stored delivery status is never lowered.
     */
    @Test
    public void sendingMessagesBecomeUnsentAndStatusNeverGoesDown() {
        // s1 and s2 are outgoing with status 0, s3 outgoing with status 1, i1 incoming with status
        // 0.
        save(message("s1", bob, me, 0, 1000, new ContentData("one")),
                message("s2", room, me, 0, 2000, new ContentData("two")),
                message("s3", bob, me, 1, 3000, new ContentData("sent")),
                message("i1", bob, bob, 0, 4000, new ContentData("incoming")));

        // After a restart the messages still sending are the unsent ones, offered to send again.
        MessageDBController.markAllSendingMessageToUnSend(context);
        // Only s1 and s2 qualify: s3 had already reached status 1 and i1 was not sent by the user.
        Collection<ChatMessage> unsent = MessageDBController.getAllUnSendMessage(context, me.getBareJid());
        assertEquals(2, unsent.size());
        for (ChatMessage m : unsent) {
            assertTrue(Arrays.asList("s1", "s2").contains(m.getMessageID()));
            // Marking turns their status from 0 into 2.
            assertEquals(2, m.getDeliveryStatus());
        }

        // A late "sent" receipt after "read" keeps "read" and the first time stamp.
        save(message("s3", bob, me, 6, 3000, new ContentData("sent")));
        // The later save with status 1 and time 3500 is ignored on both fields.
        save(message("s3", bob, me, 1, 3500, new ContentData("sent")));
        // Cleared so the check reads the stored row, not the cached object.
        MessageDBController.clearMemoryCache(context);
        ChatMessage stored = MessageDBController.getMessageByPacketID(context, "s3");
        assertEquals(6, stored.getDeliveryStatus());
        assertEquals(3000L, stored.getTimeStampValue());

        // History is written in one batch; an older copy does not lower a stored status.
        MessageDBController.saveHistoryMessageToDB(context, message("s3", bob, me, 1, 3000, new ContentData("sent")));
        MessageDBController.saveHistoryMessageToDB(context, message("h1", bob, bob, 5, 500, new ContentData("old")));
        // History rows are held back until the batch is written, so h1 is not yet found.
        assertNull(MessageDBController.getMessageByPacketID(context, "h1"));
        // Writes the collected history batch to the store.
        MessageDBController.clearHistoryMessage(context);
        MessageDBController.clearMemoryCache(context);
        // The history copy did not lower s3 from 6.
        assertEquals(6, MessageDBController.getMessageByPacketID(context, "s3").getDeliveryStatus());
        // h1 is now stored with its text, even though its time 500 is older than every other
        // message.
        assertEquals("old", MessageDBController.getMessageByPacketID(context, "h1").getMessage());
    }

    /**
     * Checks that chats, groups and roster entries written through the session come back from the
     * store, for their own user only.
     */
    @Test
    public void chatsGroupsAndRosterEntriesComeBackFromTheStore() {
        ChatModel chat = new ChatModel();
        chat.setJID(bob);
        // Writing through CurrentSession puts the chat both in memory and in the store.
        CurrentSession.putSingeChat(context, chat);
        GroupChatModel group = new GroupChatModel(room.getBareJid());
        group.setName("Lobby");
        // Room id 7 matches the room JID's localpart.
        group.setRoomId(7);
        group.setTitle("Front desk");
        CurrentSession.putGroupChat(context, group);
        RosterModel contact = new RosterModel(bob, "Bob");
        CurrentSession.putRosterModel(context, contact);

        // The user is new to this test, so bob's chat is the only one stored.
        assertEquals(Collections.singletonList("bob@localhost"), bareJids(ChatModelDBController.loadChatModelsFromDB(context)));
        // Exactly one group is expected, so the first loaded one is the Lobby group.
        GroupChatModel loaded = GroupDBController.loadGroupModelsFromDB(context).iterator().next();
        assertEquals("7@conference.localhost", loaded.getBareJIDString());
        assertEquals("Lobby", loaded.getName());
        assertEquals("Front desk", loaded.getTitle());
        // Name, title and room id all survive the round trip.
        assertEquals(7, loaded.getRoomId());

        // With the memory emptied (as after a restart) the contact's name comes from the store.
        CurrentSession.cleanUpTemporal();
        CurrentSession.setCurrentUser(new RosterModel(me));
        // The cast picks the JIDObject constructor taking a String name; the null name forces a
        // roster lookup.
        assertEquals("Bob", CurrentSessionController.getRosterDisplayNameByJid(new JIDObject(bob, (String) null), context));

        // Another user on this device sees none of it.
        CurrentSession.setCurrentUser(new RosterModel(JID.jidInstance("other" + users + "@localhost")));
        assertTrue(ChatModelDBController.loadChatModelsFromDB(context).isEmpty());
        assertTrue(GroupDBController.loadGroupModelsFromDB(context).isEmpty());
        // Roster rows are kept per user as well, so bob's entry is not found for the other user.
        assertNull(RosterDBController.loadRosterModelFromDB(context, "bob@localhost"));

        // Switched back so the removals below reach the rows of the user that owns them.
        CurrentSession.setCurrentUser(new RosterModel(me));
        CurrentSession.removeChatModel(context, bob.getBareJid());
        CurrentSession.removeGroupChatModel(context, group);
        CurrentSession.removeRosterModel(context, contact);
        assertTrue(ChatModelDBController.loadChatModelsFromDB(context).isEmpty());
        assertTrue(GroupDBController.loadGroupModelsFromDB(context).isEmpty());
        // After removal the name lookup finds no roster entry and gives null.
        assertNull(CurrentSessionController.getRosterDisplayNameByJid(new JIDObject(bob, (String) null), context));
    }

    /**
     * Reduces loaded models to their bare JID strings so a list can be compared directly.
     */
    private static Collection<String> bareJids(Collection<? extends JIDObject> objects) {
        Collection<String> result = new ArrayList<>();
        for (JIDObject o : objects) {
            result.add(o.getBareJIDString());
        }
        return result;
    }

    @Test
    public void attachmentsAndCommentsOfAFeedComeBackWithTheirContent() throws Exception {
        // A file share whose url, filename and size must come back from the store.
        FileContentData file = new FileContentData(new JSONObject(
                "{\"service\":\"FileShare\",\"url\":\"http://files.local/a.pdf\",\"filename\":\"a.pdf\",\"size\":42}"));
        // A location share; its address and longitude are checked after reload.
        LocationContentData place = new LocationContentData(new JSONObject(
                "{\"service\":\"LocationShare\",\"latitude\":31.2,\"longitude\":121.5,\"address\":\"Hall A\"}"));
        // Both attachments are stored under feed id 11, the feed that the later lookup uses.
        CurrentSession.addAttachments(Arrays.asList(new AttachmentItem("a1", file, null), new AttachmentItem("a2", place, null)), 11);

        // Both ids are found for feed 11.
        assertEquals(2, AttachmentDBController.getAttachmentIdsByFid(context, 11).size());
        AttachmentItem storedFile = AttachmentDBController.getAttachmentById(context, "a1");
        assertEquals("http://files.local/a.pdf", storedFile.getUrl());
        // The stored content keeps its type, so it casts back to FileContentData with its size.
        assertEquals(42, ((FileContentData) storedFile.getContentData()).getSize());
        LocationContentData storedPlace = (LocationContentData) AttachmentDBController.getAttachmentById(context, "a2").getContentData();
        assertEquals("Hall A", storedPlace.getAddress());
        // A delta of 0 requires exactly the value written.
        assertEquals(121.5, storedPlace.getLongitude(), 0);

        // Comments are stored through a separate service object obtained from DBController.
        CommentService comments = DBController.getCommentServices(context);
        // Two comments on feed 11: a text from bob and the file share from the user.
        comments.saveFeedCommentItemsToDB(Arrays.asList(
                new FeedCommentItem(1, bob, null, null, 1000, new ContentData("nice")),
                new FeedCommentItem(2, me, null, null, 2000, file)), 11);
        assertEquals(2, comments.loadItemsFromDB(11).size());
        // Removing by comment id leaves only bob's comment 1.
        comments.removeCommentsByCommentId(2);
        FeedCommentItem left = comments.loadItemsFromDB(11).iterator().next();
        assertEquals("bob@localhost", left.getBareJIDString());
        assertEquals(1000, left.getCreateTime());
        // The remaining comment keeps its author, time and text content.
        assertEquals("nice", left.getContent().getMessage());
        // Removing by feed id clears what is left of feed 11.
        comments.removeCommentsByFid(11);
        assertTrue(comments.loadItemsFromDB(11).isEmpty());
    }

    @Test
    public void aCommentSharingAnEmailWithAttachmentsComesBackWithThem() throws Exception {
        // An email share with the attachments flag set.
        EmailContentData email = new EmailContentData(new JSONObject(
                "{\"service\":\"EmailShare\",\"content\":\"hi\",\"attachments\":true}"));
        CommentService comments = DBController.getCommentServices(context);
        // Stored alone under feed 12, so the load below must return exactly this comment.
        comments.saveFeedCommentItemsToDB(Collections.singletonList(new FeedCommentItem(3, bob, null, null, 1000, email)), 12);

        // an email share's type has no entry of its own: its stored class rebuilds it
        Collection<FeedCommentItem> loaded = comments.loadItemsFromDB(12);
        assertEquals(1, loaded.size());
        // The content rebuilt from its stored class casts back to EmailContentData.
        EmailContentData stored = (EmailContentData) loaded.iterator().next().getContent();
        assertEquals("hi", stored.getMessage());
        // The attachments flag survives the round trip.
        assertTrue(stored.isAttachments());
        // Feed 12's comments are removed at the end of the test.
        comments.removeCommentsByFid(12);
    }

    /**
     * The like check matches only when both the author id and the feed id are equal to a stored
     * like.
     */
    @Test
    public void aLikeIsDroppedOnlyWhenTheSameUserLikedTheSameFeed() throws Exception {
        // A notification store built directly on the context, not reached through DBController.
        FeedsNotificationDB notifications = new FeedsNotificationDB(context);
        // Emptied first so the count checked at the end starts from zero.
        notifications.clearDB();
        // One like by author 5 on feed 100 is stored.
        notifications.insertFeedsNotification(like(5, 100));
        // The same author and feed match.
        assertTrue(notifications.containtsLikeFromSameUserOnSameFeed(NotificationsParser.parseFeedNotification(like(5, 100))));
        // Same author, other feed: no match.
        assertFalse(notifications.containtsLikeFromSameUserOnSameFeed(NotificationsParser.parseFeedNotification(like(5, 101))));
        // Other author, same feed: no match.
        assertFalse(notifications.containtsLikeFromSameUserOnSameFeed(NotificationsParser.parseFeedNotification(like(6, 100))));
        // Still one row: the checks only look up and insert nothing.
        assertEquals(1, notifications.getCount());
    }

    /**
     * A feed like notification in the shape NotificationsParser.parseFeedNotification reads: type,
     * action, author and feed.
     */
    private static JSONObject like(int authorId, int feedId) throws Exception {
        return new JSONObject().put("type", "feed").put("action", "like")
                .put("from", new JSONObject().put("id", authorId).put("name", "User " + authorId))
                .put("feed", new JSONObject().put("id", feedId).put("content", "Feed " + feedId));
    }

    /**
     * A member's small avatar URL built from its JID must equal the one MemberAvatarController
     * builds from the same id.
     */
    @Test
    public void personAvatarUrlMatchesTheMemberAvatarForm() {
        // The localpart 42 is the member id the avatar URL is built from.
        RosterModel member = new RosterModel(JID.jidInstance("42@localhost"));
        assertEquals(MemberAvatarController.smallUrl(42), member.getSmallAvatarUrl());
        // The URL ends with the member id followed by avatar_small.jpg.
        assertTrue(member.getSmallAvatarUrl().endsWith("/42/avatar_small.jpg"));
    }
}
