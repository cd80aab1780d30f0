// Stand-in for the app's REST backend: sign-in (password, WeChat, refresh, token check, logout),
// sign-up with verify codes, forgotten password, binding a phone or email, the client report.
package sandbox.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AuthApi {
    private final Store st;
    /** The WeChat code of the last WeChat login that found no account (its sign-up asks for it). */
    private String unboundWechat;

    private AuthApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        AuthApi a = new AuthApi(st);
        r.open("POST", "/client/auth/login", a::login);
        r.open("POST", "/client/auth/refresh", a::refresh);
        r.open("POST", "/client/auth/token", a::checkToken);
        r.auth("POST", "/client/auth/logout", a::logout);
        r.open("POST", "/client/thirdparty/oauth/login", a::wechatLogin);
        r.open("GET", "/client/thirdparty/wechat/sns/userinfo", a::wechatProfile);
        r.open("POST", "/client/user/register/submit", a::registerSubmit);
        r.open("POST", "/client/user/register/verify", a::registerVerify);
        r.open("POST", "/client/user/password/forget/submit", a::forgetSubmit);
        r.open("POST", "/client/user/password/forget/verify", a::forgetVerify);
        r.open("POST", "/client/user/password/forget/reset", a::forgetReset);
        r.auth("POST", "/client/user/phone/bind/submit", x -> a.bindSubmit(x, "phone"));
        r.auth("POST", "/client/user/phone/bind/verify", x -> a.bindVerify(x, "phone"));
        r.auth("POST", "/client/user/email/bind/submit", x -> a.bindSubmit(x, "email"));
        r.auth("POST", "/client/user/email/bind/verify", x -> a.bindVerify(x, "email"));
        r.auth("PATCH", "/client/user/client", a::clientInfo);
    }

    private static ApiError unauthorized(String error, String message) {
        return new ApiError(401, error, message);
    }

    /** Header sandboxclientauthorization: base64("<nation code>-<user>:" + md5(password)). */
    private Object login(Req r) {
        String header = r.header("sandboxclientauthorization");
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header == null ? "" : header.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw unauthorized("invalid_credentials", "bad authorization header");
        }
        int colon = decoded.lastIndexOf(':');
        if (colon <= 0) {
            throw unauthorized("invalid_credentials", "user name and password required");
        }
        String name = decoded.substring(0, colon);
        String hash = decoded.substring(colon + 1);
        Map<String, Object> u = st.findUser(null, null, name);
        int dash = name.indexOf('-');
        if (u == null && dash > 0) {
            String rest = name.substring(dash + 1);
            u = st.findUser(name.substring(0, dash), rest, rest);
        }
        if (u == null) {
            u = st.findUser(null, name, null);
        }
        String stored = u == null ? null : Store.s(u.get("password"));
        // the app sends md5(password); callers that hashed before signing up stored the hash itself
        if (stored == null || !(hash.equalsIgnoreCase(Store.md5(stored)) || hash.equalsIgnoreCase(stored))) {
            throw unauthorized("invalid_credentials", "wrong user name or password");
        }
        saveClient(u, r);
        signIn(u);
        return st.issueTokens(u);
    }

    /**
     * A sign-in on a new device: the account's sessions online elsewhere are told (the app shows
     * the kick-out), before the new device can log in to XMPP itself.
     */
    private void signIn(Map<String, Object> u) {
        st.push.headline(Store.s(u.get("xmpp_username")), "New Device Logon");
        st.push.awaitPushes();
    }

    private void saveClient(Map<String, Object> u, Req r) {
        Object client = r.obj().get("client");
        if (client instanceof Map) {
            Map<String, Object> c = new LinkedHashMap<>(Json.obj("id", u.get("client_id")));
            for (Map.Entry<?, ?> e : ((Map<?, ?>) client).entrySet()) {
                if (!"id".equals(e.getKey())) {
                    c.put(e.getKey().toString(), e.getValue());
                }
            }
            u.put("client", c);
        }
    }

    /** Header Authorization: Basic base64("<refresh token>:<client id>"). */
    private Object refresh(Req r) {
        String header = r.header("authorization");
        if (header == null || !header.startsWith("Basic ")) {
            throw unauthorized("invalid_grant", "refresh token required");
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw unauthorized("invalid_grant", "bad authorization header");
        }
        int colon = decoded.lastIndexOf(':');
        String refresh = colon < 0 ? decoded : decoded.substring(0, colon);
        Integer uid = st.refreshTokens.get(refresh);
        Map<String, Object> u = uid == null ? null : st.users.get(uid);
        if (u == null || colon < 0 || !decoded.substring(colon + 1).equals(String.valueOf(u.get("client_id")))) {
            throw unauthorized("invalid_grant", "refresh token not valid");
        }
        st.refreshTokens.remove(refresh);
        return st.issueTokens(u);
    }

    private Object checkToken(Req r) {
        String token = r.need("token");
        Integer uid = st.tokens.get(token);
        if (uid == null || st.users.get(uid) == null) {
            throw unauthorized("invalid_token", "token not valid");
        }
        Map<String, Object> u = st.user(uid);
        return Json.obj("token", token, "expires_in", 86400, "client_id", u.get("client_id"),
                "xmpp_username", u.get("xmpp_username"), "rest_user_id", uid, "user_id", uid);
    }

    private Object logout(Req r) {
        String header = r.header("authorization");
        st.tokens.remove(header.substring("Bearer ".length()).trim());
        return "";
    }

    private static String wechatCode(Req r) {
        Object w = r.obj().get("wechat");
        Object code = w instanceof Map ? ((Map<?, ?>) w).get("code") : null;
        return code == null || code.toString().isEmpty() ? null : code.toString();
    }

    private Object wechatLogin(Req r) {
        String code = wechatCode(r);
        if (code == null) {
            throw ApiError.bad("wechat.code is required");
        }
        for (Map<String, Object> u : st.users.all()) {
            if (code.equals(u.get("wechat"))) {
                saveClient(u, r);
                signIn(u);
                return st.issueTokens(u);
            }
        }
        unboundWechat = code;
        throw new ApiError(404, "wechat_not_bound", "no account is bound to this WeChat user");
    }

    /**
     * The WeChat user (sns/userinfo shape) bound to the signed-in account, or without a token the
     * one whose login found no account yet. No WeChat server here: the nickname comes from the openid.
     */
    private Object wechatProfile(Req r) {
        Object w = r.user != null ? r.user.get("wechat") : unboundWechat;
        if (w == null) {
            throw new ApiError(404, "wechat_not_bound", "no WeChat user is bound to this account");
        }
        String openid = Store.md5(w.toString());
        Map<String, Object> out = Json.obj("openid", openid, "nickname", "WeChat user " + openid.substring(0, 6), "sex", 0);
        if (r.user != null) {
            out.put("headimgurl", st.base + "/image/person/" + r.uid() + "/avatar_medium.jpg");
        }
        return out;
    }

    /* ---------- sign-up ---------- */

    /** {key (phone or email), email, phone, phone_code} from the body or from an older call's ticket. */
    private Map<String, Object> identity(Req r) {
        String ticket = r.str("token");
        if (ticket != null && st.tickets.containsKey(ticket)) {
            return st.pending.get(st.tickets.get(ticket));
        }
        String email = r.str("email");
        String phone = r.str("phone");
        String code = r.str("phone_code") != null ? r.str("phone_code") : r.str("countrycode");
        if (email == null && phone == null) {
            throw ApiError.bad("email or phone is required");
        }
        String key = email != null ? email.toLowerCase(Locale.ROOT) : phone;
        return Json.obj("key", key, "email", email, "phone", email != null ? null : phone,
                "phone_code", email != null ? null : code);
    }

    private Map<String, Object> existing(Map<String, Object> id) {
        return st.findUser(Store.s(id.get("phone_code")), Store.s(id.get("phone")), Store.s(id.get("email")));
    }

    /** "Code sent", with a ticket the verify call may send back as "token" instead of the phone or email. */
    private Object sent(Map<String, Object> id) {
        String ticket = Store.randomToken();
        st.tickets.put(ticket, Store.s(id.get("key")));
        return Json.obj("status", "sent", "token", ticket);
    }

    private Object registerSubmit(Req r) {
        Map<String, Object> id = identity(r);
        if (existing(id) != null) {
            throw ApiError.conflict("this phone or email is already registered");
        }
        Map<String, Object> p = new LinkedHashMap<>(id);
        p.put("name", r.str("name"));
        st.pending.put(Store.s(id.get("key")), p);
        Store.sendCode(Store.s(id.get("key")));
        return sent(id);
    }

    /**
     * Without a password: checks the code only, which stays valid for the next step. With one:
     * creates the account (and its XMPP account), tied to the WeChat user when wechat.code is sent.
     */
    private Object registerVerify(Req r) {
        Map<String, Object> id = identity(r);
        if (id == null) {
            throw ApiError.bad("unknown ticket");
        }
        String key = Store.s(id.get("key"));
        if (!Store.checkCode(key, r.str("code"))) {
            throw new ApiError(400, "invalid_code", "the verify code is wrong or expired");
        }
        String password = r.str("password");
        if (password == null) {
            return Json.obj("status", "verified");
        }
        Map<String, Object> p = st.pending.get(key);
        String wechat = wechatCode(r);
        Map<String, Object> u = existing(id);
        if (u != null && wechat == null) {
            throw ApiError.conflict("this phone or email is already registered");
        }
        if (u == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String k : new String[] {"email", "phone", "phone_code"}) {
                data.put(k, id.get(k));
            }
            data.put("name", p != null && p.get("name") != null ? p.get("name") : r.str("name"));
            data.put("password", password);
            u = st.createUser(data);
        }
        if (wechat != null) {
            for (Map<String, Object> other : st.users.all()) {
                if (wechat.equals(other.get("wechat"))) {
                    other.remove("wechat");
                }
            }
            u.put("wechat", wechat);
            unboundWechat = null;
        }
        Store.dropCode(key);
        st.pending.remove(key);
        return st.issueTokens(u);
    }

    /* ---------- forgotten password ---------- */

    private Object forgetSubmit(Req r) {
        Map<String, Object> id = identity(r);
        if (existing(id) == null) {
            throw new ApiError(404, "user_not_found", "no account with this phone or email");
        }
        st.pending.put(Store.s(id.get("key")), id);
        Store.sendCode(Store.s(id.get("key")));
        return sent(id);
    }

    private Object forgetVerify(Req r) {
        Map<String, Object> id = identity(r);
        String key = id == null ? null : Store.s(id.get("key"));
        Map<String, Object> u = id == null ? null : existing(id);
        if (u == null || !Store.checkCode(key, r.str("code"))) {
            throw new ApiError(400, "invalid_code", "the verify code is wrong or expired");
        }
        Store.dropCode(key);
        String token = Store.randomToken();
        st.resetTokens.put(token, Store.i(u.get("id")));
        return Json.obj("token", token);
    }

    private Object forgetReset(Req r) {
        Integer uid = st.resetTokens.remove(r.need("token"));
        if (uid == null) {
            throw new ApiError(400, "invalid_token", "the reset token is wrong or used");
        }
        st.user(uid).put("password", r.need("password"));
        st.tokens.values().removeIf(id -> id.equals(uid));
        st.refreshTokens.values().removeIf(id -> id.equals(uid));
        return Json.obj("status", "reset");
    }

    /* ---------- phone / email binding ---------- */

    private Object bindSubmit(Req r, String kind) {
        String value = r.need(kind);
        Map<String, Object> other = "email".equals(kind) ? st.findUser(null, null, value) : st.findUser(null, value, null);
        if (other != null && Store.i(other.get("id")) != r.uid()) {
            throw ApiError.conflict("this " + kind + " belongs to another account");
        }
        st.pending.put("bind:" + value.toLowerCase(Locale.ROOT), Json.obj("user_id", r.uid()));
        Store.sendCode(value);
        return Json.obj("status", "sent");
    }

    private Object bindVerify(Req r, String kind) {
        String value = r.need(kind);
        Map<String, Object> p = st.pending.get("bind:" + value.toLowerCase(Locale.ROOT));
        if (p == null || Store.i(p.get("user_id")) != r.uid() || !Store.checkCode(value, r.str("code"))) {
            throw new ApiError(400, "invalid_code", "the verify code is wrong or expired");
        }
        Store.dropCode(value);
        st.pending.remove("bind:" + value.toLowerCase(Locale.ROOT));
        r.user.put(kind, value);
        return st.profile(r.user, false);
    }

    /** PATCH ops on /name, /os, /version of the signed-in client. */
    @SuppressWarnings("unchecked")
    private Object clientInfo(Req r) {
        Map<String, Object> client = (Map<String, Object>) r.user.computeIfAbsent("client",
                k -> Json.obj("id", r.user.get("client_id")));
        Store.patch(r.arr(), client, "name", "os", "version");
        List<Object> out = new ArrayList<>();
        out.add(client);
        return out;
    }
}
