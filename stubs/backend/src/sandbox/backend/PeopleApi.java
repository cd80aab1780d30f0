// Stand-in for the app's REST backend: user profiles (with educations, experiences, hobbies,
// portfolios), buddies and buddy requests, phone-book matching and the member directory.
package sandbox.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PeopleApi {
    private static final String[] PROFILE_FIELDS = {"name", "date_of_birth", "email", "phone", "gender", "job_title",
        "about_me", "tencent_weibo", "sina_weibo", "facebook", "linkedin", "skill", "building_id", "company_id"};
    private final Store st;

    private PeopleApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        PeopleApi a = new PeopleApi(st);
        String p = "/client/user/profile";
        r.open("GET", p + "/basic", x -> st.profile(a.target(x), false));
        r.auth("PATCH", p + "/basic", a::modifyProfile);
        r.auth("GET", p, a::fullProfile);
        r.auth("POST", p, a::createProfile);
        for (String kind : new String[] {"educations", "experiences"}) {
            Table t = kind.equals("educations") ? st.educations : st.experiences;
            r.auth("POST", p + "/" + kind, x -> a.addRecords(x, t));
            r.auth("GET", p + "/" + kind, x -> st.records(t, Store.i(a.target(x).get("id"))));
            r.auth("PATCH", p + "/" + kind + "/*", x -> a.modifyRecord(x, t));
            r.auth("DELETE", p + "/" + kind, x -> a.removeRecords(x, t));
        }
        r.auth("POST", p + "/hobbies", a::addHobbies);
        r.auth("GET", p + "/hobbies", x -> a.hobbies(a.target(x)));
        r.auth("DELETE", p + "/hobbies", a::removeHobbies);
        r.auth("POST", p + "/portfolios", a::addPortfolios);
        r.auth("GET", p + "/portfolios", x -> st.portfolios("user", Store.i(a.target(x).get("id"))));
        r.auth("DELETE", p + "/portfolios", a::removePortfolios);
        r.auth("GET", "/client/buddies", a::buddies);
        // finds anyone to ask, as the member search does (with each one's status to the caller)
        r.auth("GET", "/client/buddies/search", x -> a.directory(x, "search"));
        r.auth("DELETE", "/client/buddies/*", a::removeBuddy);
        r.auth("POST", "/client/buddies/requests", a::addBuddy);
        r.auth("GET", "/client/buddies/requests", a::buddyRequests);
        r.auth("PATCH", "/client/buddies/requests/*", a::answerRequest);
        r.auth("POST", "/client/buddies/contacts", a::matchContacts);
        r.auth("GET", "/client/members/visitor", x -> a.directory(x, "visitor"));
        for (String kind : new String[] {"recommend", "nearby", "search"}) {
            r.open("GET", "/client/members/" + kind, x -> a.directory(x, kind));
        }
    }

    /** The user named by ?user_id=, else the signed-in user. */
    private Map<String, Object> target(Req r) {
        int id = r.qInt("user_id", 0);
        if (id <= 0 && r.user == null) {
            throw new ApiError(401, "invalid_token", "missing or bad token");
        }
        return id <= 0 ? r.user : st.user(id);
    }

    private static List<Object> one(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    /* ---------- profile ---------- */

    @SuppressWarnings("unchecked")
    private Object fullProfile(Req r) {
        Map<String, Object> u = target(r);
        if (u != r.user) {
            List<Object> visitors = (List<Object>) u.get("visitors");
            visitors.remove((Object) r.uid());
            visitors.add(r.uid());
        }
        return st.profile(u, true);
    }

    private void checkProfile(Map<String, Object> u) {
        int building = Store.i(u.get("building_id"));
        u.put("building_id", building == 0 ? null : building);
        u.put("company_id", Store.i(u.get("company_id")) == 0 ? null : Store.i(u.get("company_id")));
        if (building != 0 && st.seedItem("buildings", building) == null) {
            throw ApiError.notFound("building " + building);
        }
        int company = Store.i(u.get("company_id"));
        if (company != 0) {
            st.companies.need(company);
        }
        Map<String, Object> other = st.findUser(null, Store.s(u.get("phone")), Store.s(u.get("email")));
        if (other != null && other != u) {
            throw ApiError.conflict("phone or email belongs to another account");
        }
    }

    private Object modifyProfile(Req r) {
        Store.patch(r.arr(), r.user, PROFILE_FIELDS);
        checkProfile(r.user);
        return one(st.profile(r.user, false));
    }

    @SuppressWarnings("unchecked")
    private Object createProfile(Req r) {
        Map<String, Object> b = r.obj();
        Map<String, Object> u = r.user;
        for (String k : PROFILE_FIELDS) {
            if (b.containsKey(k)) {
                u.put(k, b.get(k));
            }
        }
        if (b.containsKey("linkedIn")) {
            u.put("linkedin", b.get("linkedIn"));
        }
        checkProfile(u);
        if (b.get("hobby_ids") instanceof List) {
            List<Object> hobbies = (List<Object>) u.get("hobbies");
            hobbies.clear();
            for (Object h : (List<Object>) b.get("hobby_ids")) {
                hobbies.add(hobbyId(h instanceof Map ? ((Map<?, ?>) h).get("id") : h));
            }
        }
        int me = r.uid();
        if (b.get("experiences") instanceof List) {
            replaceRecords(st.experiences, me, (List<Object>) b.get("experiences"));
        }
        if (b.get("educations") instanceof List) {
            replaceRecords(st.educations, me, (List<Object>) b.get("educations"));
        }
        if (b.get("portfolios") instanceof List) {
            for (Map<String, Object> old : st.portfolios.where(x -> "user".equals(x.get("owner_type"))
                    && Store.i(x.get("owner_id")) == me)) {
                st.portfolios.remove(Store.i(old.get("id")));
            }
            addPortfolios(st, "user", me, (List<Object>) b.get("portfolios"));
        }
        return st.profile(u, true);
    }

    /* ---------- educations and experiences ---------- */

    private void replaceRecords(Table t, int userId, List<Object> items) {
        for (Map<String, Object> old : t.where(x -> Store.i(x.get("user_id")) == userId)) {
            t.remove(Store.i(old.get("id")));
        }
        addRecordRows(t, userId, items);
    }

    private void addRecordRows(Table t, int userId, List<Object> items) {
        for (Object o : items) {
            if (!(o instanceof Map)) {
                throw ApiError.bad("records must be objects");
            }
            Map<?, ?> m = (Map<?, ?>) o;
            t.add(Json.obj("user_id", userId, "start_date", m.get("start_date"), "end_date", m.get("end_date"),
                    "detail", m.get("detail")));
        }
    }

    private Object addRecords(Req r, Table t) {
        addRecordRows(t, r.uid(), r.arr());
        return st.records(t, r.uid());
    }

    private Map<String, Object> mine(Table t, int id, Req r, String ownerKey) {
        Map<String, Object> row = t.need(id);
        if (Store.i(row.get(ownerKey)) != r.uid()) {
            throw ApiError.forbidden("not yours");
        }
        return row;
    }

    private Object modifyRecord(Req r, Table t) {
        Map<String, Object> row = mine(t, r.var(0), r, "user_id");
        Store.patch(r.arr(), row, "start_date", "end_date", "detail");
        return one(row);
    }

    private Object removeRecords(Req r, Table t) {
        for (int id : r.ids("id")) {
            mine(t, id, r, "user_id");
            t.remove(id);
        }
        return st.records(t, r.uid());
    }

    /* ---------- hobbies and portfolios ---------- */

    private int hobbyId(Object id) {
        int h = Store.i(id);
        if (st.seedItem("hobbies", h) == null) {
            throw ApiError.notFound("hobby " + id);
        }
        return h;
    }

    private List<Object> hobbies(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (int h : st.ints(u.get("hobbies"))) {
            out.add(st.hobby(h));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object addHobbies(Req r) {
        List<Object> mine = (List<Object>) r.user.get("hobbies");
        for (Object o : r.arr()) {
            int h = hobbyId(o instanceof Map ? ((Map<?, ?>) o).get("id") : o);
            if (!st.ints(mine).contains(h)) {
                mine.add(h);
            }
        }
        return hobbies(r.user);
    }

    @SuppressWarnings("unchecked")
    private Object removeHobbies(Req r) {
        List<Object> mine = (List<Object>) r.user.get("hobbies");
        for (int id : r.ids("id")) {
            mine.removeIf(h -> Store.i(h) == id);
        }
        return hobbies(r.user);
    }

    /** Portfolio rows {content, attachment_type, file_name, preview, size} for a user or company. */
    public static void addPortfolios(Store st, String ownerType, int ownerId, List<Object> items) {
        for (Object o : items) {
            if (!(o instanceof Map)) {
                throw ApiError.bad("portfolios must be objects");
            }
            Map<?, ?> m = (Map<?, ?>) o;
            st.portfolios.add(Json.obj("owner_type", ownerType, "owner_id", ownerId, "content", Store.s(m.get("content")),
                    "attachment_type", m.get("attachment_type"), "file_name", m.get("file_name"),
                    "preview", m.get("preview"), "size", Store.i(m.get("size"))));
        }
    }

    private Object addPortfolios(Req r) {
        addPortfolios(st, "user", r.uid(), r.arr());
        return st.portfolios("user", r.uid());
    }

    private Object removePortfolios(Req r) {
        for (int id : r.ids("id")) {
            Map<String, Object> row = st.portfolios.need(id);
            if (!"user".equals(row.get("owner_type")) || Store.i(row.get("owner_id")) != r.uid()) {
                throw ApiError.forbidden("not yours");
            }
            st.portfolios.remove(id);
        }
        return st.portfolios("user", r.uid());
    }

    /* ---------- buddies ---------- */

    private Object buddies(Req r) {
        int me = r.uid();
        return st.members(st.users.where(u -> st.isBuddy(me, Store.i(u.get("id")))), me);
    }

    private Map<String, Object> from(Map<String, Object> u) {
        return Json.obj("id", u.get("id"), "xmpp_username", u.get("xmpp_username"), "name", u.get("name"));
    }

    private void buddyEvent(Map<String, Object> to, String action, Map<String, Object> actor) {
        st.push.event(Store.s(to.get("xmpp_username")), Json.obj("type", "buddy", "action", action, "from", from(actor),
                "timestamp", Store.now()), null);
    }

    /**
     * A request as the viewer sees it: the profile, building and company are the other user's;
     * the status is one the app knows (pending, accepted; a rejected one is "none").
     */
    private Map<String, Object> request(Map<String, Object> req, int viewer) {
        int ask = Store.i(req.get("ask_user_id"));
        Map<String, Object> other = st.user(ask == viewer ? Store.i(req.get("user_id")) : ask);
        Map<String, Object> m = st.member(other, viewer);
        Object status = "rejected".equals(req.get("status")) ? "none" : req.get("status");
        return Json.obj("id", req.get("id"), "profile", m.get("profile"), "building", m.get("building"),
                "company", m.get("company"), "status", status, "ask_user_id", ask,
                "user_id", req.get("user_id"), "message", req.get("message"), "creation_date", req.get("creation_date"));
    }

    private Object addBuddy(Req r) {
        int me = r.uid();
        int to = Store.i(r.obj().get("user_id"));
        Map<String, Object> target = st.user(to);
        if (to == me) {
            throw ApiError.bad("cannot ask yourself");
        }
        if (st.isBuddy(me, to)) {
            throw ApiError.conflict("already buddies");
        }
        for (Map<String, Object> old : st.buddyRequests.all()) {
            if ("pending".equals(old.get("status")) && Store.i(old.get("ask_user_id")) == me
                    && Store.i(old.get("user_id")) == to) {
                return request(old, me);
            }
        }
        Map<String, Object> req = st.buddyRequests.add(Json.obj("ask_user_id", me, "user_id", to,
                "message", r.str("message"), "status", "pending", "creation_date", Store.now()));
        buddyEvent(target, "request", r.user);
        return request(req, me);
    }

    private Object buddyRequests(Req r) {
        int me = r.uid();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> req : Store.newestFirst(st.buddyRequests.where(x -> Store.i(x.get("ask_user_id")) == me
                || Store.i(x.get("user_id")) == me))) {
            out.add(request(req, me));
        }
        return out;
    }

    /** PATCH [{"op":"add","path":"/status","value":"accepted"|"rejected"}], by the asked user. */
    private Object answerRequest(Req r) {
        Map<String, Object> req = st.buddyRequests.need(r.var(0));
        if (Store.i(req.get("user_id")) != r.uid()) {
            throw ApiError.forbidden("only the asked user answers a request");
        }
        if (!"pending".equals(req.get("status"))) {
            throw ApiError.conflict("request already " + req.get("status"));
        }
        Store.patch(r.arr(), req, "status");
        Object status = req.get("status");
        if (!"accepted".equals(status) && !"rejected".equals(status)) {
            req.put("status", "pending");
            throw ApiError.bad("status must be accepted or rejected");
        }
        if ("accepted".equals(status)) {
            int asker = Store.i(req.get("ask_user_id"));
            st.setBuddies(asker, r.uid(), true);
            buddyEvent(st.user(asker), "add", r.user);
        }
        return one(request(req, r.uid()));
    }

    private Object removeBuddy(Req r) {
        int other = r.var(0);
        if (!st.isBuddy(r.uid(), other)) {
            throw ApiError.notFound("buddy " + other);
        }
        st.setBuddies(r.uid(), other, false);
        buddyEvent(st.user(other), "remove", r.user);
        return "";
    }

    /** [{"phone": n} | {"email": e}] → [{profile}] of the users found. */
    private Object matchContacts(Req r) {
        List<Object> out = new ArrayList<>();
        for (Object o : r.arr()) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<?, ?> c = (Map<?, ?>) o;
            Map<String, Object> u = st.findUser(null, Store.s(c.get("phone")), Store.s(c.get("email")));
            if (u != null && u != r.user) {
                out.add(Json.obj("profile", st.profile(u, false), "status", st.relation(r.uid(), Store.i(u.get("id")))));
            }
        }
        return out;
    }

    /* ---------- member directory ---------- */

    private boolean matches(Map<String, Object> u, String q) {
        Map<String, Object> c = st.companyOf(u);
        return Store.contains(u.get("name"), q) || Store.contains(u.get("job_title"), q) || Store.contains(u.get("email"), q)
                || Store.contains(u.get("phone"), q) || (c != null && Store.contains(c.get("name"), q));
    }

    private Object directory(Req r, String kind) {
        int me = r.uid();
        List<Map<String, Object>> rows;
        if (kind.equals("visitor")) {
            rows = new ArrayList<>();
            for (int id : st.ints(r.user.get("visitors"))) {
                rows.add(0, st.user(id));
            }
        } else {
            int building = r.user == null ? 0 : Store.i(r.user.get("building_id"));
            String q = r.q("query");
            rows = Store.newestFirst(st.users.where(u -> {
                int id = Store.i(u.get("id"));
                if (id == me) {
                    return false;
                }
                switch (kind) {
                    case "nearby":
                        return building != 0 && building == Store.i(u.get("building_id"));
                    case "search":
                        return q == null || q.isEmpty() || matches(u, q);
                    default:
                        return !st.isBuddy(me, id);
                }
            }));
        }
        return st.members(Store.page(rows, r.offset()), me);
    }
}
