/*
 * Robolectric tests for the search, history and text-editor screens, run against files created
 * under local storage and a fake FTP server. In the pick flows, MainActivity starts a screen for a
 * result. The test builds that screen from the same intent and clicks a row. It then hands the
 * screen's result back to MainActivity by hand, and reads the uploaded file from the server's
 * filesystem. The editor tests check what is written to disk on apply, on home and when saving
 * fails.
 */
package mobile.ftpmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {


    /**
     * Collects each row's "key_text" value in adapter order; every item must be a Map or the cast
     * throws.
     */
    private static List<Object> texts(ListView list) {
        List<Object> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((Map<?, ?>) list.getItemAtPosition(i)).get("key_text"));
        }
        return texts;
    }

    /** Picks the list's first row and hands the screen's result back to MainActivity. */
    private void pickFirst(ShadowActivity.IntentForResult request, Activity screen, ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not route the result on its own. This delivers it with the original
        // request intent, and idle() then runs the posted work before the caller checks the
        // server.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
    }

    private static void awaitResults(SearchActivity search) throws InterruptedException {
        // Polls at most 100 times at 20 ms (about two seconds) while the progress dialog shows.
        // Each idle() lets main-looper callbacks from the search run. On timeout it returns
        // quietly and the caller's assertions decide.
        for (int i = 0; i < 100 && search.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void searchFindsPathsHoldingTheTextInAnyCaseAndTheMainScreenUploadsThePick() throws Exception {
        File report = file("docs/Annual-REPORT.txt");
        file("docs/other.txt");
        startServer();
        saveServer("secret");
        launch();
        drawer(R.id.nav_search);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Both pick screens are expected to be started with request code 20.
        assertEquals(20, request.requestCode);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.editSearch)).setText("report");
        search.findViewById(R.id.fabSearch).performClick();
        awaitResults(search);
        ListView list = (ListView) search.findViewById(R.id.listSearch);
        assertEquals(asList(report.getPath()), texts(list));

        // A long press opens the file in TextEditActivity instead of picking it, so the later
        // click still has to return the result.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(TextEditActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        pickFirst(request, search, list);
        // The file lands at the server root under its base name, not under "docs".
        assertEquals("local docs/Annual-REPORT.txt", new String(readServerFile("/Annual-REPORT.txt")));
    }

    @Test
    public void aNewSearchLeavesTheShownRowsAloneUntilItsResultsArrive() throws Exception {
        file("docs/report.txt");
        // Built without an intent and with empty search text, so the first search matches the
        // single file and shows one row.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listSearch);
        search.findViewById(R.id.fabSearch).performClick();
        awaitResults(search);
        assertEquals(1, list.getCount());

        ((EditText) search.findViewById(R.id.editSearch)).setText("absent");
        search.findViewById(R.id.fabSearch).performClick();
        // The sleep lets the second search run while the old row is still shown, and layout()
        // forces a redraw meanwhile. Only after the empty results arrive must the count drop to 0.
        Thread.sleep(500);
        list.layout(0, 0, 480, 800);
        awaitResults(search);
        assertEquals(0, list.getCount());
    }

    private byte[] readServerFile(String path) throws Exception {
        // The cast assumes the entry at this path is a file rather than a directory.
        return ((FileEntry) serverFiles.getEntry(path)).createInputStream().readAllBytes();
    }

    @Test
    public void historyListsEachTappedFileOnceInOrderAndTheMainScreenUploadsThePick() throws Exception {
        file("a.txt");
        file("b.txt");
        launch();
        tap(0, "a.txt");
        tap(0, "b.txt");
        // "a.txt" is tapped twice. History must list it once, ahead of "b.txt", in first-tap
        // order.
        tap(0, "a.txt");
        startServer();
        saveServer("secret");
        // Connects before opening history so that the pick returned later can be uploaded.
        FtpActions.connectToServer(activity, "test");
        drawer(R.id.nav_history);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20, request.requestCode);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, request.intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listHistory);
        assertEquals(asList(new File(storage, "a.txt").getPath(), new File(storage, "b.txt").getPath()), texts(list));
        pickFirst(request, history, list);
        assertEquals("local a.txt", new String(readServerFile("/a.txt")));
    }

    @Test
    public void theTextEditorFindsTextSavesOnApplyAndLeavesWithoutSavingOnHome() throws Exception {
        File note = file("note.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class).putExtra("RESULT_PATH", note.getPath());
        TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.editTextGG);
        // The editor shows the file's content followed by a newline.
        assertEquals("local note.txt\n", text.getText().toString());

        idle();
        editor.findViewById(R.id.action_search).performClick();
        SearchView searchView = (SearchView) editor.findViewById(androidx.appcompat.R.id.search_bar).getParent();
        // Submitting selects the first match. "local " is 6 characters, so "note" spans 6 to 10.
        searchView.setQuery("note", true);
        assertEquals(6, text.getSelectionStart());
        assertEquals(10, text.getSelectionEnd());

        text.setText("changed");
        shadowOf(editor).clickMenuItem(R.id.action_apply);
        assertEquals("changed", Files.readString(note.toPath()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        TextEditActivity second = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        ((EditText) second.findViewById(R.id.editTextGG)).setText("discarded");
        // Home leaves without writing, so the file keeps the text saved by apply.
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());
        assertEquals("changed", Files.readString(note.toPath()));
    }

    @Test
    public void theTextEditorClosesOnAFileItCannotReadAndStaysOpenWhenSavingFails() throws Exception {
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class).putExtra("RESULT_PATH", new File(storage, "gone.txt").getPath());
        TextEditActivity unread = Robolectric.buildActivity(TextEditActivity.class, missing).setup().get();
        // A path that cannot be read makes the editor finish at once.
        assertTrue(unread.isFinishing());

        File note = file("dir/note.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class).putExtra("RESULT_PATH", note.getPath());
        TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        // Removing the parent directory after loading makes the save on apply fail. The editor
        // must then stay open and must not report "Saved".
        FileUtils.deleteRecursive(note.getParentFile());
        ((EditText) editor.findViewById(R.id.editTextGG)).setText("kept");
        shadowOf(editor).clickMenuItem(R.id.action_apply);
        assertFalse(editor.isFinishing());
        assertFalse("Saved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
