package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class OnNetworkChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Check if Dropbox sync was pending and start backup service if there is a connection
		// this doesn't check the current network state but the network event's state.
	    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TransferService.PREF_UPLOAD_PENDING, false)) {
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnectedOrConnecting() && netInfo.isConnected()) {
				Intent serviceIntent = new Intent(TransferService.ACTION_UPLOAD);
				serviceIntent.setClass(context, TransferService.class);
				serviceIntent.putExtra(TransferService.EXTRA_DELAYED, true);
				context.startService(serviceIntent);
	        }
	    }
	    else {
	    	// disable receiver if no upload is waiting
	    	TransferService.setReceiverEnabled(context, false);
	    }
	}
}
