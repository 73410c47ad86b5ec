/*
 * Two content URIs, folder_hr and backup_path, served under the separate interchange authority.
 */
package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class DBInterchange {

	public static final Uri URI_FOLDER_HR = 
		Uri.parse("content://" + NoteEverythingAuthorities.INTERCHANGE_AUTHORITY + "/folder_hr");
	public static final Uri BACKUP_PATH = 
		Uri.parse("content://" + NoteEverythingAuthorities.INTERCHANGE_AUTHORITY + "/backup_path");

}
