/*
 * Persists a list of distinct strings as one JSON array under the key "Arrays". The array sits in
 * a private SharedPreferences file named at construction, or after this app's package when the
 * name is null. addItem reads the whole list, appends the item when it is absent and writes
 * everything back with apply, so the write completes asynchronously.
 */
package mobile.ftpmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class PreferenceList {

    private String prefsName;

    PreferenceList(String name) {
        super();
        prefsName = name;
    }

    /**
     * A null list leaves the stored value untouched.
     */
    private void saveList(Context context, List<String> list) {

        if (prefsName == null) {
            prefsName = context.getPackageName();
        }

        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        if (list != null) {
            JSONArray jArray = new JSONArray(list);
            editor.putString("Arrays", jArray.toString());
            editor.apply();
        }

    }

    void addItem(Context context, String item) {
        List<String> items = loadItems(context);

        if (items == null) {
            items = new ArrayList<>();
        }

        if (!items.contains(item)) {
            items.add(item);
        }

        saveList(context, items);
    }

    /**
     * Always returns a list. The list is empty when the key is missing or the stored text fails to
     * parse, and each element is read back through toString.
     */
    ArrayList<String> loadItems(Context context) {

        if (prefsName == null) {
            prefsName = context.getPackageName();
        }

        ArrayList<String> items = new ArrayList<>();
        SharedPreferences ps = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        try {

            if (ps.contains("Arrays")) {
                String jsonString = ps.getString("Arrays", null);
                if (jsonString != null) {
                    List<String> listStrings = new ArrayList<>();
                    JSONArray jArray = new JSONArray(jsonString);
                    int size = jArray.length();
                    for (int j = 0; j < size; j++) {
                        listStrings.add(jArray.get(j).toString());
                    }

                    items.addAll(listStrings);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

}
