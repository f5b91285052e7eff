/*
 * Loads one row icon off the UI thread for an IconRequest. In file mode it decodes the image at
 * the request's path into a downsampled bitmap and returns it. In package mode it loads the
 * archive's app icon into the request's icon field and returns null. onPostExecute then puts the
 * bitmap or that icon into the request's view.
 */
package mobile.ftpmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class IconLoadTask extends AsyncTask {

    private IconRequest iconRequest;
    private int taskId;

    IconLoadTask(int taskId, IconRequest iconRequest) {
        this.taskId = taskId;
        this.iconRequest = iconRequest;
    }

    /**
     * A thumbSize of 100 or more keeps 1 pixel in 8 per side, and smaller sizes keep 1 in 2, so a
     * 4000x3000 photo at size 120 decodes as 500x375. A missing or non-image file returns null.
     */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = iconRequest.thumbSize >= 100 ? 8 : 2;
        return BitmapFactory.decodeFile(path, bitmapOptions);

    }

    @Override
    protected Bitmap doInBackground(Object[] params) {

        if (iconRequest.fromFile) {
            return decodeThumbnail(iconRequest.filePath);

        } else {

            try {
                PackageManager pm = iconRequest.context.getPackageManager();

                PackageInfo pi = pm.getPackageArchiveInfo(iconRequest.filePath, 0);

                if (pi != null) {

                    ApplicationInfo applicationInfo = pi.applicationInfo;
                    // Both source paths point at the archive, so loadIcon reads from the file
                    // rather than from an installed app.
                    applicationInfo.sourceDir = iconRequest.filePath;
                    applicationInfo.publicSourceDir = iconRequest.filePath;

                    iconRequest.icon = applicationInfo.loadIcon(pm);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;

    }

    @Override
    protected void onPostExecute(Object result) {
        // The view is updated only when the request id equals the task id. In file mode with no
        // bitmap, the view is left unchanged.
        if (iconRequest.requestId == taskId) {

            if (result != null) {
                iconRequest.imageView.setImageBitmap((Bitmap) result);

            } else {

                if (!iconRequest.fromFile) {
                    iconRequest.imageView.setImageDrawable(iconRequest.icon);

                }

            }

        }

    }

}
