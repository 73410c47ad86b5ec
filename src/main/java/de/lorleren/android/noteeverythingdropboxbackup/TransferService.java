/*
 * Uploads a backup zip in the background to a per-device Dropbox folder, and reports progress and
 * errors as notifications. For each intent, the service first pauses a second if asked, then
 * checks for a Dropbox client and, when the wifi-only setting is on, for a connected wifi network.
 * If an automatic backup can't run for lack of wifi, it is marked pending in shared preferences
 * and OnNetworkChangedReceiver is enabled. A successful upload clears that flag, stores the time,
 * disables the receiver and broadcasts completion. Intents run one at a time on the IntentService
 * worker thread, which shares the client, the notification builder and the error message fields.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.google.firebase.crash.FirebaseCrash;

import de.lorleren.android.noteeverything.NEConstants;
import de.lorleren.android.noteeverything.NEIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TransferService extends IntentService {

    public static final String pkg = "de.lorleren.android.noteeverythingdropboxbackup";

    /**
     * The progress notice and the error notice share this id, so each one replaces the other.
     */
    public static final int NOTIFICATION_ID = 4635762;
    public static final String ACTION_UPLOAD = pkg + "upload";
    public static final String ACTION_UPLOAD_COMPLETED = ACTION_UPLOAD + "_completed";

    /**
     * Boolean extra. When it is true, handling starts after a one-second pause.
     */
    public static final String EXTRA_DELAYED = "upload_delayed";
    public static final String PREF_UPLOAD_PENDING = "upload_pending";
    public static final String PREF_LAST_UPLOAD = "last_upload";

    public static final String MANUALBACKUP_FILE = "manualbackup.zip";

    /**
     * upload sets this when it fails, and a non-null value at the end becomes an error notice.
     * upload resets it each time, because one service instance can handle several intents.
     */
    private String mErrorMsg;
    private NotificationManager mNotificationManager;

    private AnalyticsHelper analyticsHelper;
    /**
     * Fetched once in onCreate. A null value makes isLinked stop every intent this instance
     * handles.
     */
    private DbxClientV2 dbxClientV2;

    public TransferService() {
        super("NEDBB");
    }

    /**
     * Turns OnNetworkChangedReceiver on or off at run time. DONT_KILL_APP keeps the running
     * process alive through the change.
     */
    public static void setReceiverEnabled(Context context, boolean enabled) {
        int state = enabled ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, OnNetworkChangedReceiver.class);
        pm.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analyticsHelper = new AnalyticsHelper(this);

        dbxClientV2 = Dropbox.getClient(this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_DELAYED, false)) {
            try {
                // An interrupt only ends the pause early, and handling goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        if (!isLinked())
            return;

        // When the wifi-only setting is off, this check always passes.
        if (!checkWifi()) {
            // if no manual backup, upload will be rescheduled on network change
            if (!intent.hasExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH)) {
                setUploadPending();
            } else {
                // toasts need a looper, so show it on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TransferService.this, getText(R.string.no_connection),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return;
        }

        // Intents with any other action go through the checks above and then do nothing.
        if (ACTION_UPLOAD.equals(intent.getAction())) {
            upload(intent.getStringExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH));
        }
    }

    protected void setUploadPending() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the flag is stored before the receiver is enabled.
        sharedPreferences.edit().
                putBoolean(TransferService.PREF_UPLOAD_PENDING, true).
                commit();
        TransferService.setReceiverEnabled(this, true);
    }

    /**
     * Checks if wifi is available
     *
     * @return true if wifi is connected or not set as requirement
     */
    private boolean checkWifi() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (sharedPreferences.getBoolean(this.getText(R.string.key_pref_wifi_only).toString(), false)) {
            ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = mgr.getActiveNetworkInfo();
            // A missing active network, an active network that is not wifi, or a wifi network that
            // is not yet connected all count as no wifi.
            if (wifi == null || wifi.getType() != ConnectivityManager.TYPE_WIFI || !wifi.isConnected()) {
                return false;
            }
        }

        return true;
    }


    private boolean isLinked() {
        if (dbxClientV2 == null) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Opens MainActivity, and SINGLE_TOP reuses it if it is already on top.
            PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
            NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                    .setContentTitle(getText(R.string.not_linked))
                    .setContentInfo(getText(R.string.not_linked))
                    .setContentText(getText(R.string.not_linked_desc))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(pending);
            // This notice uses its own id, so it stays apart from the upload and error notices
            // posted under NOTIFICATION_ID.
            mNotificationManager.notify(4711, b.build());

            return false;
        }

        return true;
    }

    /**
     * Uploads the given manual backup or autobackup_last.zip to Dropbox.
     */
    private void upload(String manual_backup_path) {
        mErrorMsg = null;
        try {
            // A max of -1 gives an indeterminate bar that stays ongoing.
            updateNotification(getText(R.string.upload_in_progress).toString(), -1, 0);

            File file;
            String filename;
            if (manual_backup_path != null) {
                file = new File(manual_backup_path);
                // A manual backup is always stored under this fixed name, whatever its local file
                // name, so each manual upload replaces the previous one.
                filename = MANUALBACKUP_FILE;
            } else {
                File localFolder = Dropbox.getBackupPath(this);

                file = new File(localFolder, NEConstants.LAST_AUTOBACKUP_FILE);
                filename = NEConstants.LAST_AUTOBACKUP_FILE;
            }
            if (!file.exists() || !file.canRead()) {
                mErrorMsg = "can't read file";
                return;
            }

            // With folder name F, an automatic backup goes to /F/ followed by
            // LAST_AUTOBACKUP_FILE, and a manual one to /F/manualbackup.zip.
            String dropboxFolder = "/" + Dropbox.getFolderName(this); //device folder
            String dropboxFile = dropboxFolder + "/" + filename;

            analyticsHelper.logUpload(manual_backup_path == null, file.length(), dropboxFile);

            try {
                // The folder is created before each upload. When it already exists, Dropbox
                // answers with an error that the conflict check below ignores.
                dbxClientV2.files().createFolderV2(dropboxFolder);
            } catch (InvalidAccessTokenException ex) {
                mErrorMsg = getText(R.string.error_auth).toString();
                Dropbox.logout(TransferService.this);
                return;
            } catch (CreateFolderErrorException ex) {
                // a conflict means the folder already exists
                if (!ex.getMessage().contains("conflict")) {
                    FirebaseCrash.report(ex);
                    // Errors rethrown here reach the outer catches. A CreateFolderErrorException
                    // lands in the DbxApiException branch, and a NetworkIOException lands in the
                    // branch that marks the upload pending.
                    throw ex;
                }
            } catch (NetworkIOException ex) {
                throw ex;
            } catch (DbxException ex) {
                FirebaseCrash.report(ex);
                throw ex;
            }

            FileInputStream inputStream = new FileInputStream(file);
            try {
                // OVERWRITE replaces any earlier file at this path, so the folder keeps only the
                // newest upload of each kind.
                dbxClientV2.files().uploadBuilder(dropboxFile).withMode(WriteMode.OVERWRITE).
                        uploadAndFinish(inputStream);
            } finally {
                // Closing in finally releases the file even when the upload throws.
                inputStream.close();
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(PREF_LAST_UPLOAD, System.currentTimeMillis());
            edit.putBoolean(PREF_UPLOAD_PENDING, false);
            // These steps run only when the upload returned without an exception.
            edit.commit();
            setReceiverEnabled(this, false);

            sendBroadcast(new Intent(ACTION_UPLOAD_COMPLETED));

        } catch (InvalidAccessTokenException ex) {
            mErrorMsg = getText(R.string.error_auth).toString();
            Dropbox.logout(TransferService.this);
        } catch (UploadErrorException ex) {
            // Only a lack of space gets a message. Any other upload error is reported but leaves
            // mErrorMsg null, so no error notice appears.
            if (ex.errorValue.isPath() && ex.errorValue.getPathValue().getReason().isInsufficientSpace()) {
                mErrorMsg = getText(R.string.error_insufficient_space).toString();
            } else {
                FirebaseCrash.report(ex);
            }
        } catch (IOException ex) {
            mErrorMsg = getText(R.string.error_io).toString();
            FirebaseCrash.report(ex);
        } catch (NetworkIOException ex) {
            // Marks the upload pending and enables the receiver, the same as when wifi is missing.
            setUploadPending();
            mErrorMsg = getText(R.string.error_io).toString();
        } catch (DbxApiException ex) {
            // A CreateFolderErrorException rethrown from the folder step also ends here, with the
            // message Dropbox gives for the user.
            mErrorMsg = getText(R.string.error) + ": " + ex.getUserMessage();
            FirebaseCrash.report(ex);
        } catch (DbxException ex) {
            mErrorMsg = getText(R.string.error_unknown).toString() + ex.getMessage();
            FirebaseCrash.report(ex);
        } finally {
            // The progress notice is always cleared first, so an error notice is then posted fresh
            // under the same id, also after a return from the try block.
            clearNotification();
            if (mErrorMsg != null) {
                Log.e("NE Online Backup", mErrorMsg);
                updateNotification(mErrorMsg, -2, 100); //just text no progress
            }
        }
    }

    /**
     * Created on first use and kept for the life of the service. Settings from earlier calls, such
     * as category and priority, carry into later notices unless a later call overwrites them.
     */
    private NotificationCompat.Builder mNotifBuilder;

    private void clearNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * A max of -1 means an indeterminate bar, -2 means a text-only notice, and any other value
     * shows progress out of max. For example, (text, -1, 0) gives a spinning bar that stays
     * ongoing, because 0 differs from -1. (msg, -2, 100) first sets a bar, then clears it, and
     * makes the notice dismissible.
     */
    private void updateNotification(String text, int max, int progress) {
        if (mNotifBuilder == null) {
            mNotifBuilder = new NotificationCompat.Builder(this);
            mNotifBuilder.setContentTitle(getText(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher);
        }
        mNotifBuilder.setContentText(text);
        //-1 == indeterminate progress
        if (max == -1) {
            mNotifBuilder.setProgress(0, 0, true);
        } else {
            mNotifBuilder.setProgress(max, progress, false);
        }
        // -2 = Error no Progress
        if (max == -2) {
            // Replaces the bar set by the else branch above, which for -2 would have a negative
            // max.
            mNotifBuilder.setProgress(0, 0, false);
        }

        // A finished bar or an error notice can be swiped away and cancels when tapped.
        if (progress == max || max == -2) {
            mNotifBuilder.setAutoCancel(true);
            mNotifBuilder.setOngoing(false);
        } else {
            mNotifBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
            mNotifBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            mNotifBuilder.setOngoing(true);
            mNotifBuilder.setAutoCancel(false);
        }

        Intent resultIntent = new Intent(this, MainActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        mNotifBuilder.setContentIntent(resultPendingIntent);
        // The same id makes this call replace whatever notice the service posted before.
        mNotificationManager.notify(NOTIFICATION_ID, mNotifBuilder.build());
    }
}
