/*
 * Runs the main library screen: a tabbed pager of the media library over a GL background view, a
 * navigation drawer with settings, equalizer, sleep timer and quit entries, and several native ad
 * slots. onCreate prepares the stored background file and bitmap and wires the drawer and header
 * views. Once storage access is settled on API 23+, loadAds queries the library off the UI thread
 * and starts the ad networks in parallel. Facebook results pick the fallbacks: on error both
 * MobVista and Appnext load, and with a single ad Appnext fills the drawer header. The fbLoaded
 * and fbAdsLoaded flags and the shared InterstitialAdManager indices gate ad rotation in onResume
 * and on drawer opens, while static fields keep background and timer state across a recreate.
 */
package com.elterio.mprp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evlara.android.AdError;
import com.evlara.android.EvlaraIconAd;
import com.evlara.android.EvlaraIconAdListener;
import com.evlara.android.EvlaraSdk;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.elterio.mprp.GLBgView;
import com.elterio.mprp.MusicPlayer;
import com.elterio.mprp.R;
import com.elterio.mprp.a.MainPagerAdapter;
import com.elterio.mprp.data.CacheFiles;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.Song;
import com.elterio.mprp.util.BackgroundImageStore;
import com.elterio.mprp.util.DrawerToggleListener;
import com.elterio.mprp.util.Navigator;
import com.elterio.mprp.util.TimerTask;
import com.elterio.mprp.view.SlidingTabLayout;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Listens to the "UnitPreference" file so a change to the default page or the background flag is
 * applied while the activity lives. Registration happens in onCreate.
 */
public class LibraryActivity extends BasePlayerActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = LibraryActivity.class.getSimpleName();
    /**
     * Static, so the rotated bitmap built in onCreate is reachable without an instance and
     * outlives a recreate until the next onCreate replaces it.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Target file that a newly cropped background is copied onto. Its path is what
     * BackgroundImageStore stores.
     */
    public static File bgFile = null;
    /**
     * True once bgFile holds content. It is reset to false when the "setting" preference signals a
     * new background, which lets applyPendingBackground copy again.
     */
    public static Boolean bgFileExists = false;
    /**
     * Set when the "setting" preference arrives true and cleared after the copy. A copy runs only
     * when this is true and bgFileExists is false.
     */
    public static Boolean bgPendingUpdate = false;
    /**
     * Passed to requestPermissions in checkStoragePermission and matched in
     * onRequestPermissionsResult. Both sites must use the same value.
     */
    private final int REQUEST_CODE = 17;
    /**
     * Set at the end of background setup in onCreate and cleared just before recreate, so onResume
     * only ripples a view that is ready.
     */
    private boolean bgReady = false;
    /**
     * True after any Facebook onAdsLoaded, even one with zero usable ads. While false (for example
     * after onAdError), onResume may rotate the MobVista icon.
     */
    private boolean fbLoaded = false;
    /**
     * True only when two Facebook ads filled both the main and the header slot. It stops drawer
     * opens from swapping the header to Appnext ads.
     */
    private boolean fbAdsLoaded = false;
    /**
     * Lets the first drawer open pass without rotating the header ad. Only later opens rotate.
     */
    private boolean drawerOpenedOnce = false;
    private BackgroundImageStore settingsStore;
    private GLBgView glView;
    private int default_page;
    private ImageView navHeaderView;
    private TextView headerTitle;
    private TextView headerArtist;
    private RelativeLayout headerFbMain;
    private ImageView headerFbIcon;
    private TextView headerFbTitle;
    private TextView headerFbCta;
    private RelativeLayout fbMainContainer;
    private ImageView fbMainIcon;
    private TextView fbMainTitle;
    private TextView fbMainCta;
    private RelativeLayout mvMainContainer;
    private ImageView mvIcon;
    private NativeAd fbAdFirst;
    private NativeAd fbAdSecond;
    private MvNativeHandler mvNativeHandler;
    private Campaign mvCampaign;
    private List<Campaign> mvCampaigns;
    private RelativeLayout evlaraNavMain;
    private RelativeLayout evlaraNavAnim;
    private ImageView evlaraNavIcon;
    private EvlaraIconAd evlaraIconAd;
    private AppnextAPI appnextApi;
    private ArrayList<AppnextAd> appnextAds;
    private AppnextAd appnextAd;
    /**
     * Static with timerActive, so the sleep timer outlives this activity instance and can be
     * cancelled through the static cancelTimer.
     */
    private static ScheduledFuture scheduledTimer;
    private static boolean timerActive;

    /**
     * Builds the drawer menu handler. Every handled item closes the drawer and is unchecked, so no
     * entry stays highlighted as selected.
     */
    private NavigationView
    setupNavigationView(final DrawerLayout drawerLayout) {

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem)
                {
                    switch (menuItem.getItemId()) {
                        case R.id.navi_settings:
                            Navigator.openActivity(LibraryActivity.this, SettingsActivity.class);
                            break;

                        case R.id.navi_equalizer:
                            Navigator.openEqualizer(LibraryActivity.this, MusicPlayer.getAudioSessionId());
                            break;

                        // A second press while a timer runs shows its countdown and a cancel
                        // option instead of scheduling a second timer.
                        case R.id.navi_timer:
                            if (!timerActive)
                                showTimePickerDialog();
                            else
                                showTimerInfoDialog();
                            break;

                        case R.id.navi_quit:
                            // Tells the player to quit first, then finishes the activity 300 ms
                            // later from a main-thread Handler instead of finishing at once.
                            MusicPlayer.quit(LibraryActivity.this);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    finish();
                                }
                            }, 300);
                            break;

                        default:
                            break;
                    }

                    drawerLayout.closeDrawers();
                    menuItem.setChecked(false);
                    return true;
                }
            });
        }

        return navigationView;
    }

    /**
     * Also called from onCreate with the launch intent, so a cold start and a re-delivered intent
     * both honour the "go to playing" extra.
     */
    @Override
    public void onNewIntent(Intent intent)
    {

        super.onNewIntent(intent);

        if (intent.getBooleanExtra("com.elterio.drmp.LibraryActivity.GOTOPLAYING", false)) {

            Navigator.openActivity(this, NowPlayingActivity.class);
            // Removing the extra from the intent object means later handling of the same intent
            // does not open the now-playing screen again.
            intent.removeExtra("com.elterio.drmp.LibraryActivity.GOTOPLAYING");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The layout resource is set before super.onCreate, which the base player activity is
        // given to inflate.
        setLayoutResId(R.layout.activity_library);
        setContentView(R.id.pager);
        super.onCreate(savedInstanceState);
        settingsStore = new BackgroundImageStore(this);
        File dirroot = getDir("enyaBG", MODE_PRIVATE);

        bgFile = new File(dirroot, "enya.jpg");

        try {
            // createNewFile returns true only when it had to create an empty file, meaning no
            // earlier background existed. So the flag is false there and true when the file was
            // already on disk.
            if (bgFile.createNewFile())
                bgFileExists = false;
            else
                bgFileExists = true;

        } catch (IOException e) {
            // A failure to create the file in the app's private directory is turned into an
            // unchecked exception, which ends onCreate.
            throw new RuntimeException("error", e);
        }

        SharedPreferences pref = getSharedPreferences("UnitPreference", MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);
        // Calling the listener by hand with a null key applies the current preference values once
        // at startup. A new background flagged before launch is copied here, before the bitmap
        // below is decoded.
        onSharedPreferenceChanged(pref, null);

        // Uses the stored user background when a path is saved, otherwise the bundled drawable.
        if (settingsStore.getBackgroundPath() != null) {
            backgroundBitmap = BitmapFactory.decodeFile(settingsStore.getBackgroundPath());

        } else
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgb);

        // The decoded image is rotated by -90 degrees with filtering. The width and height passed
        // cover the whole source, so the result is the full image turned a quarter turn.
        Matrix matrix = new Matrix();
        matrix.setRotate(-90);
        backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0,
                backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, true);
        glView = (GLBgView) findViewById(R.id.gl_surfaceview);
        bgReady = true;
        onNewIntent(getIntent());
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = setupNavigationView(drawer);
        View headerView = LayoutInflater.from(this).inflate(R.layout.navigation_header, navigationView, false);
        navHeaderView = (ImageView) headerView.findViewById(R.id.navi_header_view);
        headerTitle = (TextView) headerView.findViewById(R.id.header_title);
        headerArtist = (TextView) headerView.findViewById(R.id.header_artist);
        headerFbMain = (RelativeLayout) headerView.findViewById(R.id.header_fb_main);
        headerFbIcon = (ImageView) headerView.findViewById(R.id.header_fb_icon);
        headerFbTitle = (TextView) headerView.findViewById(R.id.header_fb_title);
        headerFbCta = (TextView) headerView.findViewById(R.id.header_fb_cta);
        navigationView.addHeaderView(headerView);
        setNavigationIconRes(R.drawable.ic_menu_white_24dp);
        setNavigationListener(new DrawerToggleListener(drawer));
        // Tabs and pager stay hidden until the library query in loadAds finishes and setupPager
        // reveals them with a fade.
        findViewById(R.id.pagerSlidingTabs).setVisibility(View.INVISIBLE);
        findViewById(R.id.pager).setVisibility(View.INVISIBLE);
        fbMainContainer = (RelativeLayout) findViewById(R.id.fb_main_container);
        fbMainIcon = (ImageView) findViewById(R.id.fb_main_icon);
        fbMainTitle = (TextView) findViewById(R.id.fb_main_title);
        fbMainTitle.setSelected(true);
        fbMainCta = (TextView) findViewById(R.id.fb_main_cta);
        fbMainCta.setSelected(true);
        mvMainContainer = (RelativeLayout) findViewById(R.id.mv_main_container);
        mvIcon = (ImageView) findViewById(R.id.mv_main_icon);
        evlaraNavMain = (RelativeLayout) findViewById(R.id.evlara_nav_main);
        evlaraNavAnim = (RelativeLayout) findViewById(R.id.evlara_nav_anim);
        evlaraNavIcon = (ImageView) findViewById(R.id.evlara_nav_icon);
        // Registers drawerListener, which rotates the Appnext header ad on later drawer opens.
        drawer.addDrawerListener(drawerListener);

        // From API 23 write access to external storage must be granted at runtime before loadAds
        // runs. Older versions grant it at install time.
        if (Build.VERSION.SDK_INT >= 23)
            checkStoragePermission();
        else
            loadAds();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.search:
                Navigator.openActivity(this, SearchActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy()
    {
        if (mvNativeHandler != null)
            mvNativeHandler.release();

        if (appnextApi != null)
            appnextApi.finish();

        if (evlaraIconAd != null)
            evlaraIconAd.destory();

        // Releases the shared interstitial manager along with each ad SDK handle that was created.
        // Handles never created stay null and are skipped.
        InterstitialAdManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the drawer is open, any key press only closes it and is consumed. Otherwise the
        // key goes to the base class.
        DrawerLayout view = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert view != null;

        if (view.isDrawerOpen(GravityCompat.START)) {
            view.closeDrawer(GravityCompat.START);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nested static helper that is usable without a LibraryActivity instance. Because the dialog
     * cannot be cancelled, the positive button and its listener are the only way out.
     */
    public static class PermissionDialog {

        /**
         * @param activity The calling activity.
         * @param message The message to display in the dialog.
         * @param listener The listener to call when the user accepts the rationale.
         */
        public static void showPermissionRationale(final Context activity, final String message, final DialogInterface.OnClickListener listener) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The message may contain HTML markup, since it is passed through Html.fromHtml.
            builder.setTitle(R.string.permission)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(android.R.string.ok, listener)
                    .setCancelable(false)
                    .show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {

        switch (requestCode) {
            case REQUEST_CODE: {
                // The map is seeded with GRANTED for the storage permission, and the reported
                // results then overwrite it. If the result arrays are empty, the seeded value
                // stands and loadAds runs.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    loadAds();

                else {
                    // Without storage access the screen is closed after a short toast, so the
                    // library is never loaded.
                    Toast.makeText(this, getString(R.string.permission_notgranted), Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Copies src into dst in one channel transfer starting at offset 0 for src's full size.
     * Opening dst with FileOutputStream truncates any earlier content, and both channels are
     * closed in the finally block, input first.
     */
    public void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);

        } finally {

            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        // For ACTION_DOWN and ACTION_UP a ripple is drawn at the touch point on the GL background.
        // The event is then dispatched normally and never consumed here.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN)
            if (x == event.getX() && y == event.getY())
                glView.rippleAt(x, y);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The changed flag is cleared before recreate so the recreated instance does not recreate
        // again in its own onResume. bgReady is dropped so no ripple is sent to the old view.
        if (settingsStore.isBackgroundChanged()) {
            settingsStore.setBackgroundChanged(false);
            bgReady = false;
            recreate();
        }
        // The adapter is null until setupPager runs after the library query, so refresh only
        // happens on resumes after the first load.
        if (findViewById(R.id.pager) != null)
            if( ((ViewPager) findViewById(R.id.pager)).getAdapter() != null)
                            ((MainPagerAdapter) ((ViewPager) findViewById(R.id.pager)).getAdapter()).refresh();

        if (bgReady)
            glView.rippleAt(100, 100);

        // Rotates the MobVista icon only when the manager reports a page change, and only if
        // Facebook has not delivered. The index is advanced either way.
        if (InterstitialAdManager.getInstance().isPageChanged()) {

            if (!fbLoaded)
                showMobVistaAd();

            InterstitialAdManager.getInstance().advancePageIndex(false);
        }
    }

    @Override
    public void bindMiniPlayer()
    {
        super.bindMiniPlayer();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key)
    {
        // Integer.valueOf on the stored string throws NumberFormatException for a non-numeric
        // value. The default "0" selects the first page.
        default_page = Integer.valueOf(pref.getString("prefDefaultPage", "0"));
        Boolean background_used = pref.getBoolean("setting", false);

        // A true "setting" flag marks a new background as pending and is written back to false
        // with commit. Commit may notify this same listener again, but that pass sees false.
        // Whichever applyPendingBackground call runs first clears bgPendingUpdate, so the copy
        // happens once.
        if (background_used) {
            bgFileExists = false;
            bgPendingUpdate = true;

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("setting", false);
            editor.commit();
        }
        applyPendingBackground();
    }

    public void applyPendingBackground()
    {
        /*
            Copies a newly chosen background over the stored background file
            and marks the background as changed.
          */
        if (!bgFileExists && bgPendingUpdate) {
            try {
                // Overwrites bgFile with the cropped image held in CacheFiles. A failed copy is
                // rethrown unchecked and the flags stay unchanged.
                copyFile(CacheFiles.croppedImage, bgFile);

            } catch (IOException e) {
                throw new RuntimeException("error", e);
            }

            bgFileExists = true;
            bgPendingUpdate = false;
            // The cropped source is deleted only after a successful copy. Setting the changed flag
            // makes the next onResume recreate the activity so the new bitmap is decoded.
            CacheFiles.croppedImage.delete();
            settingsStore.setBackgroundPath(bgFile.toString());
            settingsStore.setBackgroundChanged(true);
        }
    }

    /**
     * Syncs the drawer header with the player: album art or the default drawable, plus title and
     * artist. Without a current song the texts are cleared.
     */
    @Override
    public void refreshState()
    {
        refreshNowPlaying();
        Bitmap artwork = MusicPlayer.getAlbumArt();

        if (artwork != null)
            navHeaderView.setImageDrawable(new BitmapDrawable(getResources(), artwork));

        else
            navHeaderView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.art_default));

        Song song = MusicPlayer.getCurrentSong();

        if (song != null) {
            headerTitle.setText(song.title);
            headerArtist.setText(song.artist);

        } else {
            headerTitle.setText("");
            headerArtist.setText("");
        }
    }

    /**
     * Attaches a fresh MainPagerAdapter and opens both pager and tabs on default_page. With anim
     * true both fade in.
     */
    private void setupPager(boolean anim) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(this));
        pager.setCurrentItem(default_page);
        pager.setVisibility(View.VISIBLE);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.pagerSlidingTabs);
        slidingTabLayout.setViewPager(pager);
        slidingTabLayout.setActivePage(default_page);
        slidingTabLayout.setVisibility(View.VISIBLE);

        if (anim) {
            pager.startAnimation(AnimationUtils.loadAnimation(LibraryActivity.this, R.anim.fade_in));
            slidingTabLayout.startAnimation(AnimationUtils.loadAnimation(LibraryActivity.this, R.anim.fade_in));
        }
    }

    /**
     * Turns an hours-and-minutes delay into milliseconds and schedules a TimerTask on a one-thread
     * executor. It also shows a toast describing the delay. For example 1 h 30 min gives (3600 +
     * 1800) * 1000 = 5,400,000 ms.
     */
    private void scheduleTimer(int hourOfDay, int minute) {

        final String fail_message = getString(R.string.impossible);
        final String singular_hr = getString(R.string.heure_singulier);
        final String plural_hr = getString(R.string.heure_pluriel);
        final String singular_min = getString(R.string.minute_singulier);
        final String plural_min = getString(R.string.minute_pluriel);
        final String active_message = getString(R.string.arret);
        final String connector = getString(R.string.et);
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        int time = ((hourOfDay * 3600) + (minute * 60)) * 1000;

        // A zero delay, which happens when the picked time equals the dialog's current time,
        // schedules nothing and leaves timerActive false.
        if (time == 0)
            Toast.makeText(LibraryActivity.this, fail_message, Toast.LENGTH_LONG).show();

        else {
            String hourSuffix = singular_hr;
            String minuteSuffix = singular_min;

            // Any count other than 1, including 0, uses the plural word.
            if (hourOfDay != 1)
                hourSuffix = plural_hr;

            if (minute != 1)
                minuteSuffix = plural_min;

            scheduledTimer = scheduler.schedule(new TimerTask(this), time, TimeUnit.MILLISECONDS);
            // the scheduled task still runs; the thread ends after it
            scheduler.shutdown();

            // Leaves out the zero part of the message: hours only when minutes are 0, minutes only
            // when hours are 0, and both joined by the connector otherwise.
            if (hourOfDay == 0 )
                Toast.makeText(LibraryActivity.this, active_message + " " + minute + " " +
                        minuteSuffix, Toast.LENGTH_LONG).show();


            else {
                if (minute == 0)
                    Toast.makeText(LibraryActivity.this, active_message + " " + hourOfDay + " " +
                            hourSuffix, Toast.LENGTH_LONG).show();

                else
                    Toast.makeText(LibraryActivity.this, active_message + " " + hourOfDay + " " + hourSuffix + " " +
                            connector + " " + minute + " " + minuteSuffix, Toast.LENGTH_LONG).show();
            }
            timerActive = true;
        }
    }

    /**
     * Static so it can be called without an instance. cancel(true) also interrupts the task if it
     * is already running, and the flag is cleared even when no timer was active.
     */
    public static void cancelTimer()
    {
        if (timerActive)
            scheduledTimer.cancel(true);

        timerActive = false;
    }

    /**
     * Chains the zoom-out and zoom-in animations so each one's end starts the other. The view
     * pulses without end until its animation is cleared or replaced.
     */
    private void pulseAnimation(final ViewGroup view) {

        final Animation scaleDownAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        final Animation scaleUpAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);

        scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationRepeat(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {   view.startAnimation(scaleUpAnim);
            }
        });

        scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationRepeat(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.startAnimation(scaleDownAnim);
            }
        });

        view.startAnimation(scaleDownAnim);

    }

    /**
     * Queries the media library on a background thread and builds the pager on the UI thread in
     * onPostExecute. The ad loads below start at once and do not wait for the library.
     */
    private void loadAds() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params)
            {
                MediaQuery.loadLibrary(LibraryActivity.this, true, true);

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                setupPager(true);
            }
        }.execute();

        loadFacebookAds();
        loadEvlaraAds();
    }

    private void loadFacebookAds() {

        // Requests two native ads. The Facebook result decides which other networks are loaded.
        final NativeAdsManager adsManager = new NativeAdsManager(this,
                getString(R.string.facebook_id), 2);
        adsManager.a(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(com.facebook.ads.AdError error)
            {
                // On error both fallback networks load. fbLoaded stays false, so onResume can
                // rotate MobVista icons.
                loadMobVistaAds();
                loadAppnextAds();
            }

            @Override
            public void onAdsLoaded()
            {
                // Calls c() as many times as b() reports and keeps each non-null result whose c()
                // returns true.
                int count = adsManager.b();
                List<NativeAd> ads = new ArrayList<NativeAd>();

                for (int i = 0; i < count; i++) {
                    NativeAd ad = adsManager.c();

                    if (ad != null && ad.c())
                        ads.add(ad);
                }

                // Two or more usable ads fill the main slot and the drawer header. Exactly one
                // fills only the main slot, and Appnext then supplies the header. With none,
                // nothing else is loaded.
                if (ads.size() > 1) {
                    fbAdFirst = ads.get(0);
                    fbAdSecond = ads.get(1);
                    fbAdFirst.t();
                    fbAdSecond.t();
                    showFbMainAd();
                    showFbHeaderAd();
                    fbAdsLoaded = true;
                } else if (ads.size() > 0) {
                    fbAdFirst = ads.get(0);
                    fbAdFirst.t();
                    showFbMainAd();
                    loadAppnextAds();
                }

                fbLoaded = true;
            }
        });
        adsManager.a();
    }

    /**
     * Fills the main ad container from fbAdFirst. A new AdChoicesView is aligned right inside
     * fb_main_choice, so each call adds one more view there.
     */
    private void showFbMainAd() {
        fbMainContainer.setVisibility(View.VISIBLE);
        fbMainTitle.setText(fbAdFirst.f());
        fbMainCta.setText(fbAdFirst.h());
        NativeAd.a(fbAdFirst.d(), fbMainIcon);
        AdChoicesView adView = new AdChoicesView(this, fbAdFirst, true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.fb_main_choice);
        layout.addView(adView);
        fbAdFirst.a(fbMainIcon);
    }

    /**
     * Same layout as showFbMainAd but for fbAdSecond in the drawer header. The CTA is made visible
     * here, and the whole header container is passed to a().
     */
    private void showFbHeaderAd() {
        headerFbMain.setVisibility(View.VISIBLE);
        NativeAd.a(fbAdSecond.d(), headerFbIcon);
        headerFbTitle.setText(fbAdSecond.f());
        headerFbCta.setText(fbAdSecond.h());
        headerFbCta.setVisibility(View.VISIBLE);
        AdChoicesView adView = new AdChoicesView(this, fbAdSecond, true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.fb_header_choice);
        layout.addView(adView);
        fbAdSecond.a(headerFbMain);
    }

    private void loadAppnextAds() {

        // Asks for five ads. The first fills the drawer header and the rest are kept for rotation
        // by showAppnextAd.
        appnextApi = new AppnextAPI(this, "YOUR_APPNEXT_PLACEMENT_ID");
        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads)
            {
                if (ads != null && ads.size() > 0) {
                    appnextAds = ads;
                    appnextAd = appnextAds.get(0);
                    headerFbMain.setVisibility(View.VISIBLE);
                    Picasso.with(LibraryActivity.this).load(appnextAd.getImageURL())
                            .resize(100, 100).into(headerFbIcon);
                    headerFbTitle.setText(appnextAd.getAdTitle());
                    // The click listener reads the appnextAd field when clicked, so after rotation
                    // a click reports the ad currently shown.
                    headerFbMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            appnextApi.adClicked(appnextAd);
                        }
                    });
                    appnextApi.adImpression(appnextAd);
                    // The ad count is handed to the shared manager, which decides when drawer
                    // opens switch ads.
                    InterstitialAdManager.getInstance().setPageCount(ads.size());

                    for (AppnextAd ad : ads)
                        Log.d(TAG, "=========appnextNative===== " + ad.getAdTitle());

                }
            }

            @Override
            public void onError(String error)
            {}
        });

        appnextApi.loadAds(new AppnextAdRequest().setCount(5));
    }

    /**
     * Shows the Appnext ad at the manager's session index in the drawer header. An index past the
     * list, or no list yet, leaves the header unchanged.
     */
    private void showAppnextAd() {
        int index = InterstitialAdManager.getInstance().getSessionIndex();
        if (appnextAds != null && appnextAds.size() > index) {
            appnextAd = appnextAds.get(index);
            Picasso.with(LibraryActivity.this).load(appnextAd.getImageURL())
                    .resize(100, 100).into(headerFbIcon);
            headerFbTitle.setText(appnextAd.getAdTitle());
            headerFbMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    appnextApi.adClicked(appnextAd);
                }
            });

            appnextApi.adImpression(appnextAd);
        }
    }

    private void loadMobVistaAds() {

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap(getString(R.string.mv_appid),
                getString(R.string.mv_api_key));

        // The SDK is initialised right before its first use here, which happens only after a
        // Facebook error.
        sdk.init(map, LibraryActivity.this);
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(getString(R.string.mv_native_unitid));
        properties.put("ad_num", 5);
        mvNativeHandler = new MvNativeHandler(properties, LibraryActivity.this);

        mvNativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template)
            {
                if (campaigns != null && campaigns.size() > 0) {
                    mvCampaigns = campaigns;
                    mvCampaign = campaigns.get(0);
                    // The container is made visible only after the icon image loads, so a failed
                    // download leaves it hidden.
                    Picasso.with(LibraryActivity.this).load(mvCampaign.getIconUrl())
                            .resize(200, 200).into(mvIcon, new Callback() {
                        @Override
                        public void onSuccess()
                        {
                            mvMainContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError()
                        {}
                    });
                    mvNativeHandler.registerView(mvIcon, mvCampaign);
                    // The campaign count is stored in the shared manager, which bounds the
                    // rotation in showMobVistaAd.
                    InterstitialAdManager.getInstance().setSessionCount(campaigns.size());

                    for (Campaign campaign : campaigns)
                        Log.d(TAG, "============== " + campaign.getAppName());
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frames)
            {}

            @Override
            public void onAdLoadError(String s)
            {}

            @Override
            public void onAdClick(Campaign campaign)
            {}

        });

        mvNativeHandler.load();
    }

    /**
     * Swaps the icon to the campaign at the manager's page index. The old campaign is unregistered
     * first so only one campaign stays bound to mvIcon. Out-of-range indexes do nothing.
     */
    private void showMobVistaAd() {
        int index = InterstitialAdManager.getInstance().getPageIndex();
        if (mvCampaigns != null && mvCampaigns.size() > index) {
            mvNativeHandler.unregisterView(mvIcon, mvCampaign);
            mvCampaign = mvCampaigns.get(index);
            Picasso.with(LibraryActivity.this).load(mvCampaign.getIconUrl())
                    .resize(200, 200).into(mvIcon, new Callback() {
                @Override
                public void onSuccess()
                {
                    mvMainContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError()
                {}
            });
            mvNativeHandler.registerView(mvIcon, mvCampaign);
        }
    }

    private void loadEvlaraAds() {

        // Initialises the SDK and loads one icon ad for the navigation area, independent of the
        // Facebook result.
        EvlaraSdk.init(this, getString(R.string.evlara_appid), getString(R.string.evlara_appsecret));
        evlaraIconAd = new EvlaraIconAd(this, getString(R.string.evlara_slotid));
        evlaraIconAd.setOnIconLoadListerner(new EvlaraIconAdListener() {
            @Override
            public void onLoadSuccess(EvlaraIconAd iconAd)
            {
                Picasso.with(LibraryActivity.this).load(iconAd.getIcon())
                        .resize(300, 300).into(evlaraNavIcon, new Callback() {
                    @Override
                    public void onSuccess()
                    {
                        // The ad area appears and starts pulsing only once the icon has loaded.
                        evlaraNavMain.setVisibility(View.VISIBLE);
                        pulseAnimation(evlaraNavAnim);
                    }

                    @Override
                    public void onError()
                    {}
                });
                evlaraNavMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        evlaraIconAd.show();
                    }
                });
            }

            @Override
            public void onFailed(EvlaraIconAd iconAd, AdError adError)
            {}

        });

        evlaraIconAd.load();
    }

    @TargetApi(23)
    private void checkStoragePermission() {

        final List<String> permissionList = new ArrayList<>();

        // Only write access to external storage is checked. The list form lets the same request
        // code carry more permissions.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionList.isEmpty())
            loadAds();

        else {
            String rationale = getString(R.string.permission_message);
            // Shows the rationale first. The system request is made only after the user presses
            // OK, and its answer arrives in onRequestPermissionsResult.
            PermissionDialog.showPermissionRationale(LibraryActivity.this, rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                                    REQUEST_CODE);
                        }
                    });
        }
    }

    private void showTimePickerDialog() {

        final String positive_button = getString(R.string.start);
        final String negative_button = getString(R.string.cancel);

        final View time_picker_dialog = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
        final TimePicker time_picker = (TimePicker) time_picker_dialog.findViewById(R.id.time_picker);
        // The Calendar is captured when the dialog opens, so the delay is measured from that
        // moment, not from when Start is pressed.
        final Calendar calendar = Calendar.getInstance();
        time_picker.setIs24HourView(true);
        time_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
        builder.setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                int hourOfDay = time_picker.getCurrentHour();
                int minute = time_picker.getCurrentMinute();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);

                // Time left until the picked time, wrapping past midnight
                if (hourOfDay < currentHour) {
                    hourOfDay = 24 - currentHour + hourOfDay;

                } else {
                    hourOfDay -= currentHour;
                }

                // Borrows an hour when the picked minute is earlier. At 23:40 picking 01:10 gives
                // minute 30 and hour 1, so 1 h 30 min. At 14:40 picking 14:10 the hour goes to -1
                // and wraps to 23, giving 23 h 30 min.
                if (minute < currentMinute) {
                    minute = 60 - currentMinute + minute;
                    hourOfDay -= 1;

                    if (hourOfDay < 0)
                        hourOfDay += 24;

                } else {
                    minute -= currentMinute;
                }

                scheduleTimer(hourOfDay, minute);
            }

        });

        builder.setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {}
        });

        builder.setView(time_picker_dialog);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showTimerInfoDialog() {

        final String positive_button = getString(R.string.continuer);
        final String negative_button = getString(R.string.cancel_timer);
        final AlertDialog dialog;

        // A negative delay means the scheduled time has passed, so the timer state is just cleared
        // and no dialog is shown.
        if (scheduledTimer.getDelay(TimeUnit.MILLISECONDS) < 0) {
            cancelTimer();

        } else {

            final View dialogLayout = getLayoutInflater().inflate(R.layout.timer_info_dialog, null);
            final TextView tv_timer_info = (TextView) dialogLayout.findViewById(R.id.time_left);
            final String turn_off_message = getString(R.string.stop_timer);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }

                    })
                    .setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            cancelTimer();
                            Toast.makeText(getApplicationContext(), turn_off_message, Toast.LENGTH_LONG).show();
                        }

                    })
                    .setView(dialogLayout);

            dialog = builder.create();
            // Counts down from the remaining delay in one-second ticks and closes the dialog when
            // it finishes.
            new CountDownTimer(scheduledTimer.getDelay(TimeUnit.MILLISECONDS), 1000) {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Splits the remaining seconds into hours, minutes and seconds. For example
                    // 5,400,000 ms becomes 5400 s, shown as 1, 30 and 0.
                    millisUntilFinished /= 1000;
                    String timer_duration = String.format(getString(R.string.timer_info), millisUntilFinished / 3600,
                            (millisUntilFinished % 3600) / 60, (millisUntilFinished % 3600) % 60);
                    tv_timer_info.setText(timer_duration);
                }

                @Override
                public void onFinish()
                {
                    dialog.dismiss();
                }

            }.start();

            dialog.show();
        }
    }

    /**
     * Drives Appnext rotation in the drawer header. The other drawer callbacks are left empty.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {}

        @Override
        public void onDrawerOpened(View drawerView)
        {
            // Rotation happens only from the second open onward, only when Facebook did not fill
            // both slots, and only when the manager reports a session change.
            if (drawerOpenedOnce && !fbAdsLoaded) {
                if (InterstitialAdManager.getInstance().isSessionChanged()) {
                    showAppnextAd();
                   InterstitialAdManager.getInstance().advanceSessionIndex(false);
                }
            }

            drawerOpenedOnce = true;
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {}

        @Override
        public void onDrawerStateChanged(int newState)
        {}
    };

}
