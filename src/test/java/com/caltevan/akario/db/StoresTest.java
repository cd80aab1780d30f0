/*
 * Checks that the per-user stores write rows that helpers opened later can read back. Muted rooms
 * and reviewed requests are scoped by the user set in CurrentSession. The list, setting, company
 * member and history label stores round-trip their values. Each test signs in as a fresh user in
 * signIn, so rows left by earlier tests stay hidden. The last test checks that an operation which
 * throws is undone and that later writes still work.
 */
package com.caltevan.akario.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caltevan.akario.db.controller.DBController;
import com.caltevan.akario.db.controller.GroupDBController;
import com.caltevan.akario.db.controller.HistoryrecordlabelDBController;
import com.caltevan.akario.db.models.MutedGroupChatsDB;
import com.caltevan.akario.db.models.ReviewedCompanyInvitationsDB;
import com.caltevan.akario.db.models.ReviewedContactsRequestDB;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.group_chats.model.HistoryRecordLabel;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.Setting;
import com.caltevan.common.CurrentSession;
import com.tordabex.sandbox.AppTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import net.sqlcipher.database.SQLiteDatabase;

import tigase.jaxmpp.core.client.JID;

/**
 * The other encrypted stores (through the SQLCipher stand-in): rows written are read back, per
 * signed-in user where the store says so, and a failing operation ends alone.
 */
public class StoresTest extends AppTest {

    /**
     * Static, so it keeps counting across test methods even though JUnit builds a new instance for
     * each one; every test therefore gets a new user name: store1@localhost, then
     * store2@localhost, and so on.
     */
    private static int users;

    private Context context;
    /**
     * Bare JID string of this test's user, kept so a test can sign back in after switching to
     * another user.
     */
    private String me;

    @Before
    public void signIn() {
        // The pre-increment on a counter that starts at zero makes the first name
        // store1@localhost.
        me = "store" + (++users) + "@localhost";
        CurrentSession.setCurrentUser(new RosterModel(JID.jidInstance(me)));
        // The stores are opened with this context, taken from the session after the user is set.
        context = CurrentSession.getService();
    }

    @Test
    public void mutedRoomsAndReviewedRequestsAreKeptPerUser() {
        String room = "7@conference.localhost";
        new MutedGroupChatsDB(context).insert(room);
        new ReviewedCompanyInvitationsDB(context).insertId(3);
        new ReviewedContactsRequestDB(context).insertInvitation(4);

        // Read through fresh helpers, as the message listener and the screens each open their own.
        MutedGroupChatsDB muted = new MutedGroupChatsDB(context);
        ReviewedCompanyInvitationsDB invitations = new ReviewedCompanyInvitationsDB(context);
        ReviewedContactsRequestDB requests = new ReviewedContactsRequestDB(context);
        assertTrue(muted.exist(room));
        assertTrue(invitations.exist(3));
        assertTrue(requests.exist(4));
        // Id 4 was written only to the contact request store, so the company invitation store must
        // not report it.
        assertFalse(invitations.exist(4));

        // The same helper objects are kept, so the checks below expect each call to read the
        // current user rather than one fixed when the helper was built.
        CurrentSession.setCurrentUser(new RosterModel(JID.jidInstance("someone@localhost")));
        assertFalse(muted.exist(room));
        assertFalse(requests.exist(4));

        // Sign back in as this test's user before deleting, so the deletes act on the rows written
        // above.
        CurrentSession.setCurrentUser(new RosterModel(JID.jidInstance(me)));
        muted.delete(room);
        invitations.deleteId(3);
        requests.deleteInvitation(4);
        assertFalse(muted.exist(room));
        assertFalse(invitations.exist(3));
        assertFalse(requests.exist(4));
    }

    @Test
    public void listsSettingsMembersAndHistoryLabelsAreStored() {
        // Lists are kept as ordered strings under a name. After removal, loading gives an empty
        // list, not null, since isEmpty is called on the result.
        ListService lists = DBController.getDbListModels(context);
        lists.saveListToDB("feeds", Arrays.asList("1", "2"));
        assertEquals(Arrays.asList("1", "2"), lists.loadListFromDB("feeds"));
        lists.removeListFromDB("feeds");
        assertTrue(lists.loadListFromDB("feeds").isEmpty());

        SettingService settings = new SettingService(context);
        // The form text and timestamp are saved under a key, and the load returns a map keyed by
        // that same name.
        settings.saveSettingModelToDB("rooms", "form text", "100");
        Setting setting = settings.loadSettingModelsFromDB("rooms", 0).get("rooms");
        assertEquals("form text", setting.getmForm());
        assertEquals("100", setting.getTimeStamp());
        GroupChatModel lobby = new GroupChatModel(JID.jidInstance("7@conference.localhost").getBareJid());
        lobby.setName("Lobby");
        // Group chat models are saved under their own key and read back through the same load
        // call, in the same order.
        settings.saveGroupChatModelsToDB("hosted", Collections.singletonList(lobby), 0);
        assertEquals("Lobby", settings.loadSettingModelsFromDB("hosted", 0).get("hosted").getGroupChatModels().iterator().next().getName());

        // Member with name Member and id 9; the lookup by its bare JID string returns that id
        // boxed as an Integer.
        JIDObject member = new JIDObject(JID.jidInstance("m9@localhost"), "Member", 9);
        DBController.getCompanyMemberModels(context).addCompanyMembers(Collections.singletonList(member));
        assertEquals(Integer.valueOf(9), DBController.getCompanyMemberModels(context).getCompanyMemberId("m9@localhost"));

        // A label saved as completed; after deletion, loading it returns null rather than an empty
        // label.
        HistoryrecordlabelDBController.saveHistoryrecordlabelToDB(context, new HistoryRecordLabel("bob@localhost", true));
        assertTrue(HistoryrecordlabelDBController.loadHistoryrecordlabelFromDB(context, "bob@localhost").isCompleted());
        HistoryrecordlabelDBController.deleteHistoryRecordLabelFromDB(context, "bob@localhost");
        assertNull(HistoryrecordlabelDBController.loadHistoryrecordlabelFromDB(context, "bob@localhost"));
    }

    @Test
    public void aFailedOperationIsRolledBackAndTheStoreGoesOn() {
        // Declared final so the anonymous operator can call it.
        final MutedGroupChatsDB muted = new MutedGroupChatsDB(context);
        // writeOperator runs doWork and returns whether the work committed. Here the nested insert
        // succeeds, but the exception thrown after it must make the result false and undo that
        // insert.
        boolean written = muted.writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                muted.insert("1@conference.localhost");
                throw new IllegalStateException("fails after a nested write");
            }
        });
        assertFalse(written);
        // The nested row is gone, so the insert was part of the work that was rolled back.
        assertFalse(muted.exist("1@conference.localhost"));

        // Signed out, a store's work fails alone instead of crashing its caller.
        CurrentSession.setCurrentUser(null);
        // With no user set, this save must end without throwing into the test; the check after
        // signing back in finds nothing saved.
        GroupDBController.saveGroupModelToDB(context, new GroupChatModel(JID.jidInstance("2@conference.localhost").getBareJid()));
        CurrentSession.setCurrentUser(new RosterModel(JID.jidInstance(me)));
        // An empty list shows that the signed-out save stored no group for this user.
        assertTrue(GroupDBController.loadGroupModelsFromDB(context).isEmpty());
        // The room whose insert was rolled back can be inserted again, so the failed operation
        // left the store usable.
        assertTrue(muted.insert("1@conference.localhost"));
        assertTrue(muted.exist("1@conference.localhost"));
    }
}
