package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: made on the first call, kept, and returned on every later call. It
 * begins the device's Dropbox folder name, so it never holds Dropbox.DEVIDER_CHAR.
 */
public class InstallationId {
    private static final String PREFS_NAME = "installation";
    private static final String KEY_ID = "id";

    public static synchronized String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
