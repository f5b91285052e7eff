/*
 * Reads and writes typed values in one private SharedPreferences file, named after the package
 * unless a name is given, and builds list rows from string lists kept through PreferenceList.
 * Every getter opens the file on each call and returns the caller's default when reading throws,
 * for example when the stored value has another type. Every setter saves with apply, which updates
 * memory at once and writes to disk in the background. addEntry and getDefaultListItems both use
 * the list named after this file, while getListItems reads any named list.
 */
package mobile.ftpmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

// Wrapping Shared Preference
public class PreferenceStore {
    private final Context context;
    /**
     * Names the SharedPreferences file that every get, put and clear opens in MODE_PRIVATE.
     */
    private final String prefsName;

    public PreferenceStore(Context appContext) {
        this.context = appContext;
        this.prefsName = appContext.getPackageName();
        Log.i("Config", this.prefsName);
    }

    public PreferenceStore(Context appContext, String prefsName) {
        this.context = appContext;
        this.prefsName = prefsName;
        Log.i("Config", prefsName);
    }

    public void addEntry(String item){
        // Null and empty strings are skipped; whitespace-only strings are still stored.
        if(item != null && !"".equals(item)) new PreferenceList(this.prefsName).addItem(this.context, item);
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
        // Removes every key of this file only; files opened under other names keep their values.
        editor.clear();
        editor.apply();
    }

    public ArrayList<HashMap<String, Object>> getListItems(String listName, int imageIcon) {
        try {
            // Each loaded string becomes one map holding the icon under key_image and the string
            // under key_text; loading [a, b] with icon 5 gives {key_image=5, key_text=a} and
            // {key_image=5, key_text=b}. A null load gives an empty list, and null is returned
            // only when an exception is thrown.
            ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();
            ArrayList<String> array = new PreferenceList(listName).loadItems(this.context);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("key_image", imageIcon);
                    m.put("key_text", array.get(i));
                    listItems.add(m);
                }
            }

            return listItems;
        } catch (Exception e) {
            // don't handle
            e.printStackTrace();
        }
        return null;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        try {
            return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getBoolean(name, defaultValue);
        } catch (Exception e) {
            // don't handle
            e.printStackTrace();
        }
        return defaultValue;
    }

    public Integer getInteger(String name, Integer defaultValue) {
        try {
            // A null default throws NullPointerException when it is unboxed for getInt; the catch
            // then returns that same null.
            return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getInt(name, defaultValue);
        } catch (Exception e) {
            // don't handle
            e.printStackTrace();
        }
        return defaultValue;
    }

    public ArrayList<HashMap<String, Object>> getDefaultListItems(boolean scalar) {
        ArrayList<HashMap<String, Object>> listItems = null;
        try {
            // listItems is set before anything can throw, so an exception returns the rows built
            // so far instead of null as getListItems does.
            listItems = new ArrayList<>();
            ArrayList<String> array = new PreferenceList(this.prefsName).loadItems(this.context);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, Object> m = new HashMap<>();
                    // Rows use the app launcher icon instead of an icon supplied by the caller.
                    m.put("key_image", R.mipmap.ic_launcher);
                    m.put("key_text", array.get(i));
                    listItems.add(m);
                }
            }
        } catch (Exception e) {
            // don't handle
            e.printStackTrace();
        }
        return listItems;
    }

    public String getString(String name, String defaultValue){
        try{
            return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getString(name, defaultValue);
        }catch(Exception e){
            // don't handle
            e.printStackTrace();
        }
        return defaultValue;
    }

    public void putBoolean(String name, Boolean value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
        // The value must not be null: unboxing it for putBoolean throws NullPointerException,
        // which nothing here catches.
        edit.putBoolean(name, value);
        edit.apply();
    }

    public void putInteger(String name, Integer value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
        // The value must not be null: unboxing it for putInt throws NullPointerException, which
        // nothing here catches.
        edit.putInt(name, value);
        edit.apply();
    }

    public void putString(String name, String value){
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
        edit.putString(name, value);
        edit.apply();
    }
}
