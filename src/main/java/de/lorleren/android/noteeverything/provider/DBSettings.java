package de.lorleren.android.noteeverything.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.net.URLEncoder;

/**
 * this stores preferences as skey - svalue (string based) mappings in the database
 * for being able to make it available for all instances (e.g. widgets, datasets)
 */
public class DBSettings {

	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBSettings() {}
	
	public static final String _ID = "_id";
	public static final String KEY = "skey";
	public static final String VALUE = "svalue";
			
	public static final Uri CONTENT_URI = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/settings");
	
	public static class Keys {
		public static final String CONNECTED_ACCOUNT = "connected_account";
	}
	
	/**
	 * this gets a preference option from the database, not from the standard 
	 * prefs of the application
	 * @param cr this method will call ContentResolver.query()
	 * @param key the setting's key to look up
	 * @return the method returns null if it found no such key!
	 */
	public static String getSettingValue(ContentResolver cr, String key) {
		String ret = null;
		// The key is URL-encoded into the last path segment so characters like '/' do not add path
		// segments; this overload uses the platform default charset.
		Cursor c = cr.query(Uri.withAppendedPath(CONTENT_URI, 
				URLEncoder.encode(key)), null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Reads column 0 of the first row; if the key is absent the cursor is empty and
				// null is returned.
				ret = c.getString(0);
			}
			c.close();
		}
		return ret;
	}
	
	/**
	 * saves the setting directly to the DB (makes it available immediately for all other 
	 * running instances like widgets etc.)
	 * @param cr the contentresolver -> this will call ContentResolver.insert()!
	 * @param key the setting's key
	 * @param value the setting's value
	 * @return the uri where the setting was inserted
	 */
	public static Uri setSettingValue(ContentResolver cr, String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put(KEY, key);
		cv.put(VALUE, value);
		// This always inserts; whether an existing key gets replaced is up to the provider.
		return cr.insert(CONTENT_URI, cv);
	}
}
