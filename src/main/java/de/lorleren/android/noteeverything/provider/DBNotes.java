/*
 * Contract for the notes table: column names, a list projection with matching index constants, a
 * type-to-MIME mapping, content URIs and indexed sort-order clauses. Its CONTENT_URI is also the
 * base for per-note checklist item URIs.
 */
package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class DBNotes implements SxpBaseColumns {

	public static final String CONTENT_TYPE = 
		"";
	public static final String CONTENT_TYPE_ITEM = 
		"";

	public static final String TITLE = "title";
	public static final String BODY = "body";
	public static final String REMINDER = "reminder";
	public static final String IS_FOLDER = "is_folder";
	public static final String TYPE = "type";
	public static final String BINARY_URI = "data_uri";
	public static final String BINARY_URI_GALLERY_PLACEHOLDER = "gallery_placeholder";
	public static final String ENCRYPTED = "encrypted";
	public static final String AUTO_NUMBER = "auto_number";
	public static final String STICKED = "sticked";
	public static final String FOLDER = "folder";
	public static final String FOLDER_ID = "folder_id";
	public static final String PRIORITY = "priority";
	public static final String CURSOR_POS = "cursor_pos";
	public static final String CHKLST_SORT_ORDER = "chklst_sort_order";
	public static final String SYNC_GUID = "sync_guid";
	public static final String SYNC_ETAG = "sync_etag";
	public static final String SYNC_DIRTY = "sync_date";
	
	/**
	 * Column positions in this array are mirrored by LIST_PROJECTION_IDS. Reordering or inserting
	 * here requires the same change there.
	 */
	public static final String[] LIST_PROJECTION = {
		_ID, // 0
        TITLE, // 1
        TYPE, // 2
        ENCRYPTED, // 3
        REMINDER, // 4
        STICKED, // 5
        MODIFIED_AT, // 6
        FOLDER, // 7
        PRIORITY, // 8
        CREATED_AT, // 9
        BINARY_URI
    };
	
	/**
	 * Index constants for reading columns of a cursor queried with LIST_PROJECTION. For example,
	 * cursor.getInt(TYPE) reads position 2, the type column.
	 */
	public static class LIST_PROJECTION_IDS {
        public static final int _ID = 0;
        public static final int TITLE = 1;
        public static final int TYPE = 2;
        public static final int ENCRYPTED = 3;
        public static final int REMINDER = 4;
        public static final int STICKED = 5;
        public static final int MODIFIED_AT = 6;
        public static final int FOLDER = 7;
        public static final int PRIORITY = 8;
        public static final int CREATED_AT = 9;
        public static final int BINARY_URI = 10;
    };
    
    /**
     * Maps a type code from the TYPE column to an item MIME string. For example, CHKLST (4) gives
     * the checklist MIME type. Any code not listed in Types returns null.
     */
    public static String getNoteMimeType(int type) {
    	String ret = null;
    	switch(type) {
	    	case Types.TEXT : 
	    		ret = "vnd.android.cursor.item/noteeverything.text";
	    		break;
	    	case Types.CHKLST :
	    		ret = "vnd.android.cursor.item/noteeverything.checklist";
	    		break;
	    	case Types.NEW_WIKI_NOTE :
	    		ret = "vnd.android.cursor.item/noteeverything.new_wiki_note";
	    		break;
	    	case Types.VOICE :
	    		ret = "vnd.android.cursor.item/noteeverything.voice";
	    		break;
	    	case Types.PHOTO :
	    		ret = "vnd.android.cursor.item/noteeverything.photo";
	    		break;
	    	case Types.GALLERY :
	    		ret = "vnd.android.cursor.item/noteeverything.gallery";
	    		break;
	    	case Types.VIDEO :
	    		ret = "vnd.android.cursor.item/noteeverything.video";
	    		break;
	    	case Types.PAINT :
	    		ret = "vnd.android.cursor.item/noteeverything.paint";
	    		break;
	    	case Types.DURCHKLST :
	    		ret = "vnd.android.cursor.item/noteeverything.durablechecklist";
	    		break;
	    	case Types.NOT_EXISTING :
	    		ret ="vnd.android.cursor.item/noteeverything.not_existing";
	    		break;
	    	// Unknown codes fall through here and leave ret as null.
	    	default :
    	}
    	return ret;
    }
	
	/**
	 * Numeric codes stored in the TYPE column. They are not in declaration order, so the stored
	 * numbers, not the field order, are what existing rows rely on.
	 */
	public static class Types {
		public static final int TEXT = 0;
		public static final int CHKLST = 4;
		public static final int NEW_WIKI_NOTE = 7;
		public static final int VOICE = 1;
		public static final int PHOTO = 3;
		public static final int GALLERY = 6;
		public static final int VIDEO = 8;
		public static final int PAINT = 2;
		public static final int DURCHKLST = 5;
		public static final int NOT_EXISTING = 9;
	}
	
	/**
	 * Base URI for notes. A single note is addressed by appending its id, which is the value
	 * ReminderAlarm.getId reads back.
	 */
	public static final Uri CONTENT_URI = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/notes");
	
	public static final Uri CONTENT_URI_FOLDER = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/notes/folder");
	
	public static final Uri CONTENT_URI_LIVE_FOLDER =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/livefolders/folder");
	
	public static final Uri CONTENT_URI_FROM_WIDGET = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/widgetnote");
	
	public static final Uri CONTENT_URI_COUNT = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/notescount");
	
	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBNotes() {}
	
	/**
	 * Selected by position, so new clauses belong at the end. The IFNULL entry replaces a missing
	 * reminder with the largest 64-bit value so it sorts after every real reminder when ascending.
	 * With REMINDER DESC, SQLite already places NULLs last. The priority entries use the title as
	 * a tie-breaker within one priority.
	 */
	public static final String[] SORT_ORDERS = new String[] {
		TITLE + " COLLATE LOCALIZED ASC",
		TITLE + " COLLATE LOCALIZED DESC",
		MODIFIED_AT + " ASC",
		MODIFIED_AT + " DESC",
		CREATED_AT + " ASC",
		CREATED_AT + " DESC",
		TYPE + " ASC",
		// notes without reminder are sorted last
		"IFNULL(" + REMINDER + ", 9223372036854775807) ASC",
		REMINDER + " DESC",
		PRIORITY + " DESC," + TITLE + " COLLATE LOCALIZED ASC",
		PRIORITY + " ASC," + TITLE + " COLLATE LOCALIZED ASC"
	};
}
