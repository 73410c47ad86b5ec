package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.lorleren.android.noteeverything.NEIntent;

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
		if (NEIntent.ACTION_TRIGGER_DROPBOX_UPLOAD.equals(intent.getAction())) {
			Intent serviceIntent = new Intent(TransferService.ACTION_UPLOAD);
			serviceIntent.setClass(context, TransferService.class);
			if (intent.hasExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH)) {
				serviceIntent.putExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH, intent.getStringExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH));
			}
			context.startService(serviceIntent);
		}
	}
}
