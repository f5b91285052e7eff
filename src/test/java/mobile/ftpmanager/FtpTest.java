/*
 * FTP-side tests against an in-process fake server. They cover adding and picking a server,
 * connecting at launch to the last one saved, the password prompt, refused or lost connections,
 * downloading and uploading, and remote delete, rename, cut and copy. They also cover making
 * folders and back navigation on the FTP tab. Each test starts the server with its own files,
 * drives MainActivity through the AppTest helpers, and checks page 1's grid or the fake file
 * system.
 */
package mobile.ftpmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class FtpTest extends AppTest {

    @Test
    public void serverListAddsAServerAndPickingItConnects() throws Exception {
        startServer("/docs/", "/readme.txt");
        launch();
        drawer(R.id.nav_manager);
        // The drawer's server manager item starts ServerActivity for a result with request code
        // 201. Robolectric only records that start, so the test builds the activity itself from
        // the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, request.requestCode);

        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class, request.intent).setup().get();
        // Adding with every field empty saves nothing, so the list stays empty.
        servers.findViewById(R.id.serverAdd).performClick();
        ListView list = (ListView) servers.findViewById(R.id.listServers);
        assertEquals("an empty name is not saved", 0, list.getCount());
        ((EditText) servers.findViewById(R.id.serverName)).setText("home");
        ((EditText) servers.findViewById(R.id.serverHost)).setText("127.0.0.1");
        ((EditText) servers.findViewById(R.id.serverPort)).setText(String.valueOf(server.getServerControlPort()));
        ((EditText) servers.findViewById(R.id.serverLogin)).setText("user");
        ((EditText) servers.findViewById(R.id.serverPassword)).setText("secret");
        servers.findViewById(R.id.serverAdd).performClick();
        assertEquals(1, list.getCount());

        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());
        // Hands the chosen server back to MainActivity as if ServerActivity had returned, which
        // makes it connect and list the server root.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(servers).getResultIntent());
        idle();
        assertEquals(asList("docs", "readme.txt"), rows(1));
    }

    @Test
    public void connectsAtStartToTheLastServerAndBrowsesItsFolders() throws Exception {
        // Paths are added out of order to show that a listing puts folders first and sorts each
        // group by name.
        startServer("/b/", "/a/", "/a/inner/", "/a/z.txt", "/a/c.mp3", "/top.txt");
        saveServer("secret");
        launch();
        showTab(1);
        assertEquals(asList("a", "b", "top.txt"), rows(1));

        tap(1, "a");
        // Below the root a ".." row comes first; the root listing has none.
        assertEquals(asList("..", "inner", "c.mp3", "z.txt"), rows(1));
        assertEquals(R.drawable.up, icon(1, ".."));
        assertEquals(R.drawable.filesound, icon(1, "c.mp3"));
        tap(1, "inner");
        assertEquals(asList(".."), rows(1));
        tap(1, "..");
        tap(1, "..");
        tap(1, "b");
        assertEquals(asList(".."), rows(1));

        // A file added on the server shows only after onRefresh lists the folder again.
        serverFiles.add(new org.mockftpserver.fake.filesystem.FileEntry("/b/new.txt"));
        ((FtpBrowserFragment) page(1)).onRefresh();
        assertEquals(asList("..", "new.txt"), rows(1));
    }

    private static void typePassword(String password, int button) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The password prompt is an AppCompat dialog whose custom panel holds the password field
        // as its first child. That differs from the framework dialogs that answer() handles.
        ViewGroup custom = (ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(password);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void withNoSavedPasswordTheTypedOneConnectsAndCancelConnectsNothing() throws Exception {
        startServer("/readme.txt");
        // An empty saved password makes the app ask for one at launch.
        saveServer("");
        launch();
        typePassword("secret", DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the prompt connects nothing, so the FTP page stays empty.
        assertEquals(asList(), rows(1));

        FtpActions.connectToServer(activity, "test");
        typePassword("secret", DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("readme.txt"), rows(1));
    }

    @Test
    public void aRefusedLoginOrAClosedServerSaysNoConnection() throws Exception {
        startServer("/readme.txt");
        saveServer("wrong");
        launch();
        // A wrong password ends in a "No connection" toast and no rows.
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(), rows(1));

        saveServer("secret");
        // With the server stopped, connecting again gives the same toast. reset clears the earlier
        // toast so the check can only pass on a new one.
        server.stop();
        ShadowToast.reset();
        FtpActions.connectToServer(activity, "test");
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARemoteFileDownloadsItIntoTheLocalFolder() throws Exception {
        startServer("/readme.txt", "/notes.txt");
        saveServer("secret");
        File outside = new File(storage.getParentFile(), "outside.txt");
        Files.writeString(outside.toPath(), "mine");
        // A symbolic link in the local folder points to a file outside it. Downloading notes.txt
        // must not write through the link into outside.txt.
        Files.createSymbolicLink(new File(storage, "notes.txt").toPath(), outside.toPath());
        launch();
        showTab(1);

        tap(1, "readme.txt");
        assertEquals("remote /readme.txt", Files.readString(new File(storage, "readme.txt").toPath()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(0).contains("readme.txt"));

        ShadowToast.reset();
        tap(1, "notes.txt");
        assertEquals("a name that lands outside the folder is refused", "mine", Files.readString(outside.toPath()));
        // No toast at all shows the download was refused without reporting Saved.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteFileActionsDeleteRenameAndRemember() throws Exception {
        startServer("/old/", "/a.txt", "/b.txt", "/c.txt");
        saveServer("secret");
        launch();
        showTab(1);

        act(1, "a.txt", R.id.action_delete);
        answer(null);
        act(1, "old", R.id.action_delete);
        answer(null);
        act(1, "b.txt", R.id.action_rename);
        answer("d.txt");
        assertEquals(asList("c.txt", "d.txt"), rows(1));
        // The folder deletion is checked on the server's file system, not only in the grid.
        assertFalse(serverFiles.exists("/old"));

        PreferenceStore prefs = new PreferenceStore(activity);
        act(1, "c.txt", R.id.action_cut);
        // Cut and copy store the remote name under "filename" in the default store, with "move"
        // true for cut and false for copy.
        assertEquals("c.txt", prefs.getString("filename", null));
        assertTrue(prefs.getBoolean("move", false));
        act(1, "d.txt", R.id.action_copy);
        assertEquals("d.txt", prefs.getString("filename", null));
        assertFalse(prefs.getBoolean("move", true));
    }

    @Test
    public void theFloatingButtonOnTheFtpTabMakesAFolderOnTheServer() throws Exception {
        startServer("/a.txt");
        saveServer("secret");
        launch();
        showTab(1);

        activity.findViewById(R.id.fab).performClick();
        answer("made");
        assertTrue(serverFiles.isDirectory("/made"));
        assertEquals(asList("made", "a.txt"), rows(1));
        // On the FTP tab the button makes the folder only on the server, and the new folder is
        // listed before files.
        assertFalse(new File(storage, "made").exists());
    }

    @Test
    public void tappingALocalFileUploadsItIntoTheFtpFolder() throws Exception {
        Files.writeString(new File(storage, "local.txt").toPath(), "local data");
        launch();
        tap(0, "local.txt");
        // Before any server is connected, tapping a local file gives the "No connection" toast.
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());

        startServer("/sub/");
        saveServer("secret");
        FtpActions.connectToServer(activity, "test");
        showTab(1);
        tap(1, "sub");
        showTab(0);
        tap(0, "local.txt");
        // The upload goes into the FTP page's current folder, /sub, and the page lists it again.
        assertTrue(serverFiles.exists("/sub/local.txt"));
        assertEquals(asList("..", "local.txt"), rows(1));
    }

    @Test
    public void backOnTheFtpTabListsTheParentThenAsksBeforeFinishing() throws Exception {
        startServer("/a/", "/a/inner.txt", "/top.txt");
        saveServer("secret");
        launch();
        showTab(1);
        tap(1, "a");

        back();
        // Back first moves the FTP page up one folder. At the root, the next back only warns with
        // a toast and the one after finishes the activity.
        assertEquals(asList("a", "top.txt"), rows(1));
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
