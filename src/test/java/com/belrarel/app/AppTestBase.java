/*
 * Base class for Robolectric tests that need the whole app. Before each test it resets the
 * database helper singleton, makes the device look offline, registers every content provider the
 * manifest declares, and starts a StubServer on the port of the app's base URL. After each test it
 * stops that server. Subclasses drive screens and wait for their network callbacks with waitFor,
 * and they prepare server data over plain HTTP with call, code and signUp, which reach the same
 * base URL the app uses.
 */
package com.belrarel.app;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.belrarel.app.helpers.DbHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (its application, then the providers of its manifest) and the
 * server stand-in on the port of the app's base-URL string, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * All three are set in startApp for every test; server is the one that stopServer stops.
     */
    protected App app;
    protected ContentResolver resolver;
    protected StubServer server;

    @Before
    public void startApp() throws Exception {
        // The provider's helper is a process-wide singleton; each test is a new process.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        instance.set(null, null);

        app = (App) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Only the server stand-in is reachable: the device-name lookup that RegisterActivity
        // starts would go online unless it may see that the device has no network.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // A null active network makes code that checks connectivity see no network; the permission
        // granted just before is what lets that check run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // GET_PROVIDERS is what fills the providers array. The classes come from the manifest
        // rather than from a list here, so a provider added to the manifest is set up with no
        // change to this class.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(
                    android.content.ContentProvider.class), provider.authority);
        }
        // Only the port is taken from the base URL, so the server listens where the app's requests
        // go; for example, a base URL on port 8080 starts it on 8080.
        server = StubServer.start(Uri.parse(app.getString(R.string.user_service_base_url)).getPort());
    }

    @After
    public void stopServer() {
        // Every test starts a new server on the same port, so each one is stopped before the next
        // startApp.
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, as network callbacks arrive on it.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is checked only while the condition is false, so a condition that is
        // already true returns at once without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling for 10 ms of looper time runs the callbacks posted so far, and the real 5 ms
            // sleep gives other threads time to deliver more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * Sends a request to the stand-in's API, with the access token when one is given, and returns
     * the answer's body. An error status throws, as HttpURLConnection does, so a setup step that
     * the stand-in refuses fails the test at once.
     */
    protected String call(String method, String path, String body, String token) throws Exception {
        // The path follows the base URL after "api/v1/", so the base URL must end with a slash;
        // for example, path "users/auth" goes to the base URL plus "api/v1/users/auth".
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.user_service_base_url)
                + "api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the input stream is what sends the request and waits for the answer; the whole
        // body is decoded as UTF-8.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The code the stand-in sends the user (by SMS in real life). */
    protected String code(String username) throws Exception {
        // The code is the answer's data.token member, read by data().
        return data(call("GET", "users/" + username + "/token", null, null), "token");
    }

    /**
     * Leaves the stand-in with an active user, as the registration jobs would: signs up with the
     * password and the further user fields given as JSON members (",\"phone\":...", or ""),
     * activates with the code sent and signs in. Returns the access token sign-in gives.
     */
    protected String signUp(String username, String password, String fields) throws Exception {
        // The user object is left open so that fields can append members to it. For example,
        // signUp("+255700", "pw", "") posts {"user":{"username":"+255700","password":"pw"}}.
        String user = "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"";
        call("POST", "users", "{\"user\":" + user + fields + "}}", null);
        call("PUT", "users/activateaccount", "{\"username\":\"" + username + "\",\"token\":\"" + code(username) + "\"}", null);
        // Sign-in reuses the same object closed with one brace, without the extra fields, and the
        // token returned is the answer's data.accessToken.
        return data(call("POST", "users/auth", user + "}", null), "accessToken");
    }

    private static String data(String json, String name) {
        // An answer with no "data" object, or without the named member, throws here and fails the
        // step that asked.
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("data").get(name).getAsString();
    }
}
