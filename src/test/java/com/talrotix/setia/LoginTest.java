/*
 * Drives the splash, login and sign-up screens under Robolectric, with the BackendServer started
 * by AppTestBase answering the login POST. Each test starts from the static state that resetApp
 * sets. It fills or clicks views by id, then checks the started intents, the toasts, the "user"
 * prefs and what the WebViews loaded. The login reply arrives asynchronously, so tests that reach
 * the network poll with waitFor instead of a single idle.
 */
package com.talrotix.setia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: start, auto-login, login, sign-up and the login screen's links. */
public class LoginTest extends AppTestBase {

    /**
     * Each call launches a new mainlogin, so repeated submits in one test never share form state;
     * the click comes last, so the submit's synchronous effects, such as validation errors and
     * toasts, are already in place on return.
     */
    private mainlogin fill(String mobile, String password, boolean terms) {
        mainlogin login = launch(mainlogin.class);
        ((EditText) login.findViewById(R.id.input_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(terms);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void splashOpensTheLoginScreen() {
        splash splash = launch(splash.class);
        // started() pops the next recorded start, so this checks that the splash's first start is
        // the login screen.
        assertEquals(mainlogin.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedTokenSkipsToTheMainScreen() {
        // A 9-character token skips to the main screen while the 5-character one in the next test
        // does not, which puts the accepted minimum somewhere from 6 to 9 characters.
        prefs("user").edit().putString("token", "abcdef123").commit();
        mainlogin login = launch(mainlogin.class);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void shortStoredTokenStaysOnTheLoginScreen() {
        prefs("user").edit().putString("token", "abcde").commit();
        assertFalse(launch(mainlogin.class).isFinishing());
        assertNull(started());
    }

    @Test
    public void loginStoresTheTokenAndOpensTheMainScreenWithBadges() throws Exception {
        mainlogin login = fill("09120000001", "secret1", true);
        WebView tokenPage = login.findViewById(R.id.settoken);
        // The token page loads only after the asynchronous login reply has been read, so this
        // polls for up to 10 s.
        waitFor(() -> loaded(tokenPage) != null);
        String token = prefs("user").getString("token", "");
        // The backend issues a 32-character token for this account; the same stored value must
        // appear as the fragment of settoken.html.
        assertEquals(32, token.length());
        assertEquals("file:///android_asset/www/settoken.html#" + token, loaded(tokenPage));

        // The page answering register("login") is what moves the app on to MainActivity.
        page(tokenPage, "register", "login");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(login.isFinishing());
        launch(MainActivity.class);
        // resetApp set bdg to "0-0", so these counts can only come from the login flow.
        assertEquals("3", MainActivity.badge.getText().toString());
        assertEquals("2", MainActivity.badge2.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.badge.getVisibility());
    }

    @Test
    public void refusedLoginToastsTheBackendsTextAndEnablesTheButton() throws Exception {
        mainlogin login = fill("09120000001", "wrong-password", true);
        // The button becomes enabled again once the refused reply has been handled, which is the
        // signal to stop waiting.
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals("شماره همراه یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("user").getString("token", ""));
        assertNull(started());
    }

    @Test
    public void incompleteFormSendsNoRequest() {
        fill("09120000001", "secret1", false);
        // Unchecked terms raise two toasts in turn, so the earlier one is checked with showedToast
        // and the later one is the latest toast.
        assertTrue(ShadowToast.showedToast("فوانین تایید نشده است"));
        assertEquals("اطلاعات درخواستی را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
        // "09120" has 5 characters, one below the minimum, so the error is set on the mobile
        // field; "12345" does the same for the password.
        mainlogin login = fill("09120", "secret1", true);
        assertEquals("حداقل 6 کارکتر", ((EditText) login.findViewById(R.id.input_mobile)).getError().toString());
        login = fill("09120000001", "12345", true);
        assertEquals("حداقل 6 کارکتر", ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // No dialog of any kind means no progress dialog opened, so no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginWithNoNetworkToastsAndStops() {
        // With no active network the check fails before any request is made, so the token page
        // never loads.
        offline();
        mainlogin login = fill("09120000001", "secret1", true);
        assertEquals("عدم دسترسی به شبکه", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(loaded(login.findViewById(R.id.settoken)));
    }

    @Test
    public void signUpOpensTheBackendsPageAndKeepsItsToken() throws Exception {
        mainlogin login = launch(mainlogin.class);
        // Both sign-up controls start register with the same "url" extra; that intent is then used
        // to launch it.
        login.findViewById(R.id.btn_signup).performClick();
        Intent intent = started();
        assertEquals(register.class.getName(), intent.getComponent().getClassName());
        login.findViewById(R.id.link_signup).performClick();
        assertEquals(intent.getStringExtra("url"), started().getStringExtra("url"));

        register signUp = launch(register.class, intent);
        WebView page = signUp.findViewById(R.id.wv);
        assertEquals("https://app-service.example/app/ws2/register.php", loaded(page));
        assertFilePagesKeepToThemselves(page);
        // The same bridge method does two jobs: a token argument is stored and put into
        // settoken.html's fragment, and "login" then opens the main screen.
        page(page, "register", "token123456");
        assertEquals("token123456", prefs("user").getString("token", ""));
        assertEquals("file:///android_asset/www/settoken.html#token123456", loaded(page));
        page(page, "register", "login");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void signUpRefreshReloadsOrBlanksWhenOffline() {
        register signUp = launch(register.class, new Intent(app, register.class).putExtra("url", "https://app-service.example/app/ws2/register.php"));
        WebView page = signUp.findViewById(R.id.wv);
        // A load error hides the page and blanks it; onRefresh reloads the saved url when online,
        // and blanks and toasts when offline.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "https://app-service.example/app/ws2/register.php");
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals("about:blank", loaded(page));
        signUp.onRefresh();
        assertEquals("https://app-service.example/app/ws2/register.php", loaded(page));
        assertEquals(View.VISIBLE, page.getVisibility());
        offline();
        signUp.onRefresh();
        assertEquals("about:blank", loaded(page));
        assertEquals("عدم دسترسی به شبکه", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenTelegramAndThePrivacyPage() {
        mainlogin login = launch(mainlogin.class);
        // The Telegram link leaves the app through an ACTION_VIEW intent, while the privacy link
        // stays in the in-screen WebView.
        login.findViewById(R.id.telegram).performClick();
        Intent telegram = started();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("http://telegram.me/example_support", telegram.getDataString());

        WebView privacy = login.findViewById(R.id.forget);
        login.findViewById(R.id.privacy).performClick();
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals("file:///android_asset/www/rules.html", loaded(privacy));
        // Back hides the privacy panel first and does not leave the screen.
        login.onBackPressed();
        assertEquals(View.GONE, privacy.getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        mainlogin login = launch(mainlogin.class);
        // The first back press only toasts; an immediate second press finishes the screen.
        login.onBackPressed();
        assertEquals("برای خروج کلید بازگشت را مجددا لمس کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
