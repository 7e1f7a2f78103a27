/*
 * Hosts one web page in a full-screen WebView and lets the page drive native actions through a
 * JavaScript bridge named Android. onCreate reads the url extra, turns a bare name into a page
 * under the bundled www assets, configures the WebView and loads it; links outside the allowed set
 * are handed to other apps. Page commands reach WebAppInterface.command, which may reload the
 * WebView held in profile.wv, switch the tab on MainActivity.viewPager, share text, open the SMS
 * composer or log out. File inputs on the page start a picker, and onActivityResult hands its
 * answer back through one of two pending callbacks.
 */
package com.talrotix.setia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class loader extends Activity {
    /**
     * Static, so the start address is shared across instances and readable from other classes;
     * each onCreate overwrites it.
     */
    public static String url;
    /**
     * Static handle to the current WebView, used by the smstrue branch to step back and by
     * onBackPressed, which destroys it on leaving.
     */
    public static WebView wv;

        /**
         * Exposed to page scripts as Android; its command method runs on a WebView bridge thread,
         * so several branches post UI work to a view or through runOnUiThread.
         */
        public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    /** Handles commands sent from the web page */
    @JavascriptInterface
    public void command(final String command) {
        // Logout tells the server through clas_setid with the current MainActivity.token, then
        // blanks the stored token and the cached login reply so mainlogin.checkLogin will not skip
        // the login screen. It then opens mainlogin, wipes app data and closes this screen, in
        // that order.
        if(command.equals("logout"))
        {new clas_setid("https://app-service.example/app/ws2/setid.php", MainActivity.token, "").execute();
            SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("token", "");
            editor.commit();
            MainActivity.loginResponse="";
            Intent loginIntent = new Intent(loader.this, mainlogin.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            clearAppData();
            finish();
        }
        else if(command.equals("accountkittrue"))
        {
            // accountkittrue reloads the profile page so it shows the new state, then closes this
            // screen.
            profile.wv.post(new Runnable() {
                @Override
                public void run() {
                    profile.wv.reload();
                }
            });
            Toast.makeText(getApplicationContext(),"همراه با موفقیت فعال شد",Toast.LENGTH_LONG).show();
            finish();
        }
        else if(command.equals("smstrue"))
        {

            // smstrue keeps this screen open: it reloads the profile page and only steps this
            // WebView back one page.
            profile.wv.post(new Runnable() {
                @Override
                public void run() {
                    profile.wv.reload();
                }
            });
            Toast.makeText(getApplicationContext(),"همراه با موفقیت فعال شد",Toast.LENGTH_LONG).show();
            wv.post(new Runnable() {
                @Override
                public void run() {
                    wv.goBack();
                }
            });


        }
        else if(command.equals("accountkitfalse"))
        {
            // accountkitfalse shows an error and closes; telegramsetfalse below shows an error but
            // keeps the page open.
            Toast.makeText(getApplicationContext(),"خطا در فعالسازی",Toast.LENGTH_LONG).show();
            finish();
        }
        else if(command.equals("telegramsettrue"))
        {
            // telegramsettrue follows the accountkittrue pattern: reload profile, toast, close.
            profile.wv.post(new Runnable() {
                @Override
                public void run() {
                    profile.wv.reload();
                }
            });
            Toast.makeText(getApplicationContext(),"تلگرام با موفقیت همگام شد",Toast.LENGTH_LONG).show();
            finish();
        }
        else if(command.equals("telegramsetfalse"))
        {
            Toast.makeText(getApplicationContext(),"خطا در همگام سازی",Toast.LENGTH_LONG).show();

        }
        else if(command.contains("share:")) {
            // contains rather than startsWith is used, and replace removes every occurrence of the
            // prefix, so "share:abc" yields "abc".
            String message=command.replace("share:","");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"معرفی کاربر ستیا به دیگران \n "+message);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "برنامه ای که می خواهید با آن کاربر را به دیگران معرفی نمایید"));

        }
        else if(command.contains("gttab:")) {
            // The number after gttab: selects a tab on MainActivity.viewPager on the UI thread;
            // "gttab:2" selects index 2, while a non-numeric suffix makes parseInt throw
            // NumberFormatException inside the Runnable.
            loader.this.runOnUiThread(
                    new Runnable(){
                        public void run(){
                            Integer num = Integer.parseInt(command.replace("gttab:", ""));
                            MainActivity.viewPager.setCurrentItem(num);


                        }

                    });
            // finish is called at once, without waiting for the posted tab change to run.
            finish();
        }
        else if(command.contains("sendsms:")) {
            Log.e("sms",command);
            // A limit of 3 keeps colons inside the message: "sendsms:123:a:b" gives number "123"
            // and message "a:b". Input with fewer than three parts is ignored.
            String [] data = command.split(":", 3);
            if (data.length == 3) sms(data[1],data[2]);
        }

    }

}



    /**
     * Request code for the single-Uri path used by the openFileChooser methods.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the onShowFileChooser path, which answers with a Uri array.
     */
    public final static int REQUEST_SELECT_FILE = 100;

    /**
     * At most one pending callback of each kind is held; each is nulled once answered, so a result
     * is delivered only once.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

        // Results are routed by request code. parseResult turns the result code and intent into
        // the Uri array, or null, that the page receives.
        if(requestCode==REQUEST_SELECT_FILE)
        {
            if (uploadMessage == null)
                return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
        else if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null)
        {
            // A cancelled pick or a missing intent sends null, so the page's input still gets an
            // answer.
            mUploadMessage.onReceiveValue(intent == null || resultCode != RESULT_OK ? null : intent.getData());
            mUploadMessage = null;
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        url = getIntent().getExtras().getString("url");
if(!url.contains("http"))url="file:///android_asset/www/"+url;
        wv = findViewById(R.id.loader_wv);


        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Long presses are consumed, so no selection or context menu appears.
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        wv.setLongClickable(false);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages stay in this WebView, which carries the Android bridge
                if(url.contains("bank") || url.contains("t.me") || url.contains("changeType.php")
                        || !(url.startsWith("file:///android_asset/") || url.matches("https://(app-host|app-service|backend|portal)\\.example(/.*)?")))
                {Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Links that are excluded or outside the allowed hosts go to whichever app
                    // handles ACTION_VIEW. Both branches return true, so the WebView never
                    // navigates by itself; allowed links are loaded explicitly with loadUrl.
                    view.getContext().startActivity(intent);
                    return true;}
                else {view.loadUrl(url);return true;}

            }
        });
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                // A new request first answers any earlier one with null, so the earlier request is
                // not left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = uploadMsg;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // Clearing the callback and returning false tells the WebView this client did
                    // not take the request.
                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            // These openFileChooser methods have no @Override. Each stores the single-Uri callback
            // and opens an image picker whose answer returns under FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });
            // Cookies are accepted for file: pages as well as web pages.
            CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge is added before loadUrl, so the first page already sees window.Android.
        wv.addJavascriptInterface(new WebAppInterface(this), "Android");
        settings.setAllowFileAccess(true);
        // File pages may load files, but their scripts cannot reach other file or web origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        wv.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
            // Runs only when there is no history left: after the default back handling, the
            // WebView is destroyed and the activity finished.
            wv.destroy();
            finish();
        }
    }
    @Override
    protected void onPause()
    {

        super.onPause();
    }

    /**
     * Wipes this app's stored data through ActivityManager; any failure is only printed.
     */
    private void clearAppData() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a messaging app with the recipient and body set through the address and sms_body
     * extras. If no app accepts the intent, a toast is shown instead.
     */
    public void sms(String number, String message){
        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address"  , number);
        smsIntent.putExtra("sms_body"  , message);
        try {
            startActivity(smsIntent);
        }catch (Exception ex) {
            Toast.makeText(this, "Sms not send", Toast.LENGTH_LONG).show();
        }
    }

}
