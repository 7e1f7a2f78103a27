/*
 * Shows a bundled plan page in a WebView fragment, with swipe-to-refresh, a spinner driven by page
 * loads, and a JavaScript bridge named Android. Navigation is filtered: addresses under the site's
 * own prefix stay in the WebView, while other links, and one excluded gateway address under that
 * prefix, go to an outside app through an ACTION_VIEW intent. The bridge's closeApp logs the user
 * out. It blanks the stored token, clears MainActivity.loginResponse, web storage and cookies,
 * then returns to the mainlogin screen. The WebView and url are static fields shared across
 * instances.
 */
package com.talrotix.setia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class profile extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so every instance shares the WebView created in the latest onCreateView.
     */
    public static WebView wv;
    public static String url;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read by onCreateView and onRefresh, and set here before either runs.
        url = "file:///android_asset/www/plan.html";
    }


    @Override
    public void onRefresh() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // Connected: a page blanked by an error or an offline swipe needs a full load of url.
        // Otherwise reload fetches the current page again, and onPageFinished stops the spinner.
        if (isConnected) {
            wv.setVisibility(View.VISIBLE);
            if ("about:blank".equals(wv.getUrl())) wv.loadUrl(url);
            else wv.reload();
        } else {
            wv.loadUrl("about:blank");
            Toast.makeText(getActivity(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ResourceType"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the search layout and its WebView id.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        wv = view.findViewById(R.id.search_wv);
        // The software layer set here is replaced two lines down by a hardware layer, so the
        // hardware layer stays in effect.
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv.setWebChromeClient(new WebChromeClient());

        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.acceptCookie();
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        wv.loadUrl(url);

        WebSettings set = wv.getSettings();
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        set.setSupportZoom(false);
        set.setDomStorageEnabled(true);
        set.setAllowContentAccess(true);

        // Page script reaches closeApp through window.Android.
        wv.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        // file:// pages may not read other files and origins
        set.setAllowUniversalAccessFromFileURLs(false);
        set.setAllowFileAccessFromFileURLs(false);
        set.setPluginState(WebSettings.PluginState.ON);

        wv.setWebViewClient(new WebViewClient() {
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
                Toast.makeText(getActivity(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                // Site pages stay in the WebView; other links and the bank gateway open externally
                if (url1 != null && url1.startsWith("https://portal.example/") && !url1.startsWith("https://portal.example/app/ws2/plan/gotobank.php?factor")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                view.getContext().startActivity(intent);
                // true tells the WebView not to load the address, since an outside activity now
                // handles it.
                return true;
            }

        });

        return view;
    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void closeApp() {


            // The token is overwritten with an empty string rather than removed, and commit writes
            // it before the activity is left.
            SharedPreferences prefs;
            prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("token", "");
            editor.commit();

            // Clear loginResponse from MainActivity
            MainActivity.loginResponse = "";

            // Clear all WebView data
            WebStorage.getInstance().deleteAllData();
            // A null callback means no notice is given when the removal completes.
            CookieManager.getInstance().removeAllCookies(null);

            Intent i = new Intent(getActivity(), mainlogin.class);
            // With CLEAR_TOP and finish on the hosting activity, the mainlogin screen ends up in
            // front.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();


        }

    }
}
