package de.lorleren.android.noteeverything;

/**
 * This holds constants that are not used for communication with other components, e.g., when sending an intent.
 * Constants used for inter-component communication are in {@link NEIntent}.
 */
public class NEConstants {
	
	public static final String PREFIX_AUTOBACKUP = "autobackup_";
	public static final String POSTFIX_AUTOBACKUP_LAST = "last";
	public static final String SUFFIX_BACKUP = ".zip";
	
	/**
	 * Resolves to "autobackup_last.zip"; renaming any of the three parts changes which file counts
	 * as the last automatic backup.
	 */
	public static final String LAST_AUTOBACKUP_FILE = PREFIX_AUTOBACKUP + POSTFIX_AUTOBACKUP_LAST + SUFFIX_BACKUP;
	
	/**
	 * file name of the backup archive used for dropbox recovery
	 */
	public static final String DROPBOX_RECOVERY_FILE = "dropbox_recovery.zip";
}
