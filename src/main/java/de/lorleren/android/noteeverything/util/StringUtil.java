package de.lorleren.android.noteeverything.util;

import java.util.ArrayList;

public class StringUtil {
	
	public static String[] split(String source, String splitchar) {
		String[] result = null;
		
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
		
		result = tmp.toArray(new String[0]);
		
		return result;
	}

	public static int[] textStats(String sourceText) {
		if (sourceText == null) {
			return new int[] {0, 0};
		}
		
		int length = sourceText.length();
		int charCount = 0;
		int wordCount = 0;
		boolean blank = true;
		
		CharSequence cs = null;
		// A word is counted at each step from whitespace to non-whitespace. For example, "  ab c"
		// gives 3 characters and 2 words.
		for (int i = 0; i < length; i++) {
			cs = sourceText.subSequence(i, i+1);
			boolean empty = Character.isWhitespace(cs.charAt(0));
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
