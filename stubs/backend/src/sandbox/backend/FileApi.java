// Stand-in for the app's REST backend: the file server (upload, download by file id) and the
// image host (seed images drawn as plain colour JPEGs, uploaded avatars and backgrounds).
package sandbox.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class FileApi {
    public static final String FILE_SERVER = "/plugins/fileServer/fileservice";
    private final Store st;

    private FileApi(Store st) {
        this.st = st;
    }

    public static FileApi register(Router r, Store st) {
        FileApi a = new FileApi(st);
        r.auth("POST", FILE_SERVER, a::upload);
        r.open("GET", FILE_SERVER, a::download);
        r.open("GET", "/location/buildings/*/avatar", a::buildingImage);
        r.open("GET", "/location/buildings/*/avatar_large.jpg", a::buildingImage);
        return a;
    }

    /** GET /image/<path>: a seed image (stock/<id>.jpg) or an uploaded one. */
    public Object image(Req r, String path) throws IOException {
        byte[] bytes = st.images.get(path);
        if (bytes == null && path.matches("stock/\\d+\\.jpg")) {
            bytes = seedImage(Integer.parseInt(path.replaceAll("\\D", "")));
        }
        if (bytes == null) {
            throw ApiError.notFound("image " + path);
        }
        r.contentType = "image/jpeg";
        return bytes;
    }

    private byte[] seedImage(int id) throws IOException {
        Map<String, Object> m = st.seedItem("images", id);
        if (m == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(Store.s(m.get("color"))));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private Object buildingImage(Req r) throws IOException {
        Map<String, Object> b = st.seedItem("buildings", r.var(0));
        if (b == null || b.get("image") == null) {
            throw ApiError.notFound("building image " + r.var(0));
        }
        return image(r, "stock/" + Store.i(b.get("image")) + ".jpg");
    }

    /**
     * Upload: the file as a multipart/form-data part (other parts are fields) or as the raw body
     * with query parameters. Fields: file_type (FileType: file, image, avatar, background...),
     * target_type (TargetType), target_id, owner_id, name. Answers {"id": file id, ...}; avatars
     * and backgrounds are also published on the image host at
     * person/<user id>/avatar_<small|medium|large>.jpg (background_... alike).
     */
    private Object upload(Req r) {
        Map<String, String> fields = new LinkedHashMap<>();
        r.query.forEach((k, v) -> fields.put(k, v.get(0)));
        byte[] data = r.raw;
        String mime = r.header("content-type");
        if (mime != null && mime.startsWith("multipart/form-data")) {
            String boundary = mime.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            data = null;
            for (Map<String, Object> part : multipart(r.raw, boundary)) {
                if (part.get("filename") != null && data == null) {
                    data = (byte[]) part.get("data");
                    mime = (String) part.get("type");
                    fields.putIfAbsent("name", (String) part.get("filename"));
                } else if (part.get("name") != null) {
                    fields.put((String) part.get("name"), new String((byte[]) part.get("data"), StandardCharsets.UTF_8));
                }
            }
        }
        if (data == null || data.length == 0) {
            throw ApiError.bad("no file in the upload");
        }
        String type = fields.getOrDefault("file_type", "file");
        Map<String, Object> f = st.files.add(Json.obj("name", fields.getOrDefault("name", "file"),
                "mime", mime == null ? "application/octet-stream" : mime, "type", type,
                "target_type", fields.get("target_type"), "target_id", fields.get("target_id"), "owner_id", r.uid(),
                "creation_date", Store.now()));
        f.put("data", data);
        if (type.equalsIgnoreCase("avatar") || type.equalsIgnoreCase("background")) {
            for (String size : new String[] {"small", "medium", "large"}) {
                st.images.put("person/" + r.uid() + "/" + type.toLowerCase() + "_" + size + ".jpg", data);
            }
        }
        String fileId = String.valueOf(f.get("id"));
        return Json.obj("id", fileId, "fileid", fileId, "name", f.get("name"), "mime", f.get("mime"), "type", type,
                "size", data.length, "url", st.base + FILE_SERVER + "?fileid=" + fileId);
    }

    private Object download(Req r) {
        Map<String, Object> f = st.files.need(r.qInt("fileid", 0));
        r.contentType = Store.s(f.get("mime"));
        return f.get("data");
    }

    /** Parts of a multipart body: {name, filename, type, data}. */
    private static List<Map<String, Object>> multipart(byte[] body, String boundary) {
        List<Map<String, Object>> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Map<String, Object> part = Json.obj("data", data);
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.put("name", attr(line, "name"));
                    part.put("filename", attr(line, "filename"));
                } else if (lower.startsWith("content-type:")) {
                    part.put("type", line.substring(line.indexOf(':') + 1).trim());
                }
            }
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static String attr(String line, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
