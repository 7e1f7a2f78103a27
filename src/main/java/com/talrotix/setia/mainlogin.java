/*
 * Login screen. When a stored token exists and the network is up, it goes straight to
 * MainActivity; otherwise it validates the mobile and password fields and posts them through
 * clas_login. The reply is read from the shared MainActivity.loginResponse, which a one-second
 * timer polls up to 20 times. On success the token is saved in the user preferences and passed to
 * a hidden asset page in the tokenvw WebView, which finishes login by calling back through the
 * Android bridge's register method. A second WebView, forget, shows the bundled rules page as an
 * overlay that the back button closes first.
 */
package com.talrotix.setia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class mainlogin extends Activity {

    public EditText input_mobile;
    /**
     * Static copies of the last submitted credentials, set in login just before the request.
     */
    public static String user;
    public static String pass;
    private EditText input_pass;
    private Button loginButton;
    private Button signupButton;
    private static final String TAG = "LoginActivity";
    private ProgressDialog pDialog;
    private static final int REQUEST_SIGNUP = 0;
    /**
     * Poll count for the current login attempt; reset to 0 for each attempt and stopped at 20.
     */
    public Integer ticks;
    /**
     * Filled by checkLogin from preferences; five characters or fewer count as not logged in.
     */
    public static String token="";
    public TextView signupLink;
    public TextView telegram;
    public TextView privacy;
    public WebView forget,tokenvw;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * never exits.
     */
    private long mBackPressed;
    /**
     * Window, in milliseconds, for the second back press that exits.
     */
    private static final int TIME_INTERVAL = 2000;
    public CheckBox terms;
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If setting up the layout throws, the error is logged and the setup is tried once more.
        try {
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mainlogin);


        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate", e);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mainlogin);
        }

        Typeface Font= Typeface.createFromAsset(getAssets(),"fonts/Yekan.ttf");


            // checkLogin runs only with a connection. It may finish this activity, but the rest of
            // onCreate still runs and wires up the views.
            ConnectivityManager connMgr = (ConnectivityManager)
                    getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
            {
                checkLogin();

            }
        input_mobile=findViewById(R.id.input_mobile);
        input_pass=findViewById(R.id.input_password);
        loginButton=findViewById(R.id.btn_login);
        signupButton=findViewById(R.id.btn_signup);
        signupLink=findViewById(R.id.link_signup);
        telegram=findViewById(R.id.telegram);
        privacy=findViewById(R.id.privacy);
        forget=findViewById(R.id.forget);
        tokenvw=findViewById(R.id.settoken);
        terms=findViewById(R.id.checkBox1);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Both sign-up controls open register with the same registration URL.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Signup activity
                Intent intent = new Intent(getApplicationContext(), register.class).putExtra("url", "https://app-service.example/app/ws2/register.php");
                startActivity(intent);
            }
        });
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Signup activity
                Intent intent = new Intent(getApplicationContext(), register.class).putExtra("url", "https://app-service.example/app/ws2/register.php");
                startActivity(intent);
            }
        });
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the support channel in Telegram
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/example_support"));
                startActivity(intent);
            }
        });
        // forget shows the rules page: it has JavaScript enabled and does not save form data or
        // passwords.
        forget.setWebChromeClient(new WebChromeClient());
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        WebSettings settings = forget.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(false);
        settings.setGeolocationEnabled(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // android 15 with disable darkmode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            settings.setForceDark(WebSettings.FORCE_DARK_OFF);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Unlike in loader, scripts on file pages here may reach other file and web origins.
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loading.html is requested and then replaced at once by rules.html; the WebView
                // is then shown as an overlay on the form.
                forget.loadUrl("file:///android_asset/www/loading.html");
                forget.loadUrl("file:///android_asset/www/rules.html");
                forget.setVisibility(View.VISIBLE);
            }

        });

        signupLink.setTypeface(Font);
        telegram.setTypeface(Font);
        loginButton.setTypeface(Font);
        privacy.setTypeface(Font);
        terms.setTypeface(Font);


        // tokenvw stays hidden and hosts settoken.html; DOM storage is on so that page can keep
        // what it receives.
        WebSettings tokenSettings = tokenvw.getSettings();
        tokenSettings.setJavaScriptEnabled(true);
        tokenSettings.setAllowFileAccess(true);
        tokenSettings.setDomStorageEnabled(true);  // Enable DOM storage
        tokenSettings.setAllowContentAccess(true);  // Allow content:// access
        tokenSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        tokenSettings.setDatabaseEnabled(false);
        tokenSettings.setGeolocationEnabled(false);
        tokenSettings.setSaveFormData(false);
        tokenSettings.setSavePassword(false);
        // android 15 with disable darkmode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            tokenSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            tokenSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        tokenSettings.setAllowUniversalAccessFromFileURLs(true);
        tokenSettings.setAllowFileAccessFromFileURLs(true);
        // The Android bridge lets settoken.html call register("login") once it has stored the
        // token.
        tokenvw.addJavascriptInterface(new WebAppInterface(this), "Android");

    }

        @Override
        public void onBackPressed() {

            try {
                // اگر مودال (وبویو forget) باز است، اول آن را ببند
                if (forget != null && forget.getVisibility() == View.VISIBLE) {
                    forget.setVisibility(View.GONE);
                    return;
                }

                // مدیریت دو بار فشردن دکمه برای خروج
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    // Reached when this press falls within TIME_INTERVAL of the previous one. With
                    // mBackPressed at 10000 and now at 11500, 12000 > 11500, so the screen exits;
                    // at 12500 the toast shows again instead.
                    super.onBackPressed();
                    return; // این خط حیاتی است تا بعد از فراخوانی هندلر سیستم، کد پایین اجرا نشود
                } else {
                    Toast.makeText(getApplicationContext(), "برای خروج کلید بازگشت را مجددا لمس کنید", Toast.LENGTH_LONG).show();
                }
                // Every press that does not exit restarts the window, so slow repeated presses
                // each show the toast.
                mBackPressed = System.currentTimeMillis();

            } catch (Exception e) {
                // On any error, the default back behaviour runs.
                Log.e(TAG, "Error in onBackPressed", e);
                super.onBackPressed();
            }
        }


    /**
     * Reads the saved token into the static token. A token longer than five characters opens
     * MainActivity in place of this screen; the empty value written at logout keeps the user here.
     */
    public void checkLogin()
    {
        SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);

        token=sharedPref.getString("token","");

        if(!(token==null) && !token.isEmpty() && token.length()>5)
        {
            Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
           startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);

            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        }

    }

    /**
     * A failed validation shows a toast and stops, and no connection calls onNoNetwork. Otherwise
     * the button is disabled for the attempt and a progress dialog that cannot be cancelled is
     * shown.
     */
    public void login() {


        Log.d(TAG, "Login");

        if (!validate()) {
            onLoginIncomplete();
            return;
        }

            ConnectivityManager connMgr = (ConnectivityManager)
                    getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
            {
                loginButton.setEnabled(false);

                pDialog = new ProgressDialog(mainlogin.this);
        pDialog.setMessage("درحال اتصال منتظر بمانید...");
        pDialog.setCancelable(false);
        pDialog.setIcon(R.drawable.spinner);
        pDialog.show();

    user=input_mobile.getText().toString();
    pass=input_pass.getText().toString();
        // The timer below does not take the reply from this call; it polls
        // MainActivity.loginResponse.
        new clas_login("https://app-service.example/app/ws2/applogin.php", user, pass).execute();
                    final Timer t = new Timer();
                    ticks = 0;
                    // Starts after 1 ms and repeats every 1000 ms. Each tick moves to the UI
                    // thread because it touches views and the dialog.
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() // Every second it runs this method it will run 20 times
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Replies of ten characters or fewer count as not yet arrived,
                                    // so an empty string keeps the poll waiting.
                                    if (MainActivity.loginResponse != null && MainActivity.loginResponse.length() > 10) {

                                        try {
                                            JSONObject obj = new JSONObject(MainActivity.loginResponse);

                                            // On type success, polling stops, MainActivity.bdg
                                            // gets msg-support, and the token is saved and passed
                                            // as the URL fragment, so token abc loads
                                            // settoken.html#abc. The dialog stays open until the
                                            // page calls register.
                                            if (obj.getString("type").equals("success")) {
                                                            t.cancel();
                                                            MainActivity.bdg = obj.getString("msg")+"-"+obj.getString("support");
                                                            SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sharedPref.edit();
                                                            editor.putString("token", obj.getString("token"));
                                                            editor.commit();
                                                           String url="file:///android_asset/www/settoken.html#"+obj.getString("token");
                                                            tokenvw.loadUrl(url);


                                            } else {
                                                // Any other type shows the server's text, clears the
                                                // shared reply so the next attempt starts empty, and
                                                // re-enables the button.
                                                t.cancel();
                                                Toast.makeText(getBaseContext(), obj.getString("text"), Toast.LENGTH_LONG).show();
                                                loginButton.setEnabled(true);
                                                MainActivity.loginResponse = "";
                                                pDialog.dismiss();
                                           }
                                        } catch (JSONException e) {
                                            // A reply that is not JSON, or lacks a key read above,
                                            // lands here and is reported the same way as a network
                                            // failure.
                                            t.cancel();
                                            Toast.makeText(getBaseContext(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
                                            loginButton.setEnabled(true);
                                            MainActivity.loginResponse = "";
                                            pDialog.dismiss();
                                        }
                                    }
                                    // ticks grows on every poll; at 20, about twenty seconds, the
                                    // timer is cancelled, the shared reply cleared and a network
                                    // failure reported.
                                    ticks++;
                                    if (ticks == 20) {
                                        t.cancel();
                                        MainActivity.loginResponse = "";
                                        onNoNetwork();
                                        pDialog.dismiss();
                                    }


                                }
                            });
                        }

                    }, 1, 1000);



    }
    else
    onNoNetwork();

    }

    /**
     * Only the exact command "login" completes the login; any other string is ignored.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called by the token page once the token is stored */
        @JavascriptInterface
        public void register(final String command) {
            if(command.equals("login"))
            {
                onLoginSuccess();
            }

        }
    }
    /**
     * Dismisses the dialog created in login, so login must have run first. It then opens
     * MainActivity and closes this screen.
     */
    public void onLoginSuccess() {

        pDialog.dismiss();
        Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);

        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Each of these reporting helpers shows a toast and re-enables the login button so the user
     * can try again.
     */
    public void onLoginFailed() {
        Toast.makeText(getApplicationContext(), "مشخصات شما یافت نشد", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    public void onNoNetwork() {
        Toast.makeText(getApplicationContext(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    public void onLoginIncomplete() {
        Toast.makeText(getApplicationContext(), "اطلاعات درخواستی را تکمیل نمایید", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }
    /**
     * All checks run without stopping early, so every field shows its error. Terms must be checked
     * and both fields need at least six characters: a 5-character mobile fails, while a
     * 6-character one passes.
     */
    public boolean validate() {
        boolean valid = true;
        terms = findViewById(R.id.checkBox1);
        String mobile = input_mobile.getText().toString();
        String password = input_pass.getText().toString();
        if(!terms.isChecked()) { Toast.makeText(getBaseContext(), "فوانین تایید نشده است", Toast.LENGTH_LONG).show();
            valid = false;
        }
        if (mobile.isEmpty() || mobile.length() < 6) {
            input_mobile.setError("حداقل 6 کارکتر");
            valid = false;
        } else {
            input_mobile.setError(null);
        }

        if (password.isEmpty() || password.length() < 6) {
            input_pass.setError("حداقل 6 کارکتر");
            valid = false;
        } else {
            input_pass.setError(null);
        }

        return valid;
    }

}
