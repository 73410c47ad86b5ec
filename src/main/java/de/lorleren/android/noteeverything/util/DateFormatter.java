/*
 * Builds date, weekday and time formatters once from the "dateformat" preference and the device
 * settings, then formats Date values with them. The value "system" picks Android's locale date
 * formats and sets isSystem; any other value is used as a SimpleDateFormat pattern. The weekday
 * and time formatters never depend on that preference, so every combined method joins a possibly
 * custom date with the system time format.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
	protected boolean isSystem = false;
	
	protected DateFormat dateFormatter;
	protected DateFormat longDateFormatter;
	protected DateFormat dayFormatter;
	protected DateFormat shortDayFormatter;
	protected DateFormat timeFormatter;
	
	public DateFormatter(Context ctx) {
		try {
			
			String sdfStr = PreferenceManager.getDefaultSharedPreferences(ctx).
					getString("dateformat", "system");
		
			if ("system".equals(sdfStr)) {
				dateFormatter = android.text.format.DateFormat.getDateFormat(ctx);
				longDateFormatter = android.text.format.DateFormat.getLongDateFormat(ctx);
				isSystem = true;
			} else {
				dateFormatter = new SimpleDateFormat(sdfStr);
				// The long form is the custom pattern with the abbreviated weekday and a comma in
				// front, so a pattern P becomes "EEE, P".
				longDateFormatter = new SimpleDateFormat("EEE, " + sdfStr);
			}
			
			dayFormatter = new SimpleDateFormat("EEEEE");
			shortDayFormatter = new SimpleDateFormat("EEE");
			timeFormatter = android.text.format.DateFormat.getTimeFormat(ctx);
		
		} catch (NullPointerException ne) {
			;
		}
	}

	public String formatShortDate(Date d) {
		return dateFormatter.format(d);
	}
	
	public String formatLongDate(Date d) {
		return longDateFormatter.format(d);
	}

	public String formatShortDateTime(Date d) {
		return dateFormatter.format(d) + " " + timeFormatter.format(d);
	}
	
	public String formatLongDateTime(Date d) {
		return longDateFormatter.format(d) + " " + timeFormatter.format(d);
	}

	public String formatTime(Date d) {
		return timeFormatter.format(d);
	}
	
	public String formatDay(Date d) {
		return dayFormatter.format(d);
	}
	
	public String formatLongDateTimeForPicker(Date d) {
		return shortDayFormatter.format(d) + ", " + dateFormatter.format(d) + " " + timeFormatter.format(d);
	}
	
}
