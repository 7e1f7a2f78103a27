/*
 * Hosts a registration flow in a WebView and loads the address passed in the url extra of the
 * starting intent. Swipe-to-refresh loads that address again when a network is connected and
 * blanks the view otherwise, and page start and finish drive the spinner. Page script ends the
 * flow by calling the bridge method register. The value login sends the user to MainActivity. Any
 * other value is saved as the token in the user preferences and passed to the bundled settoken
 * page after a # in its address.
 */
package com.talrotix.setia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class register extends Activity implements SwipeRefreshLayout.OnRefreshListener {



    private SwipeRefreshLayout mSwipeRefreshLayout;
    public static WebView wv;
    /**
     * Kept so that every swipe can return to the starting address.
     */
    public static String url;

    protected void onCreate(Bundle savedInstanceState) {


        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Precondition: the starting intent must carry extras with a url entry. Without extras,
        // getExtras returns null and this line throws.
        url = getIntent().getExtras().getString("url");
        wv = findViewById(R.id.wv);
        // The hardware layer set two lines down replaces this software layer.
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv.setWebChromeClient(new WebChromeClient());
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.acceptCookie();
        // Added before the first loadUrl so the bridge is available to the very first page.
        wv.addJavascriptInterface(new WebAppInterface(this), "Android");
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        wv.loadUrl(url);

        WebSettings set = wv.getSettings();
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        set.setDomStorageEnabled(true);
        set.setAllowContentAccess(true);

        // file:// pages may not read other files and origins
        set.setAllowUniversalAccessFromFileURLs(false);
        set.setAllowFileAccessFromFileURLs(false);

        set.setPluginState(WebSettings.PluginState.ON);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wv.setVisibility(View.INVISIBLE);
                wv.loadUrl("about:blank");
                Toast.makeText(getApplicationContext(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
            }
        });

    }





    @Override
    public void onRefresh() {
        ConnectivityManager cm =(ConnectivityManager)getApplication().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // Connected: this always does a full load of the starting address, not just of the current
        // page.
        if(isConnected){
            wv.setVisibility(View.VISIBLE);
            wv.loadUrl(url);
        }
        else {
            wv.loadUrl("about:blank");
            Toast.makeText(getApplicationContext(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }




        // Handles both registration cases (with and without token)
        @JavascriptInterface
        public void register(String in) {
            // Example: register("login") returns to the login activity. register("abc") stores abc
            // as the token and loads settoken.html#abc.
            if (in.equals("login")) {
                // Token not received: Go to MainActivity (login)
                Intent loginIntent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity. finish then closes
                // this screen, and the slide animations replace the default transition.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            } else {
                // Token received: store it and hand it to the token page
                SharedPreferences prefs;
                prefs = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("token", in);
                // commit writes synchronously, so the token is stored before the page is switched.
                editor.commit();

                String tokenPage = "file:///android_asset/www/settoken.html#"+in;
                // Bridge calls arrive on a background thread, so the load is posted to the
                // WebView's thread.
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("console", "file:///android_asset/www/settoken.html");
                        wv.loadUrl(tokenPage);
                    }
                });

            }
        }
    }

}
