/*
 * Covers two broadcast routes into TransferService: the notes app's upload trigger, and a
 * connectivity change that retries a pending upload. setUp installs the notes app, links a
 * DropboxServer, works out the device folder and writes an auto backup. A broadcast only queues a
 * service start. Device.runStartedService then runs the service, and UploadTest.download reads the
 * result back from the server.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.NEIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private final Context app = Device.app();
    private String folder;

    @Before
    public void setUp() throws Exception {
        Device.installNotesApp();
        Device.linkedDropbox();
        // The device folder sits at the root and has slashes on both sides, so file names can be
        // appended directly.
        folder = "/" + Dropbox.getFolderName(app) + "/";
        UploadTest.writeBackup("auto");
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to its receivers before the test checks for a started
        // service.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The DetailedState is taken by the name of the given state (CONNECTED gives CONNECTED), so
     * the two match.
     */
    private static Intent networkChange(int type, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    private boolean pending() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(TransferService.PREF_UPLOAD_PENDING, false);
    }

    /**
     * After a successful retry the receiver is expected to be DISABLED, so it no longer wakes on
     * network changes.
     */
    private int networkReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, OnNetworkChangedReceiver.class));
    }

    @Test
    public void uploadsWhatTheNotesAppAsksFor() throws Exception {
        // Without an extra, the auto backup is uploaded as autobackup_last.zip; with
        // EXTRA_MANUAL_BACKUP_PATH, the given file goes to manualbackup.zip.
        broadcast(new Intent(NEIntent.ACTION_TRIGGER_DROPBOX_UPLOAD));
        Device.runStartedService();
        assertEquals("auto", UploadTest.download(folder + "autobackup_last.zip"));

        File manual = new File(app.getFilesDir(), "manual.zip");
        Files.write(manual.toPath(), "manual".getBytes());
        broadcast(new Intent(NEIntent.ACTION_TRIGGER_DROPBOX_UPLOAD).putExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH, manual.getPath()));
        Device.runStartedService();
        assertEquals("manual", UploadTest.download(folder + "manualbackup.zip"));

        // With wifi-only on and no active network, the upload is refused with the no_connection
        // toast, and the pending flag stays false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_pref_wifi_only), true).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(new Intent(NEIntent.ACTION_TRIGGER_DROPBOX_UPLOAD).putExtra(NEIntent.EXTRA_MANUAL_BACKUP_PATH, manual.getPath()));
        Device.runStartedService();
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(pending());
    }

    @Test
    public void retriesAPendingUploadOnWifi() throws Exception {
        // Sets up the state of a deferred upload: the pending flag is on and the network receiver
        // is enabled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(TransferService.PREF_UPLOAD_PENDING, true).commit();
        TransferService.setReceiverEnabled(app, true);
        // Neither a mobile connection nor a Wi-Fi disconnect starts the service.
        broadcast(networkChange(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        broadcast(networkChange(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertNull(shadowOf(Device.app()).peekNextStartedService());

        // Only a Wi-Fi connection starts it, and success clears the pending flag and disables the
        // receiver.
        broadcast(networkChange(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        Device.runStartedService();
        assertEquals("auto", UploadTest.download(folder + "autobackup_last.zip"));
        assertFalse(pending());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, networkReceiverState());

        // When the receiver is on but nothing is pending, a Wi-Fi connection starts nothing and
        // the receiver is switched off again.
        TransferService.setReceiverEnabled(app, true);
        broadcast(networkChange(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertNull(shadowOf(Device.app()).peekNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, networkReceiverState());
    }
}
