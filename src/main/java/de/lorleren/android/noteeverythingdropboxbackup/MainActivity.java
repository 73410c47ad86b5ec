/*
 * Runs the backup dashboard: it checks that the companion app and its pro package are installed,
 * links or unlinks a Dropbox account, starts uploads in TransferService, and guides a restore
 * through three pickers. onResume rebuilds the client, gates the dashboard and calls setLoggedIn,
 * which loads the account name in the background. GetMetadataTask lists a folder or the revisions
 * of a file off the main thread and passes the result to onMetaTaskReady, which opens the matching
 * picker. Each picker's click starts the next step, in the order devices, backup files, revisions,
 * then DownloadFileTask. An invalid token at any step logs the user out and resets the dashboard.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.google.firebase.crash.FirebaseCrash;

import de.lorleren.android.noteeverything.NEConstants;
import de.lorleren.android.noteeverything.NEIntent;
import de.lorleren.android.noteeverything.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    /**
     * Rebuilt on every onResume and set to null by logout; btnDownloadClicked treats null as not
     * linked.
     */
    DbxClientV2 dbxClientV2;
    private GridView grdDash;
    private View layoutDash;
    private TextView txtLastUpdate;
    private TextView txtDropbox;
    private TextView txtError;
    /**
     * Chooses whether the auth button logs out or starts OAuth; it is written only by setLoggedIn.
     */
    private boolean mLoggedIn;

    /**
     * Registered only between onStart and onStop, so the last-upload label is refreshed only while
     * the activity is visible.
     */
    private BroadcastReceiver uploadCompletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			updateLastUpdate();
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		grdDash = (GridView) findViewById(R.id.grdDash);
		txtLastUpdate = (TextView) findViewById(R.id.txtLastUpdate);
		txtDropbox = (TextView) findViewById(R.id.txtDropbox);
		txtError = (TextView) findViewById(R.id.txtError);
		layoutDash = findViewById(R.id.layoutDash);
		grdDash.setAdapter(new DashboardAdapter());
		grdDash.setOnItemClickListener(this);

		Dropbox.getDeviceName(this);
		updateLastUpdate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(uploadCompletedReceiver, new IntentFilter(TransferService.ACTION_UPLOAD_COMPLETED));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Must stay paired with the register call in onStart, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(uploadCompletedReceiver);
	}
	/**
	 * Reads epoch milliseconds from preferences; the default 0 means no upload has been recorded,
	 * and the label then shows "never".
	 */
	private void updateLastUpdate() {
		long last = PreferenceManager
				.getDefaultSharedPreferences(this)
				.getLong(TransferService.PREF_LAST_UPLOAD, 0L);

		String lastUpload = getText(R.string.last_upload) + ": ";
		
		if (last == 0L) {
			lastUpload += getText(R.string.never);
		} else {
			DateFormatter df = new DateFormatter(this);
			lastUpload += df.formatShortDateTime(new Date(last));
		}
		
		txtLastUpdate.setText(lastUpload);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched on every resume, including the return from the OAuth screen opened by
		// btnAuthClicked, so a newly stored token is picked up.
		dbxClientV2 = Dropbox.getClient(this);

		// The dashboard stays hidden unless both package checks pass; txtError then shows why.
		layoutDash.setVisibility(View.GONE);
		PackageInfo info = null;
		// NameNotFoundException leaves info null, which is reported below as not installed.
		try {
			info = getPackageManager().getPackageInfo(
					NEIntent.PKG_NOTEEVERYTHING, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (info == null) {
			txtError.setText(R.string.note_everything_not_installed);
		} else {
			// Installs with a versionCode below 78 get the outdated message and no dashboard.
			if (info.versionCode < 78) {
				txtError.setText(R.string.note_everything_outdated);
			} else {				
				// Reset so that a failed pro lookup leaves null instead of the base package's
				// info.
				info = null;
				try {
					info = getPackageManager().getPackageInfo(
							NEIntent.PKG_NOTEEVERYTHINGPRO, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (info == null) {
					txtError.setText(R.string.note_everything_pro_not_installed);
				} else {
					layoutDash.setVisibility(View.VISIBLE);
					// The login state comes from the stored token, not from whether dbxClientV2 is
					// null.
					setLoggedIn(Dropbox.hasToken(this));
				}
			}
		}

	}

	/**
	 * Delegates to the getButton methods, so labels are chosen at bind time; notifyDataSetChanged
	 * in setLoggedIn redraws button 0 as link or unlink.
	 */
	public class DashboardAdapter extends BaseAdapter {

		public int getCount() {
			return getButtonCount();
		}

		public Object getItem(int position) {
			return getButtonText(position);
		}

		/**
		 * The item id is the label's string resource id, and onItemClick dispatches on it, so
		 * actions follow labels rather than grid positions.
		 */
		public long getItemId(int position) {
			return getButtonText(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dash_button,
						parent, false);
			}
			TextView txt = ((TextView) convertView.findViewById(R.id.txtText));
			txt.setText(getButtonText(position));
			txt.setCompoundDrawablesWithIntrinsicBounds(0, getButtonIcon(position), 0, 0);
			return convertView;
		}
	}

	/**
	 * Positions outside 0 to 3 return 0.
	 */
	private int getButtonText(int pos) {
		int text = 0;
		switch (pos) {
		case 0:
			text = Dropbox.hasToken(this) ? R.string.unlink_from_dropbox : R.string.link_to_dropbox;
			break;
		case 1:
			text = R.string.settings;
			break;
		case 2:
			text = R.string.upload_now;
			break;
		case 3:
			text = R.string.restore_from_dropbox;
			break;
		}
		return text;
	}

	private int getButtonIcon(int pos) {
		int icon = 0;
		switch (pos) {
		case 0:
			icon = R.drawable.ic_action_dropbox;
			break;
		case 1:
			icon = R.drawable.ic_action_settings;
			break;
		case 2:
			icon = R.drawable.ic_action_upload;
			break;
		case 3:
			icon = R.drawable.ic_action_download;
			break;
		}
		return icon;
	}

	private int getButtonCount() {
		return 4;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The long id narrows back to int without loss, because getItemId returned an int resource
		// id.
		switch ((int) id) {
		case R.string.link_to_dropbox:
		case R.string.unlink_from_dropbox:
			btnAuthClicked();
			break;
		case R.string.settings:
			showSettings();
			break;
		case R.string.upload_now:
			btnUploadClicked();
			break;
		case R.string.restore_from_dropbox:
			btnDownloadClicked();
			break;
		}
	}

	private void btnAuthClicked() {
		if (mLoggedIn) {
			logout();
		} else {
			// The OAuth result is not received here; onResume picks up the token when the activity
			// returns.
			Auth.startOAuth2Authentication(this,	Dropbox.APP_KEY);
		}
	}

	private void showSettings() {
		Intent intent = new Intent(this, PreferencesActivity.class);
		startActivity(intent);
	}

	private void btnUploadClicked() {
		Intent intent = new Intent(TransferService.ACTION_UPLOAD);
		intent.setClass(this, TransferService.class);
		startService(intent);
	}

	private void btnDownloadClicked() {
		if (dbxClientV2 == null) {
			Toast.makeText(this, R.string.link_first, Toast.LENGTH_SHORT).show();
		}
		else {
			// First step of the restore chain, which lists the account's root folder.
			new GetMetadataTask(this, dbxClientV2, GetMetadataTask.MODE_DIRLIST).execute();
		}
	}

	private void logout() {
		// Cleared before setLoggedIn(false), so later restore attempts hit the null guard in
		// btnDownloadClicked.
		dbxClientV2 = null;
		Dropbox.logout(this);
		setLoggedIn(false);
	}

	private void setLoggedIn(boolean loggedIn) {
		mLoggedIn = loggedIn;
		if (loggedIn) {
			new GetUsernameTask(dbxClientV2).execute();
		}
		else {
			txtDropbox.setVisibility(View.INVISIBLE);
		}
		((DashboardAdapter)grdDash.getAdapter()).notifyDataSetChanged();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Loads the current account in the background; onPostExecute runs on the main thread and
	 * either shows the display name or reports the failure.
	 */
	private class GetUsernameTask extends AsyncTask<Void, Void, FullAccount> {

	    private boolean authError = false;
		private DbxClientV2 client;
		String mErrorMsg;

		public GetUsernameTask(DbxClientV2 client) {
			this.client = client;
		}

		@Override
		protected FullAccount doInBackground(Void... params) {
			try {
				return client.users().getCurrentAccount();
	        } catch (InvalidAccessTokenException e) {
	            // Sets a flag instead of a message, so onPostExecute logs out rather than showing
	            // a toast.
	            authError = true;
			} catch (NetworkIOException ex) {
				mErrorMsg = getText(R.string.error_io).toString();
			} catch (DbxException ex) {
				mErrorMsg = getText(R.string.error_unknown).toString() + ex.getMessage();
				FirebaseCrash.report(ex);
			}
			// A null return marks failure; onPostExecute uses authError to pick between logout and
			// mErrorMsg.
			return null;
		}

		@Override
		protected void onPostExecute(FullAccount result) {
			if (result != null) {
				txtDropbox.setVisibility(View.VISIBLE);
				txtDropbox.setText(getText(R.string.dropbox_user) + ": " + result.getName().getDisplayName());
			} else {
				if (authError) {
					Dropbox.logout(MainActivity.this);
					setLoggedIn(false);
					showToast(getString(R.string.error_auth));
				} else {
					showToast(mErrorMsg);
				}
			}
		}
	}

	/**
	 * Runs one Dropbox request chosen by mMode, with an indeterminate progress dialog on screen.
	 * The request is a root listing, a folder listing of params[0], or a revision listing of
	 * params[0]. The result goes to onMetaTaskReady only if it is non-null and the user did not
	 * cancel.
	 */
	private class GetMetadataTask extends AsyncTask<String, Void, Object> {
		public static final int MODE_DIRLIST = 0;
		public static final int MODE_FILELIST = 1;
		public static final int MODE_REVISIONS = 2;

		ProgressDialog mDialog;
		boolean mCanceled;
		String mErrorMsg;
		/**
		 * Stays -1 only if no mode is set; doInBackground then makes no request and returns null.
		 */
		int mMode = -1;
		boolean authError = false;
		DbxClientV2 mClient;

		public GetMetadataTask(Context context, DbxClientV2 client, int mode) {
			mMode = mode;

			mClient = client;
			// The dialog is built and shown in the constructor, so the task must be created on the
			// main thread, before execute.
			mDialog = new ProgressDialog(context);
			mDialog.setMessage(getText(R.string.loading));
			mDialog.setIndeterminate(true);
			mDialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling sets only a flag: a request already running still completes, but
					// onPostExecute discards its result and shows "Canceled" as a toast.
					mCanceled = true;
					mErrorMsg = "Canceled";
				}
			});

			mDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			try {
				// Checked once before the request; cancelling later does not interrupt it.
				if (!mCanceled && mMode != -1) {
					if (mMode == MODE_DIRLIST) {
						// In the Dropbox v2 API the empty string is the root folder.
						result = mClient.files().listFolder("");
					} else if (mMode == MODE_FILELIST) {
						result = mClient.files().listFolder(params[0]);
					} else if (mMode == MODE_REVISIONS) {
						// Requests at most 50 revisions of the chosen file.
						result = mClient.files().listRevisions(params[0], 50L);
					}
				}
			} catch (InvalidAccessTokenException e) {
				authError = true;
            } catch (NetworkIOException ex) {
                mErrorMsg = getText(R.string.error_io).toString();
            } catch (DbxApiException ex) {
                mErrorMsg = getText(R.string.error) + ": " + ex.getUserMessage();
                FirebaseCrash.report(ex);
            } catch (DbxException ex) {
                mErrorMsg = getText(R.string.error_unknown).toString() + ex.getMessage();
                FirebaseCrash.report(ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// After a rotation the dialog belongs to a destroyed activity, which can show no picker.
			if (!isDestroyed())
				mDialog.dismiss();
			// A cancelled or failed task ends here with either a forced logout or a toast of
			// mErrorMsg.
			if (result != null && !mCanceled) {
				if (!isDestroyed())
					onMetaTaskReady(mMode, result);
			} else {
				if (authError) {
					Dropbox.logout(MainActivity.this);
					setLoggedIn(false);
					showToast(getString(R.string.error_auth));
				} else {
					showToast(mErrorMsg);
				}
			}
		}
	}

	/**
	 * Each cast matches the result type that doInBackground produces for the same mode.
	 */
	private void onMetaTaskReady(int mode, Object result) {
		if (mode == GetMetadataTask.MODE_DIRLIST)
			showDevicesDialog((ListFolderResult) result);
		if (mode == GetMetadataTask.MODE_FILELIST)
			showFilesDialog((ListFolderResult) result);
		if (mode == GetMetadataTask.MODE_REVISIONS)
			showRevisionsDialog((ListRevisionsResult) result);
	}

	private void showDevicesDialog(ListFolderResult devices) {
		ArrayList<Metadata> deviceList = new ArrayList<Metadata>();
		if (devices.getEntries() != null) {
			for (int i = 0; i < devices.getEntries().size(); i++) {
				Metadata m = devices.getEntries().get(i);
				// Keeps only folders whose lowercased path contains DEVIDER_CHAR; plain files and
				// other folders are dropped.
				if (m instanceof FolderMetadata && m.getPathLower().contains(Dropbox.DEVIDER_CHAR)) {
					deviceList.add(m);
				}
			}
		}
		// An empty list, including a null entry list, shows an error dialog instead of an empty
		// picker.
		if (deviceList.size() == 0) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.error)
				.setMessage(R.string.no_devices_found)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
		else {
			ListAdapter adapter = new DevicesAdapter(this, deviceList);
			new AlertDialog.Builder(this).setTitle(R.string.pick_device).setAdapter(adapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Metadata e = (Metadata) ((AlertDialog) dialog).getListView()
									.getItemAtPosition(which);
							String path = e.getPathLower();
							path += "/";
							// Second step of the chain, which lists the chosen device folder.
							new GetMetadataTask(MainActivity.this, dbxClientV2, GetMetadataTask.MODE_FILELIST)
									.execute(path);

						}
					}).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
		}
	}
	
	private void showFilesDialog(ListFolderResult files) {
		ArrayList<Metadata> fileList = new ArrayList<Metadata>();
		if (files.getEntries() != null) {
			for (int i = 0; i < files.getEntries().size(); i++) {
				Metadata m = files.getEntries().get(i);
				// Keeps only entries named like the automatic or the manual backup file.
				if (NEConstants.LAST_AUTOBACKUP_FILE.equals(m.getName()) || TransferService.MANUALBACKUP_FILE.equals(m.getName())) {
					fileList.add(m);
				}
			}
		}
		if (fileList.size() == 0) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.error)
				.setMessage(R.string.no_backups_found)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
		else {
			ListAdapter adapter = new FilesAdapter(this, fileList);
			new AlertDialog.Builder(this).setTitle(R.string.pick_file).setAdapter(adapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Metadata e = (Metadata) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
							String path = e.getPathLower();
							// Third step of the chain, which lists the revisions of the chosen
							// backup file.
							new GetMetadataTask(MainActivity.this, dbxClientV2, GetMetadataTask.MODE_REVISIONS)
									.execute(path);

						}
					}).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
		}
	}
	
	private void showRevisionsDialog(ListRevisionsResult revisions) {
		ArrayList<FileMetadata> revisionList = new ArrayList<FileMetadata>();
		if (revisions != null) {
			for (int i = 0; i < revisions.getEntries().size(); i++) {
				Metadata m = revisions.getEntries().get(i);
				// Only FileMetadata entries are kept, since the download needs each one's rev and
				// size.
				if (m instanceof FileMetadata) {
					revisionList.add((FileMetadata) m);
				}
			}
		}
		if (revisionList.size() == 0) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.error)
			.setMessage(R.string.no_backups_found)
			.setPositiveButton(R.string.ok, null)
			.show();
		}
		else {
			ListAdapter adapter = new RevisionsAdapter(this, revisionList);
			new AlertDialog.Builder(this).setTitle(R.string.pick_revision).setAdapter(adapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FileMetadata e = (FileMetadata) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
							// Final step of the chain, which downloads the chosen revision by
							// path, rev and size.
							new DownloadFileTask(MainActivity.this, dbxClientV2,	e.getPathLower(), e.getRev(), e.getSize()).execute();

						}
					}).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * Lists device folders, labelling each with part of its display path; the date and path fields
	 * are left empty or hidden.
	 */
	private class DevicesAdapter extends ArrayAdapter<Metadata> {
		DateFormatter df;

		public DevicesAdapter(Context context, List<Metadata> objects) {
			super(context, R.layout.detail_list_row, R.id.txtTitle, objects);
			df = new DateFormatter(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates detail_list_row and fills txtTitle from toString; the lines
			// below then overwrite it.
			View vw = super.getView(position, convertView, parent);
			// split treats DEVIDER_CHAR as a regular expression, and element 1 is the text between
			// the first and second match in the display path.
			Metadata e = getItem(position);
			((TextView) vw.findViewById(R.id.txtTitle)).setText(e.getPathDisplay().split(Dropbox.DEVIDER_CHAR)[1]);
			((TextView) vw.findViewById(R.id.txtDate)).setText("");
			((TextView) vw.findViewById(R.id.txtPath)).setVisibility(View.INVISIBLE);
			return vw;
		}
	}

	private class FilesAdapter extends ArrayAdapter<Metadata> {
		DateFormatter df;

		public FilesAdapter(Context context, List<Metadata> objects) {
			super(context, R.layout.detail_list_row, R.id.txtTitle, objects);
			df = new DateFormatter(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vw = super.getView(position, convertView, parent);
			// The cast relies on showFilesDialog having kept only backup-file entries.
			FileMetadata e = (FileMetadata) getItem(position);
			Date modified = e.getServerModified();
			((TextView) vw.findViewById(R.id.txtTitle)).setText(e.getName());
			((TextView) vw.findViewById(R.id.txtDate)).setText(df
					.formatShortDateTime(modified));
			((TextView) vw.findViewById(R.id.txtPath)).setVisibility(View.INVISIBLE);
			return vw;
		}
	}

	private class RevisionsAdapter extends ArrayAdapter<FileMetadata> {
		DateFormatter df;

		public RevisionsAdapter(Context context, List<FileMetadata> objects) {
			super(context, R.layout.detail_list_row, R.id.txtTitle, objects);
			df = new DateFormatter(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vw = super.getView(position, convertView, parent);
			FileMetadata e = getItem(position);
			Date modified = e.getServerModified();
			((TextView) vw.findViewById(R.id.txtTitle)).setText(df
					.formatShortDateTime(modified));
			((TextView) vw.findViewById(R.id.txtDate)).setText(String.valueOf(e
					.getSize() / 1024) + "kB");
			((TextView) vw.findViewById(R.id.txtPath)).setVisibility(View.INVISIBLE);
			return vw;
		}
	}
}
