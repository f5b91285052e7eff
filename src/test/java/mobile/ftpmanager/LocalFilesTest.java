/*
 * Tests of the local files page: ordering and icons, walking into and out of folders, keeping the
 * scroll position and the format filter. They also cover image and APK row icons, world-writable
 * permissions, the floating button, the long-press actions and back handling. Files are made under
 * the Robolectric external storage root, and the page's shown path and grid rows are read back.
 */
package mobile.ftpmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LocalFilesTest extends AppTest {


    /**
     * Reads the local page's path text view, which names the folder being listed.
     */
    private String shownPath() {
        return ((TextView) page(0).getView().findViewById(R.id.path)).getText().toString();
    }

    @Test
    public void listsUpFoldersThenFilesByNameAndWalksDownAndBackUp() throws Exception {
        file("dirB/x.txt");
        file("dirA/inner/y.txt");
        file("b.txt");
        file("A.pdf");
        file("song.mp3");
        file("README");
        file("x.db-journal");
        launch();

        // Even the storage root lists a ".." row first. Folders then come before files, each group
        // sorted ignoring case, so A.pdf and README come before b.txt.
        assertEquals(asList("..", "dirA", "dirB", "A.pdf", "README", "b.txt", "song.mp3", "x.db-journal"), rows(0));
        assertEquals(R.drawable.up, icon(0, ".."));
        assertEquals(R.drawable.folder, icon(0, "dirA"));
        assertEquals(R.drawable.filepdf, icon(0, "A.pdf"));
        assertEquals(R.drawable.filesound, icon(0, "song.mp3"));
        assertEquals(R.drawable.file, icon(0, "README"));
        // A name ending in db-journal gets the archive icon, and a name with no extension gets the
        // plain file icon.
        assertEquals(R.drawable.filearchive, icon(0, "x.db-journal"));

        tap(0, "dirA");
        assertEquals(new File(storage, "dirA").getPath(), shownPath());
        assertEquals(asList("..", "inner"), rows(0));
        tap(0, "..");
        assertEquals(storage.getPath(), shownPath());

        // A file made after launch appears only once onRefresh lists the folder again.
        file("c.txt");
        ((FileBrowserFragment) page(0)).onRefresh();
        assertTrue(rows(0).contains("c.txt"));
    }

    @Test
    public void theScrollPositionComesBackGoingUp() throws Exception {
        // Sixty folders, d10 to d69, so the list must scroll. Two-digit numbers keep name order
        // the same as number order.
        for (int i = 10; i < 70; i++) {
            new File(storage, "d" + i).mkdir();
        }
        launch();
        tap(0, "d60");
        tap(0, "..");
        idle();
        GridView grid = grid(0);
        // Coming back up, the grid returns near the folder that was opened instead of jumping to
        // the top.
        assertTrue(grid.getFirstVisiblePosition() > 30);
    }

    @Test
    public void theFormatFilterListsOnlyMatchingFiles() throws Exception {
        file("keep.TXT");
        file("drop.pdf");
        new File(storage, "folder").mkdir();
        // FORMAT_FILTER keeps folders and the files whose extension matches, ignoring case. So
        // keep.TXT passes ".txt" and drop.pdf is hidden.
        launch(new Intent(Intent.ACTION_MAIN).setClassName("mobile.ftpmanager", "mobile.ftpmanager.MainActivity")
                .putExtra("FORMAT_FILTER", new String[]{".txt"}));
        assertEquals(asList("..", "folder", "keep.TXT"), rows(0));
    }

    @Test
    public void imageRowsShowTheirThumbnailAndApkRowsTheirIcon() throws Exception {
        Files.copy(Paths.get("src/main/res/drawable/folder.png"), new File(storage, "pic.png").toPath());
        // The APK is the build's packaged resources file copied under an .apk name.
        Files.copy(Paths.get("target/resources.ap_"), new File(storage, "app.apk").toPath());
        launch();
        GridView grid = grid(0);
        ImageView thumbnail = (ImageView) grid.getChildAt(rows(0).indexOf("pic.png")).findViewById(R.id.fdrowimage);
        ImageView apkIcon = (ImageView) grid.getChildAt(rows(0).indexOf("app.apk")).findViewById(R.id.fdrowimage);
        Drawable placeholder = apkIcon.getDrawable();
        // Row icons load in the background. This polls up to 100 times, 20 ms apart, running the
        // main looper each time until both rows have changed.
        for (int i = 0; i < 100 && !(thumbnail.getDrawable() instanceof BitmapDrawable && apkIcon.getDrawable() != placeholder); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("decoded at half size", 12, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertTrue(apkIcon.getDrawable() != placeholder);
    }

    @Test
    public void makeWorldWritableOpensUpAFolderWithASpaceInItsName() throws Exception {
        File folder = new File(storage, "my folder");
        folder.mkdir();
        // The folder starts as owner-only, so the check proves that group and others gained read,
        // write and execute, even with a space in the path.
        Files.setPosixFilePermissions(folder.toPath(), PosixFilePermissions.fromString("rwx------"));
        FileUtils.makeWorldWritable(folder);
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(folder.toPath())));
    }

    @Test
    public void theFloatingButtonOnTheLocalTabMakesAFolder() throws Exception {
        launch();
        activity.findViewById(R.id.fab).performClick();
        answer("fresh");
        assertTrue(new File(storage, "fresh").isDirectory());
        assertEquals(asList("..", "fresh"), rows(0));

        activity.findViewById(R.id.fab).performClick();
        // An empty name adds nothing, so storage still holds only fresh.
        answer("");
        assertEquals("an empty name makes nothing", 1, storage.list().length);
    }

    @Test
    public void fileActionsRenameDeleteRememberShareAndEdit() throws Exception {
        File b = file("b.txt");
        file("dirA/inner/y.txt");
        launch();

        act(0, "b.txt", R.id.action_rename);
        // The rename dialog takes a full path, not just a new name.
        answer(new File(storage, "c.txt").getPath());
        assertFalse(b.exists());
        assertEquals(asList("..", "dirA", "c.txt"), rows(0));

        act(0, "dirA", R.id.action_delete);
        // Deleting a folder also removes its nested folders and files.
        answer(null);
        assertFalse(new File(storage, "dirA").exists());

        String c = new File(storage, "c.txt").getPath();
        PreferenceStore prefs = new PreferenceStore(activity);
        act(0, "c.txt", R.id.action_cut);
        assertEquals(c, prefs.getString("filename", null));
        assertTrue(prefs.getBoolean("move", false));
        act(0, "c.txt", R.id.action_copy);
        assertFalse(prefs.getBoolean("move", true));

        act(0, "c.txt", R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + c), share.getParcelableExtra(Intent.EXTRA_STREAM));

        act(0, "c.txt", R.id.action_text);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(c, edit.getStringExtra("RESULT_PATH"));
    }

    @Test
    public void backGoesUpThenAsksBeforeFinishingAndClosesAnOpenDrawerFirst() throws Exception {
        file("dirA/y.txt");
        launch();
        tap(0, "dirA");

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, back does not change the folder.
        back();
        assertEquals(new File(storage, "dirA").getPath(), shownPath());
        drawer.closeDrawer(GravityCompat.START, false);

        back();
        assertEquals(storage.getPath(), shownPath());
        back();
        // At the root, the first back only shows this toast and the next one finishes the
        // activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
