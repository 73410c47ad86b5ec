package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.dropbox.core.v2.DbxClientV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Rebuilt by setUp before each test, so no activity state carries over between tests.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Device.installNotesApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Overwrites autobackup_last.zip, the file the uploads read, with the string's bytes in the
     * platform's default charset.
     */
    static void writeBackup(String content) throws Exception {
        Files.write(new File(Dropbox.getBackupPath(Device.app()), "autobackup_last.zip").toPath(), content.getBytes());
    }

    /**
     * Reads the whole remote file into memory; a path with no file makes the SDK throw rather than
     * return an empty string.
     */
    static String download(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Dropbox.getClient(Device.app()).files().download(path).download(out);
        return out.toString();
    }

    private static String notificationText(int id) {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id).extras.getCharSequence("android.text").toString();
    }

    @Test
    public void uploadsTheBackupIntoTheDeviceFolder() throws Exception {
        Device.linkedDropbox();
        writeBackup("first");
        Device.click(main, 2);
        Device.runStartedService();

        // The remote folder joins the installation id and the device name with '#'; an id "abc" on
        // a device named "Pixel" gives "/abc#Pixel/autobackup_last.zip".
        String path = "/" + InstallationId.id(main) + "#" + Dropbox.getDeviceName(main) + "/autobackup_last.zip";
        assertEquals("first", download(path));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The default 0 stands for no upload recorded, so any positive time shows that the upload
        // was stored.
        assertTrue(prefs.getLong(TransferService.PREF_LAST_UPLOAD, 0) > 0);
        // The default is true, so a missing key fails the check instead of passing it.
        assertFalse(prefs.getBoolean(TransferService.PREF_UPLOAD_PENDING, true));
        assertEquals(TransferService.ACTION_UPLOAD_COMPLETED, shadowOf(Device.app()).getBroadcastIntents().get(0).getAction());

        writeBackup("second");
        Device.click(main, 2);
        Device.runStartedService();
        DbxClientV2 client = Dropbox.getClient(main);
        // Two uploads to one path must leave one file with two revisions, which proves the second
        // upload replaced the first instead of being stored beside it.
        assertEquals(2, client.files().listRevisions(path, 50L).getEntries().size());
        assertEquals("second", download(path));
    }

    @Test
    public void failedUploadsTellWhy() throws Exception {
        // Dropbox is not linked in this step, so the service can only post the not-linked notice,
        // which has its own notification id.
        Device.dropbox();
        Device.click(main, 2);
        Device.runStartedService();
        assertEquals(main.getString(R.string.not_linked_desc), notificationText(4711));

        Device.linkedDropbox();
        Device.click(main, 2);
        Device.runStartedService();
        // No backup has been written in this test yet, so the upload fails while reading the file,
        // and the notification carries that reason.
        assertEquals("can't read file", notificationText(TransferService.NOTIFICATION_ID));

        writeBackup("content");
        // commit() writes synchronously, so the service started by the next click already sees
        // Wi-Fi-only mode.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_pref_wifi_only), true).commit();
        // A null active network means the device is offline. With Wi-Fi-only set, the upload must
        // be kept pending, and the network-change receiver must be enabled so that it can retry
        // later.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Device.click(main, 2);
        Device.runStartedService();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(TransferService.PREF_UPLOAD_PENDING, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, main.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(main, OnNetworkChangedReceiver.class)));
    }
}
