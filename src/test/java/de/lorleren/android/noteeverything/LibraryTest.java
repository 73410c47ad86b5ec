/*
 * Checks helper code from the notes app library by comparing each call against literal
 * expectations, so every assertion pins down one rule of that helper. Robolectric runs the tests
 * so that Android classes such as Uri, Parcel, MatrixCursor and SharedPreferences work on the JVM.
 * The date test writes the default preferences, and the settings test registers NotesAppProvider
 * under the notes app authority so DBSettings reaches it through a ContentResolver. Robolectric
 * resets this state between tests.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentResolver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.alarm.ReminderAlarm;
import de.lorleren.android.noteeverything.provider.DBChecklistItem;
import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.provider.DBNotes;
import de.lorleren.android.noteeverything.provider.DBSettings;
import de.lorleren.android.noteeverything.provider.NoteEverythingAuthorities;
import de.lorleren.android.noteeverything.provider.ProviderHelper;
import de.lorleren.android.noteeverything.util.DateFormatter;
import de.lorleren.android.noteeverything.util.StringUtil;
import de.lorleren.android.noteeverything.util.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.NotesAppProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Paths are built with the real separator, so these expectations hold whatever its value.
     */
    private static final String S = DBFolders.SEPARATOR;

    @Test
    public void folderPaths() {
        // getParent drops the last segment: a,b,c joined by S gives a and b joined by S.
        assertEquals("a" + S + "b", DBFolders.getParent("a" + S + "b" + S + "c"));
        // A top-level folder has the separator itself as its parent, and so do RECYCLE_BIN and
        // ALL; a null path gives null.
        assertEquals(S, DBFolders.getParent("a"));
        assertEquals(S, DBFolders.getParent(DBFolders.RECYCLE_BIN));
        assertEquals(S, DBFolders.getParent(DBFolders.ALL));
        assertNull(DBFolders.getParent(null));
        // Depth counts levels below the top, so three segments give 2 and a single segment gives
        // 0.
        assertEquals(2, DBFolders.getDepthLevel("a" + S + "b" + S + "c"));
        assertEquals(0, DBFolders.getDepthLevel("a"));
        assertEquals(0, DBFolders.getDepthLevel(DBFolders.RECYCLE_BIN));
    }

    @Test
    public void textHelpers() {
        // split drops a trailing empty piece ("a,b," gives [a, b]) but keeps a leading one (",a"
        // gives ["", a]).
        assertEquals("[a, b]", Arrays.toString(StringUtil.split("a,b,", ",")));
        assertEquals("[, a]", Arrays.toString(StringUtil.split(",a", ",")));
        assertEquals("[a]", Arrays.toString(StringUtil.split("a", ",")));
        assertArrayEquals(new int[] {3, 2}, StringUtil.textStats("  ab c"));
        // With a limit of 10, seven characters are kept and "..." is added, so the result is
        // exactly 10 long; a string within the limit comes back unchanged.
        assertEquals("abcdefg...", TextUtils.ellipsize("abcdefghijkl", 10));
        assertEquals("abc", TextUtils.ellipsize("abc", 10));
        // Only the title is removed and the newline after it stays; a note that is just its title
        // gives an empty body.
        assertEquals("\nbody", TextUtils.getBodyWithoutTitle("title\nbody", "title"));
        assertEquals("", TextUtils.getBodyWithoutTitle("title", "title"));
        // A 60-character first line checks the length cap: getTitleFromBody keeps only its first
        // 50 characters.
        char[] sixty = new char[60];
        Arrays.fill(sixty, 'x');
        String longLine = new String(sixty);
        assertEquals("title", TextUtils.getTitleFromBody("title\nbody"));
        assertEquals(longLine.substring(0, 50), TextUtils.getTitleFromBody(longLine + "\nbody"));
        // A leading empty line is skipped, so the title comes from the first non-empty line.
        assertEquals("title", TextUtils.getTitleFromBody("\ntitle"));
        // equals treats two nulls as equal and null against a string as unequal in either order;
        // nvl turns null into "".
        assertTrue(TextUtils.equals(null, null));
        assertFalse(TextUtils.equals(null, "a") || TextUtils.equals("a", null));
        assertTrue(TextUtils.notEquals("a", "b"));
        assertEquals("", TextUtils.nvl(null));
    }

    @Test
    public void datesFollowTheDateformatPreference() {
        // A fixed timestamp makes the formatted strings repeatable.
        Date date = new Date(1700000000000L);
        DateFormat time = android.text.format.DateFormat.getTimeFormat(RuntimeEnvironment.getApplication());
        // With no dateformat preference, the short form is the system date format, a space, then
        // the system time format.
        DateFormatter system = new DateFormatter(RuntimeEnvironment.getApplication());
        assertEquals(android.text.format.DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(date)
                + " " + time.format(date), system.formatShortDateTime(date));

        // commit writes synchronously, and a new DateFormatter is built afterwards so that it sees
        // the pattern.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dateformat", "dd.MM.yyyy").commit();
        DateFormatter pattern = new DateFormatter(RuntimeEnvironment.getApplication());
        String day = new java.text.SimpleDateFormat("dd.MM.yyyy").format(date);
        String weekday = new java.text.SimpleDateFormat("EEE").format(date);
        // With a pattern set, the long forms put the short weekday and a comma before the date,
        // the time part still uses the system time format, and formatDay gives the full weekday
        // name.
        assertEquals(weekday + ", " + day, pattern.formatLongDate(date));
        assertEquals(weekday + ", " + day + " " + time.format(date), pattern.formatLongDateTime(date));
        assertEquals(time.format(date), pattern.formatTime(date));
        assertEquals(new java.text.SimpleDateFormat("EEEE").format(date), pattern.formatDay(date));
        assertEquals(weekday + ", " + day + " " + time.format(date), pattern.formatLongDateTimeForPicker(date));
    }

    @Test
    public void noteMimeTypes() {
        // A known type maps to its MIME type; a type code with no mapping gives null.
        assertEquals("vnd.android.cursor.item/noteeverything.checklist", DBNotes.getNoteMimeType(DBNotes.Types.CHKLST));
        assertNull(DBNotes.getNoteMimeType(42));
    }

    @Test
    public void contentUrisAndQueryFlags() {
        // The note URI is built by hand from the authority, so the expected strings do not come
        // from the code under test.
        Uri note = Uri.parse("content://" + NoteEverythingAuthorities.AUTHORITY + "/notes/5");
        assertEquals(note + "/checklistitems", DBChecklistItem.getContentUri(5).toString());
        // The id overload and the URI overload give equal URIs; the sort variants add sort_inc or
        // sort_dec under checklistitems.
        assertEquals(DBChecklistItem.getContentUri(5), DBChecklistItem.getContentUri(note));
        assertEquals(note + "/checklistitems/sort_inc", DBChecklistItem.getContentUriSortInc(note).toString());
        assertEquals(note + "/checklistitems/sort_dec", DBChecklistItem.getContentUriSortDec(note).toString());

        // Each add method is checked by its matching has method, and a plain URI carries none of
        // the three flags.
        assertTrue(ProviderHelper.hasPreserveMaintenanceFieldsParameter(ProviderHelper.addPreserveMaintenanceFieldsParameter(note)));
        assertTrue(ProviderHelper.hasDirectDeleteParameter(ProviderHelper.addDirectDeleteParameter(note)));
        assertTrue(ProviderHelper.hasCallerIsSyncAdapterParameter(ProviderHelper.addCallerIsSyncAdapterParamenter(note)));
        assertFalse(ProviderHelper.hasPreserveMaintenanceFieldsParameter(note) || ProviderHelper.hasDirectDeleteParameter(note)
                || ProviderHelper.hasCallerIsSyncAdapterParameter(note));
    }

    @Test
    public void reminderAlarmsTravelThroughAParcel() {
        // The cursor has only the TITLE and TYPE columns and must sit on its row before
        // ReminderAlarm reads the title and type from it.
        MatrixCursor note = new MatrixCursor(new String[] {DBNotes.TITLE, DBNotes.TYPE});
        note.addRow(new Object[] {"Dentist", DBNotes.Types.TEXT});
        note.moveToFirst();
        ReminderAlarm alarm = new ReminderAlarm(note, Uri.withAppendedPath(DBNotes.CONTENT_URI, "42"), 3, 5,
                "content://media/ring", true, new long[] {100, 200}, 0xff00ff00, true);
        // repeats is set after construction, so the parcel round trip is checked for it as well as
        // for the constructor arguments.
        alarm.repeats = 2;
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed, or createFromParcel would start reading at the end of
        // what was written.
        parcel.setDataPosition(0);
        ReminderAlarm copy = ReminderAlarm.CREATOR.createFromParcel(parcel);
        note.close();

        // Comparing two lists covers every field in one assertion; the ringtone string comes back
        // as a Uri.
        assertEquals(Arrays.asList(alarm.noteUri, "Dentist", DBNotes.Types.TEXT, 3, 2, 5, Uri.parse("content://media/ring"), true, 0xff00ff00, true),
                Arrays.asList(copy.noteUri, copy.noteTitle, copy.noteType, copy.maxRepeats, copy.repeats, copy.repeatInterval,
                        copy.ringtone, copy.vibrate, copy.ledColor, copy.wakeScreen));
        assertArrayEquals(new long[] {100, 200}, copy.vibratePattern);
        // getId comes from the note URI ending in 42, and it falls back to -1 once noteUri is
        // null.
        assertEquals(42, copy.getId());
        copy.noteUri = null;
        assertEquals(-1, copy.getId());
    }

    @Test
    public void sharedSettingsGoThroughTheNotesAppsProvider() {
        // Registering the provider under the notes app authority lets the DBSettings calls through
        // the resolver reach it.
        Robolectric.setupContentProvider(NotesAppProvider.class, NoteEverythingAuthorities.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        DBSettings.setSettingValue(resolver, "sync/account name", "first");
        // Writing the same key twice leaves the later value, and a key that was never set reads as
        // null.
        DBSettings.setSettingValue(resolver, "sync/account name", "second");
        assertEquals("second", DBSettings.getSettingValue(resolver, "sync/account name"));
        assertNull(DBSettings.getSettingValue(resolver, DBSettings.Keys.CONNECTED_ACCOUNT));
    }
}
