/*
 * Runs the app's main screen: four pages (settings, search, message, home) in a ViewPager tied to
 * a TabLayout with custom icon views and two count badges, opening on home. onCreate sets the
 * layout, the rating prompt, the stored login token, the tabs, logout and the Firebase topic
 * subscriptions, then sends the stored registration id with the token and polls the public static
 * setidResponse on a timer until a reply or about 19 seconds pass. The lifecycle methods pause,
 * resume and clear the page WebViews that the fragment classes hold in static wv fields. The local
 * broadcast receiver is registered only between onResume and onPause. Back presses first go back
 * inside the current page, and leaving takes a second press within two seconds.
 */
package com.talrotix.setia;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import com.goodiebag.pinview.Pinview;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private TextView txtMessage;
    private String txtRegId;

    static TabLayout tabLayout;
    /**
     * Badge counts as "message-settings": the part before the dash goes to the message tab badge
     * and the part after it to the settings tab badge, and a part equal to "0" leaves that badge
     * hidden when setupTabIcons runs.
     */
    public static String bdg = "0-0";
    public static BadgeView badge;
    public static BadgeView badge2;
    static ViewPager viewPager;
    public static Pinview pinView;
    public static RelativeLayout pinlyt;
    public static Typeface yekan;
    public static TextView logout;
    /**
     * Position of the tab last reselected, starting at home (3); onTabReselected reloads a page
     * only when this value already equals the reselected position.
     */
    public static int lasttab = 3;

    public static String loginResponse = "", r2 = "";
    /**
     * Reply text of the last setid request; the timer in displayFirebaseRegId stops on any
     * non-empty value and sets it back to empty.
     */
    public static String setidResponse = "";

    private static final int NOTIFICATION_PERMISSION_CODE = 123;
    private static final int PUSH_NOTIFICATION_PERMISSION_CODE = 124;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Window in milliseconds in which a second back press leaves the activity.
     */
    private static final  int TIME_INTERVAL  = 2000;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * can never count as the second.
     */
    private long mBackPressed;
    /**
     * Run count of the setid polling timer; it is static, so every timer started by
     * displayFirebaseRegId shares it and each call resets it to 0.
     */
    public static int ticks ;
    /**
     * Login token read from the "user" preferences in onCreate and sent with each setid request;
     * logout empties both this field and the stored value.
     */
    public static String token = "";
    /**
     * Indexes 0 to 4 hold the icons for unselected tabs and 5 to 9 the selected ones, so the tab
     * at position p shows tabIcons[p] when unselected and tabIcons[p + 5] when selected; home at
     * position 3 switches between indexes 3 and 8.
     */
    public static int[] tabIcons = {
            R.drawable.settings,//0
            R.drawable.search,
            R.drawable.msg,
            R.drawable.home,
            R.drawable.profile,
            R.drawable.settings2,//5
            R.drawable.search2,
            R.drawable.msg2,
            R.drawable.home2,
            R.drawable.profile2

    };
    /**
     * Returns the shared static ViewPager and looks it up in the layout only if it is not yet set,
     * so it gives null if called before setContentView.
     */
    public ViewPager getViewPager()
    {
        if (viewPager == null)
        {
            viewPager = findViewById(R.id.viewpager);
        }

        return viewPager;
    }
    /**
     * Same lazy lookup as getViewPager, for the static TabLayout.
     */
    public TabLayout getTabLayout() {
        if (tabLayout == null)
        {
            tabLayout = findViewById(R.id.tabs);
        }

        return tabLayout;
    }
    /**
     * Hands results to the superclass, which passes them on to fragments that started the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If any step here throws, the catch repeats super.onCreate and setContentView, so the
        // layout is set on both paths before the views below are looked up.
        try {
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            setupNotifications();
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate", e);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        }
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this,"support@app.example");

        fiveStarsDialog.setRateText(getString(R.string.ratetext))
                .setTitle(getString(R.string.ratetitle))
                .setForceMode(true)
                .setUpperBound(3) // Market opened if a rating >= 4 is selected
                .showAfter(5);


        // The token must be loaded before the logout listener and displayFirebaseRegId run, since
        // both send it with setid.
        SharedPreferences prefs = getSharedPreferences(
                "user", Context.MODE_PRIVATE);
         token=prefs.getString("token", "");



        // Keeps the soft keyboard closed when the screen opens, even if a page's WebView has
        // focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            viewPager = findViewById(R.id.viewpager);
            // With four pages, a limit of 4 keeps all the other pages alive, so switching tabs
            // never destroys a page fragment.
            viewPager.setOffscreenPageLimit(4);
            setupViewPager(viewPager);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
            // Runs after setupTabIcons, so the tab listener is already installed when home becomes
            // current.
            viewPager.setCurrentItem(3); // Set to home tab (index 3)
        } catch (Exception e) {
            Log.e(TAG, "Error setting up ViewPager", e);
        }

        // Loaded outside any try block into a public static field, so the font file must exist
        // under assets.
        yekan = Typeface.createFromAsset(this.getAssets(), "fonts/Yekan.ttf");
        logout = this.findViewById(R.id.logouttext);

        // Logout sends setid with an empty regId, clears the stored token and loginResponse, then
        // starts the login screen and finishes this activity. The setid call gets the token before
        // it is cleared.
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new clas_setid("https://backend.example/app/ws2/setid.php", token, "").execute();

                SharedPreferences.Editor editor = getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                editor.putString("token", "");
                editor.apply();
                loginResponse = "";
                Intent startIntent = new Intent(getApplication(), mainlogin.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
                finish();
            }
        });

        try {
            // Subscribes to the topic every time the activity is created.
            FirebaseMessaging.getInstance().subscribeToTopic("setia");
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A null action would throw here; the catch only logs it, so the broadcast
                        // is dropped.
                        if (intent.getAction().equals("registrationComplete")) {
                            FirebaseMessaging.getInstance().subscribeToTopic("global");
                            displayFirebaseRegId();
                        } else if (intent.getAction().equals("pushNotification")) {
                            String message = intent.getStringExtra("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error in BroadcastReceiver", e);
                    }
                }
            };
            // First send happens at creation; a "registrationComplete" broadcast while resumed
            // triggers it again with any newly stored id.
            displayFirebaseRegId();
        } catch (Exception e) {
            Log.e(TAG, "Error setting up Firebase", e);
        }
    }
    /**
     * Sends the stored Firebase registration id to setid.php along with the current login token,
     * then polls setidResponse for the result. If no id is stored yet, it only records a
     * placeholder text.
     */
    private void displayFirebaseRegId() {
        try {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("firebase", Context.MODE_PRIVATE);
            // Null when no id has been stored; TextUtils.isEmpty below treats null and "" alike,
            // so both skip the request.
            String regId = pref.getString("regId", null);

            Log.e(TAG, "Firebase reg id: " + regId);

            if (!TextUtils.isEmpty(regId)) {
                new clas_setid("https://backend.example/app/ws2/setid.php", token, regId).execute();
                // A new Timer per call; each one cancels itself, so repeated calls can leave
                // several running at once until each stops.
                Timer t = new Timer();
                ticks = 0;
                // Polls the setid response once a second, giving up after 20 ticks
                t.schedule(new TimerTask() {
                    public void run() {
                        try {
                            // The check runs on the UI thread, so reads and resets of
                            // setidResponse and ticks do not overlap with UI code that uses them.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Any non-empty reply stops polling, whether or not it
                                        // contains "ok"; both branches just cancel and clear the
                                        // field for the next request.
                                        if (setidResponse != null && setidResponse.contains("ok")) {
                                            t.cancel();
                                            setidResponse = "";
                                        } else if (setidResponse != null && !setidResponse.isEmpty()) {
                                            t.cancel();
                                            setidResponse = "";
                                        }
                                        ticks++;
                                        // The first run starts 1 ms after scheduling and later
                                        // runs follow 1000 ms apart, so the 20th run, about 19 s
                                        // after the request, is the last one.
                                        if (ticks == 20) {
                                            setidResponse = "";
                                            t.cancel();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error in TimerTask", e);
                                        t.cancel();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "Error running TimerTask", e);
                            t.cancel();
                        }
                    }
                }, 1L, 1000L);
            } else {
                // Only this field is set when no id is stored yet; no request is sent and no timer
                // starts.
                txtRegId = "Firebase Reg Id is not received yet!";
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in displayFirebaseRegId", e);
        }
    }
    private void setupTabIcons() {
        try {
            if (tabLayout != null) {
                // Rebuilds the tabs from the adapter, which drops any custom views, so it must
                // come before the setCustomView calls below.
                tabLayout.setupWithViewPager(viewPager);
                // Covers the four adapter pages; tabIcons[i] here is always one of the unselected
                // icons 0 to 3.
                for (int i = 0; i < 4; i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        // The root of my_custom_tab must be an ImageView, or the cast throws and
                        // the catch skips the remaining tabs; onTabSelected finds the icon with
                        // findViewById(R.id.icon), which matches this root only if it carries that
                        // id.
                        ImageView view = (ImageView) LayoutInflater.from(tabLayout.getContext())
                                .inflate(R.layout.my_custom_tab, null);
                        
                        if (i < tabIcons.length) {
                            view.setImageDrawable(getResources().getDrawable(tabIcons[i]));
                        }
                        
                        tab.setCustomView(view);

                        // Initialize badges
                        if (i == 2) {  // Message tab
                            // New badges replace the static ones on each call, attached to this
                            // tab's icon view.
                            badge = new BadgeView(this, view);
                        }
                        if (i == 0) {  // Settings tab
                            badge2 = new BadgeView(this, view);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in setupTabIcons", e);
        }

        // Handle badge display with bounds checking
        String[] bdgArray = bdg.split("-");
        if (bdgArray.length >= 2) {
            if (!bdgArray[0].equals("0") && badge != null) {
                badge.setText(bdgArray[0]);
                badge.show();
            }
            if (!bdgArray[1].equals("0") && badge2 != null) {
                badge2.setText(bdgArray[1]);
                badge2.show();
            }
        }

        // Replaces any earlier tab listener, so these callbacks alone swap icons, hide badges and
        // reload pages on reselect.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Handle badges with null checks
                if (tab.getPosition() == 2 && badge != null) {
                    // Opening a badged tab hides its badge, and only setbdg or a new setupTabIcons
                    // call shows it again.
                    badge.hide();
                }
                if (tab.getPosition() == 0 && badge2 != null) {
                    badge2.hide();
                }

                viewPager.setCurrentItem(tab.getPosition());
                // Keeps the pager and the tab strip on the same position when the selection comes
                // from a tap.
                tabLayout.getTabAt(tab.getPosition()).select();

                // Safely update tab icon
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView view = customView.findViewById(R.id.icon);
                    // Shows the selected icon, e.g. position 2 gives tabIcons[7]; the bounds check
                    // avoids going past index 9.
                    if (view != null && tab.getPosition() + 5 < tabIcons.length) {
                        view.setImageDrawable(getResources().getDrawable(tabIcons[tab.getPosition() + 5]));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView view = customView.findViewById(R.id.icon);
                    if (view != null && tab.getPosition() < tabIcons.length) {
                        view.setImageDrawable(getResources().getDrawable(tabIcons[tab.getPosition()]));
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reload needs two reselects in a row counted from lasttab: starting at 3, a tap
                // on the already open home tab reloads profile.url; after moving to messages, the
                // first reselect only sets lasttab to 2 and the second reloads msg.url.
                if (lasttab == tab.getPosition()) {
                    // Handle WebView refresh with null checks
                    if (lasttab == 3 && profile.wv != null) {
                        profile.wv.loadUrl(profile.url);
                    } else if (lasttab == 2 && msg.wv != null) {
                        msg.wv.loadUrl(msg.url);
                    } else if (lasttab == 1 && search.wv != null) {
                        search.wv.loadUrl(search.url);
                    } else if (lasttab == 0 && settings.wv != null) {
                        settings.wv.loadUrl(settings.url);
                    }
                }
                lasttab = tab.getPosition();
            }
        });
    }

    /**
     * Updates only the message tab badge and always shows it, even when the text is "0".
     */
    public static void setbdg(String bdg) {
        if (badge != null) {
            badge.setText(bdg);
            badge.show();
        }
    }
    /**
     * The order of addFrag calls fixes page positions 0 to 3, which the tab icons, badges, back
     * handling and reload logic all rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        CustomViewPager adapter = new CustomViewPager(getSupportFragmentManager());
        adapter.addFrag(new settings(), "settings");
        adapter.addFrag(new search(), "search");
        adapter.addFrag(new msg(), "message");
        adapter.addFrag(new profile(), "home");
        viewPager.setAdapter(adapter);
    }
    /**
     * Pager adapter that holds fragment instances and titles in two lists, with the list index as
     * page position.
     */
    class CustomViewPager extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private boolean enabled;
        public CustomViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; it throws for any position at or past
            // getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
    /**
     * Gesture callbacks that pass fling and double tap on to the default handler, logging double
     * taps; onSingleTapUp returns false, so a single tap is reported as not consumed.
     */
    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            Log.d("Tap", "Double tap");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Each page first tries to step back inside its own view, and only after that uses the
            // double-press check to leave.
            if (viewPager != null && viewPager.getCurrentItem() == 3) {
                // Home fragment
                if (profile.wv != null && profile.wv.canGoBack()) {
                    profile.wv.goBack();
                    return;
                }
                // If no more history or at start, follow normal back behavior
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "برای خروج کلید بازگشت را مجددا لمس کنید", Toast.LENGTH_LONG).show();
                }
            } else if (viewPager.getCurrentItem() == 1) {
                // Search fragment
                if (search.wv != null && search.wv.canGoBack()) {
                    search.wv.goBack();
                    return;
                }
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "برای خروج کلید بازگشت را مجددا لمس کنید", Toast.LENGTH_LONG).show();
                }
            } else if (viewPager.getCurrentItem() == 2) {
                // Message fragment
                if (msg.wv != null && msg.wv.canGoBack()) {
                    msg.wv.goBack();
                    return;
                }
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "برای خروج کلید بازگشت را مجددا لمس کنید", Toast.LENGTH_LONG).show();
                }
            } else if (viewPager.getCurrentItem() == 0) {
                // Settings fragment
                if (settings.webpanel != null && settings.webpanel.getVisibility() == View.VISIBLE) {
                    settings.webpanel.setVisibility(View.GONE);
                    if (settings.wv != null) {
                        settings.wv.loadUrl("file:///android_asset/www/loading.html");
                    }
                    return;
                }
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "برای خروج کلید بازگشت را مجددا لمس کنید", Toast.LENGTH_LONG).show();
                }
            } else {
                // Default behavior for other tabs
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "برای خروج کلید بازگشت را مجددا لمس کنید", Toast.LENGTH_LONG).show();
                }
            }
            // Reached only on the toast paths, so only a press that showed the toast starts the
            // two-second window.
            mBackPressed = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "Error in onBackPressed", e);
            // Any exception while checking the pages falls back to the default back action.
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try {
            // Looks the pager up again on every event and stores it in the static field.
            viewPager = findViewById(R.id.viewpager);
            if (viewPager != null && viewPager.isInTouchMode()) {
                // Asks the parent views not to take over touch sequences, then sends the event
                // down as usual.
                viewPager.requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(event);
            }
            // Outside touch mode the event does not reach the child views; the result of the
            // activity's own onTouchEvent is returned.
            return super.onTouchEvent(event);
        } catch (Exception e) {
            Log.e(TAG, "Error in dispatchTouchEvent", e);
            return super.dispatchTouchEvent(event);
        }
    }
    public void sendNotification()
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Intent resultIntent = new Intent(getApplicationContext(), mainlogin.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with request code 0.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle("My notification");
        mBuilder.setContentText("Hello World!");
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 1 means each call replaces the previous notification rather than adding
        // one.
        mNotificationManager.notify(1, mBuilder.build());
    }



    @Override
    protected void onPause() {
        try {
            // Removes every filter the receiver was registered with in onResume, so broadcasts
            // arrive only while the activity is resumed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            
            // Pause all WebViews
            if (profile.wv != null) {
                profile.wv.onPause();
            }
            if (search.wv != null) {
                search.wv.onPause();
            }
            if (msg.wv != null) {
                msg.wv.onPause();
            }
            if (settings.wv != null) {
                settings.wv.onPause();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause", e);
        }
        // Runs even if the try block throws, so the superclass pause always happens.
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // The clipboard's primary clip is cleared on every resume, before the pages resume.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.clearPrimaryClip();
            super.onResume();
            
            // Resume all WebViews
            if (profile.wv != null) {
                profile.wv.onResume();
            }

            if (search.wv != null) {
                search.wv.onResume();
            }

            if (msg.wv != null) {
                msg.wv.onResume();
            }

            if (settings.wv != null) {
                settings.wv.onResume();
            }

            // The same receiver is registered once for each action; the unregister in onPause
            // removes both.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));

            NotificationUtils.clearNotifications(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume", e);
        }
    }

    /**
     * Asks for notification permissions, then makes sure the high-importance channel exists.
     */
    private void setupNotifications() {
        // Request notification permission
        requestNotificationPermission();

        // Create notification channel with high importance
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Main notification channel
        String channelId = "Khorshid";
        String channelName = "Khorshid";
        
        // Created only when absent; Android keeps a channel's importance fixed once created, so
        // changes to these settings only reach devices where the channel does not yet exist.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void requestNotificationPermission() {
        // The runtime POST_NOTIFICATIONS permission exists from Android 13 (TIRAMISU), so older
        // versions skip this request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PUSH_NOTIFICATION_PERMISSION_CODE);
            }
        }

        // Request notification policy access
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                    NOTIFICATION_PERMISSION_CODE);
        }
    }

    /**
     * Returns true only when the top activity of the first running task belongs to this package;
     * null lists, empty lists, a null top activity or any exception all give false.
     */
    public static boolean isForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
                if (componentInfo != null) {
                    return componentInfo.getPackageName().equals("com.talrotix.setia");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blocking network read that must run off the main thread; it returns null on an IOException,
     * and decodeStream also returns null when the data is not an image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Clear WebView caches
            if (profile.wv != null) {
                // clearCache(true) also drops disk files, and clearHistory makes canGoBack false,
                // so the next back press on that page goes straight to the double-press check.
                profile.wv.clearCache(true);
                profile.wv.clearHistory();
            }
            if (search.wv != null) {
                search.wv.clearCache(true);
                search.wv.clearHistory();
            }
            if (msg.wv != null) {
                msg.wv.clearCache(true);
                msg.wv.clearHistory();
            }
            if (settings.wv != null) {
                settings.wv.clearCache(true);
                settings.wv.clearHistory();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onLowMemory", e);
        }
    }

    // Injects CSS that forces modal elements onto their own compositing layer
    public static void injectAndroid15CSSFixes(WebView webView) {
        // Runs only on Android 15 (VANILLA_ICE_CREAM) and later with a non-null view; each call
        // appends another style element, and the page must already have a document.head, so it
        // belongs after a page has loaded. The CSS sits in a single-quoted JavaScript string, so
        // it must not contain single quotes.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            String js = "var style = document.createElement('style');" +
                    "style.innerHTML = '" +
                    ".modal {" +
                    "   -webkit-transform: translateZ(0);" +
                    "   transform: translateZ(0);" +
                    "   -webkit-backface-visibility: hidden;" +
                    "   backface-visibility: hidden;" +
                    "   -webkit-perspective: 1000;" +
                    "   perspective: 1000;" +
                    "} " +
                    ".modal-dialog {" +
                    "   -webkit-transform: translateZ(0);" +
                    "   transform: translateZ(0);" +
                    "   -webkit-backface-visibility: hidden;" +
                    "   backface-visibility: hidden;" +
                    "} " +
                    ".modal-backdrop {" +
                    "   -webkit-transform: translateZ(0);" +
                    "   transform: translateZ(0);" +
                    "   -webkit-backface-visibility: hidden;" +
                    "   backface-visibility: hidden;" +
                    "} " +
                    ".modal-content {" +
                    "   -webkit-transform: translateZ(0);" +
                    "   transform: translateZ(0);" +
                    "   -webkit-backface-visibility: hidden;" +
                    "   backface-visibility: hidden;" +
                    "   border-radius: 8px;" +
                    "   box-shadow: 0 4px 20px rgba(0,0,0,0.15);" +
                    "} " +
                    ".modal-header {" +
                    "   border-bottom: 1px solid #e5e5e5;" +
                    "   padding: 15px;" +
                    "} " +
                    ".modal-body {" +
                    "   padding: 15px;" +
                    "} " +
                    ".modal-footer {" +
                    "   border-top: 1px solid #e5e5e5;" +
                    "   padding: 15px;" +
                    "} " +
                    "';" +
                    "document.head.appendChild(style);";
            webView.evaluateJavascript(js, null);
        }
    }
    }
