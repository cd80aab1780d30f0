// Stand-in for the app's REST backend: read-only catalogues from the seed (menus, phone codes,
// buildings and cities, app versions and their downloads, features, stock images, hobbies,
// industries, room types).
package sandbox.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MiscApi {
    private final Store st;

    private MiscApi(Store st) {
        this.st = st;
    }

    public static void register(Router r, Store st) {
        MiscApi a = new MiscApi(st);
        r.open("GET", "/menus", a::menu);
        r.open("GET", "/phonecode/lists", x -> st.seedList("phone_codes"));
        r.open("GET", "/location/buildings", x -> a.buildings(0));
        r.open("GET", "/location/cities/*/buildings", x -> a.buildings(x.var(0)));
        r.open("GET", "/location/buildings/*", a::building);
        r.open("GET", "/apps", x -> a.forApp(x, "apps"));
        r.open("GET", "/downloads/*", a::download);
        r.open("GET", "/features", x -> a.forApp(x, "features"));
        r.open("GET", "/user/avatar/attachments", x -> a.stockImages("avatar"));
        r.open("GET", "/user/background/attachments", x -> a.stockImages("background"));
        r.open("GET", "/user/hobbies", x -> st.seedList("hobbies"));
        r.open("GET", "/company/industries", a::industries);
        r.open("GET", "/client/rooms/types", x -> st.seedList("room_types"));
    }

    /** ?menu=main (component, platform and version are accepted as sent). */
    @SuppressWarnings("unchecked")
    private Object menu(Req r) {
        String name = r.q("menu");
        if (name == null) {
            throw ApiError.bad("menu is required");
        }
        Object menu = ((Map<String, Object>) st.seed.getOrDefault("menus", Map.of())).get(name);
        if (menu == null) {
            throw ApiError.notFound("menu " + name);
        }
        return menu;
    }

    private Object buildings(int cityId) {
        if (cityId != 0 && st.seedItem("cities", cityId) == null) {
            throw ApiError.notFound("city " + cityId);
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : st.seedList("buildings")) {
            if (cityId == 0 || Store.i(b.get("city_id")) == cityId) {
                out.add(st.building(Store.i(b.get("id"))));
            }
        }
        return out;
    }

    /** One building, answered as a one-element array (the app's request is an array request). */
    private Object building(Req r) {
        Map<String, Object> b = st.building(r.var(0));
        if (b == null) {
            throw ApiError.notFound("building " + r.var(0));
        }
        List<Object> out = new ArrayList<>();
        out.add(b);
        return out;
    }

    /** Seed rows whose "app" is ?app= (all when absent). */
    private Object forApp(Req r, String section) {
        String app = r.q("app");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st.seedList(section)) {
            if (app == null || app.equals(m.get("app"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The package of the listed app whose url names this file: a zip (as an APK is) of its release. */
    private Object download(Req r) throws IOException {
        for (Map<String, Object> m : st.seedList("apps")) {
            if (String.valueOf(m.get("url")).equals(st.base + "/downloads/" + r.vars.get(0))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("release.json"));
                    zip.write(Json.write(m).getBytes(StandardCharsets.UTF_8));
                }
                r.contentType = "application/vnd.android.package-archive";
                return out.toByteArray();
            }
        }
        throw ApiError.notFound("download " + r.vars.get(0));
    }

    @SuppressWarnings("unchecked")
    private Object stockImages(String kind) {
        Map<String, Object> stock = (Map<String, Object>) st.seed.getOrDefault("stock_images", Map.of());
        List<Object> out = new ArrayList<>();
        for (int id : st.ints(stock.get(kind))) {
            String url = st.imageUrl(id);
            out.add(Json.obj("id", id, "content", url, "preview", url, "attachment_type", "image/jpeg"));
        }
        return out;
    }

    private Object industries(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st.seedList("industries")) {
            out.add(st.industry(Store.i(m.get("id"))));
        }
        return out;
    }
}
