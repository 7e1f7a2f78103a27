/*
 * Builds the settings screen as a fragment. Most rows in the inflated layout get a click handler
 * that either starts an external intent (store page, a video channel link, a share chooser, the
 * pin screen) or stores a page path in the static url field and starts loader with that path as
 * the "url" extra. An embedded WebView, held in the static wv, loads url when the view is created
 * and exposes a command bridge to page script under the name "Android". The lifecycle callbacks
 * pause, resume and tear down that WebView. Logging out clears the stored token, web storage and
 * cookies, then returns to mainlogin.
 */
package com.talrotix.setia;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Its public static fields hold the WebView, the badge and the panels of the most recently created
 * view, and each onCreateView overwrites them.
 */
public class settings extends Fragment {
    public static  WebView wv;
    /**
     * These are page paths opened through loader, and only blog_url is an absolute address. url
     * holds the path chosen last and is reset to info.html each time the view is created.
     */
    public static String url,info_url,support_url,mail_url,pass_url,support_url2,blog_url,marriedurl,rules_url,smsurl;
    /**
     * Shows an unread count on the second support row and is hidden when that row is tapped.
     */
    public static BadgeView badge2;
    public static RelativeLayout profpanel,passlyt,webpanel,maillyt;
    public static LinearLayout gtlogout;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The font comes from the app assets and is applied to the row labels below.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Yekan.ttf");

        // This reset runs on every view creation, and the row handlers change url only later, on a
        // click. So the wv.loadUrl(url) call near the end of this method always loads info.html.
        url = "info.html";
        info_url = "info.html";
        support_url = "faq.html";
        rules_url = "rules.html";
        mail_url = "settings/setting.html";
        pass_url = "settings/changepass.html";
        support_url2 = "settings/support.html";
        blog_url = "https://app-host.example/blog/";
        marriedurl = "married.html";
        smsurl = "smsplan.html";
        profpanel = rootView.findViewById(R.id.profpanel);
        webpanel = rootView.findViewById(R.id.webpanel);
        TextView tickettext = rootView.findViewById(R.id.tickettext);
        TextView supporttext = rootView.findViewById(R.id.supporttext);
        TextView supporttext2 = rootView.findViewById(R.id.supporttext2);
        TextView rolltext = rootView.findViewById(R.id.rolltext);
        TextView infotext = rootView.findViewById(R.id.infotext);
        TextView logouttext = rootView.findViewById(R.id.logouttext);
        TextView ratetext = rootView.findViewById(R.id.ratetext);
        TextView passtext = rootView.findViewById(R.id.passtext);
        TextView mailtext = rootView.findViewById(R.id.mailtext);
        TextView pintext = rootView.findViewById(R.id.pintext);
        TextView sharetext = rootView.findViewById(R.id.sharetext);
        TextView helptext = rootView.findViewById(R.id.helptext);
        TextView blogtext = rootView.findViewById(R.id.blogtext);
        TextView marriage = rootView.findViewById(R.id.marriedtext);
        TextView smsplans_btn = rootView.findViewById(R.id.smstext);
        gtlogout = rootView.findViewById(R.id.gtlogout);
        tickettext.setTypeface(custom_font);
        supporttext.setTypeface(custom_font);
        rolltext.setTypeface(custom_font);
        infotext.setTypeface(custom_font);
        logouttext.setTypeface(custom_font);
        supporttext2.setTypeface(custom_font);
        passtext.setTypeface(custom_font);
        mailtext.setTypeface(custom_font);
        pintext.setTypeface(custom_font);
        sharetext.setTypeface(custom_font);
        ratetext.setTypeface(custom_font);
        helptext.setTypeface(custom_font);
        blogtext.setTypeface(custom_font);
        smsplans_btn.setTypeface(custom_font);
        marriage.setTypeface(custom_font);

  
        // The logout row asks for confirmation first, and nothing is cleared unless the positive
        // button is pressed.
        gtlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("از حساب کاربری خارج می شوید؟");
                builder.setCancelable(true);
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog and changes no session state.
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// The request takes MainActivity.token with an empty id, and it is built
						// before the stored token is blanked below.
						new clas_setid("https://app-host.example/app/ws2/setid.php", MainActivity.token, "").execute();
                        wv.clearCache(true);
                        // commit() writes synchronously, so the blank token is saved before the
                        // activity finishes a few lines later.
                        SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("token", "");
                        editor.commit();
                        MainActivity.loginResponse = "";
                        // Web storage and all cookies are wiped for the whole app, not just for
                        // this WebView, so no web session is left for the next login.
                        WebStorage.getInstance().deleteAllData();
                        CookieManager.getInstance().removeAllCookies(null);
                        // finish() closes the hosting activity, so Back from the login screen does
                        // not return to it.
                        Intent i = new Intent(getActivity(), mainlogin.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The dialog buttons exist only after show(), so their colours are set afterwards.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorBlack));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorOrange));
            }
        });

        LinearLayout infolyt = rootView.findViewById(R.id.infolyt);
        LinearLayout supportlyt = rootView.findViewById(R.id.supportlyt);
        LinearLayout rulesLayout = rootView.findViewById(R.id.ruleslyt);
        LinearLayout supportlyt2 = rootView.findViewById(R.id.supportlyt2);
        LinearLayout bdglt = rootView.findViewById(R.id.bdglt);
        LinearLayout passlyt = rootView.findViewById(R.id.passlyt);
        LinearLayout pinlyt = rootView.findViewById(R.id.pinlyt);
        LinearLayout maillyt = rootView.findViewById(R.id.maillyt);
        LinearLayout ratelyt = rootView.findViewById(R.id.ratelyt);
        LinearLayout sharelyt = rootView.findViewById(R.id.sharelyt);
        LinearLayout helplyt = rootView.findViewById(R.id.helplyt);
        LinearLayout blog = rootView.findViewById(R.id.bloglyt);
        LinearLayout smslyt = rootView.findViewById(R.id.smslyt);
        LinearLayout marriedlyt = rootView.findViewById(R.id.marriedlyt);
        ratelyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme is tried first. If no app handles it,
                // ActivityNotFoundException falls back to the web store page for the same package
                // name. The flags open the store in its own task, which is kept out of this app's
                // history.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName())));
                }
            }
        });
        helplyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.aparat.com/app-channel")));
            }
        });
        blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each loader row follows the same pattern: set the static url, then pass it as
                // the "url" extra. This means url also records the last page opened.
                url = blog_url;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });

        supportlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = support_url;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });

        marriedlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = marriedurl;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });


        smslyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = smsurl;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });


        supportlyt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = support_url2;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
                // The badge is hidden only visually after the support page opens. MainActivity.bdg
                // is left unchanged, so the count shows again when the view is next created.
                badge2.hide();
            }
        });

        infolyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = info_url;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });

        rulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = rules_url;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });


        passlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = pass_url;
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });

        maillyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = mail_url;
                // Unlike the other rows, this one also loads the settings page into the embedded
                // WebView before loader opens it.
                wv.loadUrl(url);
                Intent it = new Intent(getContext(),loader.class);
                it.putExtra("url",url);
                startActivity(it);
            }
        });

        sharelyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed caption, a newline and the store link built from this
                // app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, " شبکه اجتماعی خورشید  \n "+"http://play.google.com/store/apps/details?id="+getActivity().getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"برنامه ای که می خواهید با آن ما را معرفی نمایید"));
            }
        });

        pinlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pin activity with no extras.
                Intent i = new Intent(getActivity(),pin.class);
                startActivity(i);
            }
        });

        // The badge is attached to the bdglt container.
        badge2 = new BadgeView(getContext(), bdglt);
        // MainActivity.bdg is read as dash-separated counts, and only the second field drives this
        // badge. For example, "3-5" gives bdgs[1] = "5", which is shown, while "3-0" or "3" leaves
        // the badge hidden.
        String[] bdgs = MainActivity.bdg.split("-");
        if (bdgs.length>=2){
            if (!bdgs[1].equals("0")){
                badge2.setText(bdgs[1]);
                badge2.show();
            }
        }

        wv = rootView.findViewById(R.id.profweb);
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.setWebChromeClient(new WebChromeClient());
        // Cookies are accepted, including for file: URLs.
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        wv.loadUrl(url);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // Forced dark mode is turned off and mixed content is set to compatibility mode, but only
        // on API level 35 (VANILLA_ICE_CREAM) and later. Older devices keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            webSettings.setMixedContentMode
                    (WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pages loaded from file: URLs may not read other files or content from other origins
        // through script.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Page script reaches WebAppInterface as window.Android, and its calls land in command().
        wv.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        return rootView;
    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Handles "sendsms:number:message" commands from the web page */
        @JavascriptInterface
        public void command(String command) {
            Log.e("sms",command);
            // With a limit of 3, split keeps any further colons inside the message. For example,
            // "sendsms:123:hi:there" gives ["sendsms", "123", "hi:there"]. Any command with fewer
            // than three parts is dropped.
            if (command.contains("sendsms:")) {
                String temp[] = command.split(":", 3);
                if (temp.length == 3) sms(temp[1], temp[2]);
            }
        }
    }

    /**
     * Releases the WebView in order: load a blank page, clear history, cache and form data, then
     * destroy it. Nulling the static field makes the null checks elsewhere skip it afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // This repeats the teardown from onDestroyView and runs only if wv is still set at this
        // point.
        if (wv != null) {
            // clear and destroy the WebView's history and cache
            wv.loadUrl("about:blank");
            wv.clearHistory();
            wv.clearCache(true);
            wv.clearFormData();
            wv.destroy();
            wv = null;
        }
    }

    /**
     * Forwards the fragment's pause to the WebView. The null check covers a view that has already
     * been destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (wv != null) wv.onPause();
    }

    /**
     * Forwards the fragment's resume to the WebView, skipping it once it has been destroyed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wv != null) wv.onResume();
    }

    /**
     * Opens a messaging app with the number and body filled in through the "address" and
     * "sms_body" extras. Sending is left to the user in that app.
     */
    public void sms(String number, String message) {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address",number);
        sendIntent.putExtra("sms_body", message);
        try {
            startActivity(sendIntent);

        }
        catch(Exception ex) {
            Toast.makeText(getActivity(), "Sms not send", Toast.LENGTH_LONG).show();
        }
    }
}
