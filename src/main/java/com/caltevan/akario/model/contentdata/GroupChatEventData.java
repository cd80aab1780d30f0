/*
 * Group chat event content that records which action happened in a room, who performed it, the
 * room id and name, and the affected members. The overridden parseJsonData runs inside the base
 * constructor and reads these keys after the common ones; the constructor then forces the type to
 * TYPE_GROUPCHAT_EVENT. While parsing, the current user is taken out of the member list and put
 * back first, using the session's own user object. toString writes the common map plus these keys,
 * with the actor and each member as objects holding jid and name.
 */
package com.caltevan.akario.model.contentdata;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.JID;

public class GroupChatEventData extends ContentData{

    private GroupChatActionType groupChatActionType;
    private JIDObject actorJidObject;
    private Integer groupChatRoomId;
    private String groupChatName;
    /**
     * Null until a member is added. It has no initializer, so members added during the base
     * constructor's parse are kept.
     */
    private List<JIDObject> membersCollection;

    public GroupChatEventData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_GROUPCHAT_EVENT);
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public GroupChatActionType getGroupChatActionType() {
        return groupChatActionType;
    }

    public void setGroupChatActionType(GroupChatActionType groupChatActionType) {
        this.groupChatActionType = groupChatActionType;
    }

    public JIDObject getActorJidObject() {
        return actorJidObject;
    }

    public void setActorJidObject(JIDObject actorJidObject) {
        this.actorJidObject = actorJidObject;
    }

    public Integer getGroupChatRoomId() {
        return groupChatRoomId;
    }

    public void setGroupChatRoomId(Integer groupChatRoomId) {
        this.groupChatRoomId = groupChatRoomId;
    }

    /**
     * Returns the live list, or null when no members were parsed or added.
     */
    public Collection<JIDObject> getMembersCollection() {
        return membersCollection;
    }

    protected String getActorJIDString() {
        return actorJidObject == null ? null : actorJidObject.getBareJIDString();
    }

    protected String getActorName() {
        return actorJidObject == null ? null : actorJidObject.getDisplayName();
    }

    @Override
    public String toString() {
        final String GROUPCHAT_NAME = "name";
        final String GROUPCHAT_ACTION_TYPE = "action";
        final String GROUPCHAT_ACTOR = "actor";
        final String GROUPCHAT_MEMBERS = "members";
        final String GROUPCHAT_ID = "groupchatid";

        JSONObject jsonObject = new JSONObject(getContentDataMap());
        if (StringUtil.notNull(groupChatName)) {
            try {
                jsonObject.put(GROUPCHAT_NAME, groupChatName);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        if (groupChatActionType != null) {
            try {
                jsonObject.put(GROUPCHAT_ACTION_TYPE, groupChatActionType.toString());
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        // Written on every call. In org.json a put with a null value leaves the key out, so a
        // missing room id is omitted.
        try {
            jsonObject.put(GROUPCHAT_ID, groupChatRoomId);
        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
        }

        // Always added, even when actorJidObject is null; the two getters above then supply null
        // for jid and name.
        try {
            JSONObject jsonObjectActor = new JSONObject();
            jsonObjectActor.put("jid", getActorJIDString());
            jsonObjectActor.put("name", getActorName());
            jsonObject.put(GROUPCHAT_ACTOR, jsonObjectActor);
        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
        }

        if (membersCollection != null && membersCollection.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (JIDObject member : membersCollection) {
                    JSONObject jsonMemberObject = new JSONObject();
                    jsonMemberObject.put("jid", member.getBareJIDString());
                    jsonMemberObject.put("name", member.getDisplayName());
                    jsonArray.put(jsonMemberObject);
                }
                jsonObject.put(GROUPCHAT_MEMBERS, jsonArray);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        return !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * Creates the list lazily and appends in order; nothing here removes duplicates.
     */
    protected void addMember(JIDObject member) {
        if (membersCollection == null) {
            membersCollection = new ArrayList<>();
        }
        membersCollection.add(member);
    }

    /**
     * Used to put the current user at index 0; the index must lie between 0 and the current size.
     */
    protected void addMember(JIDObject member, int index) {
        if (membersCollection == null) {
            membersCollection = new ArrayList<>();
        }
        membersCollection.add(index, member);
    }

    @Override
    protected void parseJsonData(JSONObject jsonObject) {
        super.parseJsonData(jsonObject);
        if (jsonObject == null) {
            return;
        }

        final String GROUPCHAT_NAME = "name";
        final String GROUPCHAT_ACTION_TYPE = "action";
        final String GROUPCHAT_ACTOR = "actor";
        final String GROUPCHAT_MEMBERS = "members";
        final String GROUPCHAT_ID = "groupchatid";

        if (jsonObject.has(GROUPCHAT_ACTION_TYPE)) {
            try {
                // Unknown or differently cased action text yields null here, and toString then
                // leaves the action out.
                groupChatActionType = GroupChatActionType.getType(jsonObject.getString(GROUPCHAT_ACTION_TYPE));
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        if (jsonObject.has(GROUPCHAT_ID)) {
            try {
                // A getInt failure leaves the room id unchanged and only logs.
                groupChatRoomId = jsonObject.getInt(GROUPCHAT_ID);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        if (jsonObject.has(GROUPCHAT_ACTOR)) {
            try {
                JSONObject jsonObjectActor = jsonObject.getJSONObject(GROUPCHAT_ACTOR);
                JID actorJid = null;
                String actorName = null;

                if (jsonObjectActor.has("jid")) {
                    actorJid = JID.jidInstance(jsonObjectActor.getString("jid"));
                }
                if (jsonObjectActor.has("name")) {
                    actorName = jsonObjectActor.getString("name");
                }
                // Built even when jid or name is missing, so the actor can hold a null JID or
                // name.
                actorJidObject = new JIDObject(actorJid, actorName);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        if (jsonObject.has(GROUPCHAT_NAME)) {
            try {
                groupChatName = jsonObject.getString(GROUPCHAT_NAME);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        if (jsonObject.has(GROUPCHAT_MEMBERS)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(GROUPCHAT_MEMBERS);
                // Setting this replaces adding the entry, so the parsed name of the current user
                // is ignored and several entries for the current user collapse into one.
                boolean currentUserExist = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonMemberObject = jsonArray.getJSONObject(i);
                    JID memberJid = null;
                    String memberName = null;

                    if (jsonMemberObject.has("jid")) {
                        memberJid = JID.jidInstance(jsonMemberObject.getString("jid"));
                    }

                    if (CurrentSessionController.isMe(memberJid)) {
                        currentUserExist = true;
                    } else {
                        if (jsonMemberObject.has("name")) {
                            memberName = jsonMemberObject.getString("name");
                        }
                        addMember(new JIDObject(memberJid, memberName));
                    }
                }
                // the current user is always listed first
                if (currentUserExist) {
                    // Inserted after the loop, so members A, me, B end up as me, A, B. A parse
                    // failure partway through skips this step and leaves only the members read so
                    // far.
                    addMember(CurrentSession.getCurrentUser(), 0);
                }
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }
    }

    /**
     * Event actions with the wire text read from and written to the action key.
     */
    public static enum GroupChatActionType{
        ACTION_ROOM_CREATE ("RoomCreate"),
        ACTION_MEMBER_ADD ("MemberAdd"),
        ACTION_MEMBER_REMOVE ("MemberRemove"),
        ACTION_MEMBER_JOIN ("MemberJoin"),
        ACTION_MEMBER_QUIT ("MemberQuit"),
        ROOM_NAME_UPDATE ("RoomNameUpdate"),
        ROOM_CLOSE ("RoomClose");

        private final String text;

        private GroupChatActionType(final String text) {
            this.text = text;
        }

        /**
         * Exact, case-sensitive match on the wire text. Anything else, including null, returns
         * null, not a default.
         */
        public static GroupChatActionType getType (String _group) {
            return (ACTION_MEMBER_ADD.equals(_group)) ? ACTION_MEMBER_ADD :
                    (ACTION_MEMBER_ADD.equals(_group))  ? ACTION_MEMBER_ADD :
                            (ACTION_MEMBER_REMOVE.equals(_group)) ? ACTION_MEMBER_REMOVE :
                                    (ACTION_MEMBER_JOIN.equals(_group)) ? ACTION_MEMBER_JOIN :
                                            (ACTION_MEMBER_QUIT.equals(_group)) ? ACTION_MEMBER_QUIT :
                                                    (ROOM_NAME_UPDATE.equals(_group)) ? ROOM_NAME_UPDATE :
                                                            (ACTION_ROOM_CREATE.equals(_group)) ? ACTION_ROOM_CREATE :
                                                                    (ROOM_CLOSE.equals(_group)) ? ROOM_CLOSE :
                                                                            null;
        }

        /* (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return text;
        }

        /**
         * String overload used by getType; it compares the wire text, not the constant name.
         */
        public boolean equals(String _name){
            return text==null?false:text.equals(_name);
        }
    }

    private static final long serialVersionUID = -5433246646526403116L;
}
