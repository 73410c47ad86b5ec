/*
 * Holds the alarm settings for one note reminder and carries them between Android components as a
 * Parcelable. The settings are the note Uri, title and type, the repeat limit, interval and count,
 * the ringtone, the vibration pattern, the LED color and whether to wake the screen. An instance
 * is built in one of two ways: from the current row of a notes cursor plus explicit alarm
 * settings, or rebuilt from a Parcel through CREATOR.
 */
package de.lorleren.android.noteeverything.alarm;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.lorleren.android.noteeverything.provider.DBNotes;

public class ReminderAlarm implements Parcelable {
	
	public Uri noteUri;
	public String noteTitle;
	public int noteType;
	
	public int maxRepeats;
	public int repeatInterval;
	public int repeats;
	
	public Uri ringtone;
	public boolean vibrate;
	public long[] vibratePattern;
	public int ledColor;
	public boolean wakeScreen;
	public static final String ALARM_INTENT_DATA = "alarm_intent_data";
	
	public static final String ALARM_RAW_DATA = "alarm_raw_data";
	
	public int getId() {
		return noteUri != null ? Integer.valueOf(noteUri.getLastPathSegment()) : -1;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(noteUri, flags);
		dest.writeString(noteTitle);
		dest.writeInt(noteType);
		dest.writeInt(maxRepeats);
		dest.writeInt(repeats);
		dest.writeInt(repeatInterval);
		dest.writeInt(vibrate ? 1 : 0);
		dest.writeParcelable(ringtone, flags);
		// The array length goes first so the reader can size the array before readLongArray fills
		// it. vibratePattern must therefore be non-null here.
		dest.writeInt(vibratePattern.length);
		dest.writeLongArray(vibratePattern);
		dest.writeInt(ledColor);
		dest.writeInt(wakeScreen ? 1 : 0);
	}
	
	public static final Parcelable.Creator<ReminderAlarm> CREATOR = new Parcelable.Creator<ReminderAlarm>() {
		
		@Override
		public ReminderAlarm createFromParcel(Parcel source) {
			return new ReminderAlarm(source);
		}
		
		
		@Override
		public ReminderAlarm[] newArray(int size) {
			return new ReminderAlarm[size];
		}
	};
	
	public ReminderAlarm(Parcel in) {
		noteUri = in.readParcelable(null);
		noteTitle = in.readString();
		noteType = in.readInt();
		maxRepeats = in.readInt();
		repeats = in.readInt();
		repeatInterval = in.readInt();
		vibrate = in.readInt() == 1;
		ringtone = in.readParcelable(null);
		vibratePattern = new long[in.readInt()];
		in.readLongArray(vibratePattern);
		ledColor = in.readInt();
		wakeScreen = in.readInt() == 1;
	}
	
	/**
	 * Reads title and type by column name from the cursor's current row, so the cursor must be
	 * positioned and contain both columns. The repeat count starts at 0, and ringtone stays null
	 * when no default is given.
	 */
	public ReminderAlarm(Cursor c, Uri noteUri, int repeatCount, int repeatInterval, 
			String defaultRingtone, boolean vibrate, long[] vibratePattern, int defaultLedColor, boolean wakeScreen) {
		this.noteUri = noteUri;
		noteTitle = c.getString(c.getColumnIndex(DBNotes.TITLE));
		noteType = c.getInt(c.getColumnIndex(DBNotes.TYPE));
		this.maxRepeats = repeatCount;
		repeats = 0;
		this.repeatInterval = repeatInterval;
		
		if (defaultRingtone != null) {
			this.ringtone = Uri.parse(defaultRingtone);
		}
		this.vibrate = vibrate;
		this.vibratePattern = vibratePattern;
		this.ledColor = defaultLedColor;
		this.wakeScreen = wakeScreen;
	}
	
}
