// Stand-in for the app's REST backend: the user's account (REST) and the CRM host's balance,
// invoice balance and invoices, member card (and its loss report) and VIP status.
package sandbox.backend;

import java.util.Map;

public final class AccountApi {
    private final Store st;

    private AccountApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        AccountApi a = new AccountApi(st);
        r.auth("GET", "/client/user/account", x -> Json.obj("id", x.uid(), "name", x.user.get("name"),
                "email", x.user.get("email"), "phone", x.user.get("phone"), "phone_code", x.user.get("phone_code")));
        String crm = "/crm/client/user";
        r.auth("GET", crm + "/account/balance", x -> Json.obj("balance", Store.d(x.user.get("balance")), "currency", "cny"));
        r.auth("GET", crm + "/invoice/balance", x -> Json.obj("balance", Store.d(x.user.get("invoice_balance"))));
        r.auth("GET", crm + "/account/authentication", a::memberCard);
        r.auth("PUT", crm + "/account/loss", a::reportLoss);
        r.auth("GET", crm + "/account/vip", x -> Json.obj("vip", x.user.get("vip_expire_date") != null,
                "level", x.user.get("vip_level"), "expire_date", x.user.get("vip_expire_date")));
        r.auth("POST", crm + "/invoice", a::invoice);
        r.auth("GET", crm + "/invoice/categories", x -> st.seedList("invoice_categories"));
    }

    private Map<String, Object> card(Map<String, Object> u) {
        return Json.obj("status", u.get("card_status"), "card_number", u.get("card_number"), "name", u.get("name"),
                "phone", u.get("phone"));
    }

    private Object memberCard(Req r) {
        return card(r.user);
    }

    private Object reportLoss(Req r) {
        if (!"authed".equals(r.user.get("card_status"))) {
            throw ApiError.conflict("the member card is " + r.user.get("card_status"));
        }
        r.user.put("card_status", "lost");
        return card(r.user);
    }

    /** Takes the amount off the invoice balance. */
    private Object invoice(Req r) {
        Map<String, Object> b = r.obj();
        double amount = Store.d(b.get("amount"));
        double balance = Store.d(r.user.get("invoice_balance"));
        if (amount <= 0) {
            throw ApiError.bad("amount must be above 0");
        }
        if (amount > balance) {
            throw ApiError.bad("amount exceeds the invoice balance of " + balance);
        }
        if (b.get("category_id") != null && st.seedItem("invoice_categories", Store.i(b.get("category_id"))) == null) {
            throw ApiError.notFound("invoice category " + b.get("category_id"));
        }
        r.user.put("invoice_balance", balance - amount);
        return st.invoices.add(Json.obj("user_id", r.uid(), "amount", amount, "title", r.need("title"),
                "category_id", b.get("category_id"), "delivery_address", b.get("delivery_address"),
                "addressee", b.get("addressee"), "phone", b.get("phone"), "status", "submitted",
                "creation_date", Store.now()));
    }
}
