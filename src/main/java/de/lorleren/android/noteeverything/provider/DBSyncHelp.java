/*
 * Column names for the sync helper table, which holds a server guid, etag, date and entry per row.
 * Also defines content URIs for sub-paths under /synchelp on the main authority: local created,
 * local deleted, server created, server deleted, compare, conflicts and deleted notes.
 */
package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class DBSyncHelp {

	public static final String _ID = "_id";
	public static final String SERVER_GUID = "server_guid";
	public static final String SERVER_ETAG = "server_etag";
	public static final String SERVER_DATE = "server_date";
	public static final String SERVER_ENTRY = "server_entry";
	
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp");

	public static final Uri CONTENT_URI_LOCAL_CREATED =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/local_created");

	public static final Uri CONTENT_URI_LOCAL_DELETED = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/local_deleted");
	
	public static final Uri CONTENT_URI_SERVER_CREATED =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/server_created");
	
	public static final Uri CONTENT_URI_SERVER_DELETED = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/server_deleted");
	
	public static final Uri CONTENT_URI_COMPARE =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/compare");
	
	public static final Uri CONTENT_URI_CONFLICTS =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/conflicts");
	
	public static final Uri CONTENT_URI_DELETED_NOTES =
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/synchelp/deletednotes");
	
	/**
	 * The only URI here built on SYNC_AUTHORITY instead of the main authority, so a different
	 * provider handles it.
	 */
	public static final Uri CONTENT_URI_SYNC_TO_NETWORK =
		Uri.parse("content://" + NoteEverythingAuthorities.SYNC_AUTHORITY + "/sync_to_network");
	
	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBSyncHelp() {}
}
