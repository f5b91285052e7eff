/*
 * Loads a text file into one EditText, lets the user find text in it through the toolbar search
 * view, and writes the whole buffer back when the apply item is chosen. The path is read from the
 * RESULT_PATH extra in onCreate and used again by saveText, so the file is both read and written
 * at the same location.
 */
package mobile.ftpmanager;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

/**
 * Edits the file whose path arrives in the RESULT_PATH extra. A read failure shows its error and
 * closes the editor, so no empty buffer is saved over the file.
 */
public class TextEditActivity extends AppCompatActivity
{
    /**
     * Replaced in onCreate by the RESULT_PATH extra, which can be null if the extra is missing.
     */
    String filePath = "";

    /**
     * Overwrites the file with the whole buffer. The toast appears and the screen closes only after
     * a successful write; a failed one shows its error and keeps the text on screen.
     */
    public void saveText()
    {
        EditText editText = findViewById(R.id.editTextGG);
        String str = editText.getText().toString();

        try
        {
            FileUtils.writeFile(filePath, str);
            FileUtils.showToast(this, getString(R.string.saved));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            FileUtils.showToast(this, ex.getMessage());
            return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_text_edit);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        filePath = getIntent().getStringExtra("RESULT_PATH");
        String str = "";
        EditText editText = findViewById(R.id.editTextGG);

        if(editText!=null)
        {
            try
            {
                // If readFile throws, finish only schedules the close, so the lines below still
                // run and set the empty string.
                str = FileUtils.readFile(filePath);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                FileUtils.showToast(this, ex.getMessage());
                finish();
            }

            editText.setText(str);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apply, menu);

        // Associate searchable configuration with the SearchView
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
            MenuItem menuItem = menu.findItem(R.id.action_search);

            SearchView searchView = (SearchView)menuItem.getActionView();

            if(searchView!=null)
            {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextSubmit(String s)
                    {
                        EditText editText = findViewById(R.id.editTextGG);
                        // indexOf is case-sensitive and finds only the first occurrence. For
                        // example, searching "cat" in "a cat and a cat" selects characters 2 to 5,
                        // and submitting again selects the same span.
                        int start = editText.getText().toString().indexOf(s);

                        if(start>=0)
                        {
                            Selection.setSelection(editText.getText(), start, start+s.length());
                        }

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s)
                    {
                        // Returning false leaves typing to the SearchView's default handling; the
                        // text is only searched on submit.
                        return false;
                    }
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Apply saves the text and closes the editor only if the write succeeds. The up arrow
        // closes it without saving.
        if(id == R.id.action_apply)
        {
            saveText();
            return true;
        }
        else
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
