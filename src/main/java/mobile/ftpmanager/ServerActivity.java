/*
 * Keeps a list of saved FTP servers in the store named "FTP" and adds new ones from five text
 * fields. items is the only list the adapter shows. loadServers clears and refills it from the
 * store and then notifies the adapter, so onCreate must build the adapter before the first load.
 * Tapping a server finishes the screen with RESULT_OK and that server's name as the result.
 */
package mobile.ftpmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the saved FTP servers and adds new ones to the "FTP" store, under the keys that
 * FtpActions.connectToServer reads. A tapped server's name is returned to the caller in key_text,
 * and MainActivity connects to it under request code 201.
 */
public class ServerActivity extends AppCompatActivity
{
    private PreferenceStore store;
    /**
     * Final, so the adapter built in onCreate keeps pointing at the same list that loadServers
     * refills in place.
     */
    private final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter adapter;

    private String readField(int id)
    {
        return ((EditText)findViewById(id)).getText().toString();
    }

    private void loadServers()
    {
        items.clear();
        items.addAll(store.getListItems("FTP", R.drawable.folder));
        adapter.notifyDataSetChanged();
    }

    /**
     * A server with an empty name is not saved.
     */
    public void AddClick(View view)
    {
        String name = readField(R.id.serverName);

        if(name.equals(""))
        {
            return;
        }

        // Each field is saved under the server name plus a suffix: a name home gives home_Server,
        // home_Port, home_Login and home_Pwd. Adding the same name again overwrites those four
        // values.
        store.putString(name + "_Server", readField(R.id.serverHost));
        store.putString(name + "_Port", readField(R.id.serverPort));
        store.putString(name + "_Login", readField(R.id.serverLogin));
        store.putString(name + "_Pwd", readField(R.id.serverPassword));
        store.addEntry(name);

        // Reloads the whole list from the store so the new entry shows at once.
        loadServers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server);

        store = new PreferenceStore(this, "FTP");

        ListView listView = findViewById(R.id.listServers);
        adapter = new SimpleAdapter(this, items, R.layout.form_row, new String[]{"key_image", "key_text"}, new int[]{R.id.fdrowimage, R.id.fdtext});
        listView.setAdapter(adapter);
        loadServers();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                intent.putExtra("key_text", (String)items.get(position).get("key_text"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
