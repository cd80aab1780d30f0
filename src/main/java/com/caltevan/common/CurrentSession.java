/*
 * Holds process-wide session state for an XMPP chat client in static fields. This covers the
 * Jaxmpp connection, the service, the roster store, the current user and chat partner, and
 * in-memory caches of group chats, single chats, roster models, friends, group members, rooms,
 * feed items and attachments. Most writes update a concurrent map keyed by a bare JID string and,
 * unless told otherwise, persist through a DB controller. Roster-model lookups check the current
 * user, then memory, then the database, and report through an optional RosterLoadAsync callback.
 * getRoster reads the roster from the connection or starts a background RosterLoader that stores
 * it later, and cleanUpTemporal drops the per-login caches.
 */
package com.caltevan.common;

import android.content.Context;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltevan.akario.XMPPService;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.RosterLoadAsync;
import com.caltevan.akario.asynctasks.XMPPAsyncTask;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.db.controller.AttachmentDBController;
import com.caltevan.akario.db.controller.ChatModelDBController;
import com.caltevan.akario.db.controller.GroupDBController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.db.controller.RosterDBController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPPresencePacketListener;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.MemberModel;
import com.caltevan.utils.BstXMPPPreferences;
import com.caltevan.utils.CryptoUtils;
import com.caltevan.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterStore;

/**
 * Every member is static; the one instance created by getInstance exists only as the outer object
 * that the non-static inner RosterLoader needs.
 */
public class CurrentSession {



    /**
     * Created on first use by getInstance, which is only called from the synchronized getRoster.
     */
    private static CurrentSession instance = null;

    private static Jaxmpp connection = null;
    private static XMPPService service = null;
    private static Toast toast = null;
    /**
     * Starts as a fresh InstanceModel, so getInstanceModel returns non-null until setInstanceModel
     * is handed null.
     */
    private static InstanceModel instanceModel = new InstanceModel();


    /**
     * Non-null while a background roster fetch is pending; getRoster checks it so a second loader
     * is not started. RosterLoader.onPostExecute and cleanUpTemporal both reset it to null.
     */
    private static RosterLoader rosterLoader = null;
    /**
     * Cached roster, filled from the connection's session object in getRoster, by setRoster, or by
     * a finished RosterLoader.
     */
    private static RosterStore roster = null;
    private static RosterModel currentUser = null;


    private static JIDObject currentChatTo = null;

    /**
     * Atomic flag; switching it to true also makes the presence listener process its unprocessed
     * presences.
     */
    private static AtomicBoolean rosterPacketReceived = new AtomicBoolean(false);

    /**
     * Keyed by the group chat's bare JID string.
     */
    private static final Map<String, GroupChatModel> usersGroupChats = new ConcurrentHashMap<String, GroupChatModel>();
    /**
     * Keyed by the chat partner's bare JID string.
     */
    private static final Map<String, ChatModel> usersSingeChats = new ConcurrentHashMap<String, ChatModel>();
    /**
     * Keyed by the roster model's bare JID string; an entry for the current user is dropped
     * whenever getRosterModels runs.
     */
    private static final Map<String, RosterModel> usersRosterModels = new ConcurrentHashMap<String, RosterModel>();

    /**
     * Keyed by the friend's profile JID, so saving a friend with an existing JID replaces the old
     * entry.
     */
    private static final Map<String, MemberModel> friendsMap = new ConcurrentHashMap<String, MemberModel>();
    /**
     * The GroupChatModel overloads key this by the room id as text, e.g. room id 42 becomes "42";
     * the String overloads use whatever key the caller passes.
     */
    private static final Map<String, List<MemberModel>> groupChatMemberModels = new ConcurrentHashMap<String, List<MemberModel>>();
    private static boolean invitationsSuccess = false;


    private static boolean isReadNotifications = false;
    /**
     * Keyed by the group chat's bare JID string; the stored Room may be null, because addRoom does
     * not check it.
     */
    private static Map<String, Room> groupChatRooms = new HashMap<String, Room>();

    private static final FeedItemsCache feedItems = new FeedItemsCache(200);
    /**
     * getAttachments consults this cache before the database; addAttachments is the only shown
     * writer.
     */
    private static final AttachmentItemsCache attachmentItems = new AttachmentItemsCache(20);
    private static Messenger currentClient = null;
    /**
     * Holds either the raw password or its SHA-512 form, depending on the needsHash argument of
     * the last setCurrentPassword call.
     */
    private static String currentPassword = "";

    // flag to identify is user is login from another device
    private static boolean isLoginOnOtherDevice = false;
    public static List<BasicInfoModel> industriesList = null;

    /**
     * Public counter, so it can also be written directly; incrementGuestUUserLoginState raises it
     * by one and clearGuestUserLoginState resets it to 0.
     */
    public static int guestUUserLoginState = 0;

    /**
     * Starts as an empty list, but setCurrentUserHobbies replaces the reference as given,
     * including null.
     */
    private static List<BasicInfoModel> currentUserHobbies = new ArrayList<BasicInfoModel>();


    private static CurrentSession getInstance() {
        if (instance == null) {
            instance = new CurrentSession();
        }

        return instance;
    }


    /**
     * Doubles the wall-clock millis, so every value is even and rises with the clock; e.g. at
     * 1,500 ms it returns 3,000.
     */
    public static synchronized long getMessageCounter() {
        return System.currentTimeMillis() * 2;
    }

    /**
     * Replaces any list already stored for the key and keeps the caller's list object itself, so
     * the later single-member add and remove calls change that same list.
     */
    public static void addGroupChatMembers(String roomBareJIDString, List<MemberModel> memberModels) {
        groupChatMemberModels.remove(roomBareJIDString);
        groupChatMemberModels.put(roomBareJIDString, memberModels);
    }

    public static List<MemberModel> getGroupChatMembers(String roomBareJIDString) {
        return groupChatMemberModels.get(roomBareJIDString);
    }

    /**
     * Acts only when the room already has a non-empty list; the member is removed with
     * List.remove(Object), so matching follows MemberModel.equals. The list is changed in place
     * and stored again under the same key.
     */
    public static void removeGroupChatMember(GroupChatModel groupChatModel, MemberModel member) {
        if (groupChatModel != null && member != null) {
            String key = String.valueOf(groupChatModel.getRoomId());
            if (groupChatMemberModels.containsKey(key)) {
                List<MemberModel> existingMembers = CurrentSession.getGroupChatMembers(key);
                if (existingMembers != null && !existingMembers.isEmpty()) {
                    groupChatMemberModels.remove(key);
                    existingMembers.remove(member);
                    groupChatMemberModels.put(key, existingMembers);
                }
            }
        }
    }

    /**
     * Appends only when the room already has a non-empty list. A room with no entry or an empty
     * list stays unchanged, so its first members must come through addGroupChatMembers.
     */
    public static void addGroupChatMember(GroupChatModel groupChatModel, MemberModel member) {
        if (groupChatModel != null && member != null) {
            String key = String.valueOf(groupChatModel.getRoomId());
            if (groupChatMemberModels.containsKey(key)) {
                List<MemberModel> existingMembers = CurrentSession.getGroupChatMembers(key);
                if (existingMembers != null && !existingMembers.isEmpty()) {
                    groupChatMemberModels.remove(key);
                    existingMembers.add(member);
                    groupChatMemberModels.put(key, existingMembers);
                }
            }
        }
    }

    /**
     * Same lookup keyed by the room id as text; a null model yields null.
     */
    public static List<MemberModel> getGroupChatMembers(GroupChatModel groupChatModel) {
        return groupChatModel == null ? null : getGroupChatMembers(String.valueOf(groupChatModel.getRoomId()));
    }

    public static void setIsLoginOnOtherDevice(boolean isLoginOnOtherDevice) {
        CurrentSession.isLoginOnOtherDevice = isLoginOnOtherDevice;
    }

    public static boolean isLoginOnOtherDevice() {
        return isLoginOnOtherDevice;
    }

    public static Jaxmpp getConnection() {
        return connection;
    }

    public static void setConnection(Jaxmpp mXmppConnection) {
        connection = mXmppConnection;
    }


    public static XMPPService getService() {
        return service;
    }


    public static void setService(XMPPService mXmppService) {
        service = mXmppService;
    }


    public static Toast getToast() {
        return toast;
    }


    public static InstanceModel getInstanceModel() {
        return instanceModel;
    }


    public static void setInstanceModel(InstanceModel instanceModel) {
        CurrentSession.instanceModel = instanceModel;
    }


    /**
     * Resolves in three steps. It returns the cached roster if there is one, otherwise takes it
     * from the connection's session object and caches it. If that also yields nothing and no
     * loader is pending, it starts a RosterLoader and returns null, so callers must ask again
     * later. Being synchronized makes the loader check and start atomic among callers.
     */
    public static synchronized RosterStore getRoster() {
        RosterStore store = null;

        if (roster != null) {
            store = roster;
        } else {
            Jaxmpp connection = CurrentSession.getConnection();
            if (connection != null) {
                SessionObject sO = connection.getSessionObject();
                // The session object's roster may itself be null, which leads to the background
                // loader below.
                roster = sO.getRoster();
            }
            if (CurrentSession.roster != null) {
                store = roster;
            } else if (CurrentSession.rosterLoader == null) {
                // RosterLoader is an inner class, so it has to be created through an outer
                // instance.
                CurrentSession.rosterLoader = CurrentSession.getInstance().new RosterLoader();
                AsyncTaskController.startTask(CurrentSession.rosterLoader);
            }
        }

        return store;
    }


    public static void setRoster(RosterStore roster) {
        CurrentSession.roster = roster;
    }


    public static RosterModel getCurrentUser() {
        return (currentUser == null ? null : currentUser);
    }

    /**
     * The username, XMPP username and REST user id all come from preferences, using the running
     * service as the Context.
     */
    public static String getCurrentUserUsername() {
        return BstXMPPPreferences.getInstance(getService()).getUsername();
    }

    public static String getCurrentUserXMPPUsername() {
        return BstXMPPPreferences.getInstance(getService()).getXMPPUserName();
    }


    public static int getCurrentRestUserId() {
        return BstXMPPPreferences.getInstance(getService()).getRestUserId();
    }


    public static void setCurrentUser(RosterModel currentUser) {
        CurrentSession.currentUser = currentUser;
    }

    public static JIDObject getCurrentChatTo() {
        return currentChatTo;
    }


    public static void setCurrentChatTo(JIDObject currentChatTo) {
        CurrentSession.currentChatTo = currentChatTo;
    }


    public static boolean isRosterPacketReceived() {
        return rosterPacketReceived.get();
    }

    /**
     * Setting the flag to false only clears it. Setting it to true also replays the presence
     * listener's unprocessed presences on the calling thread, and an XMLException there is logged,
     * not rethrown.
     */
    public static void setRosterPacketReceived(boolean rosterPacketReceived) {
        CurrentSession.rosterPacketReceived.set(rosterPacketReceived);
        if (rosterPacketReceived) {
            try {
                XMPPPresencePacketListener.getInstance().processUnProcessedPresences();
            } catch (XMLException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }
    }

    /**
     * The plain password always goes into the connection's "password" session property when a
     * connection exists. Only the stored copy is hashed, and only when needsHash is true. Since
     * isCurrentPassword always hashes its input, a later match needs needsHash to have been true.
     * The session property is set before hashing, so if hashing throws it is already updated while
     * currentPassword keeps its old value.
     */
    public static void setCurrentPassword(String password, boolean needsHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Jaxmpp connection = getConnection();
        if (connection != null) {
            connection.getSessionObject().setProperty("password", password);
        }
        if (!needsHash) {
            currentPassword = password;
        } else {
            currentPassword = CryptoUtils.getSHA512String(password);
        }
    }

    public static boolean isCurrentPassword(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The input is hashed the same way as in setCurrentPassword with needsHash true, so the
        // comparison is hash against hash.
        String incomingPassword = CryptoUtils.getSHA512String(password);
        XMPPServiceController.showLog("Comparing incoming password with current password (SHA-512)");
        return incomingPassword.equals(currentPassword);
    }

    /**
     * Clears only per-login data: the roster, loader, current user, chat partner, chat and roster
     * caches, and feed items. The connection, service, friends, group members, rooms, attachment
     * cache, password and flags are kept.
     */
    public static void cleanUpTemporal() {
        CurrentSession.roster = null;
        CurrentSession.rosterLoader = null;
        CurrentSession.setCurrentUser(null);
        CurrentSession.currentChatTo = null;
        CurrentSession.usersGroupChats.clear();
        CurrentSession.usersSingeChats.clear();
        CurrentSession.usersRosterModels.clear();
        CurrentSession.feedItems.evictAll();
    }


    public static void putGroupChat(Context context, GroupChatModel groupChatModel) {
        putGroupChat(context, groupChatModel, true);
    }


    /**
     * A model without a bare JID is not cached but is still written to the database when saveOnDB
     * is true.
     */
    public static void putGroupChat(Context context, GroupChatModel groupChatModel, boolean saveOnDB) {
        if (groupChatModel != null) {
            BareJID bareJID = groupChatModel.getBareJID();
            if (bareJID != null) {
                usersGroupChats.put(bareJID.toString(), groupChatModel);
            }

            if (saveOnDB) {
                GroupDBController.saveGroupModelToDB(context, groupChatModel);
            }
        }
    }

    /**
     * Keys the chat by the model's own bare JID and always saves it; the DB write uses the service
     * as Context, not the argument.
     */
    public static void putSingeChat(Context context, ChatModel chatModel) {
        if (chatModel != null) {
            putSingeChat(getService(), chatModel, chatModel.getBareJID(), true);
        }
    }

    /**
     * Caches the model under the given bareJID, which may differ from the model's own, and writes
     * to the database with the service as Context.
     */
    public static void putSingeChat(Context context, ChatModel chatModel, BareJID bareJID, boolean saveOnDB) {
        if (chatModel != null && !StringUtil.isNull(bareJID)) {
            usersSingeChats.put(bareJID.toString(), chatModel);

            if (saveOnDB) {
                ChatModelDBController.saveChatModelToDB(getService(), chatModel);
            }

        }
    }

    /**
     * groupChatModel must not be null, because its bare JID is read before any check.
     */
    public static void removeGroupChatModel(Context context, GroupChatModel groupChatModel) {
        BareJID bareJID = groupChatModel.getBareJID();
        if (!StringUtil.isNull(bareJID)) {
            CurrentSession.removeGroupChatModel(context, bareJID);
        }
    }

    public static void removeGroupChatModel(Context context, BareJID bareJID) {
        if (!StringUtil.isNull(bareJID)) {
            usersGroupChats.remove(bareJID.toString());
            GroupDBController.removeGroupModelFromDB(context, bareJID.toString());
        }
    }

    /**
     * Removes the cached chat, its stored chat model, and the stored messages exchanged with that
     * user.
     */
    public static void removeChatModel(Context context, BareJID bareJID) {

        if (!StringUtil.isNull(bareJID)) {
            usersSingeChats.remove(bareJID.toString());
            ChatModelDBController.removeChatModelFromDB(context, bareJID.toString());
            MessageDBController.removeMessageOfUser(context, JID.jidInstance(bareJID));
        }

    }


    public static GroupChatModel getGroupChatModelByRoomJID(BareJID roomJID) {
        return ((StringUtil.isNull(roomJID) ? null : usersGroupChats.get(roomJID.toString())));
    }


    /**
     * Looks the chat up by the object's bare JID string.
     */
    public static ChatModel getSingeChatModelByGroupId(JIDObject jidObject) {
        return (jidObject == null ? null : usersSingeChats.get(jidObject.getBareJIDString()));
    }


    public static ChatModel getSingeChatModelByBareJIDString(String bareJIDString) {
        return (bareJIDString == null ? null : usersSingeChats.get(bareJIDString));
    }


    /**
     * Each call loads every stored chat model and passes it through putSingeChat, which caches it
     * and saves it again. The result is the map's live values view, so it also includes cached
     * chats that are not in the database.
     */
    public static Collection<ChatModel> getUsersSingleChats() {
        Context context = getService();
        Collection<ChatModel> dbChatModels = ChatModelDBController.loadChatModelsFromDB(context);

        for (ChatModel chatModel : dbChatModels) {
            putSingeChat(context, chatModel);
        }

        return usersSingeChats.values();
    }


    /**
     * Live values view of the cache; it reflects later puts and removals.
     */
    public static Collection<GroupChatModel> getGroupChatModels() {
        return usersGroupChats.values();
    }


    public static void putRosterModelList(Context context, Collection<RosterModel> rosterModelList) {
        putRosterModelList(context, rosterModelList, true);
    }


    /**
     * A null collection is ignored; each element goes through putRosterModel with the same save
     * flag.
     */
    public static void putRosterModelList(Context context, Collection<RosterModel> rosterModelList, boolean saveOnDb) {
        if (rosterModelList != null) {
            for (RosterModel rosterModel : rosterModelList) {
                putRosterModel(context, rosterModel, saveOnDb);

            }
        }
    }

    public static void putRosterModel(Context context, RosterModel rosterModel) {
        putRosterModel(context, rosterModel, true);
    }


    /**
     * A null bare JID string makes ConcurrentHashMap.put throw NullPointerException.
     */
    public static void putRosterModel(Context context, RosterModel rosterModel, boolean saveOnDb) {
        if (rosterModel != null) {
            String companyJidString = rosterModel.getBareJIDString();

            // put returns the replaced entry; its avatar fetch timestamp is copied onto the new
            // model so a refreshed model keeps it, and this happens before the DB save, so the
            // stored row includes it.
            RosterModel oldModel = usersRosterModels.put(companyJidString, rosterModel);

            if (oldModel != null) {
                rosterModel.setGetAvatarTimeStamp(oldModel.getGetAvatarTimeStamp());
            }


            if (saveOnDb) {
                RosterDBController.saveRosterModelToDB(context, rosterModel);
            }


        }
    }


    public static void removeRosterModelList(Context context, List<RosterModel> rosterModelList) {
        if (rosterModelList != null) {
            for (RosterModel rosterModel : rosterModelList) {
                removeRosterModel(context, rosterModel);

            }
        }
    }


    /**
     * The DB delete runs whether or not the model was cached. The result is true only if the
     * in-memory map held an entry for its bare JID.
     */
    public static boolean removeRosterModel(Context context, RosterModel rosterModel) {
        boolean status = false;

        if (rosterModel != null) {
            BareJID bareJID = rosterModel.getBareJID();
            if (!StringUtil.isNull(bareJID)) {
                RosterModel removedModel = usersRosterModels.remove(bareJID.toString());

                RosterDBController.removeRosterModelFromDB(context, rosterModel);

                status = (removedModel != null);
            }
        }

        return status;
    }

    /**
     * The model is found through the normal lookup, which may load it from the database and cache
     * it just before it is removed. The result is false when jidObject is null or no model is
     * found anywhere.
     */
    public static boolean removeRosterModel(Context context, JIDObject jidObject) {
        return (jidObject == null ? false : removeRosterModel(context, getRosterModelByJidObject(context, jidObject, null)));

    }


    /**
     * A null jidObject reports null to the callback and returns null; otherwise both key arguments
     * are the same bare JID string.
     */
    public static RosterModel getRosterModelByJidObject(Context context, JIDObject jidObject, RosterLoadAsync rosterLoadAsync) {
        RosterModel rosterModel = null;

        if (jidObject == null) {
            callLoadRosterAsync(rosterLoadAsync, null);
        } else {
            String bareJIDString = jidObject.getBareJIDString();


            String companyModelJidString = jidObject.getBareJIDString();

            rosterModel = CurrentSession.getRosterModelByCompanyModelJisString(context, bareJIDString, companyModelJidString, rosterLoadAsync);
        }

        return rosterModel;
    }

    /**
     * Checks the current user first, then the in-memory map, then the database. A database hit is
     * cached without being written back. In every branch the callback, if any, receives the same
     * result synchronously before the method returns. Only bareJIDString is null-checked;
     * companyModelJidString is the actual lookup key and must be non-null once that check passes.
     */
    public static RosterModel getRosterModelByCompanyModelJisString(Context context, String bareJIDString, String companyModelJidString, RosterLoadAsync rosterLoadAsync) {
        RosterModel rosterModel = null;
        if (StringUtil.isNull(bareJIDString)) {
            callLoadRosterAsync(rosterLoadAsync, null);
        } else {
            RosterModel currentUser = getCurrentUser();
            if (currentUser != null && companyModelJidString.equals(currentUser.getBareJIDString())) {
                callLoadRosterAsync(rosterLoadAsync, (rosterModel = currentUser));
            } else {
                rosterModel = usersRosterModels.get(companyModelJidString);
                if (rosterModel != null) {
                    callLoadRosterAsync(rosterLoadAsync, rosterModel);
                } else {
                    rosterModel = RosterDBController.loadRosterModelFromDB(getService(), companyModelJidString);
                    if (rosterModel != null) {
                        putRosterModel(getService(), rosterModel, false);
                        callLoadRosterAsync(rosterLoadAsync, rosterModel);
                    } else {
                        callLoadRosterAsync(rosterLoadAsync, null);
                    }
                }
            }
        }

        return rosterModel;
    }


    /**
     * Does nothing without a callback; when there is one, it runs on the caller's thread.
     */
    private static void callLoadRosterAsync(RosterLoadAsync rosterLoadAsync, RosterModel rosterModel) {
        if (rosterLoadAsync != null) {
            rosterLoadAsync.onRosterLoadComplete(rosterModel);
        }
    }


    /**
     * Permanently drops the current user's entry from the roster cache before returning, so the
     * result excludes the user. It is a live view of the map.
     */
    public static Collection<RosterModel> getRosterModels() {
        if (currentUser != null) {
            BareJID bareJID = currentUser.getBareJID();

            if (StringUtil.notNull(bareJID)) {
                usersRosterModels.remove(bareJID.toString());
            }

        }

        return usersRosterModels.values();
    }


    public static Messenger getCurrentClient() {
        return currentClient;
    }

    public static void setCurrentClient(Messenger currentClient) {
        CurrentSession.currentClient = currentClient;
    }

    /**
     * getDeviceId requires the READ_PHONE_STATE permission. When it yields null or blank text, the
     * current millis are used instead, so that fallback differs from call to call.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        if (deviceId == null || deviceId.trim().length() == 0) {
            deviceId = String.valueOf(System.currentTimeMillis());
        }

        return deviceId;
    }

    public static Room getRoom(GroupChatModel groupChatModel) {
        return (groupChatModel == null ? null : groupChatRooms.get(groupChatModel.getBareJIDString()));
    }


    /**
     * Returns true whenever the model is non-null, even if room is null, and overwrites any room
     * already stored for that JID.
     */
    public static boolean addRoom(GroupChatModel groupChatModel, Room room) {
        boolean status = false;

        if (groupChatModel != null) {
            status = true;
            groupChatRooms.put(groupChatModel.getBareJIDString(), room);
        }

        return status;
    }


    /**
     * Needs a non-null collection and a fid that passes StringUtil.isNull. Each item is cached by
     * its id, then the whole collection is saved under fid; a null item would fail on getId.
     */
    public static void addAttachments(Collection<AttachmentItem> attachmentItems, Integer fid) {
        if (attachmentItems != null && !StringUtil.isNull(fid)) {
            for (AttachmentItem attachmentItem : attachmentItems) {
                CurrentSession.attachmentItems.put(attachmentItem.getId(), attachmentItem);
            }

            AttachmentDBController.saveAttachmentsItemToDB(getService(), attachmentItems, fid);
        }
    }


    /**
     * Only the map's values are used; its keys are ignored.
     */
    public static void addAttachments(Map<String, AttachmentItem> attachmentItems, Integer fid) {
        if (attachmentItems != null) {
            addAttachments(attachmentItems.values(), fid);
        }
    }


    /**
     * Null when the database returns no id collection for fid.
     */
    public static Collection<AttachmentItem> getAttachmentItems(Integer fid) {
        Map<String, AttachmentItem> attachmentMap = getAttachments(fid);

        return (attachmentMap == null ? null : attachmentMap.values());
    }


    /**
     * The ids come from the database for fid, and each is resolved from the cache or else the
     * database. Ids found in neither are skipped, and database hits are not put into the cache.
     * The result is a new map, or null when the id lookup returned null.
     */
    public static Map<String, AttachmentItem> getAttachments(Integer fid) {
        Map<String, AttachmentItem> attachmentItems = null;
        Collection<String> attachmentIds = AttachmentDBController.getAttachmentIdsByFid(getService(), fid);
        if (attachmentIds != null) {
            attachmentItems = new HashMap<String, AttachmentItem>();

            for (String id : attachmentIds) {
                // Prefer the in-memory cache, fall back to the database
                AttachmentItem attachmentItem = CurrentSession.attachmentItems.get(id);
                if (attachmentItem == null) {
                    attachmentItem = AttachmentDBController.getAttachmentById(getService(), id);
                }

                if (attachmentItem != null) {
                    attachmentItems.put(id, attachmentItem);
                }
            }
        }
        return attachmentItems;
    }

    //Friends

    public static void saveFriends(Collection<MemberModel> friends) {
        // Each friend is keyed by its profile JID, and a later friend with the same JID overwrites
        // an earlier one; a null element or profile would throw.
        if (friends != null) {
            for (MemberModel friend : friends) {
                friendsMap.put(friend.getProfile().getJid(), friend);
            }
        }
    }

    public static void saveFriend(MemberModel model) {
        if (model != null) {
            friendsMap.put(model.getProfile().getJid(), model);
        }
    }

    public static void removeFriend(String jidString) {
        if (jidString != null) {
            friendsMap.remove(jidString);
        }
    }

    /**
     * Live view of the cache, unlike getFriends, which returns a copy.
     */
    public static Collection<MemberModel> getMembersFromTheCache() {
        return friendsMap.values();
    }


    /**
     * Null or empty text returns null without touching the map.
     */
    public static MemberModel getFriendByJID(String bareJIDString) {
        return (TextUtils.isEmpty(bareJIDString) ? null : friendsMap.get(bareJIDString));
    }

    /**
     * Snapshot copy, so changing the returned list does not affect the cache.
     */
    public static List<MemberModel> getFriends() {
        return new ArrayList<MemberModel>(friendsMap.values());
    }


    public static void setInvitationsSuccess(boolean status) {
        invitationsSuccess = status;
    }

    public static boolean isInvitationsSuccess() {
        return invitationsSuccess;
    }

    public static void setHaveReadFeedNotifications(boolean isRead) {
        CurrentSession.isReadNotifications = isRead;
    }

    public static boolean isFinihedReadingFeedNotifications() {
        return isReadNotifications;

    }

    /**
     * Fetches the roster in the background through ConnectionController.getRoster; any exception
     * is logged and turns into a null result.
     */
    private class RosterLoader extends XMPPAsyncTask<Object, Void, RosterStore> {

        @Override
        protected RosterStore doInBackground(Object... params) {
            RosterStore roster = null;

            try {
                roster = ConnectionController.getRoster();
            } catch (Exception ex) {
                XMPPServiceController.printStackTrace(ex);
            }

            return roster;
        }


        @Override
        protected void onPostExecute(RosterStore result) {
            // Clearing the loader means a null result lets the next getRoster call start a new
            // attempt.
            CurrentSession.rosterLoader = null;
            CurrentSession.setRoster(result);
        }
    }


    /**
     * A user counts as a guest when the stored token is null or empty.
     */
    public static boolean isGuestUser(Context context) {
        boolean isGuestUser = false;
        if (TextUtils.isEmpty(BstXMPPPreferences.getInstance(context).getToken())) {
            isGuestUser = true;
        }
        return isGuestUser;
    }


    public static List<BasicInfoModel> getIndustriesList() {
        return industriesList;
    }

    public static void setIndustriesList(List<BasicInfoModel> industriesList) {
        // Null is replaced by an empty list, so the getter returns null only before the first set,
        // or after the public field is assigned directly.
        CurrentSession.industriesList = (industriesList == null ? new ArrayList<BasicInfoModel>() : industriesList);
    }

    // Getter and Setter methods for current login user
    public static List<BasicInfoModel> getCurrentUserHobbies() {
        return currentUserHobbies;
    }

    /**
     * Stores the reference as given, including null.
     */
    public static void setCurrentUserHobbies(List<BasicInfoModel> currentUserHobbies) {
        CurrentSession.currentUserHobbies = currentUserHobbies;
    }

    public static int getGuestUUserLoginState() {
        return guestUUserLoginState;
    }
    public static void incrementGuestUUserLoginState() {
        guestUUserLoginState++;
    }
    public static void clearGuestUserLoginState() {
        guestUUserLoginState = 0;
    }

}
