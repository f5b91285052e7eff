/*
 * Launches MainActivity under Robolectric with native graphics and lets the main looper run for
 * one simulated second. It then prints the action bar subtitle and every row of the local
 * fragment's grid, and saves the drawn window as a PNG. The storage shadows are set before the
 * activity is built, so the free-space subtitle has figures to show.
 */
package mobile.ftpmanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The launcher's part (mvn test -Pstart): starts MainActivity as Android does, prints what its
 * first screen shows and draws the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device: storage mounted, with this machine's free space in 4 KiB blocks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // Usable bytes are split into 4096-byte blocks and capped at Integer.MAX_VALUE because
        // registerStats takes int counts. For example, 8 GiB usable gives 8·2^30 / 4096 =
        // 2,097,152 blocks.
        int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / 4096);
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        GridView grid = (GridView) FtpActions.getLocalFragment(activity).getView().findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("Local row: " + grid.getItemAtPosition(i));
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's current width and height, and the view is
        // drawn straight onto it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to target/start.png");
    }
}
