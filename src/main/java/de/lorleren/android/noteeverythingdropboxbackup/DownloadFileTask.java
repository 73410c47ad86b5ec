/*
 * Downloads one revision of a Dropbox file into the app's backup folder while a progress dialog
 * tracks it, then asks the app to start a restore. The constructor shows the dialog at once, so
 * the task is built on the UI thread. doInBackground writes the file through a progress-reporting
 * stream, onProgressUpdate turns byte counts into a percentage, and onPostExecute closes the
 * dialog and either broadcasts the restore action or shows mErrorMsg as a toast. mCanceled,
 * mErrorMsg and mFos are shared between the dialog's cancel button and the background work, which
 * checks the flag before and after the transfer.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2;
import com.google.firebase.crash.FirebaseCrash;

import de.lorleren.android.noteeverything.NEConstants;
import de.lorleren.android.noteeverything.NEIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFileTask extends AsyncTask<Void, Long, Boolean> {

    private Context mContext;
    private final ProgressDialog mDialog;
    private DbxClientV2 mDbxClient;
    /**
     * Expected size in bytes; it drives the percentage shown and is logged with the download.
     */
    private Long mFileLen;
    private String mPath;
    private String mRevision;
    /**
     * Set by the cancel button or by the step that fails, and shown as a toast when the result is
     * false.
     */
    private String mErrorMsg;
    private boolean mCanceled;
    private FileOutputStream mFos;
    private AnalyticsHelper analyticsHelper;

    public DownloadFileTask(Context context, DbxClientV2 dbxClient, String dropboxPath,
            String revision, long fileLen) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();
        analyticsHelper = new AnalyticsHelper(context);

        mDbxClient = dbxClient;
        mPath = dropboxPath;
        mRevision = revision;
        mFileLen = fileLen;

        // Read once here so the cancel listener only needs the captured string.
        final String canceled = context.getText(R.string.error_canceled).toString();

        mDialog = new ProgressDialog(context);
        mDialog.setTitle(context.getText(R.string.download_in_progress));
        // Progress is set as a percentage, so the bar runs from 0 to 100.
        mDialog.setMax(100);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);

        // Add a cancel button which sets mCanceled to true
        mDialog.setButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mCanceled = true;
                mErrorMsg = canceled;
                // Closing the output stream makes the running download fail and stop
                if (mFos != null) {
                    try {
                        mFos.close();
                    } catch (IOException e) {}
                }
            }
        });

        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Cancel may be pressed before the background work starts; its message is then already
            // set.
            if (mCanceled) {
                return false;
            }

            if (mPath == null || mPath.length() == 0) {
                return false;
            }

            File restorePath = Dropbox.getBackupPath(mContext);
            // Creates the backup folder if needed; the next check catches both a missing path from
            // the provider and a failed mkdirs.
            if (restorePath != null && !restorePath.exists()) {
                restorePath.mkdirs();
            }
            if (restorePath == null || !restorePath.exists()) {
                mErrorMsg = mContext.getText(R.string.error_file_io).toString();
                return false;
            }

            // The file name is fixed, so each download replaces the previous recovery file.
            File restoreFile = new File(restorePath, NEConstants.DROPBOX_RECOVERY_FILE);

            try {
                mFos = new FileOutputStream(restoreFile);
            } catch (FileNotFoundException e) {
                mErrorMsg = mContext.getText(R.string.error_file_io).toString();
                return false;
            }

            // Logged before the transfer, so failed and canceled attempts are counted too.
            analyticsHelper.logDownload(mFileLen);
            // Fetches the given revision and streams it into mFos; each progress callback goes to
            // publishProgress, which makes AsyncTask run onProgressUpdate on the UI thread.
            mDbxClient.files().download(mPath, mRevision).download(new ProgressOutputStream(mFileLen, mFos, new ProgressOutputStream.Listener() {
                @Override
                public void progress(long doneSize, long totalSize) {
                    publishProgress(doneSize);
                }
            }));

            // A cancel that arrives after the last byte was written still counts as a failure.
            if (mCanceled) {
                return false;
            }

            return true;

        } catch (InvalidAccessTokenException e) {
            // A rejected token is removed through logout, so the user has to log in again.
            mErrorMsg = mContext.getText(R.string.error_auth).toString();
            Dropbox.logout(mContext);
            return false;

        } catch (IOException | NetworkIOException e) {
            // Cancel closes the stream, so the write fails; the cancel message then stays.
            if (mCanceled) {
                return false;
            }
            mErrorMsg = mContext.getText(R.string.error_io).toString();
            FirebaseCrash.report(e);
            return false;

        } catch (DbxApiException e) {
            // API errors carry a message from Dropbox, which is shown after the generic error
            // text.
            mErrorMsg = mContext.getText(R.string.error) + ": " + e.getUserMessage();
            FirebaseCrash.report(e);
            return false;

        } catch (DbxException e) {
            mErrorMsg = mContext.getText(R.string.error_unknown).toString() + e.getMessage();
            FirebaseCrash.report(e);
            return false;
        } finally {
            // Closed before onPostExecute starts the restore; a second close after a cancel is
            // harmless.
            if (mFos != null) {
                try {
                    mFos.close();
                } catch (IOException e) {}
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounded to the nearest percent: 500 of 2000 bytes gives 100*500/2000+0.5 = 25.5, cast to
        // 25; 1990 of 2000 gives 99.5, cast to 100.
        int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
        mDialog.setIndeterminate(false);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // After a rotation the dialog belongs to a destroyed activity, whose windows are closed.
        if (mDialog.getWindow().getDecorView().getWindowToken() != null) {
            mDialog.dismiss();
        }

        if (result) {
            Intent startRestoreIntent = new Intent(NEIntent.ACTION_START_RESTORE_ACTIVITY);
            mContext.sendBroadcast(startRestoreIntent);
        } else {
            // Couldn't download
            showToast(mErrorMsg);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
