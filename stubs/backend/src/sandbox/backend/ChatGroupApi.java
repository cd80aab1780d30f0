// Stand-in for the app's REST backend: group chats (create, list, rename, delete, members, quit,
// mute). Membership changes are pushed to the users concerned as muc#user events.
package sandbox.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ChatGroupApi {
    private final Store st;

    private ChatGroupApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        ChatGroupApi a = new ChatGroupApi(st);
        String g = "/client/chatgroups";
        r.auth("POST", g, a::create);
        r.auth("GET", g, a::mine);
        r.auth("GET", g + "/*", x -> a.group(a.asMember(x), x.uid(), false));
        r.auth("GET", g + "/*/all", x -> a.group(a.asMember(x), x.uid(), true));
        r.auth("PATCH", g + "/*", a::rename);
        r.auth("DELETE", g + "/*", a::delete);
        r.auth("GET", g + "/*/members", x -> a.group(a.asMember(x), x.uid(), true).get("members"));
        r.auth("POST", g + "/*/members", a::addMembers);
        r.auth("DELETE", g + "/*/members", a::removeMembers);
        r.auth("POST", g + "/*/mute", x -> a.mute(x, true));
        r.auth("DELETE", g + "/*/mute", x -> a.mute(x, false));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> g, String key) {
        return (List<Object>) g.get(key);
    }

    private Map<String, Object> asMember(Req r) {
        Map<String, Object> g = st.chatGroups.need(r.var(0));
        if (!st.ints(g.get("members")).contains(r.uid())) {
            throw ApiError.forbidden("members only");
        }
        return g;
    }

    private Map<String, Object> group(Map<String, Object> g, int viewer, boolean withMembers) {
        int id = Store.i(g.get("id"));
        Map<String, Object> out = Json.obj("id", id, "name", g.get("name"), "mute", st.ints(g.get("muted")).contains(viewer),
                "creator_id", g.get("creator_id"), "jid", id + "@conference." + st.push.domain(),
                "creation_date", g.get("creation_date"));
        if (withMembers) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int uid : st.ints(g.get("members"))) {
                rows.add(st.user(uid));
            }
            out.put("members", st.members(rows, viewer));
        }
        return out;
    }

    private void notify(Map<String, Object> g, List<Integer> userIds, String subscription, Req r) {
        for (int uid : userIds) {
            if (uid != r.uid()) {
                st.push.chatGroupEvent(Store.s(st.user(uid).get("xmpp_username")), Store.i(g.get("id")),
                        Store.s(g.get("name")), subscription, Store.s(r.user.get("xmpp_username")), Store.s(r.user.get("name")));
            }
        }
    }

    /** User ids from [id, ...] or [{"id": id}, ...], each an existing user. */
    private List<Integer> userIds(Object list) {
        List<Integer> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                int id = Store.i(o instanceof Map ? ((Map<?, ?>) o).get("id") : o);
                st.user(id);
                if (!out.contains(id)) {
                    out.add(id);
                }
            }
        }
        return out;
    }

    private Object create(Req r) {
        List<Integer> members = userIds(r.obj().get("member_ids"));
        members.remove((Integer) r.uid());
        members.add(0, r.uid());
        String name = r.str("name");
        if (name == null) {
            List<String> names = new ArrayList<>();
            for (int uid : members.subList(0, Math.min(3, members.size()))) {
                names.add(Store.s(st.user(uid).get("name")));
            }
            name = String.join(", ", names);
        }
        Map<String, Object> g = st.chatGroups.add(Json.obj("name", name, "creator_id", r.uid(),
                "members", new ArrayList<Object>(members), "muted", new ArrayList<Object>(), "creation_date", Store.now()));
        notify(g, members, "subscribed", r);
        return group(g, r.uid(), true);
    }

    private Object mine(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : st.chatGroups.where(x -> st.ints(x.get("members")).contains(r.uid()))) {
            out.add(group(g, r.uid(), true));
        }
        return out;
    }

    private Object rename(Req r) {
        Map<String, Object> g = asMember(r);
        Store.patch(r.arr(), g, "name");
        if (Store.s(g.get("name")) == null || Store.s(g.get("name")).trim().isEmpty()) {
            throw ApiError.bad("name is required");
        }
        List<Object> out = new ArrayList<>();
        out.add(group(g, r.uid(), false));
        return out;
    }

    private void leave(Map<String, Object> g, int uid) {
        list(g, "members").removeIf(m -> Store.i(m) == uid);
        list(g, "muted").removeIf(m -> Store.i(m) == uid);
    }

    /** The creator closes the group; anyone else quits it. */
    private Object delete(Req r) {
        Map<String, Object> g = asMember(r);
        if (Store.i(g.get("creator_id")) == r.uid()) {
            notify(g, st.ints(g.get("members")), "none", r);
            st.chatGroups.remove(r.var(0));
            return Json.obj("id", g.get("id"), "status", "deleted");
        }
        leave(g, r.uid());
        return group(g, r.uid(), false);
    }

    private Object addMembers(Req r) {
        Map<String, Object> g = asMember(r);
        List<Integer> added = new ArrayList<>();
        for (int uid : userIds(r.arr())) {
            if (!st.ints(g.get("members")).contains(uid)) {
                list(g, "members").add(uid);
                added.add(uid);
            }
        }
        notify(g, added, "subscribed", r);
        return group(g, r.uid(), true).get("members");
    }

    /** ?id[]=user ids: the creator removes members; with no ids the caller quits. */
    private Object removeMembers(Req r) {
        Map<String, Object> g = asMember(r);
        List<Integer> ids = r.ids("id");
        if (ids.isEmpty()) {
            leave(g, r.uid());
            return group(g, r.uid(), false);
        }
        if (Store.i(g.get("creator_id")) != r.uid()) {
            throw ApiError.forbidden("only the creator removes members");
        }
        List<Integer> removed = new ArrayList<>();
        for (int uid : ids) {
            if (uid != r.uid() && st.ints(g.get("members")).contains(uid)) {
                leave(g, uid);
                removed.add(uid);
            }
        }
        notify(g, removed, "none", r);
        return group(g, r.uid(), true);
    }

    private Object mute(Req r, boolean on) {
        Map<String, Object> g = asMember(r);
        list(g, "muted").removeIf(m -> Store.i(m) == r.uid());
        if (on) {
            list(g, "muted").add(r.uid());
        }
        return Json.obj("id", g.get("id"), "mute", on);
    }
}
