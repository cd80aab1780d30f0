package com.caltevan.akario.model.contentdata;

import java.util.Map;

import org.json.JSONObject;

/**
 * File share. Besides the base keys it reads and writes "url" (where the file is served), "type"
 * (its MIME type), "filename" and "size" (bytes).
 */
public class FileContentData extends ContentData {

    private static final long serialVersionUID = 2904374051468398391L;

    private static final String URL = "url";
    private static final String TYPE = "type";
    private static final String FILENAME = "filename";
    private static final String SIZE = "size";

    // Filled by parseJsonData during the base constructor, so no initializers here
    private String url;
    private String type;
    private String filename;
    private long size;

    public FileContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_FILE);
    }

    @Override
    protected void parseJsonData(JSONObject jsonObject) {
        super.parseJsonData(jsonObject);
        if (jsonObject == null) {
            return;
        }
        url = jsonObject.isNull(URL) ? null : jsonObject.optString(URL);
        type = jsonObject.isNull(TYPE) ? null : jsonObject.optString(TYPE);
        filename = jsonObject.isNull(FILENAME) ? null : jsonObject.optString(FILENAME);
        size = jsonObject.optLong(SIZE, 0);
    }

    @Override
    protected Map<String, Object> getContentDataMap() {
        Map<String, Object> map = super.getContentDataMap();
        if (url != null) {
            map.put(URL, url);
        }
        if (type != null) {
            map.put(TYPE, type);
        }
        if (filename != null) {
            map.put(FILENAME, filename);
        }
        if (size > 0) {
            map.put(SIZE, size);
        }
        return map;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    // Size in bytes; 0 when not given
    public long getSize() {
        return size;
    }
}
