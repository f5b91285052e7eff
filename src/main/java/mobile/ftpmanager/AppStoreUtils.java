/*
 * Builds store and vendor page addresses from the app's package name or a given id, detects device
 * makers from build properties, and opens pages with ACTION_VIEW intents. The open methods catch
 * failures and print them, so a caller learns of a failure only through a false return, and from
 * openBlackBerryContent not at all. openMarket is the one method with a fallback: it tries a
 * market-scheme intent first, then the web store page. requestStoragePermission is the
 * runtime-permission entry point, and it asks for the storage pair only when write access is
 * missing.
 */
package mobile.ftpmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class AppStoreUtils {

    /**
     * requestStoragePermission asks for both entries together, although it checks only the write
     * entry before asking.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] networkPermissions = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };

    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Appends the app's own package name, so the link always points at this app's listing.
     */
    public static String getAmazonAppUrl(Context context) {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
    }

    public static String getAmazonAllAppsUrl(Context context) {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName() + "&showAll=1";
    }

    public static String getGooglePlayUrl(Context context) {
        return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * The address is built from devId alone, with no package name involved.
     */
    static String getDeveloperUrl(Context context, String devId) {
        return "https://play.google.com/store/apps/dev?id=" + devId;
    }

    public static String getBlackBerryContentUrl(Context context, String app) {
        return "https://appworld.blackberry.com/webstore/content/" + app;
    }

    public static String getBlackBerryVendorUrl(Context context, String vendor) {
        return "https://appworld.blackberry.com/webstore/vendor/" + vendor;
    }

    /**
     * Three checks run in order and stop at the first match: the lower-cased manufacturer, then
     * the lower-cased model, then a case-sensitive prefix on the raw model. The result is logged
     * under the MultiDev tag.
     */
    public static boolean isAmazonDevice() {
        Log.d("MultiDev", "Check for AmazonKindle");
        boolean amazon = Build.MANUFACTURER.toLowerCase().contains("amazon");

        if (!amazon) {
            amazon = Build.MODEL.toLowerCase().contains("kindle");

            if (!amazon) {
                amazon = Build.MODEL.startsWith("KF");
            }

        }

        Log.d("MultiDev", "Amazon " + amazon);
        return amazon;
    }

    /**
     * A null os.name counts as no match, and the brand check runs only when the property test
     * fails.
     */
    public static boolean isBlackBerryDevice() {
        String osName = System.getProperty("os.name");
        boolean blackBerry = osName != null && osName.equals("qnx");

        if (!blackBerry) {
            blackBerry = Build.BRAND.toLowerCase().contains("blackberry");
        }

        return blackBerry;

    }

    /**
     * Any exception from building or starting the intent, such as no app being able to view the
     * link, gives false.
     */
    public static boolean openAmazonStore(Context context) {
        try {
            String url = getAmazonAppUrl(context);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null or empty packageName falls back to this app's package. Only ActivityNotFoundException
     * triggers the web fallback, and any other exception from the first startActivity reaches the
     * caller.
     */
    static boolean openMarket(Context context, String packageName) {
        if (packageName == null || packageName.equals("")) {
            packageName = context.getPackageName();

        }

        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);

            return true;

        } catch (ActivityNotFoundException anfe) {
            // The fallback catches Throwable, so a failure here ends in false rather than
            // propagating.
            try {
                String url = "http://play.google.com/store/apps/details?id=" + packageName;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);

                return true;
            } catch (Throwable th) {
                th.printStackTrace();

            }
        }

        return false;
    }

    public static void openBlackBerryContent(Context context, String app) {
        try {
            String url = getBlackBerryContentUrl(context, app);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean openUrl(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses request code 1. The grant or denial arrives later in the activity's permission-result
     * callback, not as a return value here.
     */
    public static void requestStoragePermission(Activity currentActivity) {

        // Verify that the storage write permission has been granted.
        if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permissions have not been granted. Request them.
            ActivityCompat.requestPermissions(currentActivity, storagePermissions, 1);

        }

    }
}
