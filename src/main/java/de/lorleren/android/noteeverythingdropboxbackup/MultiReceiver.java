package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Helper-receiver that starts the backup service if upload is requested via an intent.
 * Use the action "de.lorleren.android.noteeverythingdropboxbackup.trigger_upload" to trigger an upload.
 * 
 * To upload an existing file, add the extra "manual_backup_path" to the intent.
 *
 */
public class MultiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("de.lorleren.android.noteeverythingdropboxbackup.trigger_upload".equals(intent.getAction())) {
			Intent intent2 = new Intent("de.lorleren.android.noteeverythingdropboxbackupupload");
			intent2.setClass(context, TransferService.class);
			if (intent.hasExtra("manual_backup_path")) {
				intent2.putExtra("manual_backup_path", intent.getStringExtra("manual_backup_path"));
			}
			context.startService(intent2);
		}
	}
}
