package de.lorleren.android.noteeverything;

/**
 * This holds constants for the communication between NoteEverything and other components. Please be very cautious
 * when renaming values.
 * Non communication constants are in {@link NEConstants}.
 */
public class NEIntent {
	
	/**
	 * Action strings below spell out the first package's prefix literally instead of building it
	 * from these constants, so changing a package name leaves them unchanged.
	 */
	public static final String PKG_NOTEEVERYTHING = "de.lorleren.android.noteeverything";
	public static final String PKG_NOTEEVERYTHINGPRO = "de.lorleren.android.noteeverythingpro";
	
	/**
	 * Class names start with a dot and become a full class name only when appended to a package,
	 * e.g. PKG_NOTEEVERYTHING + CLS_MAIN.
	 */
	public static final String CLS_MAIN = ".NoteEverything";
	public static final String ACTION_REMINDER = "de.lorleren.android.noteeverything.reminder";
	public static final String ACTION_CUSTOM_TIME_REMINDER = "de.lorleren.android.noteeverything.custom_time_reminder";
	public static final String ACTION_CUSTOM_TIME_REMINDER_DONE = "de.lorleren.android.noteeverything.custom_time_reminder_done";
	
	public static final String CLS_ALARM_ACTIVITY = ".alarm.AlarmActivity";
	
	public static final String CLS_EXIT_STOPPED_STATE_ACTIVITY = ".ExitStoppedStateActivity";
	
	public static final String CLS_FOLDERS_LIST = ".FoldersList";
	
	public static final String CLS_MULTIRECEIVER = ".MultiReceiver";
	
	public static final String CLS_EDIT_TEXTNOTE = ".EditTextNote";
	
	public static final String CLS_REMINDERCREATOR = ".ReminderCreator";
	
	
	public static final String ACTION_SETUP_NOTE = "de.lorleren.android.noteeverything.setup_note";
	public static final String ACTION_CHANGE_REMINDER = "de.lorleren.android.noteeverything.change_reminder";
	
	/**
	 * This action uses the noteeverythingdropboxbackup prefix, not the app's own, so it has to
	 * stay equal to the string the receiving side listens for.
	 */
	public static final String ACTION_TRIGGER_DROPBOX_UPLOAD = "de.lorleren.android.noteeverythingdropboxbackup.trigger_upload";
	
	public static final String ACTION_SETUP_AFTER_REBOOT = "de.lorleren.android.noteeverything.setup_after_reboot";
	
	public static final String ACTION_START_RESTORE_ACTIVITY = "de.lorleren.android.noteeverything.start_restore_activity";
	
	/**
	 * Action for an automatic backup. The backup folder is passed as
	 * property {@link NEIntent#EXTRA_MANUAL_BACKUP_PATH}.
	 */
	public static final String ACTION_AUTOMATIC_BACKUP = "de.lorleren.android.noteeverything.automatic_backup";
	
	/**
	 * Extra holding the path of the backup folder.
	 */
	public static final String EXTRA_MANUAL_BACKUP_PATH = "manual_backup_path";
	
}
