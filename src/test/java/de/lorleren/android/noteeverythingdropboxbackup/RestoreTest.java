/*
 * Drives a restore from dashboard button 3 through a chain of list dialogs: devices, then that
 * device's backup files, then the file's revisions. Picking a revision downloads it and broadcasts
 * ACTION_START_RESTORE_ACTIVITY. put uploads through the app's own Dropbox client, so files land
 * on the DropboxServer of Device.linkedDropbox. Device folders such as "/1#Phone" are listed by
 * the part after '#'. The error test walks the flow stage by stage.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import de.lorleren.android.noteeverything.NEIntent;
import de.lorleren.android.noteeverything.provider.NoteEverythingAuthorities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DropboxServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Before
    public void setUp() {
        Device.installNotesApp();
    }

    /**
     * put needs a stored token, so it is called only after Device.linkedDropbox.
     */
    private static void put(String path, String content) throws Exception {
        Dropbox.getClient(Device.app()).files().uploadBuilder(path).uploadAndFinish(new ByteArrayInputStream(content.getBytes()));
    }

    /** Clicks the restore button and then the first row of each list dialog, as many as given. */
    private static MainActivity restore(int rows) {
        // Each pick(0) answers the latest dialog with its first row, so rows is the number of
        // stages to go through.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.click(main, 3);
        for (int i = 0; i < rows; i++) {
            pick(0);
        }
        return main;
    }

    /**
     * Idling after the click lets the next dialog or the download work run before anything is
     * checked.
     */
    private static void pick(int row) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Collects one text view per row: txtTitle holds the names, and in the revision dialog txtDate
     * holds the size.
     */
    private static String rows(int id) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return rows.toString();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void restoresTheChosenRevision() throws Exception {
        Device.linkedDropbox();
        // "/photos" has no '#', and notes.txt is not a backup zip, so neither one appears in the
        // lists below.
        put("/photos/a.jpg", "photo");
        put("/1#Phone/autobackup_last.zip", "older");
        // The second upload to the same path makes a second revision of the file.
        put("/1#Phone/autobackup_last.zip", "newer");
        put("/1#Phone/manualbackup.zip", "manual");
        put("/1#Phone/notes.txt", "text");
        put("/2#Tablet/autobackup_last.zip", "tablet");

        restore(0);
        assertEquals("[Phone, Tablet]", rows(R.id.txtTitle));
        pick(0);
        assertEquals("[autobackup_last.zip, manualbackup.zip]", rows(R.id.txtTitle));
        pick(0);
        // Two revisions are listed, each 0kB because their contents are a few bytes; picking row 1
        // restores "older", so the newer one is listed first.
        assertEquals("[0kB, 0kB]", rows(R.id.txtDate));
        pick(1);

        // The download ends at 100 percent and writes the chosen revision to dropbox_recovery.zip
        // in the backup path.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        File recovery = new File(Dropbox.getBackupPath(Device.app()), "dropbox_recovery.zip");
        assertEquals("older", new String(Files.readAllBytes(recovery.toPath())));
        List<android.content.Intent> broadcasts = shadowOf(Device.app()).getBroadcastIntents();
        assertEquals(NEIntent.ACTION_START_RESTORE_ACTIVITY, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aDownloadEndingAfterARotationStartsTheRestore() throws Exception {
        Device.linkedDropbox();
        put("/1#Phone/autobackup_last.zip", "backup");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.click(main.get(), 3);
        pick(0);
        pick(0);
        // rotateWhile holds back the download, recreates the activity and then runs it, so the
        // restore must start even though the activity that began it is gone.
        Device.rotateWhile(main, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0));
        List<android.content.Intent> broadcasts = shadowOf(Device.app()).getBroadcastIntents();
        assertEquals(NEIntent.ACTION_START_RESTORE_ACTIVITY, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void restoreErrorsAreShown() throws Exception {
        // With a server but no token, restore stops at once with the link_first toast.
        Device.dropbox();
        restore(0);
        assertEquals(Device.app().getString(R.string.link_first), ShadowToast.getTextOfLatestToast());

        DropboxServer server = Device.linkedDropbox();
        restore(0);
        // Linked but empty, the device dialog shows no_devices_found as its message.
        assertEquals(Device.app().getString(R.string.no_devices_found), message());

        put("/1#Phone/notes.txt", "text");
        // One pick opens the device, whose only file is not a backup.
        restore(1);
        assertEquals(Device.app().getString(R.string.no_backups_found), message());

        put("/1#Phone/autobackup_last.zip", "backup");
        // With no provider under the interchange authority, three picks reach the download, which
        // ends with the error_file_io toast.
        ShadowContentResolver.registerProviderInternal(NoteEverythingAuthorities.INTERCHANGE_AUTHORITY, null);
        restore(3);
        assertEquals(Device.app().getString(R.string.error_file_io), ShadowToast.getTextOfLatestToast());

        // A revoked token gives the auth error and also removes the stored token.
        server.revokeTokens();
        restore(0);
        assertEquals(Device.app().getString(R.string.error_auth), ShadowToast.getTextOfLatestToast());
        assertFalse(Dropbox.hasToken(Device.app()));
    }
}
