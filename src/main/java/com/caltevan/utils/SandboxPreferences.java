package com.caltevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.caltevan.akario.model.InstanceModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.FeaturesModel;
import com.caltevan.models.UserAccountModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.network.parsers.CompanyParser;
import com.caltevan.network.parsers.UserAccountParser;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.CommonPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user's preferences (file "SandboxPreferences_<username>"): cached profiles, own company and
 * account, balances, badge counters, update state, the app's feature list with its web URLs, and
 * settings.
 */
public class SandboxPreferences extends CommonPreferences {

    private static final String PROFILE_BY_JID = "profile_jid_";
    private static final String PROFILE_BY_ID = "profile_id_";
    private static final String MY_COMPANY = "my_company";
    private static final String BASIC_ACCOUNT = "basic_account";
    private static final String BALANCE = "balance";
    private static final String INVOICE_BALANCE = "invoice_balance";
    private static final String COMPANY_INVITATIONS = "company_invitation_count";
    private static final String ANNOUNCEMENTS = "announcement_count";
    private static final String UPDATE_AVAILABLE = "update_available";
    private static final String UPDATE_PATH = "update_path";
    private static final String UPDATE_VERSION = "update_version";
    private static final String FEATURES = "features";
    private static final String RECEIVE_NOTIFICATIONS = "receive_notifications";
    private static final String KEYBOARD_ON_START = "keyboard_on_start";

    /**
     * The preferences of the given user; null without a context. Instances share Android's one
     * SharedPreferences per file, so a new one each call sees all earlier writes.
     */
    public static SandboxPreferences getInstance(Context context, String username) {
        return context == null ? null : new SandboxPreferences(context, username == null ? "" : username);
    }

    /**
     * The logged-in user's preferences.
     */
    public SandboxPreferences(Context context) {
        this(context, BstXMPPPreferences.getInstance(context).getUsername());
    }

    private SandboxPreferences(Context context, String username) {
        super(context, username);
    }

    //region Profiles

    /**
     * Caches a profile under its jid and under its "user_id"; a null profile is not stored.
     */
    public void saveUserProfile(JSONObject profile, String jid) {
        if (profile == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!TextUtils.isEmpty(jid)) {
            editor.putString(PROFILE_BY_JID + jidKey(jid), profile.toString());
        }
        int userId = JsonUtils.getInt(profile, "user_id");
        if (userId > 0) {
            editor.putString(PROFILE_BY_ID + userId, profile.toString());
        }
        editor.apply();
    }

    /**
     * Caches a profile under the given user id, and under its "jid" when it has one.
     */
    public void saveUserProfile(Context context, String id, JSONObject profile) {
        if (profile == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PROFILE_BY_ID + id, profile.toString());
        String jid = JsonUtils.getString(profile, "jid");
        if (!jid.isEmpty()) {
            editor.putString(PROFILE_BY_JID + jidKey(jid), profile.toString());
        }
        editor.apply();
    }

    /**
     * The cached profile of the user with this jid (bare, full or just the node), or null.
     */
    public UserProfileModel getUserProfileWithJid(Context context, String jid) {
        JSONObject profile = TextUtils.isEmpty(jid) ? null : readObject(PROFILE_BY_JID + jidKey(jid));
        return profile == null ? null : UserProfileParser.parseProfile(context, profile);
    }

    public UserProfileModel getProfileById(Context context, String id) {
        JSONObject profile = readObject(PROFILE_BY_ID + id);
        return profile == null ? null : UserProfileParser.parseProfile(context, profile);
    }

    // The user's node, lower case: one key for "bob", "Bob@host" and "bob@host/phone".
    private static String jidKey(String jid) {
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        String node = at >= 0 ? jid.substring(0, at) : slash >= 0 ? jid.substring(0, slash) : jid;
        return node.toLowerCase(Locale.ENGLISH);
    }
    //endregion

    //region Company and account

    /**
     * Stores the user's own company as the server sent it; null clears it.
     */
    public void saveMyCompany(Context context, JSONObject company) {
        writeString(MY_COMPANY, company == null ? null : company.toString());
    }

    public CompaniesModel getMyCompany(Context context) {
        JSONObject company = readObject(MY_COMPANY);
        return company == null ? null : CompanyParser.getParsedCompany(context, company);
    }

    public void saveUserBasicAccount(JSONObject account) {
        writeString(BASIC_ACCOUNT, account == null ? null : account.toString());
    }

    public UserAccountModel getUserBasicAccount() {
        JSONObject account = readObject(BASIC_ACCOUNT);
        return account == null ? null : UserAccountParser.parseUserBasicAccount(account);
    }

    public void saveBalance(float balance) {
        sharedPreferences.edit().putFloat(BALANCE, balance).apply();
    }

    public float getBalance() {
        return sharedPreferences.getFloat(BALANCE, 0f);
    }

    public void saveInvoiceBalance(float balance) {
        sharedPreferences.edit().putFloat(INVOICE_BALANCE, balance).apply();
    }

    public float getInvoiceBalance() {
        return sharedPreferences.getFloat(INVOICE_BALANCE, 0f);
    }
    //endregion

    //region Counters

    public void incrementCompanyInvitationCount() {
        increment(COMPANY_INVITATIONS);
    }

    public int getCompanyInvitationCount() {
        return sharedPreferences.getInt(COMPANY_INVITATIONS, 0);
    }

    public void resetCompanyInvitationCount() {
        sharedPreferences.edit().putInt(COMPANY_INVITATIONS, 0).apply();
    }

    public void incrementAnnouncementCount() {
        increment(ANNOUNCEMENTS);
    }

    public int getAnnouncementsCount() {
        return sharedPreferences.getInt(ANNOUNCEMENTS, 0);
    }

    public void resetAnnouncementsCount() {
        sharedPreferences.edit().putInt(ANNOUNCEMENTS, 0).apply();
    }

    private void increment(String key) {
        synchronized (SandboxPreferences.class) {
            sharedPreferences.edit().putInt(key, sharedPreferences.getInt(key, 0) + 1).apply();
        }
    }
    //endregion

    //region Update state

    public void setIsUpdateAvailable(boolean available) {
        sharedPreferences.edit().putBoolean(UPDATE_AVAILABLE, available).apply();
    }

    public boolean isUpdateAvailable() {
        return sharedPreferences.getBoolean(UPDATE_AVAILABLE, false);
    }

    /**
     * Path of the downloaded update; "" when there is none.
     */
    public void setUpdatePath(String path) {
        writeString(UPDATE_PATH, path);
    }

    public String getUpdatePath() {
        return sharedPreferences.getString(UPDATE_PATH, "");
    }

    public void setAvailableUpdateVersion(String version) {
        writeString(UPDATE_VERSION, version);
    }

    public String getAvailableUPdateVersion() {
        return sharedPreferences.getString(UPDATE_VERSION, "");
    }
    //endregion

    //region Features and web pages

    /**
     * Stores the feature list the server answers on FeaturesRequest.getFeatures:
     * [{"name": "invoice"|"news"|"about"|"food"|..., "url": "...", "ready": true}].
     */
    public void saveFeatures(JSONArray features) {
        writeString(FEATURES, features == null ? null : features.toString());
    }

    /**
     * The invoice feature, or null when the server offers none.
     */
    public FeaturesModel getInvoiceFeature() {
        JSONObject feature = getFeature("invoice");
        if (feature == null) {
            return null;
        }
        FeaturesModel model = new FeaturesModel();
        model.setUrl(JsonUtils.getString(feature, "url"));
        model.setReady(JsonUtils.getBoolean(feature, "ready"));
        return model;
    }

    /**
     * The news page from the features, or "" (callers then use the mobile site's news page).
     */
    public String getNewsUrl() {
        return JsonUtils.getString(getFeature("news"), "url");
    }

    public String getAboutUrl() {
        return featureUrl("about");
    }

    public String getFoodURL() {
        return featureUrl("food");
    }

    // The feature's url, else the page of that name on the mobile site.
    private String featureUrl(String name) {
        String url = JsonUtils.getString(getFeature(name), "url");
        return url.isEmpty() ? InstanceModel.getInstance().getMobileWeb() + "/" + name : url;
    }

    private JSONObject getFeature(String name) {
        String stored = sharedPreferences.getString(FEATURES, null);
        if (stored != null) {
            try {
                JSONArray features = new JSONArray(stored);
                for (int i = 0; i < features.length(); i++) {
                    JSONObject feature = JsonUtils.getJSONObjectFromArray(i, features);
                    if (name.equals(JsonUtils.getString(feature, "name"))) {
                        return feature;
                    }
                }
            } catch (JSONException e) {
                MLog.e(SandboxPreferences.class.getSimpleName(), e);
            }
        }
        return null;
    }
    //endregion

    //region Settings

    public void setReceiveNotifications(boolean receive) {
        sharedPreferences.edit().putBoolean(RECEIVE_NOTIFICATIONS, receive).apply();
    }

    /**
     * On until the user turns notifications off.
     */
    public boolean isReceiveNotifications() {
        return sharedPreferences.getBoolean(RECEIVE_NOTIFICATIONS, true);
    }

    /**
     * Asks the next opened feed to show the keyboard for a comment.
     */
    public void showKeyboardOnStarUp(boolean show) {
        sharedPreferences.edit().putBoolean(KEYBOARD_ON_START, show).apply();
    }

    public boolean isShowKeyboardOnStarUp() {
        return sharedPreferences.getBoolean(KEYBOARD_ON_START, false);
    }
    //endregion

    private void writeString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    private JSONObject readObject(String key) {
        String stored = sharedPreferences.getString(key, null);
        if (stored != null) {
            try {
                return new JSONObject(stored);
            } catch (JSONException e) {
                MLog.e(SandboxPreferences.class.getSimpleName(), e);
            }
        }
        return null;
    }
}
