/*
 * Ties user actions to the activity's browser fragments. Server profiles live in the "FTP"
 * preference store under the profile name plus "_Server", "_Login", "_Pwd" and "_Port".
 * connectToServer reads them and may prompt for a password, then connect hands them to the remote
 * fragment's client. Fragments are found by position in the fragment manager's list, with index 0
 * as the local browser and index 1 as the remote one, and that same order keys the saved paths.
 * Theme colors, icon loading and the free-space subtitle are also applied from here.
 */
package mobile.ftpmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.List;

class FtpActions {

    /**
     * Shared by connectToServer, the dialog's OK listener and connect. It carries the saved or
     * typed password into connect and keeps its last value between calls.
     */
    private static String password;

    /**
     * An empty name returns before anything is stored. Otherwise the name is saved as "last"
     * before the profile is read, so it is recorded even if the connection later fails. A missing
     * port defaults to "21".
     */
    static void connectToServer(final MainActivity activity, String serverName) {
        if (serverName.equals("")) {
            return;
        }

        PreferenceStore store = new PreferenceStore(activity, "FTP");

        store.putString("last",serverName);

        String server = store.getString(serverName + "_Server", "");
        String user = store.getString(serverName + "_Login", "");
        password = store.getString(serverName + "_Pwd", "");
        String port = store.getString(serverName + "_Port", "21");

        // Without a saved password the user is prompted, and OK connects with what was typed.
        if ("".equals(password)) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

            builder.setTitle(R.string.password);

            builder.setMessage(R.string.password);

            final EditText input = new EditText(activity);
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());

            builder.setView(input);

            builder.setIcon(R.mipmap.ic_launcher);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The typed password lives only in the static field and is not written back to
                    // the store. The next connect with this profile reads "" again and prompts
                    // again.
                    password = input.getText().toString();
                    connect(activity, server, user, port);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            // show returns at once and the connection happens later from the OK listener, which is
            // why this path returns here instead of falling through to connect. Cancel connects
            // nothing.
            builder.show();
            return;
        }

        connect(activity, server, user, port);
    }

    /**
     * Does nothing when the password is empty, which also covers OK pressed on a blank prompt. The
     * port goes through Integer.parseInt, so a non-numeric saved port throws
     * NumberFormatException. A failed connect shows the noconnect toast, and a successful one
     * refreshes the listing.
     */
    private static void connect(MainActivity activity, String server, String user, String port) {
        if ("".equals(password)) {
            return;

        }

        Fragment ftpFragment = getRemoteFragment(activity);

        if (ftpFragment != null) {
            FtpBrowserFragment ftpBrowserFragment = (FtpBrowserFragment) ftpFragment;
            boolean connected = ftpBrowserFragment.ftpClient.connect(activity, server, user, password, Integer.parseInt(port));

            if (!connected) {
                FileUtils.showToast(activity, activity.getString(R.string.noconnect));

            } else {
                ftpBrowserFragment.refresh();

            }
        }
    }

    /**
     * A null path opens nothing. Otherwise the path reaches TextEditActivity as the RESULT_PATH
     * extra.
     */
    static void openTextEditor(String path, Context applicationContext) {
        if (path != null) {
            Intent intent = new Intent(applicationContext, TextEditActivity.class);
            intent.putExtra("RESULT_PATH", path);
            applicationContext.startActivity(intent);
        }
    }

    /**
     * Queues a job that reads the package archive at path and shows its app icon, so it needs a
     * context for the package manager. index serves as both request id and task id, and
     * onPostExecute compares the two before it touches the view. A row without the fdrowimage view
     * gets no job. Jobs run on the shared thread pool, so several rows load in parallel.
     */
    static void loadThumbnail(int index, View view, String path, int height, Context context) {
        try {
            IconRequest iconRequest = new IconRequest();
            iconRequest.imageView = view.findViewById(R.id.fdrowimage);

            if (iconRequest.imageView != null) {
                iconRequest.requestId = index;
                iconRequest.filePath = path;
                iconRequest.fromFile = false;
                iconRequest.context = context;
                iconRequest.thumbSize = height;

                IconLoadTask iconLoadTask = new IconLoadTask(index, iconRequest);
                iconLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadThumbnail, but decodes the file itself as a bitmap, so no context is set. height
     * selects the downsampling factor in IconLoadTask.
     */
    static void loadFileThumbnail(int viewIndex, View view, String path, int height) {
        try {
            IconRequest iconRequest = new IconRequest();
            iconRequest.imageView = view.findViewById(R.id.fdrowimage);
            if (iconRequest.imageView != null) {
                iconRequest.requestId = viewIndex;
                iconRequest.filePath = path;
                iconRequest.fromFile = true;
                iconRequest.thumbSize = height;

                IconLoadTask iconLoadTask = new IconLoadTask(viewIndex, iconRequest);
                iconLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the boolean "theme" from the default preference store, where true means night mode.
     * Night mode gives a dark page, a dark drawer and white items. Day mode gives a white page, a
     * white drawer and dark items. The ad view, when present, takes the page color, and then every
     * file browser fragment is recolored.
     */
    static void applyTheme(MainActivity activity) {
        PreferenceStore store = new PreferenceStore(activity);

        boolean isNightMode = store.getBoolean("theme", false);

        View adView = activity.findViewById(R.id.adStaticView);
        int backgroundColor,backgroundNav,itemNav;

        if (isNightMode) {
            backgroundColor = R.color.backgroundDark;
            itemNav = R.color.white;
            backgroundNav = R.color.dark;

        } else {
            backgroundColor = R.color.backgroundWhite;
            itemNav = R.color.backgroundDark;
            backgroundNav = R.color.white;
        }

        int color = activity.getResources().getColor(backgroundColor);
        int colorNav = activity.getResources().getColor(backgroundNav);
        int colorItem = activity.getResources().getColor(itemNav);

        if (adView != null) {
            adView.setBackgroundColor(color);
        }

        NavigationView navigationView = activity.findViewById(R.id.nav_view);

        if (navigationView != null) {
            int[][] states = new int[][] {
                    new int[] {-android.R.attr.state_enabled},     // выключен
                    new int[] {android.R.attr.state_enabled},      // включен
                    new int[] {-android.R.attr.state_checked},     // не выбран
                    new int[] {android.R.attr.state_pressed}  // нажат
            };

            // Every state maps to the same color, so drawer text and icons look the same in any
            // state. A ColorStateList is used because that is the type setItemTextColor and
            // setItemIconTintList take.
            int[] colors = new int[] {
                    colorItem,
                    colorItem,
                    colorItem,
                    colorItem
            };

            ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);

            navigationView.setBackgroundColor(colorNav);
            navigationView.setItemTextColor(navigationViewColorStateList);
            navigationView.setItemIconTintList(navigationViewColorStateList);

        }

        applyThemeToFragments(activity, isNightMode);

    }

    /**
     * Matches exact lower-case extensions in the form FileUtils.getFileExtension produces, so
     * ".MP3" falls through to the generic icon. Earlier branches win. Journal files match by
     * suffix, so ".db-journal" gets the archive icon.
     */
    static int getFileIconResId(String extension) {

        int iconResId;

        if (extension.equals(".mp3") || extension.equals(".wav") || extension.equals(".flac") || extension.equals(".mid") || extension.equals(".aac")
                || extension.equals(".xmf") || extension.equals(".mxmf") || extension.equals(".rtttl") || extension.equals(".rtx") || extension.equals(".ota")
                || extension.equals(".img") || extension.equals(".ogg")) {
            iconResId = R.drawable.filesound;

        } else if (extension.equals(".html") || extension.equals(".htm") || extension.equals(".js") || extension.equals(".json") || extension.equals(".css")
                || extension.equals(".xml")) {
            iconResId = R.drawable.fileweb;

        } else if (extension.equals(".avi") || extension.equals(".3gp") || extension.equals(".mkv") || extension.equals(".mp4") || extension.equals(".mpeg")) {
            iconResId = R.drawable.filemovie;

        } else if (extension.equals(".xls") || extension.equals(".xlsx")) {
            iconResId = R.drawable.fileexcel;

        } else if (extension.equals(".zip") || extension.equals(".sqlite") || extension.endsWith("-journal") || extension.equals(".db")) {
            iconResId = R.drawable.filearchive;

        } else if (extension.equals(".pdf")) {
            iconResId = R.drawable.filepdf;

        } else {
            iconResId = R.drawable.file;
        }
        return iconResId;

    }

    /**
     * Treats the second fragment in the manager's list as the remote browser. A list with fewer
     * than two fragments throws IndexOutOfBoundsException.
     */
    private static Fragment getRemoteFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(1);
    }

    static Fragment getLocalFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Sets the action bar subtitle to the free-space text for primary external storage. A failed
     * cast or a missing action bar throws inside the try, and the exception is only printed.
     */
    static void updateFreeSpace(Activity activity, String path) {
        try {
            String freeSpace = StorageUtils.getFreeSpaceText();
            ((MainActivity) activity).getSupportActionBar().setSubtitle(freeSpace);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-null fragment whose user-visible hint is set, or null if there is
     * none. When several qualify, list order decides.
     */
    @SuppressLint("RestrictedApi")
    static Fragment getVisibleFragment(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return fragment;

            }
        }

        return null;

    }

    /**
     * Keys are "Path" plus the fragment's 1-based position in the full list, and non-browser
     * fragments are counted too, so the second fragment always uses Path2. The keys match
     * savePaths only while the fragment order stays the same. A missing key falls back to the
     * external storage root. The pager then smooth-scrolls to the saved "Index", which defaults to
     * 0.
     */
    static void restorePaths(MainActivity activity) {
        PreferenceStore store = new PreferenceStore(activity);

        int i = 0;

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {

            i++;

            if (!(fragment instanceof FileBrowserFragment)) {
                continue;

            }

            final String path = store.getString("Path" + i, Environment.getExternalStorageDirectory().getAbsolutePath());

            final FileBrowserFragment fileBrowserFragment = ((FileBrowserFragment) fragment);
            fileBrowserFragment.setStartPath(path);
            fileBrowserFragment.navigateTo(path);

        }

        int index = store.getInteger("Index", 0);

        ViewPager pager = activity.findViewById(R.id.pager);

        if (pager != null) {
            pager.setCurrentItem(index, true);
        }
    }

    /**
     * The page background follows the mode, while the status text is white in either mode. Null
     * fragments and fragments of other types are skipped.
     */
    private static void applyThemeToFragments(MainActivity activity, boolean isNightMode) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment == null || !(fragment instanceof FileBrowserFragment)) {
                continue;
            }

            FileBrowserFragment fileBrowserFragment = ((FileBrowserFragment) fragment);

            int colorBackground;
            int colorText;

            if (isNightMode) {
                colorBackground = R.color.backgroundDark;

            } else {
                colorBackground = R.color.backgroundWhite;
            }

            colorText = R.color.white;

            colorBackground = activity.getResources().getColor(colorBackground);
            colorText = activity.getResources().getColor(colorText);

            View view = fileBrowserFragment.getView();
            if (view != null) {
                view.setBackgroundColor(colorBackground);
            }

            TextView statusView = fileBrowserFragment.statusView;
            if (statusView != null) {
                statusView.setTextColor(colorText);
            }

            fileBrowserFragment.nightMode = (isNightMode);

            fileBrowserFragment.refresh();
        }


    }

    /**
     * Mirrors restorePaths. Each browser's currentPath is written under "Path" plus its 1-based
     * position, and the pager's current page is written under "Index" when the pager exists.
     */
    static void savePaths(MainActivity activity) {
        PreferenceStore store = new PreferenceStore(activity);
        int i = 0;

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            i++;

            if (!(fragment instanceof FileBrowserFragment)) {
                continue;

            }

            FileBrowserFragment fileBrowserFragment = ((FileBrowserFragment) fragment);

            store.putString("Path" + i, fileBrowserFragment.currentPath);

        }

        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager != null) {
            int index = pager.getCurrentItem();
            store.putInteger("Index", index);
        }
    }

    /**
     * Uploads only while the remote client is connected, into the remote fragment's current
     * directory under the local file's own name, so /sdcard/a/b.txt lands as b.txt. A failed
     * upload shows no message, and a missing connection shows noconnect.
     */
    static void uploadFile(MainActivity activity, String localPath) {
        Fragment ftpFragment = getRemoteFragment(activity);

        if (ftpFragment != null) {
            FtpBrowserFragment ftpBrowserFragment = (FtpBrowserFragment) ftpFragment;

            if (ftpBrowserFragment.ftpClient.isConnected()) {

                boolean uploaded = ftpBrowserFragment.ftpClient.upload(localPath, new File(localPath).getName(), ftpBrowserFragment.currentPath);

                if (uploaded) {
                    ftpBrowserFragment.refresh();

                }

            } else {
                FileUtils.showToast(activity, activity.getString(R.string.noconnect));

            }
        }

    }

}
