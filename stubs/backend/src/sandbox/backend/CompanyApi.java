// Stand-in for the app's REST backend: companies (directory, create, edit, delete), their
// members, invitations, industries and portfolios.
package sandbox.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CompanyApi {
    private static final String[] FIELDS = {"name", "email", "phone", "fax", "building_id", "address", "website",
        "description", "tencent_weibo", "sina_weibo", "facebook", "linkedin"};
    private final Store st;

    private CompanyApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        CompanyApi a = new CompanyApi(st);
        String c = "/client/companies";
        r.auth("GET", c, x -> a.list(x, "mine"));
        r.auth("POST", c, a::create);
        for (String kind : new String[] {"nearby", "search"}) {
            r.auth("GET", c + "/" + kind, x -> a.list(x, kind));
        }
        r.open("GET", c + "/recommend", x -> a.list(x, "recommend"));
        r.auth("GET", c + "/invitations", a::invitations);
        r.auth("PATCH", c + "/invitations/*", a::answerInvitation);
        r.auth("GET", c + "/*", x -> st.company(st.companies.need(x.var(0)), false, x.uid()));
        r.open("GET", c + "/*/all", x -> st.company(st.companies.need(x.var(0)), true, x.uid()));
        r.auth("PATCH", c + "/*", a::edit);
        r.auth("DELETE", c + "/*", a::delete);
        r.auth("GET", c + "/*/members", x -> st.company(st.companies.need(x.var(0)), true, x.uid()).get("members"));
        r.auth("POST", c + "/*/members", a::invite);
        r.auth("DELETE", c + "/*/members", a::removeMembers);
        r.auth("GET", c + "/*/industries", x -> st.company(st.companies.need(x.var(0)), false, x.uid()).get("industries"));
        r.auth("POST", c + "/*/industries", a::addIndustries);
        r.auth("DELETE", c + "/*/industries", a::removeIndustries);
        r.auth("POST", c + "/*/portfolios", a::addPortfolios);
        r.auth("DELETE", c + "/*/portfolios", a::removePortfolios);
    }

    private static List<Object> one(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    private List<Integer> members(Map<String, Object> c) {
        return st.ints(c.get("members"));
    }

    private Map<String, Object> asMember(Req r) {
        Map<String, Object> c = st.companies.need(r.var(0));
        if (!members(c).contains(r.uid())) {
            throw ApiError.forbidden("members only");
        }
        return c;
    }

    private Map<String, Object> asCreator(Req r) {
        Map<String, Object> c = st.companies.need(r.var(0));
        if (Store.i(c.get("creator_id")) != r.uid()) {
            throw ApiError.forbidden("only the creator may do this");
        }
        return c;
    }

    private int industryId(Object o) {
        int id = Store.i(o instanceof Map ? ((Map<?, ?>) o).get("id") : o);
        if (st.seedItem("industries", id) == null) {
            throw ApiError.notFound("industry " + id);
        }
        return id;
    }

    private void checkBuilding(Map<String, Object> c) {
        int b = Store.i(c.get("building_id"));
        if (b != 0 && st.seedItem("buildings", b) == null) {
            throw ApiError.notFound("building " + b);
        }
    }

    private Object list(Req r, String kind) {
        int me = r.uid();
        int building = r.user == null ? 0 : Store.i(r.user.get("building_id"));
        List<Integer> industries = r.ids("industry_id");
        String q = r.q("query");
        List<Map<String, Object>> rows = Store.newestFirst(st.companies.where(c -> {
            switch (kind) {
                case "mine":
                    return members(c).contains(me);
                case "nearby":
                    return building == 0 || building == Store.i(c.get("building_id"));
                case "recommend":
                    return industries.isEmpty() || st.ints(c.get("industries")).stream().anyMatch(industries::contains);
                default:
                    if (q == null || q.isEmpty()) {
                        return true;
                    }
                    for (int ind : st.ints(c.get("industries"))) {
                        if (Store.contains(st.industry(ind).get("name"), q)) {
                            return true;
                        }
                    }
                    return Store.contains(c.get("name"), q) || Store.contains(c.get("description"), q)
                            || Store.contains(c.get("address"), q);
            }
        }));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Store.page(rows, r.offset())) {
            out.add(st.company(c, false, me));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object create(Req r) {
        Map<String, Object> b = r.obj();
        Map<String, Object> c = Json.obj("name", r.need("name"));
        for (String k : FIELDS) {
            if (b.get(k) != null) {
                c.put(k, b.get(k));
            }
        }
        c.putIfAbsent("building_id", r.user.get("building_id"));
        checkBuilding(c);
        List<Object> industries = new ArrayList<>();
        if (b.get("industries") instanceof List) {
            for (Object o : (List<Object>) b.get("industries")) {
                industries.add(industryId(o));
            }
        }
        c.put("industries", industries);
        c.put("creator_id", r.uid());
        c.put("members", new ArrayList<>(List.of(r.uid())));
        c.put("creation_date", Store.now());
        st.companies.add(c);
        if (b.get("portfolios") instanceof List) {
            PeopleApi.addPortfolios(st, "company", Store.i(c.get("id")), (List<Object>) b.get("portfolios"));
        }
        if (Store.i(r.user.get("company_id")) == 0) {
            r.user.put("company_id", c.get("id"));
        }
        return st.company(c, true, r.uid());
    }

    private Object edit(Req r) {
        Map<String, Object> c = asCreator(r);
        Store.patch(r.arr(), c, FIELDS);
        checkBuilding(c);
        if (Boolean.TRUE.equals(c.get("banned"))) {
            c.put("ban_status", "updated");
        }
        return one(st.company(c, true, r.uid()));
    }

    private void leave(Map<String, Object> c, int userId) {
        ((List<?>) c.get("members")).removeIf(m -> Store.i(m) == userId);
        Map<String, Object> u = st.users.get(userId);
        if (u != null && Store.i(u.get("company_id")) == Store.i(c.get("id"))) {
            u.put("company_id", null);
        }
    }

    private Object delete(Req r) {
        Map<String, Object> c = asCreator(r);
        int id = Store.i(c.get("id"));
        for (int m : members(c)) {
            leave(c, m);
        }
        for (Map<String, Object> inv : st.invitations.where(x -> Store.i(x.get("company_id")) == id)) {
            st.invitations.remove(Store.i(inv.get("id")));
        }
        for (Object p : st.portfolios("company", id)) {
            st.portfolios.remove(Store.i(((Map<?, ?>) p).get("id")));
        }
        st.companies.remove(id);
        return Json.obj("id", id, "status", "deleted");
    }

    /* ---------- members and invitations ---------- */

    private Map<String, Object> invitation(Map<String, Object> inv, int viewer) {
        Map<String, Object> inviter = st.users.get(Store.i(inv.get("inviter_id")));
        Map<String, Object> c = st.companies.get(Store.i(inv.get("company_id")));
        return Json.obj("invitation_id", inv.get("id"), "id", inv.get("id"), "status", inv.get("status"),
                "company", c == null ? null : st.company(c, false, viewer), "user_id", inv.get("user_id"),
                "inviter", inviter == null ? null : st.profile(inviter, false), "creation_date", inv.get("creation_date"));
    }

    /** POST [{"id": user id}, ...]: invites each user; they join when they accept. */
    private Object invite(Req r) {
        Map<String, Object> c = asMember(r);
        int cid = Store.i(c.get("id"));
        List<Object> out = new ArrayList<>();
        for (Object o : r.arr()) {
            int uid = Store.i(o instanceof Map ? ((Map<?, ?>) o).get("id") : o);
            Map<String, Object> u = st.user(uid);
            if (members(c).contains(uid)) {
                continue;
            }
            List<Map<String, Object>> open = st.invitations.where(x -> Store.i(x.get("company_id")) == cid
                    && Store.i(x.get("user_id")) == uid && "pending".equals(x.get("status")));
            Map<String, Object> inv = !open.isEmpty() ? open.get(0) : st.invitations.add(Json.obj("company_id", cid,
                    "user_id", uid, "inviter_id", r.uid(), "status", "pending", "creation_date", Store.now()));
            if (open.isEmpty()) {
                st.push.event(Store.s(u.get("xmpp_username")), Json.obj("type", "company", "action", "invite",
                        "company", Json.obj("id", cid, "name", c.get("name")), "invitation_id", inv.get("id"),
                        "from", Json.obj("id", r.uid(), "xmpp_username", r.user.get("xmpp_username"),
                                "name", r.user.get("name")), "timestamp", Store.now()), null);
            }
            out.add(invitation(inv, r.uid()));
        }
        return out;
    }

    /** DELETE ?id[]=user ids: the creator removes members; with no ids the caller quits. */
    private Object removeMembers(Req r) {
        List<Integer> ids = r.ids("id");
        if (ids.isEmpty()) {
            Map<String, Object> c = asMember(r);
            if (Store.i(c.get("creator_id")) == r.uid()) {
                throw ApiError.forbidden("the creator cannot quit; delete the company instead");
            }
            leave(c, r.uid());
            return st.company(c, false, r.uid());
        }
        Map<String, Object> c = asCreator(r);
        for (int id : ids) {
            if (id != r.uid()) {
                leave(c, id);
            }
        }
        return st.company(c, true, r.uid());
    }

    private Object invitations(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> inv : Store.newestFirst(st.invitations.where(x -> Store.i(x.get("user_id")) == r.uid()))) {
            out.add(invitation(inv, r.uid()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object answerInvitation(Req r) {
        Map<String, Object> inv = st.invitations.need(r.var(0));
        if (Store.i(inv.get("user_id")) != r.uid()) {
            throw ApiError.forbidden("not your invitation");
        }
        if (!"pending".equals(inv.get("status"))) {
            throw ApiError.conflict("invitation already " + inv.get("status"));
        }
        Store.patch(r.arr(), inv, "status");
        Object status = inv.get("status");
        if (!"accepted".equals(status) && !"rejected".equals(status)) {
            inv.put("status", "pending");
            throw ApiError.bad("status must be accepted or rejected");
        }
        if ("accepted".equals(status)) {
            Map<String, Object> c = st.companies.need(Store.i(inv.get("company_id")));
            ((List<Object>) c.get("members")).add(r.uid());
            if (Store.i(r.user.get("company_id")) == 0) {
                r.user.put("company_id", c.get("id"));
            }
        }
        return one(invitation(inv, r.uid()));
    }

    /* ---------- industries and portfolios ---------- */

    @SuppressWarnings("unchecked")
    private Object addIndustries(Req r) {
        Map<String, Object> c = asMember(r);
        List<Object> mine = (List<Object>) c.get("industries");
        for (Object o : r.arr()) {
            int id = industryId(o);
            if (!st.ints(mine).contains(id)) {
                mine.add(id);
            }
        }
        return st.company(c, false, r.uid()).get("industries");
    }

    private Object removeIndustries(Req r) {
        Map<String, Object> c = asMember(r);
        for (int id : r.ids("id")) {
            ((List<?>) c.get("industries")).removeIf(x -> Store.i(x) == id);
        }
        return st.company(c, false, r.uid()).get("industries");
    }

    private Object addPortfolios(Req r) {
        Map<String, Object> c = asMember(r);
        PeopleApi.addPortfolios(st, "company", Store.i(c.get("id")), r.arr());
        return st.portfolios("company", Store.i(c.get("id")));
    }

    private Object removePortfolios(Req r) {
        Map<String, Object> c = asMember(r);
        int cid = Store.i(c.get("id"));
        for (int id : r.ids("id")) {
            Map<String, Object> p = st.portfolios.need(id);
            if (!"company".equals(p.get("owner_type")) || Store.i(p.get("owner_id")) != cid) {
                throw ApiError.forbidden("not this company's portfolio");
            }
            st.portfolios.remove(id);
        }
        return st.portfolios("company", cid);
    }
}
