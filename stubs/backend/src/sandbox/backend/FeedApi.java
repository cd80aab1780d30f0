// Stand-in for the app's REST backend: feeds (post, list, comments, likes, delete) with their
// push events, and the read-only news, banners and announcements from the seed.
package sandbox.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedApi {
    private final Store st;

    private FeedApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        FeedApi a = new FeedApi(st);
        String f = "/client/feeds";
        r.auth("POST", f, a::post);
        r.auth("GET", f + "/my", x -> a.list(x, "my"));
        r.open("GET", f + "/*", a::feedOrList);
        r.auth("DELETE", f + "/*", a::delete);
        r.open("GET", f + "/*/comments", a::comments);
        r.auth("POST", f + "/*/comments", a::comment);
        r.auth("DELETE", f + "/*/comments/*", a::deleteComment);
        r.auth("POST", f + "/*/likes", x -> a.like(x, true));
        r.auth("DELETE", f + "/*/likes", x -> a.like(x, false));
        r.open("GET", "/client/news", x -> a.seedPage(x, "news"));
        r.auth("GET", "/client/news/*", x -> a.seedOne(x, "news"));
        r.open("GET", "/client/banners", x -> a.seedPage(x, "banners"));
        r.auth("GET", "/client/banners/*", x -> a.seedOne(x, "banners"));
        r.auth("GET", "/client/announcements", x -> a.seedPage(x, "announcements"));
        r.auth("GET", "/client/announcements/*", x -> a.seedOne(x, "announcements"));
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> likes(Map<String, Object> feed) {
        return (Map<Integer, Integer>) feed.get("likes");
    }

    private int commentCount(int feedId) {
        return st.comments.where(c -> Store.i(c.get("feed_id")) == feedId).size();
    }

    private Map<String, Object> feed(Map<String, Object> f, int viewer) {
        int id = Store.i(f.get("id"));
        Integer myLike = likes(f).get(viewer);
        return Json.obj("id", id, "content", f.get("content"), "owner", st.profile(st.user(Store.i(f.get("owner_id"))), false),
                "creation_date", f.get("creation_date"), "comments_count", commentCount(id),
                "likes_count", likes(f).size(), "my_like_id", myLike == null ? 0 : myLike,
                "attachments", f.get("attachments"));
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        Map<String, Object> out = Json.obj("id", c.get("id"), "feed_id", c.get("feed_id"), "payload", c.get("payload"),
                "author", st.profile(st.user(Store.i(c.get("author_id"))), false), "creation_date", c.get("creation_date"));
        Map<String, Object> to = st.users.get(Store.i(c.get("reply_to_user_id")));
        if (to != null) {
            out.put("reply_to_user", Json.obj("id", to.get("id"), "name", to.get("name")));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object post(Req r) {
        String content = r.str("content");
        Object atts = r.obj().get("feed_attachments");
        if (content == null && !(atts instanceof List && !((List<Object>) atts).isEmpty())) {
            throw ApiError.bad("content or feed_attachments is required");
        }
        Map<String, Object> f = st.feeds.add(Json.obj("owner_id", r.uid(), "content", content,
                "likes", new LinkedHashMap<Integer, Integer>(), "creation_date", Store.now()));
        List<Object> list = new ArrayList<>();
        if (atts instanceof List) {
            for (Object o : (List<Object>) atts) {
                Map<?, ?> m = (Map<?, ?>) o;
                Object text = m.get("content");
                text = text == null || text instanceof String ? text : Json.write(text);
                list.add(Json.obj("id", Store.i(f.get("id")) * 100 + list.size() + 1, "content", text,
                        "attachment_type", m.get("attachment_type"), "filename", m.get("filename"), "size", m.get("size")));
            }
        }
        // a feed without attachments has none at all (null), as FeedParser allows
        f.put("attachments", list.isEmpty() ? null : list);
        return feed(f, r.uid());
    }

    private Object feedOrList(Req r) {
        if (r.vars.get(0).matches("\\d+")) {
            return feed(st.feeds.need(r.var(0)), r.uid());
        }
        return list(r, r.vars.get(0));
    }

    /** The city of the user's building (0 without one). */
    private int city(Map<String, Object> u) {
        Map<String, Object> b = st.seedItem("buildings", Store.i(u.get("building_id")));
        return b == null ? 0 : Store.i(b.get("city_id"));
    }

    /**
     * Newest first, older than ?last_id=. "my" is ?user_id='s (or mine); building, nearby (same
     * city), company and buddy narrow "all" to the owners around the caller.
     */
    private Object list(Req r, String type) {
        int me = r.uid();
        int lastId = r.qInt("last_id", 0);
        int userId = r.qInt("user_id", me);
        int building = r.user == null ? 0 : Store.i(r.user.get("building_id"));
        int city = r.user == null ? 0 : city(r.user);
        Map<String, Object> company = r.user == null ? null : st.companyOf(r.user);
        List<Integer> colleagues = company == null ? List.of(me) : st.ints(company.get("members"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : Store.newestFirst(st.feeds.all())) {
            int owner = Store.i(f.get("owner_id"));
            Map<String, Object> u = st.user(owner);
            boolean keep;
            switch (type) {
                case "my":
                    keep = owner == userId;
                    break;
                case "all":
                    keep = true;
                    break;
                case "building":
                    keep = owner == me || (building != 0 && building == Store.i(u.get("building_id")));
                    break;
                case "nearby":
                    keep = owner == me || (city != 0 && city == city(u));
                    break;
                case "company":
                    keep = colleagues.contains(owner);
                    break;
                case "buddy":
                    keep = owner == me || st.isBuddy(me, owner);
                    break;
                default:
                    throw ApiError.notFound("feed type " + type);
            }
            if (keep && (lastId <= 0 || Store.i(f.get("id")) < lastId) && out.size() < Store.PAGE) {
                out.add(feed(f, me));
            }
        }
        return out;
    }

    private Object delete(Req r) {
        Map<String, Object> f = st.feeds.need(r.var(0));
        if (Store.i(f.get("owner_id")) != r.uid()) {
            throw ApiError.forbidden("only the owner deletes a feed");
        }
        for (Map<String, Object> c : st.comments.where(c -> Store.i(c.get("feed_id")) == r.var(0))) {
            st.comments.remove(Store.i(c.get("id")));
        }
        st.feeds.remove(r.var(0));
        return "";
    }

    private Object comments(Req r) {
        int feedId = Store.i(st.feeds.need(r.var(0)).get("id"));
        int lastId = r.qInt("last_id", 0);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Store.newestFirst(st.comments.where(c -> Store.i(c.get("feed_id")) == feedId
                && (lastId <= 0 || Store.i(c.get("id")) < lastId)))) {
            if (out.size() < Store.PAGE) {
                out.add(comment(c));
            }
        }
        return out;
    }

    private void feedEvent(int toUser, String action, Req r, Map<String, Object> f, Map<String, Object> comment) {
        Map<String, Object> to = st.users.get(toUser);
        if (to == null || toUser == r.uid()) {
            return;
        }
        Map<String, Object> json = Json.obj("type", "feed", "action", action,
                "from", Json.obj("id", r.uid(), "xmpp_username", r.user.get("xmpp_username"), "name", r.user.get("name")),
                "timestamp", Store.now(), "feed", Json.obj("id", f.get("id"), "content", f.get("content")));
        if (comment != null) {
            json.put("comment", Json.obj("id", comment.get("id"), "payload", comment.get("payload")));
        }
        st.push.event(Store.s(to.get("xmpp_username")), json, null);
    }

    /** {"payload": text} or a reply {"payload": ..., "reply_to_user_id": id}. */
    private Object comment(Req r) {
        Map<String, Object> f = st.feeds.need(r.var(0));
        int replyTo = Store.i(r.obj().get("reply_to_user_id"));
        if (replyTo != 0) {
            st.user(replyTo);
        }
        Map<String, Object> c = st.comments.add(Json.obj("feed_id", f.get("id"), "author_id", r.uid(),
                "payload", r.need("payload"), "reply_to_user_id", replyTo == 0 ? null : replyTo, "creation_date", Store.now()));
        int owner = Store.i(f.get("owner_id"));
        feedEvent(owner, "comment", r, f, c);
        if (replyTo != owner) {
            feedEvent(replyTo, "comment", r, f, c);
        }
        return comment(c);
    }

    private Object deleteComment(Req r) {
        Map<String, Object> f = st.feeds.need(r.var(0));
        Map<String, Object> c = st.comments.need(r.var(1));
        if (Store.i(c.get("feed_id")) != r.var(0)) {
            throw ApiError.notFound("comment " + r.var(1));
        }
        if (Store.i(c.get("author_id")) != r.uid() && Store.i(f.get("owner_id")) != r.uid()) {
            throw ApiError.forbidden("only the author or the feed owner deletes a comment");
        }
        st.comments.remove(r.var(1));
        return Json.obj("id", r.var(1), "feed_id", r.var(0), "comments_count", commentCount(r.var(0)));
    }

    private Object like(Req r, boolean on) {
        Map<String, Object> f = st.feeds.need(r.var(0));
        Map<Integer, Integer> likes = likes(f);
        Integer likeId = likes.get(r.uid());
        if (on && likeId == null) {
            likeId = st.nextLikeId++;
            likes.put(r.uid(), likeId);
            feedEvent(Store.i(f.get("owner_id")), "like", r, f, null);
        } else if (!on) {
            likes.remove(r.uid());
        }
        return Json.obj("id", on ? likeId : null, "feed_id", f.get("id"), "likes_count", likes.size(),
                "my_like_id", on ? likeId : 0);
    }

    /* ---------- news, banners, announcements ---------- */

    private Map<String, Object> seedView(Map<String, Object> m, String kind) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        Object image = out.remove("image");
        if (image != null) {
            String url = st.imageUrl(image);
            out.put("content", url);
            List<Object> atts = new ArrayList<>();
            atts.add(Json.obj("id", image, "content", url));
            out.put("attachments", atts);
        }
        if (!out.containsKey("url") && !kind.equals("announcements")) {
            out.put("url", st.base + "/sandbox/" + (kind.equals("news") ? "news" : "banner") + "?ptype=detail&id=" + m.get("id"));
        }
        return out;
    }

    private Object seedPage(Req r, String kind) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : Store.page(st.seedList(kind), r.offset())) {
            out.add(seedView(m, kind));
        }
        return out;
    }

    private Object seedOne(Req r, String kind) {
        Map<String, Object> m = st.seedItem(kind, r.var(0));
        if (m == null) {
            throw ApiError.notFound(kind + " " + r.var(0));
        }
        return seedView(m, kind);
    }
}
