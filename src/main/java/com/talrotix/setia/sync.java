/*
 * Shows a bundled sync page in a WebView and passes it the user and pass saved in the "user"
 * preferences. The activity then waits for the page to call gtloader through the "Android" bridge.
 * That call opens MainActivity and closes this activity.
 */
package com.talrotix.setia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class sync extends Activity {
    public WebView wv;
    public String url,user,pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        SharedPreferences sharedPref = getSharedPreferences("user",MODE_PRIVATE);
        user = sharedPref.getString("user", "0");
        pass = sharedPref.getString("pass", "0");
        // Uri.encode escapes both values, and they travel in the URL fragment after "#", where
        // page script can read them. If the preferences are missing, the defaults give
        // "#user=0&pass=0".
        url = "file:///android_asset/www/sync.html#user="+Uri.encode(user)+"&pass="+Uri.encode(pass);
        wv = findViewById(R.id.wv);
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This hardware layer replaces the software layer set two lines above.
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv.addJavascriptInterface(new WebAppInterface(this), "Android");
        wv.loadUrl(url);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Pages loaded from file: URLs may not read other files or other origins through script.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void gtloader(String load) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
        }
    }
}
