package support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int settings kept in the private file "Chutkule" (mode 0 is MODE_PRIVATE), separate from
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
                0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    public int getIntPreferences(String key, int defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                0);
        return pref.getInt(key, defaultvalue);
    }

    public boolean has(String key) {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                0);
        return pref.contains(key);
    }

    /**
     * Removes every key in this file only. Preferance's file is untouched.
     */
    public void clear() {
        SharedPreferences pref = context.getSharedPreferences(SESSIONTAG,
                0);
        pref.edit().clear().commit();
    }
}
