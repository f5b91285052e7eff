/*
 * Static helpers for local files, storage paths, connectivity, permissions and toasts. Most of
 * them catch and print exceptions and report through a boolean or a fallback value. readFile and
 * writeFile instead print and rethrow IOException, so their callers must handle it.
 * getFileExtension keeps the leading dot, which is the form the icon lookup in FtpActions matches
 * against.
 */
package mobile.ftpmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * checkCallingOrSelfPermission passes if either this app or the process calling into it holds
     * the permission.
     */
    public static boolean hasPermission(String permission, Context context) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Children are deleted depth-first before their parent, because a directory must be empty for
     * File.delete to succeed. Only the final delete of the given path decides the return value. A
     * null listing, such as from an unreadable directory, skips straight to that delete.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        return fileOrDirectory.delete();

    }

    /**
     * The SECONDARY_STORAGE environment value is the first guess. On Android 6.0 and later, the
     * first removable external cache directory overrides it, keeping only the part before
     * "/Android": a cache at /storage/ABCD-1234/Android/data/app/cache gives /storage/ABCD-1234. A
     * null or empty result falls back to the primary external storage root.
     */
    static String getExternalStoragePath(Context context) {
        String path = System.getenv("SECONDARY_STORAGE");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File[] externalCacheDir = context.getExternalCacheDirs();

                for (File f : externalCacheDir) {
                    if (Environment.isExternalStorageRemovable(f)) {
                        path = f.getPath().split("/Android")[0];
                        break;
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((path == null) || (path.length() == 0)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return path;

    }

    /**
     * The extension is everything from the last dot: "a.tar.gz" gives ".gz", "data.db-journal"
     * gives ".db-journal", and ".profile" gives the whole name. A name with no dot returns ".",
     * which matches no icon rule and so gets the generic file icon.
     */
    public static String getFileExtension(String name) {
        int lastIndex = name.lastIndexOf(".");

        if (lastIndex == -1) {
            return ".";
        }

        return name.substring(lastIndex);
    }

    /**
     * Line endings come back as "\n", with one after every line, including the last. An error
     * is passed on to the caller.
     */
    public static String readFile(String filePath) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            while ((line = reader.readLine()) != null) {
                sb.append(line)
                        .append("\n");
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return sb.toString();
    }

    /**
     * Builds a VM policy with no detections or penalties and installs it for the whole process,
     * replacing whatever VM policy was active.
     */
    public static void disableVmPolicy() {

        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);

    }

    public static boolean isLegacyDevice() {

        return false;

    }

    /**
     * Returns false for a missing path as well as for a regular file.
     */
    static boolean isDirectory(String path) {
        File file = new File(path);

        return file.isDirectory();

    }

    /**
     * The device counts as online only when an active network exists and reports itself connected.
     * A missing service or any exception leaves the answer false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isOnline = false;

        try {
            final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr != null) {
                final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                if (activeNetwork != null && activeNetwork.isConnected()) {
                    isOnline = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return isOnline;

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
     * A missing source returns false without attempting the rename. Otherwise the result is
     * whatever File.renameTo reports.
     */
    public static boolean renameFile(String from, String to) {
        File file = new File(from);
        File file2 = new File(to);

        if (file.exists()) {
            return file.renameTo(file2);
        }

        return false;

    }

    /**
     * Needs a working su binary and blocks the calling thread until the shell exits. The int 777
     * is written as the text "777", which chmod reads as octal. The path goes to the shell in
     * single quotes, so spaces and shell characters in it stay part of the name.
     */
    static void makeWorldWritable(File f) {

        DataOutputStream os = null;
        int mode = 777;
        Process process = null;

        try {
            Runtime runtime = Runtime.getRuntime();

            process = runtime.exec("su");

            os = new DataOutputStream(process.getOutputStream());

            // Each single quote in the path becomes '\'' , which closes the quote, adds an escaped
            // quote and reopens it, so a file named it's reaches the shell as 'it'\''s'.
            os.writeBytes("chmod " + mode + " '" + f.getAbsolutePath().replace("'", "'\\''") + "'\n");
            os.writeBytes("exit\n");
            os.flush();

            // waitFor returns once the su process exits, which the trailing exit command brings
            // about. The finally block closes the stream and destroys the process in either
            // outcome.
            process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (process != null) {
                    process.destroy();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates or truncates the file. data is encoded with the platform default charset. A failed
     * write is passed on to the caller.
     */
    public static void writeFile(String path, String data) throws IOException {
        try {
            try (FileOutputStream fout = new FileOutputStream(path)) {
                fout.write(data.getBytes());
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
