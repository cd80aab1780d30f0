/*
 * Lookup tables from file extensions, without the dot, to MIME type strings, split into image,
 * video and audio maps built with double-brace initializers.
 */
package com.caltevan.utils;

import java.util.HashMap;
import java.util.Map;

public class FileTypeTable {

	/**
	 * Keys are matched exactly and are all lowercase, so callers must lowercase the extension
	 * first; "JPG" would miss.
	 */
	public static final Map<String, String> imageMimeTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 6315914675558133164L;
		{
			put("jpeg", "image/jpeg");
			put("jpg", "image/jpeg");
			put("png", "image/png");
			put("gif", "image/gif");
		}
	};

	public static final Map<String, String> videoMimeTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = -3563623859354493447L;
		{
			put("3gp", "video/3gpp");
			put("m4v", "video/mpeg");
			put("mov", "video/quicktime");
			put("mpv", "video/mpeg");
			put("mp4", "video/mp4");
			put("mpv", "video/mpeg");
		}
	};

	/**
	 * "mov" and "mp4" also appear in the video map with different values, so the result depends on
	 * which map is consulted.
	 */
	public static final Map<String, String> audioMimeTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = -3563623859354493447L;
		{
			put("au", "audio/basic");
			put("snd", "audio/basic");
			put("mov", "audio/L24");
			put("mid", "audio/mid");
			put("rmi", "audio/mid");
			put("mp3", "audio/mpeg");
			put("mp4", "audio/mp4");
			put("aif", "audio/x-aiff");
			put("aifc", "audio/x-aiff");
			put("aiff", "audio/x-aiff");
			put("m3u", "audio/x-mpegurl");
			put("ra", "audio/vnd.rn-realaudio");
			put("ram", "audio/vnd.rn-realaudio");
			put("ogg", "audio/ogg");
			put("wav", "audio/vnd.wav");
		}
	};
}
