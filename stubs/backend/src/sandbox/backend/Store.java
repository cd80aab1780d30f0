// Stand-in for the app's REST backend: the in-memory state, the seed data (read-only catalogues
// plus demo users, companies and orders from stubs/backend/seed.json) and the JSON shapes that
// several areas share (profile, member, building, company, industry).
package sandbox.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    public static final int PAGE = 20;
    /** Verify codes by phone number or email (lower case); read by BackendServer.lastCode. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String base;
    public final Pusher push;
    public final String runTag;
    public final Map<String, Object> seed;
    public final Table users = new Table("user");
    public final Table educations = new Table("education");
    public final Table experiences = new Table("experience");
    public final Table portfolios = new Table("portfolio");
    public final Table buddyRequests = new Table("buddy request");
    public final Table companies = new Table("company");
    public final Table invitations = new Table("invitation");
    public final Table feeds = new Table("feed");
    public final Table comments = new Table("comment");
    public final Table chatGroups = new Table("chat group");
    public final Table orders = new Table("order");
    public final Table shopOrders = new Table("shop order");
    public final Table invoices = new Table("invoice");
    public final Table files = new Table("file");
    public final Set<String> buddies = new HashSet<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, Integer> refreshTokens = new HashMap<>();
    /** Sign-ups and password resets waiting for their code, by identity. */
    public final Map<String, Map<String, Object>> pending = new HashMap<>();
    /** Tickets from the submit calls (the app's background tasks read "token"), to identities. */
    public final Map<String, String> tickets = new HashMap<>();
    public final Map<String, Integer> resetTokens = new HashMap<>();
    /** Image host files by path under /image. */
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<Integer, Map<String, Object>> customers = new HashMap<>();
    public final List<Map<String, Object>> charges = new ArrayList<>();
    private int nextClientId = 1001;
    public int nextLikeId = 1;

    @SuppressWarnings("unchecked")
    public Store(Path seedFile, String base, Pusher push, String runTag) throws Exception {
        this.base = base;
        this.push = push;
        this.runTag = runTag;
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8).replace("{base}", base);
        this.seed = (Map<String, Object>) Json.parse(text);
        for (Map<String, Object> u : seedList("users")) {
            createUser(new LinkedHashMap<>(u));
        }
        for (Map<String, Object> c : seedList("companies")) {
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("members", new ArrayList<>((List<Object>) c.getOrDefault("members", List.of())));
            row.put("industries", new ArrayList<>((List<Object>) c.getOrDefault("industries", List.of())));
            row.put("creation_date", now());
            companies.add(row);
        }
        for (Map<String, Object> o : seedList("orders")) {
            newOrder(i(o.get("user_id")), i(o.get("product_id")), o);
        }
        for (Map<String, Object> o : seedList("shop_orders")) {
            Map<String, Object> row = new LinkedHashMap<>(o);
            shopOrders.add(row).put("order_number", "S" + (100000 + i(row.get("id"))));
        }
    }

    /* ---------- values ---------- */

    public static int i(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            try {
                return (int) Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                throw ApiError.bad("not a number: " + v);
            }
        }
        return 0;
    }

    public static double d(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                throw ApiError.bad("not a number: " + v);
            }
        }
        return 0;
    }

    public static String s(Object v) {
        return v == null ? null : v.toString();
    }

    /** The date format the app's parsers read, e.g. 2024-05-01T10:00:00+0800. */
    public static String date(Date when) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(when);
    }

    public static String now() {
        return date(new Date());
    }

    public static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomToken() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** The rows from offset on, one page long. */
    public static <T> List<T> page(List<T> all, int offset) {
        if (offset >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + PAGE)));
    }

    public static <T> List<T> newestFirst(List<T> rows) {
        Collections.reverse(rows);
        return rows;
    }

    public static boolean contains(Object field, String query) {
        return field != null && field.toString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /**
     * Applies JSON-patch style ops ({"op":"add"|"replace"|"remove","path":"/field","value":v}) to
     * a row; only the allowed fields ("linkedIn" is stored as "linkedin").
     */
    public static void patch(List<Object> ops, Map<String, Object> row, String... allowed) {
        for (Object o : ops) {
            if (!(o instanceof Map)) {
                throw ApiError.bad("patch ops must be objects");
            }
            Map<?, ?> op = (Map<?, ?>) o;
            String field = s(op.get("path")) == null ? "" : s(op.get("path")).replaceFirst("^/", "");
            if (field.equalsIgnoreCase("linkedin")) {
                field = "linkedin";
            }
            if (!List.of(allowed).contains(field)) {
                throw ApiError.bad("cannot change " + op.get("path"));
            }
            row.put(field, "remove".equals(op.get("op")) ? null : op.get("value"));
        }
    }

    /* ---------- seed ---------- */

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> seedList(String name) {
        Object v = seed.get(name);
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                out.add((Map<String, Object>) o);
            }
        }
        return out;
    }

    public Map<String, Object> seedItem(String name, int id) {
        for (Map<String, Object> m : seedList(name)) {
            if (i(m.get("id")) == id) {
                return m;
            }
        }
        return null;
    }

    /** URL of a seed image (drawn by FileApi from the "images" section). */
    public String imageUrl(Object imageId) {
        return base + "/image/stock/" + i(imageId) + ".jpg";
    }

    /* ---------- users ---------- */

    /** A new user with its client id and XMPP account (node = xmpp_username, password = md5(client id)). */
    public Map<String, Object> createUser(Map<String, Object> data) {
        Map<String, Object> u = users.add(data);
        int id = i(u.get("id"));
        int clientId = nextClientId++;
        u.put("client_id", clientId);
        u.put("xmpp_username", "user" + id + "-" + runTag);
        u.putIfAbsent("name", "");
        u.putIfAbsent("card_status", "unauthed");
        u.put("card_number", String.format("8800%08d", id));
        u.put("hobbies", new ArrayList<Object>());
        u.put("visitors", new ArrayList<Object>());
        u.put("creation_date", now());
        xmppAccount(u);
        return u;
    }

    /** Creates the user's XMPP account unless done; retried at each login while the XMPP server was away. */
    public void xmppAccount(Map<String, Object> u) {
        if (!Boolean.TRUE.equals(u.get("xmpp_ready"))) {
            u.put("xmpp_ready", push.createAccount(s(u.get("xmpp_username")), md5(String.valueOf(u.get("client_id")))));
        }
    }

    public Map<String, Object> user(int id) {
        return users.need(id);
    }

    /** The user with this email, or with this phone (and phone code, when given). */
    public Map<String, Object> findUser(String phoneCode, String phone, String email) {
        for (Map<String, Object> u : users.all()) {
            if (email != null && email.equalsIgnoreCase(s(u.get("email")))) {
                return u;
            }
            if (phone != null && phone.equals(u.get("phone"))
                    && (phoneCode == null || u.get("phone_code") == null || phoneCode.equals(u.get("phone_code")))) {
                return u;
            }
        }
        return null;
    }

    public Map<String, Object> issueTokens(Map<String, Object> u) {
        xmppAccount(u);
        String token = randomToken();
        String refresh = randomToken();
        int id = i(u.get("id"));
        tokens.put(token, id);
        refreshTokens.put(refresh, id);
        String xmpp = s(u.get("xmpp_username"));
        return Json.obj("token", token, "refresh_token", refresh, "token_type", "Bearer", "expires_in", 86400,
                "client_id", u.get("client_id"), "client", Json.obj("id", u.get("client_id")),
                "xmpp_username", xmpp, "jid", push.jid(xmpp), "rest_user_id", id, "user_id", id);
    }

    /** Sends (logs) a new verify code for a phone number or email. */
    public static String sendCode(String phoneOrEmail) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phoneOrEmail.toLowerCase(Locale.ROOT), code);
        System.out.println("[backend] verify code for " + phoneOrEmail + ": " + code);
        return code;
    }

    public static boolean checkCode(String phoneOrEmail, String code) {
        return code != null && code.equals(CODES.get(phoneOrEmail.toLowerCase(Locale.ROOT)));
    }

    public static void dropCode(String phoneOrEmail) {
        CODES.remove(phoneOrEmail.toLowerCase(Locale.ROOT));
    }

    /* ---------- buddies ---------- */

    private static String pair(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    public boolean isBuddy(int a, int b) {
        return buddies.contains(pair(a, b));
    }

    public void setBuddies(int a, int b, boolean on) {
        if (on) {
            buddies.add(pair(a, b));
        } else {
            buddies.remove(pair(a, b));
        }
    }

    /** "accepted" (buddies), "pending" (a request either way) or "none". */
    public String relation(int viewer, int other) {
        if (isBuddy(viewer, other)) {
            return "accepted";
        }
        for (Map<String, Object> r : buddyRequests.all()) {
            int a = i(r.get("ask_user_id"));
            int b = i(r.get("user_id"));
            if ("pending".equals(r.get("status")) && ((a == viewer && b == other) || (a == other && b == viewer))) {
                return "pending";
            }
        }
        return "none";
    }

    /* ---------- shared shapes ---------- */

    @SuppressWarnings("unchecked")
    public Map<String, Object> profile(Map<String, Object> u, boolean full) {
        int id = i(u.get("id"));
        String xmpp = s(u.get("xmpp_username"));
        Map<String, Object> p = Json.obj("id", id, "user_id", id, "jid", push.jid(xmpp), "xmpp_username", xmpp);
        for (String k : new String[] {"name", "job_title", "gender", "date_of_birth", "phone", "phone_code", "email",
                "about_me", "sina_weibo", "tencent_weibo", "facebook", "skill", "building_id", "company_id"}) {
            p.put(k, u.get(k));
        }
        p.put("linkedIn", u.get("linkedin"));
        p.put("linkedin", u.get("linkedin"));
        p.put("building", building(i(u.get("building_id"))));
        p.put("avatar", base + "/image/person/" + id + "/avatar_medium.jpg");
        p.put("creation_date", u.get("creation_date"));
        if (full) {
            List<Object> hobbies = new ArrayList<>();
            for (Object h : (List<Object>) u.get("hobbies")) {
                hobbies.add(hobby(i(h)));
            }
            p.put("hobbies", hobbies);
            p.put("experiences", records(experiences, id));
            p.put("educations", records(educations, id));
            p.put("portfolios", portfolios("user", id));
        }
        return p;
    }

    public Map<String, Object> hobby(int id) {
        Map<String, Object> h = seedItem("hobbies", id);
        return Json.obj("id", id, "item_id", id, "name", h == null ? null : h.get("name"));
    }

    public List<Object> records(Table t, int userId) {
        return new ArrayList<>(t.where(r -> i(r.get("user_id")) == userId));
    }

    public List<Object> portfolios(String ownerType, int ownerId) {
        return new ArrayList<>(portfolios.where(r -> ownerType.equals(r.get("owner_type")) && i(r.get("owner_id")) == ownerId));
    }

    public Map<String, Object> member(Map<String, Object> u, int viewer) {
        Map<String, Object> c = companyOf(u);
        return Json.obj("id", u.get("id"), "status", relation(viewer, i(u.get("id"))), "profile", profile(u, false),
                "building", building(i(u.get("building_id"))), "company", c == null ? null : company(c, false, viewer));
    }

    public List<Object> members(List<Map<String, Object>> rows, int viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : rows) {
            out.add(member(u, viewer));
        }
        return out;
    }

    public Map<String, Object> building(int id) {
        Map<String, Object> b = seedItem("buildings", id);
        if (b == null) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>(b);
        out.remove("image");
        out.put("avatar", base + "/location/buildings/" + id + "/avatar");
        Map<String, Object> city = seedItem("cities", i(b.get("city_id")));
        out.put("city", city);
        return out;
    }

    public Map<String, Object> industry(int id) {
        Map<String, Object> m = seedItem("industries", id);
        return Json.obj("id", id, "industry_id", id, "name", m == null ? null : m.get("name"));
    }

    @SuppressWarnings("unchecked")
    public List<Integer> ints(Object list) {
        List<Integer> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                out.add(i(o));
            }
        }
        return out;
    }

    /** The user's company: the profile's company_id, else the first company listing the user. */
    public Map<String, Object> companyOf(Map<String, Object> u) {
        Map<String, Object> c = companies.get(i(u.get("company_id")));
        if (c != null) {
            return c;
        }
        int id = i(u.get("id"));
        List<Map<String, Object>> mine = companies.where(x -> ints(x.get("members")).contains(id));
        return mine.isEmpty() ? null : mine.get(0);
    }

    public Map<String, Object> company(Map<String, Object> c, boolean full, int viewer) {
        int id = i(c.get("id"));
        Map<String, Object> out = Json.obj("id", id);
        for (String k : new String[] {"name", "description", "address", "phone", "fax", "email", "website",
                "sina_weibo", "tencent_weibo", "facebook", "linkedin", "building_id"}) {
            out.put(k, c.get(k));
        }
        out.put("linkedIn", c.get("linkedin"));
        out.put("creator_id", s(c.get("creator_id")));
        out.put("building", building(i(c.get("building_id"))));
        List<Object> inds = new ArrayList<>();
        for (int ind : ints(c.get("industries"))) {
            inds.add(Json.obj("industry", industry(ind)));
        }
        out.put("industries", inds);
        out.put("portfolios", portfolios("company", id));
        out.put("members_count", ints(c.get("members")).size());
        out.put("banned", Boolean.TRUE.equals(c.get("banned")));
        out.put("ban_status", c.getOrDefault("ban_status", ""));
        out.put("creation_date", c.get("creation_date"));
        if (full) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int uid : ints(c.get("members"))) {
                Map<String, Object> u = users.get(uid);
                if (u != null) {
                    rows.add(u);
                }
            }
            out.put("members", members(rows, viewer));
        }
        return out;
    }

    /** An order for a seed product (used by the seed and by BackendServer.placeOrder). */
    public Map<String, Object> newOrder(int userId, int productId, Map<String, Object> fields) {
        Map<String, Object> product = seedItem("products", productId);
        if (product == null) {
            throw ApiError.notFound("product " + productId);
        }
        Map<String, Object> o = new LinkedHashMap<>(fields);
        Object startIn = o.remove("start_in_days");
        Object hours = o.remove("hours");
        if (startIn != null) {
            long start = System.currentTimeMillis() + (long) (d(startIn) * 86400000L);
            o.put("start_date", date(new Date(start)));
            o.put("end_date", date(new Date(start + (long) (d(hours == null ? 2 : hours) * 3600000L))));
        }
        o.put("user_id", userId);
        o.put("product_id", productId);
        o.putIfAbsent("status", "unpaid");
        o.putIfAbsent("price", product.get("base_price"));
        o.putIfAbsent("discount_price", o.get("price"));
        o.putIfAbsent("start_date", product.get("start_date"));
        o.putIfAbsent("end_date", product.get("end_date"));
        o.putIfAbsent("appointed", 0);
        if ("paid".equals(o.get("status"))) {
            o.putIfAbsent("payment_date", now());
        }
        o.put("creation_date", now());
        orders.add(o).put("order_number", "R" + (100000 + i(o.get("id"))));
        return o;
    }
}
