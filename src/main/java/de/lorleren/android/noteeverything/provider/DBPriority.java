/*
 * Contract for priority entries: their text and color columns, the content URI, and a fixed
 * projection.
 */
package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class DBPriority implements SxpBaseColumns {

	public static final String CONTENT_TYPE = 
		"";
	public static final String CONTENT_TYPE_ITEM = 
		"";
	
	public static final String ITEM_TEXT = "item_text";
	public static final String COLOR = "color";
	
	public static final Uri CONTENT_URI = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/priorities");
	
	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBPriority() {}
	
	/**
	 * ID, CLN_ITEM_TEXT and CLN_COLOR are positions in this array, so reordering it requires
	 * changing them as well.
	 */
	public static final String[] PROJECTION = {
		_ID,
		ITEM_TEXT,
		COLOR
    };
	public static final int ID = 0;
	public static final int CLN_ITEM_TEXT = 1;
	public static final int CLN_COLOR = 2;
}
