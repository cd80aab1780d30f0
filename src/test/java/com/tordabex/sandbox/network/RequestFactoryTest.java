/*
 * Exercises RequestFactory's callback conventions through the app's request classes: a successful
 * answer, an HTTP error with its status and body, an unreachable server, and no active network.
 * Answer is the shared callback: Answer.of starts a request with a fresh Answer and polls until
 * some callback sets done. logIn stores the returned token in BstXMPPPreferences, so later
 * requests in the same test run as that user. Other test classes reuse Answer, context and logIn.
 */
package com.tordabex.sandbox.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.serverRequests.LoginRequest;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;

import java.net.ServerSocket;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RequestFactory's conventions, through the app's request classes against the backend stand-in. */
public class RequestFactoryTest extends AppTest {

    /** What one request's callback was given. */
    public static class Answer implements NetworkResponseInterface, LoginRequest.LoginInterface {
        /**
         * done is volatile because a callback may set it on another thread while waitUntil polls
         * it; each callback sets it after the other fields, so a reader that sees done also sees
         * the result.
         */
        public volatile boolean done;
        public Object body;
        public int code;
        public VolleyError error;
        /**
         * A Boolean rather than a boolean, so that null means onNetworkUnAvailable was never
         * called, which the tests tell apart from true and false.
         */
        public Boolean connected;

        /** Starts the request with this answer as its callback and waits for the callback. */
        public static Answer of(Consumer<Answer> request) {
            Answer a = new Answer();
            // The consumer starts the request and passes this Answer as its callback.
            request.accept(a);
            waitUntil(() -> a.done);
            return a;
        }

        private void success(Object response) {
            body = response;
            done = true;
        }

        @Override
        public void onSuccess(String tag, Object key, String response) {
            success(response);
        }

        @Override
        public void onSuccess(String tag, Object key, JSONArray response) {
            success(response);
        }

        @Override
        public void onSuccess(String tag, Object key, JSONObject response) {
            success(response);
        }

        @Override
        public void onSuccess(JSONObject response) {
            success(response);
        }

        @Override
        public void onError(String tag, Object key, int errorCode, VolleyError e) {
            // The tagged form of the error callback hands off to the plain one, so both record the
            // same fields.
            onError(errorCode, e);
        }

        @Override
        public void onError(int errorCode, VolleyError e) {
            code = errorCode;
            error = e;
            done = true;
        }

        @Override
        public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
            connected = isConnectedToInternet;
            done = true;
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through LoginRequest and keeps the token where the login screen stores it. */
    public static JSONObject logIn(String user, String password, String nationCode) throws Exception {
        JSONObject login = (JSONObject) Answer.of(a -> LoginRequest.login(context(), a, user, password, nationCode)).body;
        // The token comes from the login answer's "token" field; if that field is missing,
        // getString throws a JSONException, which logIn declares.
        BstXMPPPreferences.getInstance(context()).setToken(login.getString("token"));
        return login;
    }

    @Test
    public void patchChangesWhatTheNextGetReturns() throws Exception {
        logIn("13800000002", "sandbox2", "86");
        Answer patched = Answer.of(a -> UserProfileRequests.modifyProfile(context(), a, null, null, null, null,
                "Sent as PATCH", null, null, null, null, null, null, null, null, null));
        // The modify answer must reach the JSONArray callback.
        assertTrue(patched.body instanceof JSONArray);

        JSONObject profile = (JSONObject) Answer.of(a -> UserProfileRequests.retrieveBasicProfile(context(), a, 2)).body;
        // Reading the profile back through the parser shows that the sent about-me text was
        // stored.
        assertEquals("Sent as PATCH", UserProfileParser.parseProfile(context(), profile).getAbout_me());
    }

    @Test
    public void badTokenReachesOnErrorWithStatusAndBody() {
        // Replaces any stored token, so getBuddies goes out with a token the backend refuses.
        BstXMPPPreferences.getInstance(context()).setToken("not-a-token");
        Answer a = Answer.of(x -> MemberRequests.getBuddies(context(), x));
        assertEquals(401, a.code);
        // networkResponse.data holds the raw response body, which must mention invalid_token.
        assertTrue(new String(a.error.networkResponse.data).contains("invalid_token"));
    }

    @Test
    public void unreachableServerAndNoNetworkAnswerNetworkUnavailable() throws Exception {
        int closed;
        // Opens a server socket on any free port and closes it at once, which leaves a local port
        // with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closed + "/client/buddies";
        // A refused connection is reported through onNetworkUnAvailable with connected true, and
        // onError is not called.
        Answer down = Answer.of(a -> RequestFactory.makeArrayRequest(context(), Request.Method.GET, url, null, a, "t", null));
        assertEquals(Boolean.TRUE, down.connected);
        assertNull(down.error);

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity check find no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        // Answer.of is not used here, because the callback must already have run by the time
        // getBuddies returns.
        MemberRequests.getBuddies(context(), offline);
        // answered at once, without sending
        assertEquals(Boolean.FALSE, offline.connected);
    }
}
