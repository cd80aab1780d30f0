// Stand-in for the app's REST backend: one request (method, path, query, JSON body, the
// authenticated user) with the readers the handlers share.
package sandbox.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String method;
    public final String path;
    public final Map<String, List<String>> query = new LinkedHashMap<>();
    public final Map<String, String> headers;
    public final byte[] raw;
    public final Object body;
    public List<String> vars = new ArrayList<>();
    public Map<String, Object> user;
    public int status = 200;
    public String contentType = "application/json; charset=utf-8";

    public Req(String method, String path, String rawQuery, Map<String, String> headers, byte[] raw) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.raw = raw;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        String type = header("content-type");
        boolean json = text.startsWith("{") || text.startsWith("[") || (type != null && type.contains("json"));
        this.body = json && !text.isEmpty() ? Json.parse(text) : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** First value of a query parameter, or null. */
    public String q(String name) {
        List<String> l = query.get(name);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    public int qInt(String name, int def) {
        String v = q(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.bad(name + " must be a number");
        }
    }

    /** Every int of a repeated "name[]" parameter (or "name"). */
    public List<Integer> ids(String name) {
        List<Integer> out = new ArrayList<>();
        for (String key : new String[] {name + "[]", name}) {
            for (String v : query.getOrDefault(key, List.of())) {
                try {
                    out.add(Integer.parseInt(v.trim()));
                } catch (NumberFormatException e) {
                    throw ApiError.bad(key + " must hold numbers");
                }
            }
        }
        return out;
    }

    /** A "*" segment of the route as an int. */
    public int var(int i) {
        try {
            return Integer.parseInt(vars.get(i));
        } catch (NumberFormatException e) {
            throw ApiError.notFound(vars.get(i));
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> obj() {
        if (body instanceof Map) {
            return (Map<String, Object>) body;
        }
        if (body == null) {
            return new LinkedHashMap<>();
        }
        throw ApiError.bad("a JSON object is expected");
    }

    @SuppressWarnings("unchecked")
    public List<Object> arr() {
        if (body instanceof List) {
            return (List<Object>) body;
        }
        throw ApiError.bad("a JSON array is expected");
    }

    /** A string field of the body object; null when absent or empty. */
    public String str(String key) {
        Object v = obj().get(key);
        String s = v == null ? null : v.toString().trim();
        return s == null || s.isEmpty() ? null : s;
    }

    public String need(String key) {
        String s = str(key);
        if (s == null) {
            throw ApiError.bad(key + " is required");
        }
        return s;
    }

    /** The offset parameter: rows the client already holds. */
    public int offset() {
        return Math.max(0, qInt("offset", 0));
    }

    public int uid() {
        return user == null ? 0 : Store.i(user.get("id"));
    }
}
