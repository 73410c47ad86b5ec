/*
 * Provider authority strings. AUTHORITY prefixes most content URIs, while interchange and sync
 * URIs use their own authorities.
 */
package de.lorleren.android.noteeverything.provider;

public interface NoteEverythingAuthorities {
	public static final String PUSH_AUTHORITY = "de.lorleren.android.noteeverythingpush";
	public static final String AUTHORITY = "de.lorleren.android.noteeverything";
	public static final String INTERCHANGE_AUTHORITY = "de.lorleren.android.noteeverything.interchange";
	public static final String SYNC_AUTHORITY = "de.lorleren.android.noteeverythingsync";
}
