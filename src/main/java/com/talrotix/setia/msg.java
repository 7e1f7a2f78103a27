/*
 * Shows a bundled HTML message page in a WebView inside a fragment, with swipe-to-refresh and a
 * JavaScript bridge named Android. onCreate sets the page address, and onCreateView builds the
 * WebView, sets cookies and settings, attaches a WebViewClient that drives the refresh spinner,
 * and starts the load. A swipe first checks connectivity. Offline it blanks the page; online it
 * either loads the page again from scratch or calls page functions in place. The WebView and url
 * are static fields shared by every instance, and they are released and nulled when the view or
 * the fragment is destroyed.
 */
package com.talrotix.setia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class msg extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so all instances share one reference. It is set in onCreateView and nulled by the
     * destroy callbacks, after which the null checks in the lifecycle methods skip it.
     */
    public static WebView wv;
    public static String url;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, which reads this address to start the first load.
        url = "file:///android_asset/www/msg.html";
    }



    @Override
    public void onRefresh() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline, the same as one that is present but not
        // connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            // If an offline swipe or a load error left about:blank showing, the whole page is
            // loaded again. Otherwise the page's own updatelist() and getmsg() functions run
            // inside the current page without navigating.
            wv.post(new Runnable() {
                @Override
                public void run() {

                    wv.setVisibility(View.VISIBLE);
                    if ("about:blank".equals(wv.getUrl())) wv.loadUrl(url);
                    else wv.loadUrl("javascript:updatelist();getmsg();");


                }
            });

            // Stopped right away because the javascript: branch runs script in the current page
            // and starts no new page load for onPageFinished to end.
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // Blanking the page marks it, so the next connected swipe takes the full-load branch.
            wv.loadUrl("about:blank");
            Toast.makeText(getActivity(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ResourceType"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        wv = view.findViewById(R.id.msg_wv);
        // Software rendering layer for this WebView.
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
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
        set.setDomStorageEnabled(true);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        set.setDatabaseEnabled(false);
        set.setGeolocationEnabled(false);
        set.setSaveFormData(false);
        set.setSavePassword(false);
        // Turning force-dark off and using compatibility mixed-content mode are applied only on
        // API 35 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            set.setForceDark(WebSettings.FORCE_DARK_OFF);
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page script reaches WebAppInterface as window.Android, and only its @JavascriptInterface
        // method gtloader is callable from the page.
        wv.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        // file:// pages may not read other files and origins
        set.setAllowFileAccess(true);
        set.setAllowUniversalAccessFromFileURLs(false);
        set.setAllowFileAccessFromFileURLs(false);

        // Ties the swipe spinner to page loads: it shows when a load starts and hides when it
        // finishes. On a load error the view is hidden and blanked, so a later swipe reloads the
        // full page.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every completed load, including the about:blank loaded after an error.
                mSwipeRefreshLayout.setRefreshing(false);
                // Inject Android 15 CSS fixes
                MainActivity.injectAndroid15CSSFixes(wv);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wv.setVisibility(View.INVISIBLE);
                wv.loadUrl("about:blank");
                Toast.makeText(getActivity(), "عدم دسترسی به شبکه", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView: it blanks the page, drops history, disk and memory cache and form
        // data, then destroys the view. Nulling the static field makes the same block in onDestroy
        // and the pause/resume guards do nothing afterwards.
        super.onDestroyView();
        // Clean up WebView when fragment view is destroyed
        if (wv != null) {
            wv.loadUrl("about:blank");
            wv.clearHistory();
            wv.clearCache(true);
            wv.clearFormData();
            wv.destroy();
            wv = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Additional cleanup for WebView
        if (wv != null) {
            wv.loadUrl("about:blank");
            wv.clearHistory();
            wv.clearCache(true);
            wv.clearFormData();
            wv.destroy();
            wv = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause WebView
        if (wv != null) {
            // Forwarded only while the WebView exists, because the field is null after destroy.
            wv.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume WebView
        if (wv != null) {
            wv.onResume();
        }
    }

    /**
     * Inner class, so its bridge method can use the fragment's getContext and startActivity.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void gtloader(String url1) {
            // Opens the loader activity and passes the address supplied by the page in its url
            // extra.
            Intent myIntent = new Intent(getContext(), loader.class);
            myIntent.putExtra("url",url1);
            startActivity(myIntent);
        }


    }
}
