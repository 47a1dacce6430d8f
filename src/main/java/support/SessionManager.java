/*
 * Holds a Context and opens the "Chutkule" file afresh on every call, so all SessionManager
 * objects read and write the same stored values. Writes use commit, which is synchronous.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int settings kept in the private file "Chutkule", separate from
 * Preferance's file.
 */
public class SessionManager {
    Context context;
    String SESSIONTAG = "Chutkule";

    public SessionManager(Context context) {
        this.context = context;
    }

    public void setIntPreferences(String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * defaultvalue comes back when key is absent. has lets a caller tell an absent key from a
     * stored value equal to that default.
     */
    public int getIntPreferences(String key, int defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                Context.MODE_PRIVATE);
        return pref.getInt(key, defaultvalue);
    }

    public boolean has(String key) {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * Removes every key in this file at once, synchronously.
     */
    public void clear() {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
