/*
 * Searches external storage recursively for files whose full path contains the typed text,
 * ignoring case, and lists the matches with a file icon. Each row is a map whose key_image and
 * key_text entries the SimpleAdapter binds to the row's image and text. Tapping a row returns its
 * path to the caller as RESULT_PATH, and a long press opens it in the text editor through
 * FtpActions. The floating button runs the search on a worker thread and swaps the results into
 * the list the adapter holds.
 */
package mobile.ftpmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity
{
    public ProgressDialog progressDialog = null;
    /**
     * This list object is the one the adapter is built on in onCreate; SearchOnClick points this
     * field elsewhere temporarily and hands it back afterwards.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    ListView listView = null;
    SimpleAdapter adapter = null;

    private void addItem(String fullPath, int imageID)
    {
        HashMap<String, Object> item = new HashMap<String, Object>();

        item.put("key_image", imageID);
        item.put("key_text", fullPath);

        items.add(item);
    }

    /**
     * Depth-first walk that adds every matching file to the current items list. Directories are
     * never added themselves but are always descended into. An exception on one entry is logged
     * and the walk continues with the next entry.
     */
    private void searchFiles(File pathFile, String searchText)
    {
        final File[] fileList;
        File file;

        if(pathFile==null)
        {
            return;
        }

        fileList = pathFile.listFiles();

        // unreadable directories return no listing
        if(fileList==null)
        {
            return;
        }

        for(int i = 0; i<fileList.length; ++i)
        {
            file = fileList[i];

            try
            {
                // A file is checked before it is treated as a directory, so each entry is either
                // tested for a match or recursed into, never both.
                if(file.isFile()&&matchesName(file, searchText))
                {
                    addItem(file.toString(), R.drawable.file);
                }
                else
                if(file.isDirectory())
                {
                    searchFiles(file, searchText);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The path is taken from the row text and returned with RESULT_OK. MainActivity uploads the
     * path under request code 20.
     */
    public void Click(View view)
    {
        TextView textView = view.findViewById(R.id.fdtext);

        if (textView != null)
        {
            String filename = textView.getText().toString();
            File file;
            Intent intent;

            Log.i("Filename", filename);

            file = new File(filename);

            intent = new Intent();

            intent.putExtra("RESULT_PATH", file.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs the search on the calling thread and appends to the current list without clearing it or
     * notifying the adapter.
     */
    public void FoundClick(View view)
    {
        EditText edit = findViewById(R.id.editSearch);
        String searchText = edit.getText().toString();
        searchFiles(Environment.getExternalStorageDirectory(), searchText);
    }

    public void LongClick(View view)
    {
        TextView textView = view.findViewById(R.id.fdtext);

        if (textView != null)
        {
            String filename = textView.getText().toString();
            Log.i("Filename", filename);

            FtpActions.openTextEditor(filename, this);
        }
    }

    /**
     * The whole path is compared, not just the name: "dcim" matches
     * "/storage/emulated/0/DCIM/a.jpg", so every file under a matching folder is a hit. Both sides
     * are upper-cased with Locale.US, so the match does not depend on the device language, and
     * empty text matches every file.
     */
    public boolean matchesName(File file, String searchText)
    {
        String key;

        Log.i("File", file.toString());

        key = file.toString().toUpperCase(Locale.US);

        return key.contains(searchText.toUpperCase(Locale.US));
    }

    /**
     * The dialog cannot be cancelled. Results are gathered on a worker thread into a new list, so
     * the rows on screen stay as they are. The dialog is dismissed and the results moved into the
     * adapter's list back on the UI thread, even if the search threw.
     */
    public void SearchOnClick(View view)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // shown is the list the adapter displays; the worker fills the fresh list instead, so rows
        // on screen are not changed from another thread.
        final ArrayList<HashMap<String, Object>> shown = items;
        items = new ArrayList<HashMap<String, Object>>();

        new Thread(new Runnable()
        {
            public void run()
            {
                //Fill adapter here.
                try
                {
                    EditText edit = findViewById(R.id.editSearch);
                    String searchText = edit.getText().toString();
                    File root = Environment.getExternalStorageDirectory();
                    searchFiles(root, searchText);
                }
                catch(Exception e)
                {
                    Log.e("Error", e.toString());
                }

                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        progressDialog.dismiss();
                        // items goes back to pointing at the adapter's list, whose contents are
                        // replaced by the results, so the adapter keeps the same backing list for
                        // the next search.
                        ArrayList<HashMap<String, Object>> found = items;
                        items = shown;
                        shown.clear();
                        shown.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // layout
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.listSearch);
        // The from and to arrays pair up by position: key_image goes to fdrowimage and key_text to
        // fdtext, which Click and LongClick read back.
        adapter = new SimpleAdapter(this, items, R.layout.form_row, new String[]{"key_image", "key_text"}, new int[]{R.id.fdrowimage, R.id.fdtext});
        listView.setAdapter(adapter);

        listView.setCacheColorHint(0); // to prevent black listView in onScroll

        //Set the listeners
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("Position", String.valueOf(position));
                Click(view);
            }
        });

        // Returning true consumes the long press, so a normal click does not follow it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                LongClick(view);
                return true;
            }
        });

        ImageButton fab = findViewById(R.id.fabSearch);
        if (fab != null)
        {
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SearchOnClick(view);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow closes the screen without setting a result.
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
