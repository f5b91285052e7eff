/*
 * Browses the local file system in a grid, listing folders first and then files, each sorted by
 * name, with files optionally limited to the suffixes in the activity's FORMAT_FILTER extra.
 * navigateTo is the route for every listing change: it updates free space, has loadDirectory
 * rebuild the display rows and the parallel entryPaths list, and restores a saved grid position
 * when moving up. A tap opens a folder or passes a file to FtpActions.uploadFile. A long press
 * starts an action mode that works on selectedFile. onCreateView must inflate rootView before
 * setupViews runs from onViewCreated.
 */
package mobile.ftpmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Registers itself as the swipe layout's refresh listener in setupViews, so a pull gesture reloads
 * currentPath.
 */
public class FileBrowserFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public TextView statusView;
    public Context context;
    /**
     * Set by a back press at a top level and cleared by a delayed runnable two seconds later; a
     * press while it is still true finishes the activity.
     */
    private boolean backPressed = false;
    private TextView pathView;
    private FragmentActivity activity;
    /**
     * Read from the START_PATH intent extra in setupViews, falling back to the external storage
     * directory; onBackKey treats it as a top level.
     */
    String startPath = null;
    String currentPath = "/";
    private View rootView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Absolute paths in the same order as rows, so one grid position indexes both: the ".." parent
     * first when not at root, then folders, then files.
     */
    private List<String> entryPaths = null;
    /**
     * Case-insensitive filename suffixes; when null every file is listed, and folders are never
     * filtered.
     */
    private String[] formatFilter = null;
    private boolean selectMode = false;
    /**
     * Display maps for the adapter, with "key" holding the shown name and "image" the icon
     * resource id.
     */
    private ArrayList<HashMap<String, Object>> rows;
    private File selectedFile;
    private String selectedPath;
    /**
     * Grid position last tapped in each directory, keyed by that directory's path, so navigateTo
     * can return to the same spot when going back up.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    /**
     * Only updated when a non-root directory is loaded, so it keeps its previous value after "/"
     * is listed and is null before any such load.
     */
    private String parentPath;

    /**
     * Number of entries in the last listing before filtering, handed to the thumbnail loaders.
     */
    private int fileCount = 0;
    /**
     * Chooses white or dark grey row text in the adapter's getView.
     */
    boolean nightMode = false;

    private SimpleAdapter listAdapter = null;

    /**
     * Theme and saved paths are restored before super.onActivityCreated; any failure, including
     * the cast to MainActivity, is only logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            FtpActions.applyTheme((MainActivity) getActivity());
            FtpActions.restorePaths((MainActivity) getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Prompts for a folder name, prefilled with the newfile string, and creates it under
     * currentPath.
     */
    public void showNewFolderDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.addfolder);

        final EditText input = new EditText(getContext());
        input.setText(getString(R.string.newfile));
        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {

                    String s = input.getEditableText().toString();

                    File f = new File(currentPath + "/" + s);

                    // mkdirs returns false when the folder already exists or cannot be created,
                    // and then the listing is not reloaded.
                    if (f.mkdirs()) {
                        navigateTo(currentPath);
                    }

                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads the start path, then wires the grid's click, long-click and scroll listeners and the
     * swipe layout; rootView must already be inflated.
     */
    private void setupViews() {

        context = getContext();

        pathView = rootView.findViewById(R.id.path);

        getGridView().setOnCreateContextMenuListener(this);

        formatFilter = getActivityIntent().getStringArrayExtra(
                "FORMAT_FILTER");
        startPath = getActivityIntent().getStringExtra("START_PATH");

        if (startPath == null)

            startPath = Environment.getExternalStorageDirectory().getPath();

        // The first listing happens here, before the click listeners are attached.
        navigateTo(startPath);

        getGridView().setLongClickable(true);

        getGridView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // The long-pressed entry becomes selectedFile, which both the action mode's
                    // menu choice and its actions read.
                    selectedFile = new File(entryPaths.get(position));

                    showFileActionMode();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String path;

                try {
                    // A position outside entryPaths ends the click with only a logged trace.
                    path = entryPaths.get(position);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    File f = new File(path);

                    // For an unreadable entry, makeWorldWritable is tried first. The directory branch
                    // checks canRead again afterwards.
                    if (!f.canRead()) {

                        FileUtils.makeWorldWritable(f);
                    }
                    if (f.isDirectory()) {
                        if (f.canRead()) {

                            // Saving the tapped position under the directory being left lets
                            // navigateTo restore it: tapping position 5 in /sdcard stores 5 under
                            // /sdcard, and going back up from /sdcard/Music looks it up through
                            // parentPath /sdcard.
                            scrollPositions.put(currentPath, position);

                            navigateTo(entryPaths.get(position));

                            if (selectMode) {
                                selectedFile = f;
                                if (view != null) view.setSelected(true);
                            }

                        } else {

                            new AlertDialog.Builder(getContext())
                                    .setIcon(R.drawable.folder)
                                    .setTitle("[" + f.getName() + "] " + getString(R.string.cant_read_folder))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }

                    } else {

                        // Plain files are handed to openFile, which records and uploads them.
                        selectedFile = f;

                        openFile();
                    }
                } catch (Exception e) {

                    if (FileUtils.isLegacyDevice()) e.printStackTrace();
                }
            }
        });
        swipeLayout = rootView.findViewById(R.id.swipeToRefresh);
        swipeLayout.setOnRefreshListener(this);

        getGridView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The first visible child's top is negative once the grid has scrolled down; an
                // empty grid counts as being at the top.
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : getGridView().getChildAt(0).getTop();
                // Pull-to-refresh is enabled only at the very top, so an upward scroll inside the
                // grid is not taken as a refresh.
                swipeLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * The text field starts with the full selected path; the edited text goes to
     * FileUtils.renameFile as its second argument and the listing is reloaded.
     */
    private void showRenameDialog(String path) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.rename);

        selectedPath = path;

        final EditText input = new EditText(getContext());
        input.setText(selectedPath);
        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                try {

                    String s = input.getEditableText().toString();
                    FileUtils.renameFile(selectedPath, s);

                    navigateTo(currentPath);
                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                if (dialog != null)

                    dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for confirmation, then deletes path and everything below it through
     * FileUtils.deleteRecursive; the listing reloads only when that call reports success.
     */
    private void confirmDelete(final String path) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        try {

                            if (path != null) {

                                Log.i("Current path", path);

                                if (FileUtils.deleteRecursive(new File(path))) {

                                    navigateTo(currentPath);
                                }
                            } else
                                Log.i("Current path", "null");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.Confirm);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.Sure).setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener)
                .show();
    }

    /**
     * Appends one display row; its position must match the path appended to entryPaths for the
     * same entry.
     */
    private void addEntry(String fileName, int imageId) {

        HashMap<String, Object> item = new HashMap<>();
        item.put("key", fileName);
        item.put("image", imageId);
        rows.add(item);
    }

    /**
     * Rebuilds entryPaths and rows for path and installs a new adapter on the grid; both lists are
     * filled in the same order so a grid position maps to the right path.
     */
    private void loadDirectory(String path) {

        currentPath = path;
        entryPaths = new ArrayList<String>();
        rows = new ArrayList<HashMap<String, Object>>();

        File f = new File(currentPath);
        File[] files = f.listFiles();

        // When the directory cannot be listed, the contents of "/" are shown instead, while
        // currentPath and the path label keep the requested path.
        if (files == null) {
            f = new File("/");
            files = f.listFiles();
        }
        if (pathView != null) pathView.setText(currentPath);
        // The ".." row points at f's parent, which is also stored as parentPath for the back key
        // and for scroll restoring.
        if (!currentPath.equals("/")) {
            addEntry("..", R.drawable.up);
            entryPaths.add(f.getParent());
            this.parentPath = f.getParent();
        }
        // TreeMaps keyed by name sort by String.compareTo, which is case-sensitive: "Zeta" sorts
        // before "alpha". Name maps and path maps share keys, so their value orders match.
        TreeMap<String, String> dirs = new TreeMap<>();
        TreeMap<String, String> dirPathMap = new TreeMap<>();
        TreeMap<String, String> fileNames = new TreeMap<>();
        TreeMap<String, String> filePathMap = new TreeMap<>();

        if (files != null) {

            fileCount = files.length;

            for (File file : files) {
                if (file.isDirectory()) {
                    String dirName = file.getName();
                    dirs.put(dirName, dirName);
                    dirPathMap.put(dirName, file.getPath());
                } else {
                    String fileName = file.getName();
                    String lowercaseName = fileName.toLowerCase();
                    // The suffix test lowercases both sides: a filter of ".txt" keeps "Notes.TXT"
                    // and drops "notes.md".
                    if (formatFilter != null) {
                        boolean contains = false;
                        for (String type : formatFilter) {
                            if (lowercaseName.endsWith(type.toLowerCase())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            continue;
                        }
                    }
                    fileNames.put(fileName, fileName);
                    filePathMap.put(fileName, file.getPath());
                }
            }
        }

        // tailMap("") spans every key, since each string is at least the empty string, so these
        // add all folder paths and then all file paths in sorted order.
        entryPaths.addAll(dirPathMap.tailMap("").values());
        entryPaths.addAll(filePathMap.tailMap("").values());

        // The adapter is only built once setupViews has set context; rows filled after this line
        // still appear because the adapter holds the same list.
        if (context != null) {

            listAdapter = new SimpleAdapter(context, rows, R.layout.file_dialog_row,
                    new String[]{"key", "image"}, new int[]{R.id.fdrowtext, R.id.fdrowimage}) {

                public View getView(int position, View convertView, ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(R.id.fdrowtext);

                    if (textView != null) {

                        textView.setTextColor(nightMode ? Color.WHITE : Color.DKGRAY);

                        // Thumbnails are looked up by joining the listed path and the row's shown
                        // name; only image and apk extensions get one.
                        String thumbPath = path + "/" + textView.getText().toString();
                        String fileExt = FileUtils.getFileExtension(thumbPath).toLowerCase();

                        if (fileExt.equals(".png") || fileExt.equals(".jpg") || fileExt.equals(".jpeg") || fileExt.equals(".gif")) {

                            FtpActions.loadFileThumbnail(position, view, thumbPath, fileCount);
                        } else if (fileExt.equals(".apk")) {

                            FtpActions.loadThumbnail(position, view, thumbPath, fileCount, getContext());
                        }
                    }
                    return view;
                }
            };
        }
        // Folder rows then file rows, matching the order of entryPaths above.
        for (String dir : dirs.tailMap("").values())
            addEntry(dir, R.drawable.folder);

        for (String file : fileNames.tailMap("").values()) {
            String extension = FileUtils.getFileExtension(file).toLowerCase();
            int resId = FtpActions.getFileIconResId(extension);
            addEntry(file, resId);
        }

        // notifyDataSetChanged redraws the grid after the new adapter is set.
        if (listAdapter != null) {
            GridView gd = getGridView();
            if (gd != null)
                gd.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
    }

    /*Get selected path of file/folder*/
    private String getSelectedPath() {

        // With no selectedFile the null dereference is caught and an empty string is returned.
        try {
            return selectedFile.toString();

        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
        return "";
    }

    /**
     * Creates the fragment with its page index stored under "num" in the arguments.
     */
    static FileBrowserFragment newInstance(int num) {

        FileBrowserFragment fileBrowserFragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fileBrowserFragment.setArguments(args);
        return fileBrowserFragment;
    }

    /**
     * Starts the contextual action bar for selectedFile, using the dialogdir menu for folders and
     * the filedialog menu for files.
     */
    private void showFileActionMode() {

        ((MainActivity) getActivity()).startSupportActionMode(new androidx.appcompat.view.ActionMode.Callback() {

            // Returning false means the menu needs no update after creation.
            public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

                return false;
            }

            public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {

                String path;

                // Every action works on the long-pressed file. Each handled action finishes the
                // mode through mode.finish() and returns true.
                try {
                    path = getSelectedPath();

                    switch (item.getItemId()) {

                        // Select sends the file the same way as a tap on it.
                        case R.id.action_select:

                            openFile();

                            mode.finish();

                            return true;

                        // Copy and cut differ only in the move flag stored next to the file path
                        // in PreferenceStore.
                        case R.id.action_copy:

                            PreferenceStore prefs = new PreferenceStore(getContext());

                            prefs.putString("filename", path);
                            prefs.putBoolean("move", false);
                            mode.finish();
                            return true;

                        case R.id.action_cut:

                            PreferenceStore prefs1 = new PreferenceStore(getContext());

                            prefs1.putString("filename", path);
                            prefs1.putBoolean("move", true);
                            mode.finish();
                            return true;
                        case R.id.action_delete:

                            // Deletion waits for the confirmation dialog, while the action mode
                            // ends right away.
                            confirmDelete(path);

                            mode.finish();

                            return true;
                        case R.id.action_rename:

                            showRenameDialog(path);

                            mode.finish();

                            return true;
                        case R.id.action_share:

                            try {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                                Uri uri = Uri.parse("file://" + path);

                                shareIntent.setType("*/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mode.finish();
                            return true;
                        case R.id.action_text:
                            // The path is recorded in PreferenceStore before the text editor is
                            // opened.
                            new PreferenceStore(getContext()).addEntry(path);
                            FtpActions.openTextEditor(path, getContext());
                            mode.finish();
                            return true;
                    }
                } catch (Exception e) {
                    if (FileUtils.isLegacyDevice()) e.printStackTrace();
                }
                // Unknown item ids and caught exceptions fall through to false.
                return false;
            }

            public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

                // selectedFile is set by the long-click listener before this mode starts.
                boolean isFolder = selectedFile.isDirectory();
                int menuId = isFolder ? R.menu.dialogdir : R.menu.filedialog;

                mode.getMenuInflater().inflate(menuId, menu);
                return true;
            }

            public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Switches the ViewPager to page 1, the FTP browser in FilePagerAdapter, with smooth
        // scrolling.
        if (itemId == R.id.action_tab2) {

            // FTP Browser tab selected
            ViewPager viewPager = getActivity().findViewById(R.id.pager);
            if (viewPager != null) {
                viewPager.setCurrentItem(1, true);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setupViews();
    }

    @Override
    public void onRefresh() {

        // The reload runs on the calling thread, so the spinner stops as soon as navigateTo
        // returns.
        refresh();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Null paths are ignored. scrollPos is read before loadDirectory changes parentPath and is
     * applied only when moving up.
     */
    void navigateTo(String newPath) {

        try {
            if (newPath == null) {

                return;
            }
            // Compares string lengths: /sdcard (7) after /sdcard/Music (13) counts as moving up.
            boolean movingUp = newPath.length() < currentPath.length();

            FtpActions.updateFreeSpace(getActivity(), newPath);

            Integer scrollPos = scrollPositions.get(parentPath);

            loadDirectory(newPath);

            if (scrollPos != null && movingUp) {
                GridView gridView = getGridView();
                if (gridView != null)
                    gridView.setSelection(scrollPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before onCreateView has inflated rootView.
     */
    GridView getGridView() {

        return (rootView != null ? rootView.findViewById(R.id.grid) : null);
    }

    /**
     * Also caches the host activity in the activity field; a detached fragment has no activity,
     * and the dereference then throws.
     */
    public Intent getActivityIntent() {

        activity = super.getActivity();
        return activity.getIntent();
    }

    /**
     * At a top level back asks for a second press; otherwise it navigates to parentPath.
     */
    void onBackKey(int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.d("FTPMAN", "Start path " + startPath + " Current path " + currentPath + " Root / Parent path " + parentPath);

            // startPath is dereferenced here, so it must have been set by setupViews or
            // setStartPath.
            if (startPath.equals(currentPath) || "/".equals(currentPath) || currentPath.equals(parentPath) || parentPath == null) {
                // A second back press within two seconds closes the app
                if (backPressed) {

                    Activity activity = getActivity();

                    if (activity != null) {

                        activity.moveTaskToBack(true);

                        activity.finish();
                    }
                }
                backPressed = true;

                FileUtils.showToast(getContext(), getString(R.string.backmessage));

                // Handler() binds to the calling thread's looper, here the main thread, and clears
                // the flag after 2000 ms.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);

            } else if (parentPath != null) {

                navigateTo(parentPath);
            }
        }
    }

    void refresh() {

        navigateTo(currentPath);
    }

    /**
     * setupViews assigns startPath again, so a value set before onViewCreated is replaced.
     */
    void setStartPath(String startPath) {

        this.startPath = startPath;
    }

    /**
     * Records the selected file's path in PreferenceStore and passes it to FtpActions.uploadFile;
     * does nothing when no file is selected.
     */
    private void openFile() {

        try {
            if (selectedFile != null) {
                new PreferenceStore(getContext()).addEntry(selectedFile.getPath());

                FtpActions.uploadFile((MainActivity) getActivity(), selectedFile.getPath());
            }
        } catch (Exception e) {
            if (FileUtils.isLegacyDevice()) e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.rightftpmenu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        rootView = inflater.inflate(R.layout.file_dialog_main, container, false);

        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        activity = super.getActivity();
        return rootView;
    }
}
