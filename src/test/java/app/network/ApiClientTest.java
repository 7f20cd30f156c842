/*
 * The tests run ApiClient in Robolectric against a BackendStandIn server, which each test opens in
 * try-with-resources. setUp resets app state and builds a client on a fresh Activity. call() turns
 * the asynchronous callback into a "status:body" string and blocks until it arrives. The tests
 * check a plain round trip, a single token refresh with the request replayed, and a failed refresh
 * that signs the user out instead of reporting.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BackendStandIn.await;

import android.app.Activity;
import android.content.Intent;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.view.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import testsupport.BackendStandIn;
import testsupport.FreshApp;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Activity activity;
    private ApiClient client;

    @Before
    public void setUp() {
        FreshApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new ApiClient(activity);
    }

    private String call(String method, String token, String path, HashMap<String, Object> params) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // The status and body are joined with a colon, so a null body reads as "...:null" and a
        // successful reply starts with "success:".
        kotlin.jvm.functions.Function3<String, String, com.android.volley.VolleyError, Unit> done = (r, body, error) -> {
            result.set(r + ":" + body);
            return Unit.INSTANCE;
        };
        if (method.equals("GET")) {
            client.get(token, path, false, false, false, done);
        } else {
            client.post(token, path, false, params, false, false, done);
        }
        // This polls until the callback has run, so the reply is read only after it arrives.
        await(() -> result.get() != null);
        return result.get();
    }

    private JSONObject logIn() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile_number", "91234567");
        params.put("password", "Passw0rd!");
        String reply = call("POST", null, "/login/mobile", params);
        assertTrue(reply, reply.startsWith("success:"));
        // The eight characters of "success:" are stripped before parsing; the later substring(8)
        // calls do the same.
        return new JSONObject(reply.substring("success:".length())).getJSONObject("data");
    }

    @Test
    public void getAndPostReachTheirCallbacksWithTheServersBody() throws Exception {
        try (BackendStandIn backend = new BackendStandIn()) {
            assertTrue(logIn().getString("access_token").length() > 10);
            String banners = call("GET", null, "/app_banner/get_all", null);
            assertTrue(banners, banners.startsWith("success:") && new JSONObject(banners.substring(8)).getJSONObject("data").getJSONArray("banners").length() > 0);
        }
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndTheRequestReplayed() throws Exception {
        // The flag gives access tokens a lifetime of 1, and the test relies on the 1500 ms sleep
        // outlasting it, so the profile call meets an expired token.
        try (BackendStandIn backend = new BackendStandIn("--access-ttl", "1")) {
            JSONObject tokens = logIn();
            SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(activity);
            // Saving both tokens lets the client find the refresh token when the server refuses
            // the old access token.
            prefs.saveTokens(tokens.getString("access_token"), tokens.getString("refresh_token"));
            Thread.sleep(1500);
            String profile = call("GET", tokens.getString("access_token"), "/profile/get", null);
            assertTrue(profile, profile.startsWith("success:"));
            assertEquals("91234567", new JSONObject(profile.substring(8)).getJSONObject("data").getJSONObject("profile").getString("handphone"));
            // The stored token must have been replaced by the refreshed one, and the console must
            // show exactly one refresh, so the replayed request did not refresh again.
            assertNotEquals(tokens.getString("access_token"), prefs.getAccessToken());
            assertEquals(1, backend.console().stream().filter(l -> l.contains("/login/refresh_token")).count());
        }
    }

    @Test
    public void aFailedRefreshForTheProfileRevokesTheDeviceTokenInsteadOfReporting() throws Exception {
        try (BackendStandIn backend = new BackendStandIn()) {
            SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(activity);
            // The test expects the server to reject both of these tokens, so the refresh fails
            // too.
            prefs.saveTokens("stale-access", "stale-refresh");
            AtomicReference<String> reported = new AtomicReference<>();
            client.get("stale-access", "/profile/get", false, false, false, (r, body, error) -> {
                reported.set(r);
                return Unit.INSTANCE;
            });
            // The cleared access token marks the sign-out. The test then expects LoginActivity to
            // have been started, no callback at all, and a device-token revoke request on the
            // console.
            await(() -> prefs.getAccessToken() == null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertNull(reported.get());
            assertTrue(backend.console().stream().anyMatch(l -> l.contains("/notification/revoke_device_token")));
        }
    }
}
