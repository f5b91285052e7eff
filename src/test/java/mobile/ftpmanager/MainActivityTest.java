/*
 * Tests of MainActivity's shell: the startup state, the free-space subtitle, drawer and toolbar
 * navigation, and outside links chosen by device brand. They also cover the about screen, saving
 * and restoring folders and tab across launches, a launch URI, the night theme, and the live or
 * static ad banner. Most checks launch the activity, then read views, started intents or the
 * default preference store.
 */
package mobile.ftpmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private int currentTab() {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    private String shownPath() {
        return ((TextView) page(0).getView().findViewById(R.id.path)).getText().toString();
    }

    private String nextUrl() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void startShowsTheTabsFreeSpaceBannerAndAsksForStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With Robolectric's 4096-byte blocks, 1,000,000 free blocks are 4,096,000,000 bytes.
        // Divided by 1024³ that is 3.81, giving the expected 3.81 GB.
        ShadowStatFs.registerStats(storage, 2_000_000, 1_000_000, 1_000_000);
        new File(storage, "start.txt").createNewFile();
        launch();
        // Runs 200 ms of simulated time so delayed startup work has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("3.81 GB", activity.getSupportActionBar().getSubtitle());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adStatic).getVisibility());
        // The storage permission request uses request code 1 and lists WRITE_EXTERNAL_STORAGE
        // second.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(storage.getPath(), shownPath());
        assertTrue(rows(0).contains("start.txt"));
    }

    @Test
    public void freeSpaceIsShownInTheLargestUnitAboveOne() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With 4096-byte blocks, 256 blocks are 1,048,576 bytes, exactly 1 MB, which stays at 1024
        // KB because the value must be above one. 300 blocks are 1,228,800 bytes, or 1.17 MB.
        // 300,000,000 blocks are 1.2288e12 bytes, or 1.12 TB.
        String[] expected = {"1024 KB", "1.17 MB", "3.81 GB", "1.12 TB"};
        int[] blocks = {256, 300, 1_000_000, 300_000_000};
        for (int i = 0; i < blocks.length; i++) {
            ShadowStatFs.registerStats(storage, blocks[i], blocks[i], blocks[i]);
            assertEquals(expected[i], StorageUtils.getFreeSpaceText());
        }
    }

    @Test
    public void drawerAndTabMenusOpenFoldersAndSwitchTabs() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        launch();

        drawer(R.id.nav_images);
        assertEquals(pictures.getPath(), shownPath());
        drawer(R.id.nav_home);
        assertEquals(storage.getPath(), shownPath());
        showTab(1);
        drawer(R.id.nav_music);
        // Picking a folder from the drawer while on the FTP tab switches back to the local tab.
        assertEquals(0, currentTab());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(), shownPath());

        drawer(R.id.nav_tab2);
        assertEquals(1, currentTab());
        drawer(R.id.nav_tab1);
        assertEquals(0, currentTab());

        shadowOf(activity).clickMenuItem(R.id.action_tab2);
        assertEquals(1, currentTab());
        shadowOf(activity).clickMenuItem(R.id.action_tab1);
        assertEquals(0, currentTab());
        showTab(1);
        shadowOf(activity).clickMenuItem(R.id.action_ftp);
        // On the FTP tab, the toolbar's FTP action starts the server list with request code 201.
        assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void linksOpenTheStoreOrWebPageThatTheDeviceFamilyPicks() throws Exception {
        launch();
        drawer(R.id.nav_homepage);
        assertEquals("https://homepage.example", nextUrl());
        drawer(R.id.nav_webpage);
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_MARKET_DEVELOPER_ID", nextUrl());
        drawer(R.id.nav_rate);
        assertEquals("http://play.google.com/store/apps/details?id=mobile.ftpmanager", nextUrl());
        activity.findViewById(R.id.adStatic).performClick();
        assertEquals("market://details?id=cloud.manager", nextUrl());

        // Setting the device brand, and then also the manufacturer, changes the rate link each
        // time. With the later setting, the banner opens the same page as rate.
        ShadowBuild.setBrand("BlackBerry");
        drawer(R.id.nav_rate);
        assertEquals("https://appworld.blackberry.com/webstore/content/YOUR_STORE_APP_ID", nextUrl());
        ShadowBuild.setManufacturer("Amazon");
        drawer(R.id.nav_rate);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=mobile.ftpmanager", nextUrl());
        activity.findViewById(R.id.adStatic).performClick();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=mobile.ftpmanager", nextUrl());

        // With activity checking on, a link that no installed app can resolve gives a toast
        // instead of starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.nav_webpage);
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        launch();
        drawer(R.id.nav_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("FTP Manager 1.0", ((TextView) about.findViewById(R.id.aboutText)).getText().toString());
    }

    @Test
    public void exitSavesEachTabsFolderAndTheTabAndTheNextStartRestoresThem() throws Exception {
        new File(storage, "dirA").mkdir();
        launch();
        tap(0, "dirA");
        showTab(1);
        // The second launch builds a new activity over the same stored preferences, so it restores
        // dirA and tab 1.
        drawer(R.id.nav_exit);
        assertTrue(activity.isFinishing());

        launch();
        assertEquals(new File(storage, "dirA").getPath(), shownPath());
        assertEquals(1, currentTab());
    }

    @Test
    public void aLaunchUriSetsBothStartFolders() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // The launch URI photo opens DCIM on the local page and also stores that path under Path2,
        // the second start folder.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("photo")).setClassName("mobile.ftpmanager", "mobile.ftpmanager.MainActivity"));
        assertEquals(dcim.getPath(), shownPath());
        assertEquals(dcim.getPath(), new PreferenceStore(activity).getString("Path2", null));
    }

    @Test
    public void theNightThemeDarkensTheBannerDrawerAndLists() {
        // The theme flag is put in the default store before launch, while the activity is not yet
        // created.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("theme", true);
        launch();
        int dark = activity.getResources().getColor(R.color.backgroundDark);
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.adStaticView).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.dark), ((ColorDrawable) activity.findViewById(R.id.nav_view).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) page(0).getView().getBackground()).getColor());
    }

    @Test
    public void unpaidTheLiveAdShowsAndAFailedLoadBringsBackTheStaticBanner() {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // With INTERNET granted and no ad-free purchase, loadAds hides the static banner and shows
        // the live ad view.
        MainActivity.loadAds(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adStatic).getVisibility());
        // Once the looper runs, the ad load fails under Robolectric and the static banner comes
        // back.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adStatic).getVisibility());
    }
}
