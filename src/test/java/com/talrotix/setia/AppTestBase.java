package com.talrotix.setia;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** What the app's tests share: the backend stand-in, the app's static state, the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    /**
     * The backend is started once per test class, so state it keeps, such as push ids, can carry
     * from one test to the next.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers (FirebaseInitProvider) as the app
        // starts; Robolectric leaves that to the test.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Creating each declared provider here does what app start does on a device. Without
            // it, Firebase calls made by the code under test would find Firebase uninitialised.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Notification permission is granted so that the app's notifications are not held back.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // These statics outlive any activity, so each test resets them. The tests read
        // "first-second" this way: "4-1" puts 4 on badge and makes badge2 visible.
        MainActivity.bdg = "0-0";
        // The main screen opens on this tab, which is the home tab at position 3.
        MainActivity.lasttab = 3;
        MainActivity.loginResponse = "";
        MainActivity.setidResponse = "";
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. idle() then runs the work
        // it posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** The next activity that the app started, or null. */
    protected Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 10 s of real time. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep. 500 rounds of 20 ms give at least 10 s
        // before failing.
        for (int i = 0; !condition.call(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // idle() lets results that AsyncTask posts back to the main thread arrive, so a
            // waited-for value can change.
            idle();
        }
    }

    /** Plays the page's part: calls the Android bridge that the code put on the WebView. */
    protected void page(WebView webView, String method, String argument) throws Exception {
        // "Android" is the name under which the code registers its JavaScript interface on the
        // WebView.
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        if (argument == null) {
            // getMethod finds only public methods. A null argument selects the no-argument
            // overload.
            bridge.getClass().getMethod(method).invoke(bridge);
        } else {
            bridge.getClass().getMethod(method, String.class).invoke(bridge, argument);
        }
        // Bridge calls may post work to the main thread; it is drained before the test asserts.
        idle();
    }

    protected <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // A missing fragment fails the test here rather than as a later NullPointerException.
        throw new AssertionError(type + " not shown");
    }

    protected String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** A file:// page in this WebView may read no other file or origin. */
    protected void assertFilePagesKeepToThemselves(WebView webView) {
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
    }

    protected void offline() {
        // With no active network, the app's connectivity check reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A token that the backend stand-in issued for one of its accounts. */
    protected String backendToken() throws Exception {
        // This is a real login against the backend, so the token is one the backend accepts in
        // later calls.
        String body = clas_login.post("https://app-service.example/app/ws2/applogin.php", "user=09120000002&pass=secret2");
        return new org.json.JSONObject(body).getString("token");
    }
}
