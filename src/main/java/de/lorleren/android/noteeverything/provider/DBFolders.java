package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

import de.lorleren.android.noteeverything.util.StringUtil;

public class DBFolders implements SxpBaseColumns {

	public static final String CONTENT_TYPE = 
		"";
	public static final String CONTENT_TYPE_ITEM = 
		"";
	
	public static final String FOLDER_NAME = "foldername";
	
	/**
	 * name of the recycling bin
	 */
	public static final String RECYCLE_BIN = "▼"; // 0x25bc

	/**
	 * All notes regardless of the folder they're in will be returned
	 */
	public static final String ALL = "▲"; // 0x25b2
	
	/**
	 * separator for path-strings, (not ascii to prevent collisions)
	 */
	public static final String SEPARATOR = "►"; // 0x25ba
	
	public static final Uri CONTENT_URI = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/folders");
	public static final Uri CONTENT_FLAT_URI = 
		Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/foldersflat");
	
	/**
	 * Sorts by the notes' folder column (DBNotes.FOLDER), not by FOLDER_NAME.
	 */
	public static final String[] SORT_ORDERS = new String[] {
		DBNotes.FOLDER + " COLLATE LOCALIZED ASC",
		DBNotes.FOLDER + " COLLATE LOCALIZED DESC"
	};
	
	/**
	 * protected constr. -> you may not create objects of this class
	 */
	protected DBFolders() {}
	
	/**
	 * strip the last part of folder and returns the result, e.g.:
	 * folderA►subFolder1►subFolder2 -> folderA►subFolder1.
	 * If folder is null, null is returned. For the recycle bin, ALL and folders one level beneath root,
	 * the root name (the separator) is returned.
	 * @param folder a separator-delimited folder name
	 * @return the name of the parent folder
	 */
	public static String getParent(String folder) {
		String parent;
		if (folder == null) {
			parent = null;
		} else if (RECYCLE_BIN.equals(folder) || ALL.equals(folder)) {
			parent = SEPARATOR;
		} else if (folder.lastIndexOf(SEPARATOR) <= 0) {
			parent = SEPARATOR;
		} else {
			parent = folder.substring(0, folder.lastIndexOf(SEPARATOR));
			if (parent.length() <= 0) {
				// fall back to root
				parent = SEPARATOR;
			}
		}
		return parent;
	}
	
	/**
	 * returns how many subfolders (separated by the separator) folder has. The recycle bin has a depth level of 0.
	 * @param folder the folder to analyse
	 * @return 0 for the recycle bin, otherwise the number of path parts minus one
	 */
	public static int getDepthLevel(String folder) {
		int cnt;
		if (RECYCLE_BIN.equals(folder)) {
			cnt = 0;
		} else {
			// Depth is the number of split parts minus one, so "a►b►c" gives 2; unlike
			// RECYCLE_BIN, ALL gets no special case.
			cnt = StringUtil.split(folder, SEPARATOR).length - 1;
		}
		return cnt;
	}
}
