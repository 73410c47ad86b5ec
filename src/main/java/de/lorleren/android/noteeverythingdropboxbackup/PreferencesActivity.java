/*
 * Shows the app's preference screen inside a layout that has a toolbar, and lets the user rename
 * this device's backup folder on Dropbox. onCreate loads the preferences and connects the device
 * name entry to ChangeDeviceNameTask. The task shows a progress dialog and searches the Dropbox
 * root for a folder whose name starts with the device id. It moves that folder to a name built
 * from the id and the new name, then stores the name and refreshes the entry's summary.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.google.firebase.crash.FirebaseCrash;

public class PreferencesActivity extends PreferenceActivity {
    /**
     * Only setContentView assigns this, and onCreate reads it, so the layout must be set before
     * any use.
     */
    private Toolbar mActionBar;
    Preference prfDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // This line needs super.onCreate of PreferenceActivity to have set its content view
        // through the setContentView override below, which assigns mActionBar.
        mActionBar.setTitle(getTitle());

        prfDeviceName = getPreferenceScreen().findPreference("device_name");
        prfDeviceName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                new ChangeDeviceNameTask(PreferencesActivity.this, newValue.toString()).execute();
                // Returning false stops the preference framework from storing the typed value. The
                // name is stored by the task only when it ends with success.
                return false;
            }
        });
        updateDeviceName();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated against a throwaway LinearLayout without attaching to it, so the
        // root's layout parameters resolve for that parent type; the window becomes the real
        // parent.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.preference_activity, new LinearLayout(this), false);

        mActionBar = (Toolbar) contentView.findViewById(R.id.action_bar);
        mActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        getWindow().setContentView(contentView);
    }

    private void updateDeviceName() {
        prfDeviceName.setSummary(Dropbox.getDeviceName(this));
    }

    /**
     * The constructor shows the dialog at once, so the task must be built on the main thread with
     * an activity context. The application context is kept for the work that can outlive the
     * activity.
     */
    private class ChangeDeviceNameTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        ProgressDialog mDialog;
        boolean mCanceled;
        private String newName;

        public ChangeDeviceNameTask(Context context, String newName) {
            this.newName = Dropbox.sanitizeDeviceName(newName);
            this.context = context.getApplicationContext();

            mDialog = new ProgressDialog(context);
            mDialog.setMessage(getText(R.string.loading));
            mDialog.setIndeterminate(true);
            mDialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This only sets a flag. The background loop checks it between entries and
                    // just before the move, so a move already sent to Dropbox still completes.
                    mCanceled = true;
                }
            });
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            DbxClientV2 dbxClient = Dropbox.getClient(PreferencesActivity.this);
            if (dbxClient != null) {
                try {
                    // Lists the root folder. Only the entries of this one result are scanned.
                    ListFolderResult result = dbxClient.files().listFolder("");
                    if (result != null) {
                        if (result.getEntries() == null)
                            return true;

                        for (int i = 0; i < result.getEntries().size(); i++) {
                            if (mCanceled)
                                return false;
                            Metadata m = result.getEntries().get(i);
                            // The first folder whose name starts with the device id is taken,
                            // whatever name followed the id before.
                            if (m instanceof FolderMetadata && m.getName().startsWith(Dropbox.getDeviceId(context))) {
                                if (mCanceled)
                                    return false;

                                // With device id D and new name N, the target is "/", then D, then
                                // DEVIDER_CHAR, then N, placed directly in the root.
                                String newDirName = "/" + Dropbox.getDeviceId(context) + Dropbox.DEVIDER_CHAR + newName;
                                AnalyticsHelper analyticsHelper = new AnalyticsHelper(PreferencesActivity.this);
                                analyticsHelper.logRenamed(m.getPathLower(), newDirName);
                                dbxClient.files().moveV2(m.getPathLower(), newDirName);
                                Dropbox.setDeviceName(context, newName);
                                return true;
                            }
                        }
                        // When no folder matches, the task still counts as a success, so
                        // onPostExecute stores the name locally although nothing was moved.
                        return true;
                    }
                } catch (DbxException ex) {
                    FirebaseCrash.report(ex);
                }
            }
            // Reached when there is no client, when the listing is null, or after a DbxException.
            // A cancel also returns false above, so each of these cases ends in the error toast.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After a rotation the dialog and the summary belong to a destroyed activity, whose
            // windows Android has already closed.
            if (!isDestroyed())
                mDialog.dismiss();
            if (result) {
                Dropbox.setDeviceName(context, newName);
                if (!isDestroyed())
                    updateDeviceName();
            } else {
                // The application context lets the toast show even when the activity is gone.
                Toast.makeText(context, context.getText(R.string.error_rename), Toast.LENGTH_LONG).show();
            }
        }
    }

}
