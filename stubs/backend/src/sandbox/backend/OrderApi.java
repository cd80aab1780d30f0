// Stand-in for the app's REST backend: room orders and bookings, shop orders, payments (Ping++
// style charge objects, left unpaid) and the Ping++ customer with its bank cards.
package sandbox.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class OrderApi {
    private final Store st;

    public OrderApi(Store st) {
        this.st = st;
    }

    public static OrderApi register(Router r, Store st) {
        OrderApi a = new OrderApi(st);
        r.auth("GET", "/client/orders/my", a::myOrders);
        r.auth("GET", "/client/orders/current", a::currentRooms);
        r.auth("GET", "/client/orders/*", x -> Json.obj("order", a.order(a.myOrder(x))));
        r.auth("POST", "/client/orders/*/pay", a::payOrder);
        r.auth("POST", "/client/membership/orders", a::payVip);
        r.auth("POST", "/client/topup/orders", a::payTopup);
        r.auth("POST", "/client/payment/create", a::payFood);
        r.auth("GET", "/client/shops/orders/*", x -> a.shopOrder(a.myShopOrder(x)));
        r.auth("POST", "/client/shops/orders/*", a::payShopOrder);
        String c = "/client/user/customers";
        r.auth("GET", c + "/single", x -> st.customers.getOrDefault(x.uid(), Json.obj()));
        r.auth("POST", c, a::createCustomer);
        r.auth("POST", c + "/card", a::addCard);
        r.auth("PUT", c, a::defaultCard);
        r.auth("DELETE", c + "/card/*", a::deleteCard);
        return a;
    }

    /* ---------- shapes ---------- */

    private Map<String, Object> room(int id) {
        Map<String, Object> m = st.seedItem("rooms", id);
        if (m == null) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>(m);
        Object image = out.remove("image");
        List<Object> att = new ArrayList<>();
        if (image != null) {
            String url = st.imageUrl(image);
            att.add(Json.obj("attachment_id", Json.obj("id", image, "filename", image + ".jpg", "content", url,
                    "preview", url, "attachment_type", "image/jpeg", "size", 0)));
        }
        out.put("attachment", att);
        out.put("city", st.seedItem("cities", Store.i(m.get("city_id"))));
        out.put("building", st.building(Store.i(m.get("building_id"))));
        out.put("floor", st.seedItem("floors", Store.i(m.get("floor_id"))));
        return out;
    }

    private Map<String, Object> product(int id) {
        Map<String, Object> p = new LinkedHashMap<>(st.seedItem("products", id));
        p.put("room", room(Store.i(p.remove("room_id"))));
        return p;
    }

    /** ORDER: "product" is the product's JSON text, as the app's OrdersParser reads it. */
    public Map<String, Object> order(Map<String, Object> o) {
        Map<String, Object> product = product(Store.i(o.get("product_id")));
        Map<?, ?> building = (Map<?, ?>) ((Map<?, ?>) product.get("room")).get("building");
        Map<String, Object> out = Json.obj("id", o.get("id"), "order_number", o.get("order_number"),
                "product", Json.write(product), "location", building == null ? null : building.get("name"));
        for (String k : new String[] {"user_id", "start_date", "end_date", "price", "discount_price", "status",
                "payment_date", "cancelled_date", "creation_date", "appointed"}) {
            out.put(k, o.get(k));
        }
        return out;
    }

    private Map<String, Object> myOrder(Req r) {
        Map<String, Object> o = st.orders.need(r.var(0));
        if (Store.i(o.get("user_id")) != r.uid()) {
            throw ApiError.notFound("order " + r.var(0));
        }
        return o;
    }

    private Map<String, Object> myShopOrder(Req r) {
        Map<String, Object> o = st.shopOrders.need(r.var(0));
        if (Store.i(o.get("user_id")) != r.uid()) {
            throw ApiError.notFound("shop order " + r.var(0));
        }
        return o;
    }

    /** Shop order: product, spec and item descriptions are JSON texts, as the app's parsers read them. */
    private Map<String, Object> shopOrder(Map<String, Object> o) {
        List<Object> products = new ArrayList<>();
        for (Object p : (List<?>) o.getOrDefault("products", List.of())) {
            Map<?, ?> pm = (Map<?, ?>) p;
            List<Object> specs = new ArrayList<>();
            for (Object s : (List<?>) ((Map<?, ?>) p).get("specs")) {
                Map<?, ?> sm = (Map<?, ?>) s;
                List<Object> items = new ArrayList<>();
                for (Object i : (List<?>) sm.get("items")) {
                    Map<?, ?> im = (Map<?, ?>) i;
                    items.add(Json.obj("amount", im.get("amount"), "shop_product_spec_item_info",
                            Json.write(Json.obj("item", Json.obj("name", im.get("name"))))));
                }
                specs.add(Json.obj("shop_product_spec_info", Json.write(Json.obj("name", sm.get("name"))),
                        "shop_order_product_spec_items", items));
            }
            products.add(Json.obj("shop_product_info", Json.write(Json.obj("name", pm.get("name"), "price", pm.get("price"))),
                    "shop_order_product_specs", specs));
        }
        return Json.obj("id", o.get("id"), "order_number", o.get("order_number"), "status", o.get("status"),
                "price", o.get("price"), "creation_date", o.get("creation_date"), "shop_order_products", products);
    }

    /* ---------- lists ---------- */

    private Object myOrders(Req r) {
        String status = r.q("status");
        List<Map<String, Object>> rows = Store.newestFirst(st.orders.where(o -> Store.i(o.get("user_id")) == r.uid()
                && (status == null || status.isEmpty() || status.equals(o.get("status")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : Store.page(rows, r.offset())) {
            out.add(order(o));
        }
        return out;
    }

    private static boolean notOver(Object end) {
        try {
            return end == null || !new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
                    .parse(end.toString()).before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    /** Paid bookings not over yet (?search= matches room, building or order number). */
    private Object currentRooms(Req r) {
        String q = r.q("search");
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> rows = st.orders.where(o -> Store.i(o.get("user_id")) == r.uid()
                && "paid".equals(o.get("status")) && notOver(o.get("end_date")));
        for (Map<String, Object> o : Store.page(rows, r.offset())) {
            Map<String, Object> product = product(Store.i(o.get("product_id")));
            Map<?, ?> room = (Map<?, ?>) product.get("room");
            Map<?, ?> building = (Map<?, ?>) room.get("building");
            if (q != null && !q.isEmpty() && !Store.contains(room.get("name"), q) && !Store.contains(room.get("number"), q)
                    && !Store.contains(o.get("order_number"), q) && !(building != null && Store.contains(building.get("name"), q))) {
                continue;
            }
            out.add(Json.obj("id", o.get("id"), "start_date", o.get("start_date"), "end_date", o.get("end_date"),
                    "user_id", o.get("user_id"), "product", product));
        }
        return out;
    }

    /* ---------- payments ---------- */

    private Map<String, Object> charge(Req r, String channel, double yuan, String subject, String orderNo) {
        if (channel == null) {
            throw ApiError.bad("channel is required");
        }
        if (yuan <= 0) {
            throw ApiError.bad("amount must be above 0");
        }
        long now = System.currentTimeMillis() / 1000;
        // The charge only imitates a Ping++ charge and is built locally, with no call to Ping++:
        // client_ip is fixed instead of taken from the caller, livemode is always false, and the
        // credential holds an empty object under the channel key, where Ping++ fills in the
        // channel's payment parameters that a client SDK needs to start paying.
        Map<String, Object> ch = Json.obj("id", "ch_" + Store.randomToken().substring(0, 24), "object", "charge",
                "created", now, "livemode", false, "paid", false, "refunded", false, "app", "app_sandbox",
                "channel", channel, "order_no", orderNo, "client_ip", "127.0.0.1", "amount", Math.round(yuan * 100),
                "amount_settle", Math.round(yuan * 100), "currency", "cny", "subject", subject, "body", subject,
                "time_paid", null, "time_expire", now + 3600, "transaction_no", null, "amount_refunded", 0,
                "failure_code", null, "failure_msg", null, "metadata", Json.obj("user_id", r.uid()),
                "credential", Json.obj("object", "credential", channel, Json.obj()), "extra", Json.obj(),
                "description", null);
        st.charges.add(ch);
        return ch;
    }

    private Object payOrder(Req r) {
        Map<String, Object> o = myOrder(r);
        if (!"unpaid".equals(o.get("status"))) {
            throw ApiError.conflict("order is " + o.get("status"));
        }
        double price = Store.d(o.get("discount_price") != null ? o.get("discount_price") : o.get("price"));
        return charge(r, r.str("channel"), price, "Room order " + o.get("order_number"), Store.s(o.get("order_number")));
    }

    private Object payVip(Req r) {
        Map<String, Object> p = st.seedItem("vip_products", Store.i(r.obj().get("product_id")));
        if (p == null) {
            throw ApiError.notFound("VIP product " + r.obj().get("product_id"));
        }
        if (Store.d(p.get("price")) != Store.d(r.obj().get("price"))) {
            throw ApiError.bad("price does not match the product");
        }
        return charge(r, r.str("channel"), Store.d(p.get("price")), Store.s(p.get("name")), "V" + System.currentTimeMillis());
    }

    private Object payTopup(Req r) {
        return charge(r, r.str("channel"), Store.d(r.obj().get("price")), "Top-up", "T" + System.currentTimeMillis());
    }

    private Object payFood(Req r) {
        return charge(r, r.str("channel"), Store.d(r.need("amount")), r.need("subject"), r.need("order_no"));
    }

    private Object payShopOrder(Req r) {
        Map<String, Object> o = myShopOrder(r);
        if (!"unpaid".equals(o.get("status"))) {
            throw ApiError.conflict("shop order is " + o.get("status"));
        }
        return charge(r, r.str("pay_channel"), Store.d(o.get("price")), "Shop order " + o.get("order_number"),
                Store.s(o.get("order_number")));
    }

    /**
     * The order changed on the website or payment side: stores the status and pushes a
     * product_order (or shop) event to its owner, with the receivers field.
     */
    public Map<String, Object> changeOrder(boolean shop, int id, String status) {
        Map<String, Object> o = (shop ? st.shopOrders : st.orders).need(id);
        o.put("status", status);
        if ("paid".equals(status)) {
            o.put("payment_date", Store.now());
        } else if ("cancelled".equals(status)) {
            o.put("cancelled_date", Store.now());
        }
        Map<String, Object> owner = st.user(Store.i(o.get("user_id")));
        String text = (shop ? "Shop order " : "Order ") + o.get("order_number") + " is now " + status;
        String node = Store.s(owner.get("xmpp_username"));
        st.push.event(node, Json.obj("type", shop ? "shop" : "product_order", "action", "other",
                "order", Json.obj("id", id, "order_number", o.get("order_number")),
                "from", Json.obj("id", 0, "name", "Sandbox", "xmpp_username", ""),
                "alert", Json.obj("en", text, "zh", text), "timestamp", Store.now()), List.of(st.push.jid(node)));
        return o;
    }

    /* ---------- Ping++ customer and cards ---------- */

    @SuppressWarnings("unchecked")
    private static List<Object> cards(Map<String, Object> customer) {
        return (List<Object>) ((Map<String, Object>) customer.get("source")).get("data");
    }

    private Map<String, Object> card(String customerId, Req r) {
        String digits = r.need("token_id").replaceAll("\\D", "");
        String last4 = digits.length() >= 4 ? digits.substring(digits.length() - 4) : String.format("%4s", digits).replace(' ', '0');
        return Json.obj("id", "card_" + Store.randomToken().substring(0, 24), "object", "card",
                "created", System.currentTimeMillis() / 1000, "last4", last4, "funding", "debit", "brand", "UnionPay",
                "bank", "Sandbox Bank", "customer", customerId);
    }

    private Map<String, Object> customer(Req r) {
        Map<String, Object> c = st.customers.get(r.uid());
        if (c == null) {
            throw ApiError.notFound("customer");
        }
        return c;
    }

    private Object createCustomer(Req r) {
        if (st.customers.containsKey(r.uid())) {
            return addCard(r);
        }
        String id = "cus_" + Store.randomToken().substring(0, 24);
        Map<String, Object> card = card(id, r);
        List<Object> data = new ArrayList<>();
        data.add(card);
        Map<String, Object> c = Json.obj("id", id, "object", "customer", "created", System.currentTimeMillis() / 1000,
                "livemode", false, "app", "app_sandbox", "name", r.user.get("name"), "email", r.user.get("email"),
                "currency", "cny", "description", null, "metadata", "{}",
                "source", Json.obj("object", "list", "url", "/v1/customers/" + id + "/sources", "has_more", false, "data", data),
                "default_source", card.get("id"));
        st.customers.put(r.uid(), c);
        return c;
    }

    private Object addCard(Req r) {
        Map<String, Object> c = customer(r);
        cards(c).add(card(Store.s(c.get("id")), r));
        return c;
    }

    private Map<?, ?> findCard(Map<String, Object> c, String cardId) {
        for (Object o : cards(c)) {
            if (cardId.equals(((Map<?, ?>) o).get("id"))) {
                return (Map<?, ?>) o;
            }
        }
        throw ApiError.notFound("card " + cardId);
    }

    private Object defaultCard(Req r) {
        Map<String, Object> c = customer(r);
        c.put("default_source", findCard(c, r.need("card_id")).get("id"));
        return c;
    }

    private Object deleteCard(Req r) {
        Map<String, Object> c = customer(r);
        String cardId = r.vars.get(0);
        cards(c).remove(findCard(c, cardId));
        if (cardId.equals(c.get("default_source"))) {
            c.put("default_source", cards(c).isEmpty() ? null : ((Map<?, ?>) cards(c).get(0)).get("id"));
        }
        return c;
    }
}
