/*
 * Stand-in for the notes app, another program: its ContentProvider as far as the add-on and the
 * shared library ask it. On the interchange authority, backup_path answers the app's backup folder
 * (first column of the first row); on the main authority, settings keeps the shared settings in a
 * key/value table (DBSettings: query by the URL-encoded key as last path segment, insert replaces).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.lorleren.android.noteeverything.provider.DBInterchange;
import de.lorleren.android.noteeverything.provider.DBSettings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NotesAppProvider extends ContentProvider {
    private static final String SETTINGS = "settings";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + SETTINGS + " (" + DBSettings._ID + " INTEGER PRIMARY KEY, "
                        + DBSettings.KEY + " TEXT UNIQUE, " + DBSettings.VALUE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(DBInterchange.BACKUP_PATH)) {
            File backupFolder = new File(getContext().getFilesDir(), "backup");
            backupFolder.mkdirs();
            MatrixCursor cursor = new MatrixCursor(new String[] {"path"});
            cursor.addRow(new Object[] {backupFolder.getAbsolutePath()});
            return cursor;
        }
        String encodedKey = uri.getEncodedPath().substring(DBSettings.CONTENT_URI.getEncodedPath().length() + 1);
        try {
            return db.query(SETTINGS, new String[] {DBSettings.VALUE}, DBSettings.KEY + " = ?",
                    new String[] {URLDecoder.decode(encodedKey, "UTF-8")}, null, null, null);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict(SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
