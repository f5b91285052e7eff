/*
 * Hosts a two-page file manager with a navigation drawer, a banner ad and a floating button that
 * makes a new folder. The first page holds the local FileBrowserFragment and the second the
 * FtpBrowserFragment, which is why drawer items switch page before they look up a fragment through
 * FtpActions. Search and history are started with request code 20, and the path they return is
 * uploaded in onActivityResult; request code 201 returns text that is passed on to connect to a
 * server. Browser paths are saved through FtpActions both on the drawer's exit item and in
 * onDestroy.
 */
package mobile.ftpmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Opens AboutActivity and expects no result.
     */
    private void openAbout()
    {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * The static image button is the fallback banner: it is shown first and again after any
     * exception or failed load, and the live AdView replaces it only if the app is not ad-free, a
     * network is available and the INTERNET permission is held.
     */
    public static void loadAds(Activity activity)
    {
        activity.findViewById(R.id.adStaticView).setVisibility(View.VISIBLE);
        final AdView adView = activity.findViewById(R.id.adView);
        final ImageButton imageButton = activity.findViewById(R.id.adStatic);

        try
        {
            adView.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);

            // AdChecker receives the fallback button as well as the activity, and isAdFree decides
            // whether a live ad is requested at all.
            AdChecker adChecker = new AdChecker(activity, imageButton);

            if(!adChecker.isAdFree())
            {
                if(FileUtils.isNetworkAvailable(activity))
                {
                    if(FileUtils.hasPermission("android.permission.INTERNET", activity))
                    {
                        adView.setVisibility(View.VISIBLE);
                        imageButton.setVisibility(View.GONE);

                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("95D367376F97CAADE14870D6F3469189")
                                .addTestDevice("11A7B28D2BDDEFDD3881B5696EEEEE5C")
                                .build();

                        adView.loadAd(adRequest);

                        // A failed load looks both views up again from the activity and restores
                        // the fallback button, so the banner area is not left empty.
                        adView.setAdListener(new AdListener()
                        {
                            @Override
                            public void onAdFailedToLoad(int errorCode)
                            {
                                AdView adView = activity.findViewById(R.id.adView);
                                View imageButton = activity.findViewById(R.id.adStatic);
                                adView.setVisibility(View.GONE);
                                imageButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
        catch(Exception ex)
        {
            adView.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
            ex.printStackTrace();
        }

    }

    /**
     * Hides drawer entries whose public folder does not exist. It runs once during setup and again
     * each time the drawer opens, so a folder created later shows up the next time the drawer is
     * opened.
     */
    private void updateNavVisibility()
    {
        NavigationView navigationView = findViewById(R.id.nav_view);

        if(navigationView!=null)
        {
            String str = "";

            str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            setMenuItemVisible(navigationView, R.id.nav_images, FileUtils.isDirectory(str));

            str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            setMenuItemVisible(navigationView, R.id.nav_video, FileUtils.isDirectory(str));

            str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            setMenuItemVisible(navigationView, R.id.nav_photo, FileUtils.isDirectory(str));

            str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
            setMenuItemVisible(navigationView, R.id.nav_music, FileUtils.isDirectory(str));

            str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            setMenuItemVisible(navigationView, R.id.nav_downloads, FileUtils.isDirectory(str));
        }
    }

    /**
     * Amazon devices open the Amazon list of apps, BlackBerry devices the vendor page, others the
     * developer page. A toast is shown when no app could open the URL.
     */
    private void openWebsite()
    {
        String url = "";
        boolean ok = true;

        // In both branches the chosen URL goes to FileUtils.openUrl, whose false result leads to
        // the toast below.
        if(!AppStoreUtils.isAmazonDevice())
        {
            url = AppStoreUtils.isBlackBerryDevice() ? AppStoreUtils.getBlackBerryVendorUrl(this, "YOUR_STORE_DEVELOPER_ID") : AppStoreUtils.getDeveloperUrl(this, "YOUR_MARKET_DEVELOPER_ID");
            ok = FileUtils.openUrl(url, this);
        }
        else
        {
            url = AppStoreUtils.getAmazonAllAppsUrl(this);
            ok = FileUtils.openUrl(url, this);
        }

        if(!ok)
        {
            FileUtils.showToast(this, getString(R.string.nobrowser));
        }
    }

    /**
     * Maps the launch intent's data to a start folder and writes it to both the Path1 and Path2
     * preferences. The match is on the whole URI string: "photo" stores the DCIM path, "cloud"
     * Downloads and "sdcard" the storage root.
     */
    private void handleIntentData()
    {
        Intent intent = getIntent();
        Uri data = intent.getData();
        String str = "";

        // Without data nothing is written, but any other value still writes an empty string to
        // both keys, because str keeps its initial value.
        if(data!=null)
        {
            PreferenceStore preferenceStore = new PreferenceStore(this);

            switch(data.toString())
            {
                case "photo":
                    str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    break;

                case "cloud":
                    str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    break;

                case "sdcard":
                    str = Environment.getExternalStorageDirectory().getAbsolutePath();
                    break;
            }

            preferenceStore.putString("Path1", str);
            preferenceStore.putString("Path2", str);
        }
    }

    /**
     * Uses request code 20, the same as search, so a path returned from history is also uploaded
     * in onActivityResult.
     */
    private void openHistory()
    {
        Intent intent = new Intent(this, HistoryActivity.class);
        startActivityForResult(intent, 20);
    }

    /**
     * Page 0 holds the local browser. The true argument animates the switch, and a missing pager
     * is ignored.
     */
    private void showFirstTab()
    {
        ViewPager pager = findViewById(R.id.pager);

        if(pager!=null)
        {
            pager.setCurrentItem(0, true);
        }
    }

    /**
     * Page 1 holds the FTP browser.
     */
    private void showSecondTab()
    {
        ViewPager pager = findViewById(R.id.pager);

        if(pager!=null)
        {
            pager.setCurrentItem(1, true);
        }
    }

    /**
     * A missing menu item is ignored, and setVisible is only called when the state actually
     * changes.
     */
    private void setMenuItemVisible(NavigationView navigationView, int menuID, boolean visible)
    {
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(menuID);

        if(menuItem!=null)
        {
            if(menuItem.isVisible()!=visible)
            {
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * Amazon devices open the Amazon store, BlackBerry devices a content page, others the market.
     */
    public void Browse(View view)
    {
        if(AppStoreUtils.isAmazonDevice())
        {
            AppStoreUtils.openAmazonStore(this);
        }
        else
        {
            if(AppStoreUtils.isBlackBerryDevice())
            {
                AppStoreUtils.openBlackBerryContent(this, "YOUR_STORE_OTHER_APP_ID");
            }
            else
            {
                AppStoreUtils.openMarket(this, "cloud.manager");
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) // Handle navigation view item clicks here.
    {
        // The page is switched first, so that the fragment lookups below find the fragment the
        // user is about to see.
        FileBrowserFragment localFragment = null;
        String str = "";
        Fragment f;

        Intent intent;
        int id = item.getItemId();

        if(id == R.id.nav_manager)
        {
            showSecondTab();

            f = FtpActions.getVisibleFragment(this);

            // The instanceof check means the server screen opens only when the FTP browser is the
            // visible fragment.
            if(f instanceof FtpBrowserFragment)
            {
                ((FtpBrowserFragment)f).openServerActivity();
            }
        }
        else
        if(id == R.id.nav_search)
        {
            intent = new Intent(this, SearchActivity.class);
            startActivityForResult(intent, 20);
        }
        else if(id == R.id.nav_history)
        {
            openHistory();
        }
        else if(id == R.id.nav_tab1)
        {
            showFirstTab();
        }
        else if(id == R.id.nav_tab2)
        {
            showSecondTab();
        }
        else if(id == R.id.nav_home)
        {
            showFirstTab();

            f = FtpActions.getLocalFragment(this);

            // Navigates the local browser to the external storage root.
            if(f instanceof FileBrowserFragment)
            {
                localFragment = (FileBrowserFragment)f;

                str = Environment.getExternalStorageDirectory().getAbsolutePath();
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_sdcard)
        {
            showFirstTab();

            f = FtpActions.getLocalFragment(this);

            if(f!=null)
            {
                localFragment = (FileBrowserFragment)f;
                // The path comes from FileUtils rather than Environment, so it can differ from the
                // root used by the home item.
                str = FileUtils.getExternalStoragePath(this);
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_images)
        {
            showFirstTab();

            f = FtpActions.getLocalFragment(this);

            if(f!=null)
            {
                localFragment = (FileBrowserFragment)f;
                str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_video)
        {
            showFirstTab();

            f = FtpActions.getLocalFragment(this);

            if(f!=null)
            {
                localFragment = (FileBrowserFragment)f;
                str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_photo)
        {
            showFirstTab();

            f = FtpActions.getLocalFragment(this);

            if (f!=null)
            {
                localFragment = (FileBrowserFragment)f;
                str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_music)
        {
            showFirstTab();

            f = FtpActions.getVisibleFragment(this);

            if(f!=null)
            {
                localFragment = (FileBrowserFragment)f;
                str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_downloads)
        {
            showFirstTab();

            f = FtpActions.getVisibleFragment(this);

            if(f!=null)
            {
                localFragment = (FileBrowserFragment)f;
                str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                localFragment.navigateTo(str);
            }
        }
        else if(id == R.id.nav_homepage)
        {
            str = "https://homepage.example";
            Log.d("FTPMAN", str);

            AppStoreUtils.openUrl(str, this);
        }
        else if(id == R.id.nav_webpage)
        {
            openWebsite();
        }
        else if(id == R.id.nav_rate)
        {
            // Same three-way store choice as openWebsite, but it opens this app's own page for
            // rating.
            String url = "";
            boolean ok = true;

            if(AppStoreUtils.isAmazonDevice())
            {
                url = AppStoreUtils.getAmazonAppUrl(this);
                ok = FileUtils.openUrl(url, this);
            }
            else
            {
                url = AppStoreUtils.isBlackBerryDevice() ? AppStoreUtils.getBlackBerryContentUrl(this, "YOUR_STORE_APP_ID") : AppStoreUtils.getGooglePlayUrl(this);
                ok = FileUtils.openUrl(url, this);
            }

            if(!ok)
            {
                FileUtils.showToast(this, getString(R.string.nobrowser));
            }
        }
        else if(id == R.id.nav_exit)
        {
            // Paths are saved before finish, and onDestroy saves them again.
            FtpActions.savePaths(this);
            finish();
        }
        else if(id == R.id.nav_about)
        {
            openAbout();
        }

        // close drawer
        DrawerLayout dl = findViewById(R.id.drawer_layout);
        if(dl!=null)
        {
            dl.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        String str;

        // A null intent returns before super.onActivityResult is reached, and resultCode is never
        // checked, so only the extras decide what happens.
        if(intent==null)
        {
            return;
        }

        try
        {
            // local path
            if(requestCode==20)
            {
                // For example, a row "/sdcard/a.txt" picked in search comes back here as
                // RESULT_PATH and is passed to FtpActions.uploadFile.
                str = intent.getStringExtra("RESULT_PATH");

                if(str!=null)
                {
                    FtpActions.uploadFile(this, str);
                }
            }
            else
            if(requestCode==201)
            {
                str = intent.getStringExtra("key_text");

                if(str!=null)
                {
                    FtpActions.connectToServer(this, str);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // layout
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FileUtils.disableVmPolicy();

        // Posting with a 100 ms delay to the main thread runs loadAds after onCreate has returned
        // and the layout is in place.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadAds(MainActivity.this);
            }
        }, 100);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer != null)
        {
            // Opening the drawer refreshes which folder items are visible. syncState aligns the
            // toolbar icon with the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            {
                @Override
                public void onDrawerOpened(View view)
                {
                    super.onDrawerOpened(view);
                    updateNavVisibility();
                }

                @Override
                public void onDrawerClosed(View drawerView)
                {
                    super.onDrawerClosed(drawerView);
                }
            };

            drawer.setDrawerListener(toggle);
            toggle.syncState();
            updateNavVisibility();
        }


        FileUtils.disableVmPolicy();
        // permitAll lifts StrictMode thread checks, so disk and network calls made on the main
        // thread are not reported.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        NavigationView navigationView = findViewById(R.id.nav_view);

        if (navigationView != null)
        {
            navigationView.setNavigationItemSelectedListener(this);
        }

        // floating button
        ImageButton fab = findViewById(R.id.fab);
        if (fab != null)
        {
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    FileBrowserFragment localFragment;
                    FtpBrowserFragment ftpFragment;

                    // The button acts on the visible page: the local browser opens its new-folder
                    // dialog, and anything else is cast to the FTP browser to create a folder
                    // there.
                    Fragment f = FtpActions.getVisibleFragment(MainActivity.this);

                    if ( f instanceof  FileBrowserFragment)
                    {
                        localFragment = (FileBrowserFragment)f;
                        localFragment.showNewFolderDialog();
                    }
                    else
                    {
                        ftpFragment = (FtpBrowserFragment)f;
                        ftpFragment.createFolder();
                    }
                }
            });
        }

        ViewPager pager = findViewById(R.id.pager);

        if (pager != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The adapter receives the support FragmentManager, and the pager is only set up if
            // the layout contains it.
            FilePagerAdapter adapter = new FilePagerAdapter(this, fragmentManager);
            pager.setAdapter(adapter);
        }

        // The intent's start paths are written to preferences after the pager adapter is set, and
        // then storage permission is requested, with the answer arriving in
        // onRequestPermissionsResult.
        handleIntentData();
        AppStoreUtils.requestStoragePermission(this);
    }

    @Override
    public void onDestroy()
    {
        FtpActions.savePaths(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes an open drawer. Otherwise the key goes to the visible browser fragment
        // and is always consumed, so this method never lets the key close the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            if(drawer!=null)
            {
                if(drawer.isDrawerOpen(GravityCompat.START))
                {
                    drawer.closeDrawer(GravityCompat.START);
                    return true;
                }
            }

            Fragment f = FtpActions.getVisibleFragment(this);

            if(f instanceof FileBrowserFragment)
            {
                ((FileBrowserFragment)f).onBackKey(keyCode);
            }
            else
            {
                if(f!=null)
                {
                    ((FtpBrowserFragment)f).handleKeyDown(keyCode, event);
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 1 is handled. When the first permission is granted the visible
        // fragment is refreshed, and if the FTP page is showing, the cast throws and is caught.
        if(requestCode == 1)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                try
                {
                    FileBrowserFragment localFragment = (FileBrowserFragment)FtpActions.getVisibleFragment(this);

                    if(localFragment!=null)
                    {
                        localFragment.refresh();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
