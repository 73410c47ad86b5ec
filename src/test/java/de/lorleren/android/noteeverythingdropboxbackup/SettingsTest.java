/*
 * Checks the settings screen opened from dashboard button 1, where the device_name preference
 * renames the device's Dropbox folder. setUp installs the notes app and starts MainActivity, and
 * each test clicks through it. A rename runs in the background and needs a linked Dropbox. Later
 * uploads go into the renamed folder. The wifi-only checkbox writes its key to the default
 * preferences.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import com.dropbox.core.v2.files.Metadata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Device.installNotesApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The click only starts an intent, so PreferencesActivity is built from the intent that was
     * started last.
     */
    private PreferencesActivity openSettings() {
        Device.click(main, 1);
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Calls the change listener directly, as the preference would when edited, and then idles so
     * the background rename finishes.
     */
    private static void rename(PreferencesActivity settings, String name) {
        Preference deviceName = settings.getPreferenceScreen().findPreference("device_name");
        deviceName.getOnPreferenceChangeListener().onPreferenceChange(deviceName, name);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lists the display paths at the Dropbox root, which shows which device folders exist.
     */
    private static List<String> rootFolders() throws Exception {
        List<String> names = new ArrayList<String>();
        for (Metadata m : Dropbox.getClient(Device.app()).files().listFolder("").getEntries()) {
            names.add(m.getPathDisplay());
        }
        return names;
    }

    @Test
    public void renamesTheDeviceFolder() throws Exception {
        Device.linkedDropbox();
        UploadTest.writeBackup("backup");
        // The first upload creates the folder under the old name, so the rename has an existing
        // folder to move.
        Device.click(main, 2);
        Device.runStartedService();

        PreferencesActivity settings = openSettings();
        assertEquals("Settings", ((Toolbar) settings.findViewById(R.id.action_bar)).getTitle().toString());
        Preference deviceName = settings.getPreferenceScreen().findPreference("device_name");
        // With no name set, the summary shows Build.MODEL after sanitizing.
        assertEquals(Dropbox.sanitizeDeviceName(Build.MODEL), deviceName.getSummary().toString());

        // Sanitizing keeps the spaces but turns '#', '(' and ')' into '_', so "Kitchen #2 (old)"
        // becomes "Kitchen _2 _old_".
        rename(settings, "Kitchen #2 (old)");
        String folder = "/" + InstallationId.id(main) + "#Kitchen _2 _old_";
        // Only one root folder remains, named installation id, '#', then the new name, so the old
        // folder was renamed rather than copied.
        assertEquals("[" + folder + "]", rootFolders().toString());
        assertEquals("Kitchen _2 _old_", deviceName.getSummary().toString());
        assertEquals("Kitchen _2 _old_", Dropbox.getDeviceName(main));

        UploadTest.writeBackup("next");
        Device.click(main, 2);
        Device.runStartedService();
        // The next upload lands in the renamed folder.
        assertEquals("next", UploadTest.download(folder + "/autobackup_last.zip"));

        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference(main.getString(R.string.key_pref_wifi_only))).setChecked(true);
        // Ticking the box writes key_pref_wifi_only to the default preferences, the same key
        // ReceiverTest sets to block uploads without a network.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(main.getString(R.string.key_pref_wifi_only), false));
    }

    @Test
    public void aRenameEndingAfterARotationSavesTheName() {
        Device.linkedDropbox();
        Device.click(main, 1);
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Preference deviceName = settings.get().getPreferenceScreen().findPreference("device_name");
        // The rename is started, the screen is recreated, and then the background work runs; the
        // name must still be saved.
        Device.rotateWhile(settings, () -> deviceName.getOnPreferenceChangeListener().onPreferenceChange(deviceName, "Hall"));
        assertEquals("Hall", Dropbox.getDeviceName(main));
    }

    @Test
    public void anUnlinkedRenameFails() {
        String before = Dropbox.getDeviceName(main);
        // Without a linked Dropbox, the rename fails with the error_rename toast and the stored
        // name stays as it was.
        rename(openSettings(), "Kitchen");
        assertEquals(main.getString(R.string.error_rename), ShadowToast.getTextOfLatestToast());
        assertEquals(before, Dropbox.getDeviceName(main));
    }
}
