/*
 * Checks what MainActivity shows for the installed notes app packages and how the last-upload line
 * refreshes. Each check builds a new activity after changing the installed packages, so that the
 * new state is seen. The order of the errors is fixed: first a missing app, then an old version,
 * then a missing Pro edition. Once both packages are present the dashboard grid appears with four
 * buttons in fixed positions, which the other tests click by index.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import de.lorleren.android.noteeverything.util.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhyTheDashboardIsHidden() {
        MainActivity activity = start();
        // With nothing installed, the first error is that the notes app is missing.
        assertEquals(activity.getString(R.string.note_everything_not_installed), text(activity, R.id.txtError));

        // Version code 77 is reported as outdated, while 78 passes this check and moves on to the
        // Pro check.
        Device.install("de.lorleren.android.noteeverything", 77);
        activity = start();
        assertEquals(activity.getString(R.string.note_everything_outdated), text(activity, R.id.txtError));

        Device.install("de.lorleren.android.noteeverything", 78);
        activity = start();
        assertEquals(activity.getString(R.string.note_everything_pro_not_installed), text(activity, R.id.txtError));
        // While any error is shown, the dashboard layout stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutDash).getVisibility());
    }

    @Test
    public void showsTheFourButtonsAndTheLastUpload() {
        Device.install("de.lorleren.android.noteeverything", 78);
        Device.install("de.lorleren.android.noteeverythingpro", 1);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDash).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.grdDash);
        // Indices 0 to 3 are link, settings, upload and restore; Device.click in the other tests
        // relies on this order.
        assertEquals(4, grid.getAdapter().getCount());
        String[] buttons = new String[4];
        for (int i = 0; i < 4; i++) {
            buttons[i] = ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString();
        }
        assertEquals("[Link to Dropbox, Settings, Upload now, Restore from Dropbox]", java.util.Arrays.toString(buttons));
        // With no PREF_LAST_UPLOAD stored, the line reads "never".
        assertEquals("Last upload: never", text(activity, R.id.txtLastUpdate));

        long time = 1700000000000L;
        // The time is stored first and then ACTION_UPLOAD_COMPLETED is broadcast; the expected
        // text uses the same DateFormatter, so it matches in any locale.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(TransferService.PREF_LAST_UPLOAD, time).commit();
        activity.sendBroadcast(new android.content.Intent(TransferService.ACTION_UPLOAD_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertEquals("Last upload: " + new DateFormatter(activity).formatShortDateTime(new Date(time)),
                text(activity, R.id.txtLastUpdate));
    }
}
