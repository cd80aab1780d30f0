/*
 * Keeps the app's login, session and locale values plus three feed counters in one private
 * SharedPreferences file, behind a single lazily created shared instance. The settings and
 * feedsPreferences fields open the same file, so the counter keys ("feed", "task", "approval")
 * share a namespace with every other key here. Each setter writes through an Editor with apply(),
 * which updates memory at once and saves to disk in the background. removeUserCredentials chains
 * several setters to wipe the signed-in state.
 */
package com.caltevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.caltevan.akario.model.contentdata.LanguageType;
import com.caltevan.akario.model.contentdata.LoginType;

public class BstXMPPPreferences {
	private SharedPreferences settings;
	private SharedPreferences feedsPreferences;
	/**
	 * Created by the first getInstance call and reused afterwards; the Context passed to later
	 * calls is ignored.
	 */
	private static BstXMPPPreferences prefer = null;
	private Context app;
	public final static String packName = "akario.preferences";

	/**
	 * With a null context both preference fields stay null; the counter methods tolerate that, but
	 * the plain setters and getters dereference settings, so the first caller must pass a real
	 * context.
	 */
	private BstXMPPPreferences(Context ctx) {
		if (ctx != null) {
			app = ctx;
			this.settings = app
					.getSharedPreferences(packName, Context.MODE_PRIVATE);
			this.feedsPreferences = app.getSharedPreferences(packName,
					Context.MODE_PRIVATE);
		}
	}

	public static BstXMPPPreferences getInstance(Context ctx) {
		if (prefer == null) {
			prefer = new BstXMPPPreferences(ctx);
		}
		return prefer;
	}

	public void changeLanguage(LanguageType languageType) {
		if (languageType != null) {
			Editor editor = this.settings.edit();
			editor.putString("language", languageType.toString());
			editor.apply();
		}
	}
	
	/**
	 * Falls back to CHINESE when nothing is stored or the stored text matches neither branch.
	 */
	public LanguageType getLanguageType() {
		String languageStr = this.settings.getString("language", null);
		return LanguageType.CHINESE.equals(languageStr)?
				LanguageType.CHINESE : LanguageType.ENGLISH.equals(languageStr)?
				LanguageType.ENGLISH : LanguageType.CHINESE;
	}

	public void setCountryCode(String username) {
		Editor editor = this.settings.edit();
		editor.putString("countrycode", username);
		editor.apply();
	}

	public String getCountryCode() {
		return this.settings.getString("countrycode", "");
	}

	public String getUsername() {
		return this.settings.getString("username", "");
	}

	public void setUsername(String username) {
		Editor editor = this.settings.edit();
		editor.putString("username", username);
		editor.apply();
	}

	public Integer getClient_id() {
		return this.settings.getInt("UII", 0);
	}

	/**
	 * Null writes -1 instead of removing the key, so after removeUserCredentials getClient_id
	 * returns -1, not the 0 default.
	 */
	public void setClient_id(Integer uii) {
		Editor editor = this.settings.edit();
		editor.putInt("UII", uii != null ? uii : -1);
		editor.apply();
	}

	public void setXMPPUserName(String userName) {
		Editor editor = this.settings.edit();
		editor.putString("userid", userName);
		editor.apply();
	}

	public Integer getRestUserId() {
		return this.settings.getInt("rest_user_id", 0);
	}

	public void setRestUserId(Integer id) {
		if (id != null) {
			Editor editor = this.settings.edit();
			editor.putInt("rest_user_id", id);
			editor.apply();
		}
	}

	/**
	 * A null type is stored as an empty string, which getLoginType then hands to
	 * LoginType.getType.
	 */
	public void setLoginType(LoginType loginType) {
		String loginTypeName = loginType == null ? "" : loginType.toString();
		Editor editor = this.settings.edit();
		editor.putString("logintype", loginTypeName);
		editor.apply();
	}

	public LoginType getLoginType() {
		return LoginType.getType(this.settings.getString("logintype", null));
	}

	/**
	 * Returns null when the preferences were never opened or no id is stored.
	 */
	public String getXMPPUserName() {
		return this.settings != null ? this.settings
				.getString("userid", null) : null;
	}

	/**
	 * Read-then-write: reads the current count and stores it plus one, so an absent counter
	 * becomes 1.
	 */
	public void addPostCounter() {
		String key = "feed";
		addFeedsCounter(key, getPostCounter());
	}

	public void addTaskCounter() {
		String key = "task";
		addFeedsCounter(key, getTaskCounter());
	}

	public void addApprovalCounter() {
		String key = "approval";
		addFeedsCounter(key, getApprovalCounter());
	}

	public int getPostCounter() {
		return getFeedsCounter("feed");
	}

	public int getTaskCounter() {
		return getFeedsCounter("task");
	}

	public int getApprovalCounter() {
		return getFeedsCounter("approval");
	}

	public void clearTaskCounter() {
		setFeedsCounter("task", 0);
	}

	public void clearApprovalCounter() {
		setFeedsCounter("approval", 0);
	}

	public void clearPostCounter() {
		setFeedsCounter("feed", 0);
	}

	public void clearAllFeedsCounter() {
		clearPostCounter();
		clearTaskCounter();
		clearApprovalCounter();
	}

	private void addFeedsCounter(String key, int oldCounter) {
		setFeedsCounter(key, oldCounter + 1);
	}

	/**
	 * Does nothing if the preferences were never opened.
	 */
	private void setFeedsCounter(String key, int counter) {
		if (feedsPreferences != null) {
			Editor editor = feedsPreferences.edit();
			if (editor != null) {
				editor.putInt(key, counter);
				editor.apply();
			}
		}
	}

	private int getFeedsCounter(String key) {
		return feedsPreferences != null ? feedsPreferences.getInt(key, 0) : 0;
	}

	public String getWechatScope() {
		return this.settings.getString("scope", "");
	}

	public void setWechatCode(String code) {
		Editor editor = this.settings.edit();
		editor.putString("code", code);
		editor.apply();
	}

	public String getWechatCode() {
		return this.settings.getString("code", "");
	}

	public void setToken(String token) {
		Editor editor = this.settings.edit();
		editor.putString("token", token);
		editor.apply();
	}

	public String getToken() {
		return this.settings.getString("token", "");
	}

	public void setRefreshToken(String token) {
		Editor editor = this.settings.edit();
		editor.putString("refresh_token", token);
		editor.apply();
	}

	public String getRefreshToken() {
		return this.settings.getString("refresh_token", "");
	}

	public String getAppVersion() {
		return this.settings.getString("version", "");
	}

	public void setAppVersion(String version) {
		Editor editor = this.settings.edit();
		editor.putString("version", version);
		editor.apply();
	}

	/**
	 * Blanks the code to an empty string rather than removing the key; getWechatCode returns ""
	 * either way.
	 */
	public void removeWechatInfo() {
		this.setWechatCode("");
	}

	public void removeUserCredentials() {
		this.setClient_id(null);
		this.setRestUserId(null);
		// Needed because setRestUserId ignores null and would leave the old id in place; after
		// removal getRestUserId returns 0.
		this.settings.edit().remove("rest_user_id").apply();
		// Passing null to putString removes the key, so these getters fall back to their defaults
		// afterwards ("" for code and tokens, null for the XMPP user name).
		this.setWechatCode(null);
		this.setToken(null);
		this.setRefreshToken(null);
		this.setXMPPUserName(null);
	}
}
