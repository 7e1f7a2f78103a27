/*
 * Runs MainActivity and its four tab fragments under Robolectric. The fragments' WebViews and
 * badges are read through static fields on MainActivity, search, msg, profile and settings. Tests
 * that reach the backend get a real token from backendToken, store it in the "user" prefs, and
 * poll BackendServer.pushId with waitFor, since the backend is updated only after the launch
 * returns. Network loss is simulated by clearing the active NetworkInfo, and page load failures by
 * calling the WebViewClient's onReceivedError directly.
 */
package com.talrotix.setia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 6, 7, 8, 13, 14 and 16: the main screen, its tabs and what starts with it. */
public class MainScreenTest extends AppTestBase {

    /**
     * Reads the resource id that the tab's custom ImageView drawable was created from, so icons
     * can be compared with R.drawable ids.
     */
    private int icon(TabLayout tabs, int position) {
        return shadowOf(((ImageView) tabs.getTabAt(position).getCustomView()).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensOnHomeWithFourTabsSwappingIconsAndBadges() {
        // With "4-1", the first number is shown on badge and the second keeps badge2 visible;
        // resetApp's default is "0-0".
        MainActivity.bdg = "4-1";
        MainActivity main = launch(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The screen opens on position 3, the value that resetApp puts in lasttab.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.home2, icon(tabs, 3));
        assertEquals(R.drawable.msg, icon(tabs, 2));
        assertEquals("4", MainActivity.badge.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.badge.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.badge2.getVisibility());

        // The selected tab takes its "2" icon and home goes back to its plain one; badge hides
        // while badge2 stays visible.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals(R.drawable.msg2, icon(tabs, 2));
        assertEquals(R.drawable.home, icon(tabs, 3));
        assertEquals(View.GONE, MainActivity.badge.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.badge2.getVisibility());
    }

    @Test
    public void secondReselectReloadsTheTabsPage() {
        MainActivity main = launch(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // The page is moved off search.html so that a reselect of the current tab can be seen to
        // reload it.
        search.wv.loadUrl("file:///android_asset/www/info.html");
        tabs.getTabAt(1).select();
        assertEquals("file:///android_asset/www/search.html", loaded(search.wv));
    }

    @Test
    public void logoutClearsTheTokenTellsTheBackendAndOpensLogin() throws Exception {
        String token = backendToken();
        // The push id is registered first so that logout has a backend entry to clear; the final
        // waitFor passes only once the backend forgets it.
        clas_login.post("https://backend.example/app/ws2/setid.php", "token=" + token + "&regid=push-1");
        assertEquals("push-1", BackendServer.pushId(token));
        prefs("user").edit().putString("token", token).commit();
        MainActivity main = launch(MainActivity.class);

        main.findViewById(R.id.logouttext).performClick();
        // Logout stores an empty token instead of removing the key; the null default would reveal
        // a removal.
        assertEquals("", prefs("user").getString("token", null));
        assertEquals(mainlogin.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        waitFor(() -> BackendServer.pushId(token) == null);
    }

    @Test
    public void storedPushIdReachesTheBackendWhenTheMainScreenStarts() throws Exception {
        String token = backendToken();
        prefs("user").edit().putString("token", token).commit();
        // A regId already in the "firebase" prefs is sent for the stored token when the main
        // screen starts.
        prefs("firebase").edit().putString("regId", "push-2").commit();
        launch(MainActivity.class);
        waitFor(() -> "push-2".equals(BackendServer.pushId(token)));
    }

    @Test
    public void newPushIdFromFirebaseReachesTheBackend() throws Exception {
        String token = backendToken();
        prefs("user").edit().putString("token", token).commit();
        launch(MainActivity.class);
        MyFirebaseMessagingService service = org.robolectric.Robolectric.setupService(MyFirebaseMessagingService.class);
        // onNewToken both stores the new regId and passes it on to the backend.
        service.onNewToken("push-3");
        idle();
        assertEquals("push-3", prefs("firebase").getString("regId", null));
        waitFor(() -> "push-3".equals(BackendServer.pushId(token)));
    }

    @Test
    public void searchAndMessageRefreshCallThePageAndOpenLinksInTheLoader() throws Exception {
        MainActivity main = launch(MainActivity.class);
        assertEquals("file:///android_asset/www/search.html", loaded(search.wv));
        assertEquals("file:///android_asset/www/msg.html", loaded(msg.wv));
        assertFilePagesKeepToThemselves(search.wv);
        assertFilePagesKeepToThemselves(msg.wv);
        // When online, refresh runs a javascript: URL in the loaded page instead of reloading it.
        fragment(main, search.class).onRefresh();
        idle();
        assertEquals("javascript:firstload2()", loaded(search.wv));
        fragment(main, msg.class).onRefresh();
        idle();
        assertEquals("javascript:updatelist();getmsg();", loaded(msg.wv));

        // The msg page's gtloader call opens loader with its argument unchanged as the "url"
        // extra.
        page(msg.wv, "gtloader", "settings/support.html");
        Intent intent = started();
        assertEquals(loader.class.getName(), intent.getComponent().getClassName());
        assertEquals("settings/support.html", intent.getStringExtra("url"));
    }

    @Test
    public void refreshWithNoNetworkBlanksThePageAndBringsItBackOnline() {
        MainActivity main = launch(MainActivity.class);
        // The current network is saved here so that it can be restored after the offline part.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        offline();
        fragment(main, search.class).onRefresh();
        assertEquals("about:blank", loaded(search.wv));
        assertEquals("عدم دسترسی به شبکه", ShadowToast.getTextOfLatestToast());
        fragment(main, profile.class).onRefresh();
        assertEquals("about:blank", loaded(profile.wv));
        // Load errors on profile and msg hide those pages; the refreshes below must both reload
        // the original pages and make them visible again.
        shadowOf(profile.wv).getWebViewClient().onReceivedError(profile.wv, -2, "offline", "file:///android_asset/www/plan.html");
        shadowOf(msg.wv).getWebViewClient().onReceivedError(msg.wv, -2, "offline", "file:///android_asset/www/msg.html");
        assertEquals(View.INVISIBLE, msg.wv.getVisibility());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        fragment(main, search.class).onRefresh();
        fragment(main, profile.class).onRefresh();
        fragment(main, msg.class).onRefresh();
        idle();
        assertEquals("file:///android_asset/www/search.html", loaded(search.wv));
        assertEquals("file:///android_asset/www/plan.html", loaded(profile.wv));
        assertEquals(View.VISIBLE, profile.wv.getVisibility());
        assertEquals("file:///android_asset/www/msg.html", loaded(msg.wv));
        assertEquals(View.VISIBLE, msg.wv.getVisibility());
    }

    @Test
    public void homeCloseAppLogsOut() throws Exception {
        // A non-empty token is stored so that closeApp's clearing of it can be seen.
        prefs("user").edit().putString("token", "abcdef123").commit();
        MainActivity main = launch(MainActivity.class);
        assertEquals("file:///android_asset/www/plan.html", loaded(profile.wv));
        page(profile.wv, "closeApp", null);
        assertEquals("", prefs("user").getString("token", null));
        assertEquals(mainlogin.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeKeepsPortalLinksInsideAndOpensOthersOutside() {
        launch(MainActivity.class);
        WebView home = profile.wv;
        assertFilePagesKeepToThemselves(home);
        // false means the WebView loads the portal page itself. gotobank.php is on the same host
        // yet opens outside, so the rule is not by host alone.
        assertFalse(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "https://portal.example/app/ws2/plan/list.php"));
        assertNull(started());
        String bank = "https://portal.example/app/ws2/plan/gotobank.php?factor=12";
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, bank));
        assertEquals(bank, started().getDataString());
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "https://other.example/"));
        assertEquals("https://other.example/", started().getDataString());
    }

    @Test
    public void fifthLaunchShowsTheRatingDialog() {
        // Each pass creates a new activity, so the launch count must persist across instances; the
        // dialog appears only on the fifth launch.
        for (int i = 0; i < 4; i++) {
            launch(MainActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch(MainActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.ratetitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backOnEachTabWalksItsHistoryThenLeavesOnASecondPress() {
        // Tabs 3, 1 and 2 show profile, search and msg; tab 0, settings, has its own test below.
        for (int tab : new int[]{3, 1, 2}) {
            MainActivity main = launch(MainActivity.class);
            MainActivity.viewPager.setCurrentItem(tab);
            WebView page = tab == 3 ? profile.wv : tab == 1 ? search.wv : msg.wv;
            // While the page has history, back calls goBack once and neither toasts nor leaves.
            shadowOf(page).setCanGoBack(true);
            main.onBackPressed();
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            shadowOf(page).setCanGoBack(false);
            main.onBackPressed();
            assertEquals("برای خروج کلید بازگشت را مجددا لمس کنید", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void backOnSettingsClosesTheWebPanelFirst() {
        MainActivity main = launch(MainActivity.class);
        MainActivity.viewPager.setCurrentItem(0);
        // On the settings tab an open webpanel takes the first back press: it is hidden,
        // settings.wv is reset to loading.html, and no toast is shown.
        settings.webpanel.setVisibility(View.VISIBLE);
        main.onBackPressed();
        assertEquals(View.GONE, settings.webpanel.getVisibility());
        assertEquals("file:///android_asset/www/loading.html", loaded(settings.wv));
        assertEquals(0, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }
}
