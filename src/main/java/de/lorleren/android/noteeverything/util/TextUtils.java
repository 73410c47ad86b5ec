/*
 * Small null-tolerant helpers for note text: shortening it, splitting a title line off a body and
 * comparing strings.
 */
package de.lorleren.android.noteeverything.util;

public class TextUtils {
	private static final int MAX_TITLE_LENGTH = 50;
	
	public static String ellipsize(String text, int maxLength) {
		if (text == null) {
			return text;
		}
		
		if (text.length() > maxLength) {
			// Three characters are kept for the dots, so maxLength 10 on a 12-character text keeps
			// 7 characters and the result is exactly 10 long.
			return text.substring(0, maxLength -3) + "...";
		} else {
			return text;
		}
	}
	
	public static String getBodyWithoutTitle(String body, String title) {
		if (title.length() < body.length()) {
			return body.substring(title.length());
		}
		return "";
	}
	
	public static String getTitleFromBody(String body) {
		if (body == null) {
			return "";
		}
		
		int end = body.indexOf("\n");

		// The title ends at the first newline only when that lies within 50 characters; a newline
		// at index 0 or none at all falls back to 50, and the end is then capped at the body
		// length.
		if (end > 0 && end <= MAX_TITLE_LENGTH) {
			;
		} else {
			end = MAX_TITLE_LENGTH;
		}

		if (body.length() < end) {
			end  = body.length();
		}
		
		return body.substring(0, end).replace("\n", "");
	}
	
	public static boolean equals(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return true;
		}
		if (s1 == null) {
			return s2.equals(s1);
		}
		return (s1.equals(s2));
	}
	
	public static boolean notEquals(String s1, String s2) {
		return !equals(s1, s2);
	}
	
	public static String nvl(String s) {
		return s == null ? "" : s;
	}
}
