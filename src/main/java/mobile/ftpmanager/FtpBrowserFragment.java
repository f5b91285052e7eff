/*
 * Shows a remote FTP directory as a grid of folder and file rows, and lets the user browse,
 * download, delete, rename and create folders on the server. onViewCreated runs setupViews, which
 * reads a format filter and start path from the host activity's intent, connects with the last
 * stored server entry and calls navigateTo. navigateTo and showDirectory list the session's
 * current directory into two parallel lists, paths and items, which the click handlers index by
 * grid position. A folder click changes the server directory before the listing is rebuilt, a file
 * click downloads into the local browser's folder, and a long click opens an action mode whose
 * handlers act on selectedFile and selectedIsFolder.
 */
package mobile.ftpmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Browses the remote FTP directory.
 */
public class FtpBrowserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated in onCreateView; getGridView returns null until this is set.
     */
    private View rootView;
  private TextView pathView;
  private GridView gridView;
  private androidx.fragment.app.FragmentActivity hostActivity;

  private String logTag = "FTPDialog";
  /**
   * Parent of currentPath, set by showDirectory only below "/", so at the root it keeps its
   * previous value; navigateTo uses it as the scroll-position key and the back key uses it as the
   * target.
   */
  private String parentPath;
  private String renamingPath;
  /**
   * Bare entry name set by the click handlers, read later by delete, download and the action menu.
   */
  private String selectedFile;
  /**
   * Decided from the row's icon, so a long click on the ".." row counts as a file.
   */
  private boolean selectedIsFolder;

  /**
   * True for two seconds after a back press at the top level; a second press inside that window
   * closes the activity.
   */
  boolean backPressed = false;
  public String startPath = null;
    /**
     * Entry names in the same order as items, so a grid position indexes both.
     */
    private List<String> paths = null;

    public String currentPath = "/";
  /**
   * Only when this is 0 does showDirectory add an extra "/" row below the root.
   */
  private int rootMode = 1;
  private ArrayList<HashMap<String, Object>> items;
  private FTPFile[] ftpFiles;
  /**
   * Suffixes compared case-insensitively; null means every file is listed.
   */
  private String[] formatFilter = null;
  private boolean selectable = false;
  /**
   * Maps a directory path to the grid position clicked when leaving it, so returning can reselect
   * that row.
   */
  private HashMap<String, Integer> scrollPositions = new HashMap<>();
  private SwipeRefreshLayout swipeRefresh;
  public FtpSession ftpClient = null;
  /**
   * Number of entries the server returned, counted before "." and filtered files are dropped;
   * chooses the thumbnail sample size.
   */
  public int fileCount = 0;
  public boolean darkTheme = false;
  SimpleAdapter adapter = null;

  public Context context;

    private void setupViews() {
        // A fresh session per view setup; showDirectory toasts and shows nothing while it is not
        // connected.
        ftpClient = new FtpSession();
        context = getContext();

        pathView = rootView.findViewById(R.id.path);
        GridView view = this.getGridView();
        view.setOnCreateContextMenuListener(this);

        Intent intent = getLaunchIntent();

        //Get extensions passed by intent
        this.formatFilter = intent.getStringArrayExtra("FORMAT_FILTER");
        //Get initial path passed by intent
        this.startPath = intent.getStringExtra("START_PATH");
        // Defaults to the root when the intent carries no start path.
        this.startPath = this.startPath==null ? "/" : this.startPath;


        // Reads the last used server entry from the "FTP" store, "" if none; the cast below needs
        // the host to be MainActivity.
        PreferenceStore store = new PreferenceStore(getContext(), "FTP");
        String last = store.getString("last", "");
        FtpActions.connectToServer(((MainActivity) getContext()), last);
        // Connection must be attempted first, since showDirectory lists whatever directory the
        // session is in.
        this.navigateTo(this.startPath);

        GridView gridView = this.getGridView();
        gridView.setLongClickable(true);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id) {
                // Valid because showDirectory adds to paths and items in the same order.
                selectedFile = paths.get(position);

                HashMap<String, Object> item = items.get(position);
                int image = (Integer) item.get("image");
                selectedIsFolder = (image == R.drawable.folder);
                showActionMenu(v);
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                String currentName = paths.get(position);
                HashMap<String, Object> item = items.get(position);
                int image = (Integer) item.get("image");
                // The ".." row has the up icon, so it is handled like a folder here.
                selectedIsFolder = (image == R.drawable.folder || image == R.drawable.up);
                try {
                    if (selectedIsFolder) {
                        // Kept to tell whether the change below actually moved the server.
                        String lastPath = ftpClient.getCurrentDirectory();
                        //Save scroll position
                        scrollPositions.put(currentPath, position);
                        String newPath = "";
                        if (currentName.equals("..")) {
                            ftpClient.goToParentDirectory();
                            newPath = ftpClient.getCurrentDirectory();
                        } else {
                            ftpClient.changeDirectory(currentName);
                            newPath = ftpClient.getCurrentDirectory();
                        }

                        // Reloads only if the server directory changed; if changeDirectory fails
                        // and "/pub" stays "/pub", the grid is left as is.
                        if (!newPath.equals(lastPath)) {
                            newPath = ftpClient.getCurrentDirectory();
                            navigateTo(newPath);
                        }
                        if (selectable) {
                            selectedFile = currentName;
                            v.setSelected(true);
                        }
                    } else {
                        selectedFile = currentName;
                        // A plain click on a file downloads it into the local browser's current
                        // folder.
                        downloadSelected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        swipeRefresh.setOnRefreshListener(this);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row's top is at or below the
                // grid top; a top of -40 px means the grid is scrolled, so a downward pull scrolls
                // instead of refreshing.
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                        0 : getGridView().getChildAt(0).getTop();
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
            }
        });
    }

    /**
     * Carries the target view and position into a background load and the APK icon back out of it.
     */
    private static class IconRequest{
    ImageView imageView;
    public int position;
    public Drawable icon;
    public String path;
    boolean isImage = true;
    Context context;
    int fileCount;
}

  /**
   * doInBackground runs off the UI thread; onPostExecute runs on it and touches the view.
   */
  public static class IconLoadTask extends AsyncTask {

    private IconRequest request;
    private int position;
    private Context context;

    IconLoadTask(int position, IconRequest request) {
      this.position = position;
      this.request = request;
      this.context = request.context;
    }

    /**
     * Decodes a reduced bitmap: with fewer than 50 entries a 4000x3000 image becomes 2000x1500,
     * otherwise 500x375. BitmapFactory returns null when the file cannot be decoded.
     */
    private Bitmap decodeSampled(String file) {
      Bitmap bmOriginal;
      BitmapFactory.Options options = new BitmapFactory.Options();
      if (request.fileCount < 50)
        options.inSampleSize = 2;
      else
        options.inSampleSize = 8;
      bmOriginal = BitmapFactory.decodeFile(file, options);
      return bmOriginal;
    }

    @Override
    protected Bitmap doInBackground(Object... args) {
      Bitmap retval = null;
      // Images return a bitmap; the APK branch returns null and leaves its result in request.icon.
      if (request.isImage) {
        retval = decodeSampled(request.path);
      } else {
        try {
          PackageManager pm = context.getPackageManager();
          PackageInfo packageInfo = pm.getPackageArchiveInfo(request.path, 0);
          if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source directories at the archive lets loadIcon read the icon from the
            // uninstalled package file.
            appInfo.sourceDir = request.path;
            appInfo.publicSourceDir = request.path;
            request.icon = appInfo.loadIcon(pm);
          }
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
      return retval;
    }

    @Override
    protected void onPostExecute(Object bitmap) {
      // The result is applied only when the request's position matches the task's.
      if (request.position == position) {
        // Null bitmap means an APK icon if one loaded, else the generic file icon for images; an
        // APK without an icon keeps the adapter's image.
        if (bitmap == null) {
          if (request.icon != null) {
            request.imageView.setImageDrawable(request.icon);
          } else if (request.isImage) {
            request.imageView.setImageResource(R.drawable.file);
          }
        } else {
          request.imageView.setImageBitmap((Bitmap) bitmap);
        }
      }
    }
  }

  /**
   * Load android package icon async
   */
  private void loadApkIcon(int position, View row, String path) {
    try {
      IconRequest request = new IconRequest();
      request.imageView = row.findViewById(R.id.fdrowimage);
      if (request.imageView != null) {
        request.position = position;
        request.path = path;
        request.isImage = false;
        // The APK branch needs a context for PackageManager.
        request.context = getContext();
        request.fileCount = fileCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          IconLoadTask task = new IconLoadTask(position, request);
          // From Honeycomb on, the thread pool executor lets several icon loads run at once.
          task.executeOnExecutor(IconLoadTask.THREAD_POOL_EXECUTOR, null);
        } else {
          IconLoadTask task = new IconLoadTask(position, request);
          task.execute(" ");
        }
      }
    } catch (Exception e) {
      Log.d("FTPMAN", e.toString());

    }
  }

    /**
     * Load image thumbnail async
     */
    private void loadImageThumbnail(int position, View row, String path) {
        try {
            IconRequest request = new IconRequest();
            request.imageView = row.findViewById(R.id.fdrowimage);
            if (request.imageView != null) {
                request.position = position;
                request.path = path;
                request.isImage = true;
                request.fileCount = fileCount;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    IconLoadTask task = new IconLoadTask(position, request);
                    task.executeOnExecutor(IconLoadTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    IconLoadTask task = new IconLoadTask(position, request);
                    task.execute(" ");
                }
            }
        } catch (Exception e) {
            Log.d("FTPMAN", e.toString());
        }
    }

    /**
     * The keys match the adapter's from array; the click handlers read "image" back to tell
     * folders from files.
     */
    private void addItem(String fileName, int imageId) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("key", fileName);
        item.put("image", imageId);
        items.add(item);
    }

    /**
     * Display ftp directory
     */
    private void showDirectory(String path) {
        this.currentPath = path;
        // Both lists are reset even when the connection check below returns early.
        paths = new ArrayList<String>();
        items = new ArrayList<HashMap<String, Object>>();

        // Used only to derive the parent path string.
        File f = new File(this.currentPath);
        if(ftpClient == null || !ftpClient.isConnected()){
            FileUtils.showToast(getContext(), getString(R.string.noconnect));
            return;
        }
        // Lists the session's own current directory; the path argument only sets the shown path
        // and the parent.
        String dirName = ftpClient.getCurrentDirectory();
        ftpFiles = ftpClient.listFiles(dirName);

        if (pathView != null)
            pathView.setText(this.currentPath);


        if (!this.currentPath.equals(("/"))) {
            if (this.rootMode == 0) {
                addItem("/", R.drawable.folder);
                paths.add("/");
            }
            // Example: "/pub/docs" gives "/pub", and "/pub" gives "/".
            this.parentPath = f.getParent();
        }

        // TreeMaps sort by case-sensitive string order, so "Zeta" comes before "alpha"; the name
        // and path maps share keys, so their orders match, and duplicate names collapse to one
        // row.
        TreeMap<String, String> dirsMap = new TreeMap<String, String>();
        TreeMap<String, String> dirsPathMap = new TreeMap<String, String>();
        TreeMap<String, String> filesMap = new TreeMap<String, String>();
        TreeMap<String, String> filesPathMap = new TreeMap<String, String>();
        // Below "/", a ".." row leads up, whether or not the server lists one.
        if (!this.currentPath.equals("/")) {
            // ".." sorts ahead of names starting with digits or letters, and a ".." from the
            // server overwrites this entry instead of duplicating it.
            dirsMap.put("..", "..");
            dirsPathMap.put("..", "..");
        }
        if(ftpFiles !=null)
        {
            fileCount = ftpFiles.length;
            for (FTPFile file : ftpFiles) {
               if(file.getName().equals("."))
                   continue;
                if (file.isDirectory()) {
                    String folderName = file.getName();
                    dirsMap.put(folderName, folderName);
                    dirsPathMap.put(folderName, file.getName());
                } else {
                    boolean contains = false;
                    String fileName = file.getName();
                    String fileNameLwr = fileName.toLowerCase();

                    //If format filter not null, only add files in the filter
                    if (this.formatFilter != null) {
                        for (String format : formatFilter) {
                            if (fileNameLwr.endsWith(format.toLowerCase())) {
                                contains = true;
                                break;
                            }
                        }
                    } else {
                        contains = true;
                    }
                    //Add file
                    if (contains) {
                        filesMap.put(fileName, fileName);
                        filesPathMap.put(fileName, file.getName());
                    }
                }
            }
        }
        // tailMap("") holds every entry, since each string is at least "", so values come in key
        // order.
        paths.addAll(dirsPathMap.tailMap("").values());
        paths.addAll(filesPathMap.tailMap("").values());

        // Without a context no new adapter is built and the previous one stays.
        if(this.context != null)
            this.adapter = new SimpleAdapter(this.context, items, R.layout.file_dialog_row,
                    new String[]{"key", "image"},
                    new int[]{R.id.fdrowtext, R.id.fdrowimage}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The adapter shares the items list, so rows added below after this construction
                // still appear.
                View row = super.getView(position, convertView, parent);

                TextView tv = row.findViewById(R.id.fdrowtext);

                //Change text color based on theme
                if (tv != null) {
                    tv.setTextColor(darkTheme ? Color.WHITE : Color.DKGRAY);
                }

                String rowPath="",fileExtension ="";
                if (tv != null) {
                    // Example: path "/pub" and row "a.png" give "/pub/a.png".
                    rowPath = path + "/" + tv.getText().toString();
                    fileExtension = FileUtils.getFileExtension(rowPath).toLowerCase();
                }

                // Each getView call on such a row starts a new background load, including when it
                // scrolls back into view.
                if ((fileExtension.equals(".png")
                        || fileExtension.equals(".jpg") || fileExtension.equals(".jpeg") || fileExtension.equals(".gif"))) {
                    loadImageThumbnail(position, row, rowPath);
                }

                if (fileExtension.equals(".apk")) {
                    loadApkIcon(position, row, rowPath);
                }

                return row;
            }
        };

        // Folders are added before files, matching the order of paths.
        for (String fileName : dirsMap.tailMap("").values()) {
            if(fileName.equals(".."))
                addItem(fileName, R.drawable.up);
            else
            addItem(fileName, R.drawable.folder);
        }
        for (String fileName : filesMap.tailMap("").values()) {
            String endings = FileUtils.getFileExtension(fileName).toLowerCase();
            int imageId = R.drawable.file;
            if (endings.equals(".mp3") || endings.equals(".wav")) {
                imageId = R.drawable.filesound;
            } else if (endings.equals(".html") || endings.equals(".htm") || endings.equals(".js") || endings.equals(".json") || endings.equals(".css") || endings.equals(".xml")) {
                imageId = R.drawable.fileweb;
            } else if (endings.equals(".avi") || endings.equals(".3gp") || endings.equals(".mkv") || endings.equals(".mp4") || endings.equals(".mpeg")) {
                imageId = R.drawable.filemovie;
            } else if (endings.equals(".xls") || endings.equals(".xlsx")) {
                imageId = R.drawable.fileexcel;
            } else if (endings.equals(".zip") || endings.equals(".sqlite") || endings.endsWith("-journal") || endings.equals(".db")) {
                imageId = R.drawable.filearchive;
            } else if (endings.equals(".pdf")) {
                imageId = R.drawable.filepdf;
            }
            addItem(fileName, imageId);
        }

        // Set before notifying so the grid shows the lists just rebuilt.
        if (adapter != null) {
            GridView gv = this.getGridView();
            if(gv!=null)
                gv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the field as is, which can be null before any selection.
     */
    private String getSelectedFile() {
        try {
            return selectedFile;
        } catch (Exception e) {
            Log.e("Error",e.toString());
        }
        return "";
    }

    /**
     * Stores num under "num" in the fragment's arguments.
     */
    static FtpBrowserFragment newInstance(int num) {
        FtpBrowserFragment f = new FtpBrowserFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * path is only null-checked; the delete acts on selectedFile and selectedIsFolder as they are
     * when Yes is tapped, and refreshes only on success.
     */
    private void confirmDelete(final String path){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean success = false;
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        if(path != null) {
                            Log.i("Current path", path);
                            if (selectedIsFolder)
                                success = ftpClient.removeDirectory(selectedFile);
                            else
                                success = ftpClient.deleteFile(selectedFile);
                            if (success)
                                refresh();
                        }else
                            Log.i("Current path", "null");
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
                .setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

  /**
   * Download selected file
   */
  private void downloadSelected()
  {
    if (selectedFile != null) {
        PreferenceStore prefs = new PreferenceStore(getContext());
        prefs.addEntry(selectedFile);
        String fileName = selectedFile;
        Log.d(logTag, "Download file " + fileName);
        FileBrowserFragment fragment = (FileBrowserFragment) FtpActions.getLocalFragment(((MainActivity) getActivity()));
        if (fragment != null) {
          String localPath = fragment.currentPath +"/"+ fileName;
          // Example: local "/sdcard/Download" and name "../x" resolve to "/sdcard/x", outside the
          // folder, so nothing is written.
          if (!isInsideFolder(fragment.currentPath, localPath)) {
            Log.w(logTag, "Download target outside local folder: " + fileName);
            return;
          }
          if (this.ftpClient.download(fileName, localPath))
            FileUtils.showToast(FtpBrowserFragment.this.getContext(), getString(R.string.saved));
          fragment.refresh();
        }
      }
  }

  /**
   * Canonical paths resolve ".." and links before comparing. Adding the separator keeps "/data/a"
   * from matching "/data/ab/f", and the folder itself does not count as inside; an IOException
   * yields false.
   */
  private static boolean isInsideFolder(String folder, String path) {
    try {
      String base = new File(folder).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Add full list of actions on selected file
   */
  private void showActionMenu(View listItemView){
    ((MainActivity) getActivity()).startSupportActionMode(new androidx.appcompat.view.ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            mode.setTitle(getString(R.string.selected));
            // Folders get the dialogdir menu, files the ftpdialog menu.
            int menuId = selectedIsFolder ? R.menu.dialogdir:R.menu.ftpdialog;
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(menuId, menu);
            return true;
        }

        // Called each time the action mode is shown
        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // The menu is not changed after creation.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            // A bare entry name relative to the server's current directory.
            String filePath = getSelectedFile();
            PreferenceStore prefs;
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete(filePath);
                    break;
                // Cut and copy only store the name and a move flag; no transfer happens here.
                case R.id.action_cut:
                    prefs = new PreferenceStore(getContext());
                    prefs.putString("filename", filePath);
                    prefs.putBoolean("move", true);
                    break;
                case R.id.action_rename:
                    renameFile(filePath);
                    break;
                case R.id.action_copy:
                    prefs = new PreferenceStore(getContext());
                    prefs.putString("filename", filePath);
                    prefs.putBoolean("move", false);
                    break;
                case R.id.action_select:
                    downloadSelected();
                    break;
                case R.id.action_text:
                    PreferenceStore store= new PreferenceStore(getContext());
                    store.addEntry(filePath);
                    FtpActions.openTextEditor(filePath, getContext());
                    break;
                default:
                    return false;
            }
            // Handled items close the action mode; unknown ids return false and leave it open.
            mode.finish();
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        }
    });
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ftp) {
            openServerActivity();
        }
        if (id == R.id.action_tab1) {
            ViewPager pager = getActivity().findViewById(R.id.pager);
            if (pager != null)
                pager.setCurrentItem(0, true);
        }
        return super.onOptionsItemSelected(item);
    }

    void renameFile(String filePath) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle(R.string.rename);
      // Kept in a field so the OK listener renames from the original name.
      this.renamingPath = filePath;

      final EditText editText = new EditText(getContext());
      editText.setText(this.renamingPath);
      builder.setView(editText);
      builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          String newFileName = editText.getEditableText().toString();
          // On success the current directory is listed again.
          boolean success = ftpClient.renameFile(renamingPath,newFileName);
          if(success)
              navigateTo(currentPath);
          dialog.cancel();
        }
      });
      builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState  ) {
        this.setupViews();
    }

    @Override
  public void onRefresh() {
    refresh();
    swipeRefresh.setRefreshing(false);
  }

  void createFolder() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(R.string.addfolder);

    final EditText editText = new EditText(getContext());
    editText.setText(getString(R.string.newfile));
    builder.setView(editText);
    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String newFolder = editText.getEditableText().toString();
        // Only a successful create reloads the listing.
        boolean success = ftpClient.createDirectory(newFolder);
        if (success)
          navigateTo(currentPath);
        dialog.cancel();
      }
    });
    builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

    /**
     * Navigate to path
     */
    public void navigateTo(String path) {
        // True when moving to a shorter path: "/pub/docs" to "/pub".
        boolean scrollUp = path.length() < this.currentPath.length();
        // Read before showDirectory replaces parentPath, so it finds the position saved when the
        // parent was left.
        Integer state = scrollPositions.get(parentPath);
        this.showDirectory(path);
        //Restore scroll position
        if (state != null && scrollUp) {
            GridView grid = this.getGridView();
            if (grid != null)
                grid.setSelection(state);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Theme and path restore failures are printed so the fragment still starts.
        try {
            FtpActions.applyTheme((MainActivity) getActivity());
            FtpActions.restorePaths(((MainActivity) getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    public GridView getGridView() {
        // The grid is looked up again on every call. The result is null until onCreateView has inflated
        // rootView.
        if (rootView != null) {
            this.gridView = rootView.findViewById(R.id.grid);
            return this.gridView;
        }
        return null;
    }
   /**
    * Needs an attached activity; with none, getIntent throws a NullPointerException.
    */
   public Intent getLaunchIntent() {
       hostActivity = super.getActivity();
       return hostActivity.getIntent();
   }

    void handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the start path or root the first press only warns; a second press within two
            // seconds sends the task back and finishes the activity.
            if (currentPath.equals(startPath) || currentPath.equals("/")) {
                if (backPressed) {
                    Activity app = getActivity();
                    if (app != null) {
                        app.moveTaskToBack(true);
                        app.finish();
                    }
                }
                //Display toast message and wait few seconds for next action
                backPressed = true;
                FileUtils.showToast(getContext(), getString(R.string.backmessage));
                // Clears the flag after 2000 ms, closing the double-press window.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            } else {
                // Below the start path, back moves the server and the listing to the parent recorded
                // by the last listing.
                ftpClient.goToParentDirectory();
                this.navigateTo(parentPath);
            }
        }
    }

    /**
     * Reload current directory
     */
    public void refresh() {
        this.navigateTo(currentPath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ftpmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void openServerActivity() {
        Intent serverIntent = new Intent(getContext(), ServerActivity.class);
        // Started through the activity with request code 201, so the activity receives the result.
        getActivity().startActivityForResult(serverIntent, 201);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the container adds the view itself.
        rootView = inflater.inflate(
                R.layout.file_dialog_main, container, false);
        // Enables this fragment's options menu, which onCreateOptionsMenu inflates from ftpmenu.
        this.setHasOptionsMenu(true);
        hostActivity = super.getActivity();
        return rootView;
    }

}
