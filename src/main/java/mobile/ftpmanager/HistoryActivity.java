/*
 * Reads the row maps once in onCreate from the default store and binds each row's key_image and
 * key_text values to the row layout. When a row is tapped, its text goes back to the caller and
 * the screen closes.
 */
package mobile.ftpmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the files recorded by PreferenceStore.addEntry. A tapped entry is returned to the caller
 * in RESULT_PATH, which MainActivity uploads under request code 20.
 */
public class HistoryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        // This one list object backs both the adapter and the click handler, so a clicked position
        // maps straight to its row map. It is never reloaded while the screen is open.
        final ArrayList<HashMap<String, Object>> items = new PreferenceStore(this).getDefaultListItems(false);

        ListView listView = findViewById(R.id.listHistory);
        listView.setAdapter(new SimpleAdapter(this, items, R.layout.form_row, new String[]{"key_image", "key_text"}, new int[]{R.id.fdrowimage, R.id.fdtext}));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The key_text value is cast to String, so each row map must hold a String under
                // that key.
                intent.putExtra("RESULT_PATH", (String)items.get(position).get("key_text"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
