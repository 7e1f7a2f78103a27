/*
 * Covers the push message service, the settings tab's rows, the loader activity, pin entry and the
 * sync page. Push messages are delivered by calling MyFirebaseMessagingService.onMessageReceived
 * directly, and the posted notifications are read from the shadow NotificationManager. Screens are
 * driven by clicks on view ids and by page() calls on the "Android" bridge. Each test then checks
 * started intents, toasts, prefs or WebView loads. Some loader commands act on MainActivity's
 * static viewPager or profile.wv, so those tests launch MainActivity first.
 */
package com.talrotix.setia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 9, 10, 11, 12 and 15: push messages, the settings rows, the loader, pin and sync. */
public class ScreensTest extends AppTestBase {

    private loader loader(String url) {
        return launch(loader.class, new Intent(app, loader.class).putExtra("url", url));
    }

    private void push(RemoteMessage.Builder message) {
        // Each message goes to a newly set-up service instance.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void dataMessagePostsANotificationThatTheMainScreenClears() {
        // A data message with title, body, image and timestamp produces one notification on the
        // "Khorshid" channel.
        push(new RemoteMessage.Builder("setia@fcm.googleapis.com").addData("title", "پیام تازه")
                .addData("body", "سلام").addData("image", "").addData("timestamp", "1"));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Khorshid", notification.getChannelId());
        assertEquals("پیام تازه", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("سلام", notification.extras.getString(Notification.EXTRA_TEXT));
        launch(MainActivity.class);
        // Launching the main screen leaves no notifications posted.
        assertEquals(0, shadowOf(notifications()).size());

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("setia@fcm.googleapis.com").addData("title", "a").addData("body", "a")
                .addData("image", "").addData("timestamp", "2").addData("openurl", "info.html").build());
        service.onMessageReceived(new RemoteMessage.Builder("setia@fcm.googleapis.com").addData("title", "b").addData("body", "b")
                .addData("image", "").addData("timestamp", "3").addData("openurl", "faq.html").build());
        // Each notification's content intent keeps its own openurl, so the second message must not
        // overwrite the first one's extra.
        assertEquals("info.html", shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getStringExtra("openurl"));
        assertEquals("faq.html", shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent().getStringExtra("openurl"));
    }

    @Test
    public void dataMessageMissingAFieldPostsNothing() {
        // This message lacks a timestamp, and a message missing any of the fields produces no
        // notification.
        push(new RemoteMessage.Builder("setia@fcm.googleapis.com").addData("title", "پیام تازه")
                .addData("body", "سلام").addData("image", ""));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void settingsRowsOpenTheirPages() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View rows = fragment(main, settings.class).getView();
        // ids and pages are parallel arrays, so row i must open loader with pages[i]; the blog row
        // passes a full URL and the others pass asset names.
        int[] ids = {R.id.infolyt, R.id.supportlyt, R.id.ruleslyt, R.id.maillyt, R.id.passlyt, R.id.supportlyt2,
                R.id.bloglyt, R.id.marriedlyt, R.id.smslyt};
        String[] pages = {"info.html", "faq.html", "rules.html", "settings/setting.html", "settings/changepass.html",
                "settings/support.html", "https://app-host.example/blog/", "married.html", "smsplan.html"};
        for (int i = 0; i < ids.length; i++) {
            rows.findViewById(ids[i]).performClick();
            Intent intent = started();
            assertEquals(loader.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i], intent.getStringExtra("url"));
        }
        // The pin, rate, help and share rows start their own intents instead of loader.
        rows.findViewById(R.id.pinlyt).performClick();
        assertEquals(pin.class.getName(), started().getComponent().getClassName());
        rows.findViewById(R.id.ratelyt).performClick();
        assertEquals("market://details?id=com.talrotix.setia", started().getDataString());
        rows.findViewById(R.id.helplyt).performClick();
        assertEquals("https://www.aparat.com/app-channel", started().getDataString());
        rows.findViewById(R.id.sharelyt).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        assertFilePagesKeepToThemselves(settings.wv);
        // After the "sendsms:" command the address runs to the next colon, and everything after
        // it, colons included, becomes the body. "sendsms:3000" has no body, so nothing is
        // started.
        page(settings.wv, "command", "sendsms:3000:code:12");
        Intent sms = started();
        assertEquals("3000", sms.getStringExtra("address"));
        assertEquals("code:12", sms.getStringExtra("sms_body"));
        page(settings.wv, "command", "sendsms:3000");
        assertNull(started());
    }

    @Test
    public void supportRowHidesItsBadge() {
        // With "0-5" the second number is shown on settings.badge2, and opening the support row
        // hides it.
        MainActivity.bdg = "0-5";
        View rows = fragment(launch(MainActivity.class), settings.class).getView();
        assertEquals("5", settings.badge2.getText().toString());
        assertEquals(View.VISIBLE, settings.badge2.getVisibility());
        rows.findViewById(R.id.supportlyt2).performClick();
        assertEquals(View.GONE, settings.badge2.getVisibility());
    }

    @Test
    public void settingsLogoutAsksFirst() throws Exception {
        String token = backendToken();
        clas_login.post("https://app-host.example/app/ws2/setid.php", "token=" + token + "&regid=push-4");
        prefs("user").edit().putString("token", token).commit();
        MainActivity main = launch(MainActivity.class);
        fragment(main, settings.class).getView().findViewById(R.id.gtlogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the token and the screen; only the positive one logs out and
        // then clears the backend's push id.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(token, prefs("user").getString("token", null));
        assertFalse(main.isFinishing());

        fragment(main, settings.class).getView().findViewById(R.id.gtlogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", prefs("user").getString("token", null));
        assertEquals(mainlogin.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        waitFor(() -> BackendServer.pushId(token) == null);
    }

    @Test
    public void loaderReadsAssetPagesAndRunsTheirCommands() throws Exception {
        launch(MainActivity.class);
        loader loader = loader("faq.html");
        assertEquals("file:///android_asset/www/faq.html", loaded(loader.wv));
        assertFilePagesKeepToThemselves(loader.wv);
        // share: opens a chooser whose inner intent text ends with the argument.
        page(loader.wv, "command", "share:09120000001");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("09120000001"));
        page(loader.wv, "command", "sendsms:09120000001:hello");
        Intent sms = started();
        assertEquals("09120000001", sms.getStringExtra("address"));
        assertEquals("hello", sms.getStringExtra("sms_body"));

        // gttab:1 switches MainActivity's pager to tab 1 and closes the loader.
        page(loader.wv, "command", "gttab:1");
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertTrue(loader.isFinishing());
        assertEquals("https://app-host.example/blog/", loaded(loader("https://app-host.example/blog/").wv));
    }

    @Test
    public void loaderActivationCommandsReloadHomeAndToast() throws Exception {
        launch(MainActivity.class);
        loader loader = loader("settings/setting.html");
        // A successful activation reloads the home page once, toasts and closes the loader.
        // accountkitfalse only toasts an error, so the reload count stays at 1.
        page(loader.wv, "command", "telegramsettrue");
        assertEquals(1, shadowOf(profile.wv).getReloadInvocations());
        assertEquals("تلگرام با موفقیت همگام شد", ShadowToast.getTextOfLatestToast());
        assertTrue(loader.isFinishing());
        loader = loader("settings/setting.html");
        page(loader.wv, "command", "accountkitfalse");
        assertEquals("خطا در فعالسازی", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(profile.wv).getReloadInvocations());
    }

    @Test
    public void loaderLogoutCommandClearsTheTokenAndOpensLogin() throws Exception {
        prefs("user").edit().putString("token", "abcdef123").commit();
        loader loader = loader("settings/setting.html");
        // The logout command works without MainActivity running: it clears the token, opens login
        // and finishes the loader.
        page(loader.wv, "command", "logout");
        assertEquals("", prefs("user").getString("token", null));
        assertEquals(mainlogin.class.getName(), started().getComponent().getClassName());
        assertTrue(loader.isFinishing());
    }

    @Test
    public void loaderOpensBankAndTelegramLinksOutsideAndWalksBack() {
        loader loader = loader("smsplan.html");
        WebView wv = loader.wv;
        // Bank, t.me and unknown hosts return true and open outside. Asset pages and app-service
        // URLs start nothing and load in place.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://bank.example/pay"));
        assertEquals("https://bank.example/pay", started().getDataString());
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://t.me/example"));
        assertEquals("https://t.me/example", started().getDataString());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///android_asset/www/info.html");
        assertNull(started());
        assertEquals("file:///android_asset/www/info.html", loaded(wv));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://other.example/page"));
        assertEquals("https://other.example/page", started().getDataString());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://app-service.example/app/ws2/plan.php");
        assertNull(started());
        assertEquals("https://app-service.example/app/ws2/plan.php", loaded(wv));

        shadowOf(wv).setCanGoBack(true);
        // Back walks the WebView's history while there is any, and closes the loader only when
        // there is none.
        loader.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(loader.isFinishing());
        shadowOf(wv).setCanGoBack(false);
        loader.onBackPressed();
        assertTrue(loader.isFinishing());
    }

    @Test
    public void loaderFileChooserOpensThePickerAndDropsAnEarlierRequest() {
        loader loader = loader("settings/support.html");
        boolean[] dropped = {false};
        // The first callback records whether it received null, which is how the loader drops an
        // earlier pending request.
        ValueCallback<Uri[]> callback = value -> dropped[0] = value == null;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(shadowOf(loader.wv).getWebChromeClient().onShowFileChooser(loader.wv, callback, params));
        // The picker is started for a result with the intent that the params create.
        Intent request = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertTrue(shadowOf(loader.wv).getWebChromeClient().onShowFileChooser(loader.wv, value -> { }, params));
        assertTrue(dropped[0]);
    }

    @Test
    public void matchingPinsOfFiveDigitsAreSaved() {
        pin screen = launch(pin.class);
        ((EditText) screen.findViewById(R.id.pinView)).setText("12345");
        assertTrue(screen.findViewById(R.id.pinView2).hasFocus());
        ((EditText) screen.findViewById(R.id.pinView2)).setText("12345");
        screen.findViewById(R.id.setpin).performClick();
        assertEquals("12345", prefs("user").getString("pin", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pinsThatDifferOrAreShortAreNotSaved() {
        pin screen = launch(pin.class);
        // The first pair differs in its last digit; the second matches but has only 4 digits. Both
        // are refused and nothing is saved.
        String[][] entries = {{"12345", "12346"}, {"1234", "1234"}};
        for (String[] entry : entries) {
            ((EditText) screen.findViewById(R.id.pinView)).setText(entry[0]);
            ((EditText) screen.findViewById(R.id.pinView2)).setText(entry[1]);
            screen.findViewById(R.id.setpin).performClick();
            assertEquals("اطلاعات بدرستی وارد نشده است", ShadowToast.getTextOfLatestToast());
        }
        assertNull(prefs("user").getString("pin", null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void syncPageGetsTheStoredUserAndOpensTheMainScreen() throws Exception {
        // The password holds "&", "=" and "#", which must reach the page encoded as %26, %3D and
        // %23 so that they cannot break the fragment's fields.
        prefs("user").edit().putString("user", "09120000001").putString("pass", "se&cret=1#").commit();
        sync screen = launch(sync.class);
        assertEquals("file:///android_asset/www/sync.html#user=09120000001&pass=se%26cret%3D1%23", loaded(screen.wv));
        assertFilePagesKeepToThemselves(screen.wv);
        // gtloader with an empty argument opens the main screen and closes the sync screen.
        page(screen.wv, "gtloader", "");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
