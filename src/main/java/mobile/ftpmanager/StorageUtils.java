package mobile.ftpmanager;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Free-space text for the primary external storage.
 */
public class StorageUtils {

    static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    public static String getFreeSpaceText() {

        String freeSpace;

        if (StorageUtils.isSdCardMounted()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();

            long availableBlocks = stat.getAvailableBlocks();

            // Long arithmetic, result in KiB: 1,000,000 available blocks × 4096 bytes / 1024 =
            // 4,000,000.
            long temp = availableBlocks * blockSize / 1024;
            freeSpace = formatBytes(temp);

        } else {
            // A single space rather than null or empty, so callers can display it as is.
            freeSpace = " ";

        }
        return freeSpace;

    }

    /**
     * The argument is already in KiB, so each variable is one unit above its name. For example,
     * 4,000,000 gives megabytes ≈ 3.81, so the result is "3.81 GB". The strict > means exactly
     * 1024 stays "1024 KB".
     */
    private static String formatBytes(double bytes) {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        double kilobytes = (bytes / 1024);
        double megabytes = (bytes / 1048576);
        double gigabytes = (bytes / 1073741824);
        String freeSpace;

        if (gigabytes > 1) {
            freeSpace = decimalFormat.format(gigabytes).concat(" TB");

        } else if (megabytes > 1) {
            freeSpace = decimalFormat.format(megabytes).concat(" GB");

        } else if (kilobytes > 1) {
            freeSpace = decimalFormat.format(kilobytes).concat(" MB");

        } else {
            freeSpace = decimalFormat.format(bytes).concat(" KB");
        }

        return freeSpace;

    }

}
