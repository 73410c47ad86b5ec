/*
 * Content URIs under the main authority's backup path, for the restart, notes database, prefs and
 * help screens targets. The protected constructor keeps this as a holder of constants only.
 */
package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class DBBackup implements SxpBaseColumns {

	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBBackup() {}
	
	public static final Uri CONTENT_URI_RESTART = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/backup/restart");
	
	public static final Uri CONTENT_URI_NOTESDB = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/backup/notesdb");
	
	public static final Uri CONTENT_URI_PREFS = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/backup/prefs");
	
	public static final Uri CONTENT_URI_HELPSCREENS = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/backup/help_screens");
	
}
