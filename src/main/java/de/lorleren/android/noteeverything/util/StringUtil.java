package de.lorleren.android.noteeverything.util;

import java.util.ArrayList;

public class StringUtil {
	
	public static String[] split(String source, String splitchar) {
		if (source == null) {
			return new String[0];
		}
		
		StringBuilder buf = new StringBuilder(source);
		ArrayList<String> tmp = new ArrayList<String>();
		
		int pos = buf.indexOf(splitchar);
		// A trailing piece is added only when it is non-empty, so "a,b," gives [a, b] while ",a"
		// gives ["", a] and "a" gives [a].
		while (pos > -1) {
			tmp.add(buf.substring(0, pos));
			buf.delete(0, pos + 1);
			pos = buf.indexOf(splitchar);
		}
		if (buf.length() > 0) {
			tmp.add(buf.toString());
		}
		
		return tmp.toArray(new String[0]);
	}

	public static int[] textStats(String sourceText) {
		if (sourceText == null) {
			return new int[] {0, 0};
		}
		
		int length = sourceText.length();
		int charCount = 0;
		int wordCount = 0;
		boolean blank = true;
		
		// A word is counted at each step from whitespace to non-whitespace. For example, "  ab c"
		// gives 3 characters and 2 words.
		for (int i = 0; i < length; i++) {
			boolean empty = Character.isWhitespace(sourceText.charAt(i));
			if (!empty) {
				charCount++;
			}
			if (blank && !empty) {
				wordCount++;
			}
			blank = empty;
		}
		return new int[] {charCount, wordCount};
	}
}
