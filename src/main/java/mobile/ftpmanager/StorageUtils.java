/*
 * Reports free space on primary external storage as a short human-readable string for display.
 */
package mobile.ftpmanager;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {

    static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * Free kilobytes are the available blocks times the block size, divided by 1024 in long
     * arithmetic, so 1,000,000 blocks of 4096 bytes give 4,000,000 KiB. When storage is not
     * mounted, the result is a single space rather than an empty string.
     */
    public static String getFreeSpaceText() {

        String freeSpace;

        if (StorageUtils.isSdCardMounted()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();

            long availableBlocks = stat.getAvailableBlocks();

            long freeKilobytes = availableBlocks * blockSize / 1024;
            freeSpace = formatKilobytes(freeKilobytes);

        } else {
            freeSpace = " ";

        }
        return freeSpace;

    }

    /**
     * For example, 4,000,000 KiB gives gigabytes ≈ 3.81, so the result is "3.81 GB". The strict >
     * means exactly 1024 stays "1024 KB".
     */
    private static String formatKilobytes(double kilobytes) {

        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints
        // as "1.5". The decimal separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        double megabytes = (kilobytes / 1024);
        double gigabytes = (kilobytes / 1048576);
        double terabytes = (kilobytes / 1073741824);
        String freeSpace;

        if (terabytes > 1) {
            freeSpace = decimalFormat.format(terabytes).concat(" TB");

        } else if (gigabytes > 1) {
            freeSpace = decimalFormat.format(gigabytes).concat(" GB");

        } else if (megabytes > 1) {
            freeSpace = decimalFormat.format(megabytes).concat(" MB");

        } else {
            freeSpace = decimalFormat.format(kilobytes).concat(" KB");
        }

        return freeSpace;

    }

}
