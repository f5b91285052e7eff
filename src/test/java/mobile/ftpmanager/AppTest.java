/*
 * Shared base for the Robolectric UI tests. Each subclass gets an external storage folder, an
 * optional fake FTP server with one account, and helpers that launch MainActivity and read grid
 * rows from the two fragment pages. Further helpers tap, long-press, press back, switch tabs, pick
 * drawer items and answer dialogs. Every helper that acts on the UI calls idle() afterwards, so
 * posted work settles before the test checks results. Any server started by startServer is stopped
 * after each test.
 */
package mobile.ftpmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a person would: launches MainActivity, taps rows, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    File storage;
    MainActivity activity;
    FakeFtpServer server;
    UnixFakeFileSystem serverFiles;

    @Before
    public void makeStorage() {
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A local file under external storage holding "local " and its name. */
    File file(String name) throws Exception {
        File file = new File(storage, name);
        // Creates any missing parent folders, so a name such as dirA/inner/y.txt builds both dirA
        // and inner.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "local " + name);
        return file;
    }

    /** An FTP server on 127.0.0.1 at a free port; a path ending in "/" is a folder. */
    void startServer(String... paths) throws InterruptedException {
        serverFiles = new UnixFakeFileSystem();
        serverFiles.add(new DirectoryEntry("/"));
        for (String path : paths) {
            // A trailing slash marks a folder and is dropped from the stored path, so "/docs/"
            // becomes folder /docs. Any other path becomes a file whose content is "remote " plus
            // the path.
            serverFiles.add(path.endsWith("/") ? new DirectoryEntry(path.substring(0, path.length() - 1)) : new FileEntry(path, "remote " + path));
        }
        server = new FakeFtpServer();
        // Port 0 lets the server take any free port; saveServer later reads the real one with
        // getServerControlPort.
        server.setServerControlPort(0);
        server.setSystemName("UNIX");
        server.setFileSystem(serverFiles);
        server.addUserAccount(new UserAccount("user", "secret", "/"));
        server.start();
        // Waits in 10 ms steps until isStarted reports true, so the app never tries to connect
        // before the server listens.
        while (!server.isStarted()) {
            Thread.sleep(10);
        }
    }

    /** Saves the server in the "FTP" store the way ServerActivity does, as the last one used. */
    void saveServer(String password) {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication(), "FTP");
        store.putString("test_Server", "127.0.0.1");
        store.putString("test_Port", String.valueOf(server.getServerControlPort()));
        store.putString("test_Login", "user");
        store.putString("test_Pwd", password);
        // "last" names the server MainActivity connects to at launch, which the FtpTest cases rely
        // on.
        store.putString("last", "test");
    }

    MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment page(int index) {
        // Fragments come in the fragment manager's order: the tests use 0 for the local files page
        // and 1 for the FTP page.
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    GridView grid(int page) {
        return (GridView) page(page).getView().findViewById(R.id.grid);
    }

    List<String> rows(int page) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid(page).getAdapter();
        // A null adapter yields an empty list instead of failing, which lets tests check an FTP
        // page that never connected.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add((String) ((Map<?, ?>) adapter.getItem(i)).get("key"));
        }
        return names;
    }

    Object icon(int page, String name) {
        return ((Map<?, ?>) grid(page).getAdapter().getItem(rows(page).indexOf(name))).get("image");
    }

    void tap(int page, String name) {
        int position = rows(page).indexOf(name);
        // If the row is absent, the test fails with the current row names in the message, before
        // anything is clicked.
        assertTrue(name + " not in " + rows(page), position >= 0);
        grid(page).performItemClick(null, position, position);
        idle();
    }

    /** Long-presses the row, then picks the action from the action mode's menu. */
    void act(int page, String name, int actionId) throws Exception {
        GridView grid = grid(page);
        int position = rows(page).indexOf(name);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        // The support delegate keeps its current action mode in a private field. It is read here
        // by reflection to reach the contextual menu that the long press opened.
        Field field = activity.getDelegate().getClass().getDeclaredField("mActionMode");
        field.setAccessible(true);
        // performIdentifierAction returns false when no menu item has that id, so a wrong action
        // id fails the test.
        assertTrue(((ActionMode) field.get(activity.getDelegate())).getMenu().performIdentifierAction(actionId, 0));
        idle();
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * false turns off the page-change animation, so the switch happens at once.
     */
    void showTab(int index) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index, false);
        idle();
    }

    void drawer(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types the text, if any, into the latest dialog and presses its button. */
    static void answer(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text leaves the dialog untouched, for confirm-only dialogs such as delete.
        // Otherwise the dialog's view must be an EditText.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    static void answer(String text) {
        answer(text, DialogInterface.BUTTON_POSITIVE);
    }
}
