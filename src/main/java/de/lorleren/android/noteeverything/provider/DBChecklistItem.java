/*
 * Contract for checklist items, which belong to a note: column names, URIs nested under a note's
 * URI, indexed sort-order clauses and item state values.
 */
package de.lorleren.android.noteeverything.provider;

import android.content.ContentUris;
import android.net.Uri;

public class DBChecklistItem implements SxpBaseColumns {

	public static final String CONTENT_TYPE = 
		"";
	public static final String CONTENT_TYPE_ITEM = 
		"";
	
	public static final String ITEM_TEXT = "item_text";
	public static final String NOTE_ID = "note_id";
	public static final String STATE = "checked";
	public static final String SORT_ORDER = "sort_order";
	public static final String PRIORITY = "priority";
	
	protected static final String CONTENT_URI_ITEMPATH = "checklistitems";
	
	protected static final String CONTENT_URI_SORT_INC_PATH = "sort_inc";
	protected static final String CONTENT_URI_SORT_DEC_PATH = "sort_dec";
	
	public static Uri getContentUri(long noteId) {
		return Uri.withAppendedPath(ContentUris.withAppendedId(DBNotes.CONTENT_URI, noteId), 
				CONTENT_URI_ITEMPATH);
	}
	
	/**
	 * Appends the items path to an existing note URI, so that URI must already end with the note
	 * id.
	 */
	public static Uri getContentUri(Uri noteUri) {
		return Uri.withAppendedPath(noteUri, CONTENT_URI_ITEMPATH);
	}
	
	/**
	 * For example, …/notes/5 gives …/notes/5/checklistitems/sort_inc.
	 */
	public static Uri getContentUriSortInc(Uri noteUri) {
		return Uri.withAppendedPath(getContentUri(noteUri), CONTENT_URI_SORT_INC_PATH);
	}
	
	public static Uri getContentUriSortDec(Uri noteUri) {
		return Uri.withAppendedPath(getContentUri(noteUri), CONTENT_URI_SORT_DEC_PATH);
	}
	
	public static final Uri CONTENT_URI = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/" + CONTENT_URI_ITEMPATH);
	
	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBChecklistItem() {}
	
	/**
	 * step of the manual sort value, leaving room for insertions of new items in between others
	 */
	public static final int MANUAL_SORT_VALUE = 10;
	
	public static final String[] SUGGESTION_PROJECTION = {
		_ID,
		ITEM_TEXT
	};
	
	/**
	 * Callers pick an entry by its position, so new clauses belong at the end to keep existing
	 * indices valid. Index 10 orders by the manual sort value.
	 */
	public static final String[] SORT_ORDERS = new String[] {
		ITEM_TEXT + " COLLATE LOCALIZED ASC",
		ITEM_TEXT + " COLLATE LOCALIZED DESC",
		MODIFIED_AT + " ASC",
		MODIFIED_AT + " DESC",
		STATE + " DESC",
		STATE + " ASC",
		STATE + " ASC, " + ITEM_TEXT + " ASC",
		PRIORITY + " DESC, " + STATE + " ASC",
		PRIORITY + " ASC, " + STATE + " ASC",
		STATE + " ASC, " + PRIORITY + " DESC",
		SORT_ORDER + " ASC"
	};
	
	/**
	 * Values for the STATE column: NEED is 0 and DONE is 1, so STATE ASC lists open items before
	 * finished ones.
	 */
	public static class States {
		public static final int BASE = -1;
		public static final int NEED = 0;
		public static final int DONE = 1;
	}
}
