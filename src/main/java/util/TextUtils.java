/*
 * Static string helpers for a minutes:seconds clock and for joining a collection with a separator.
 */
package util;

import java.util.Collection;
import java.util.Iterator;

public abstract class TextUtils {

	// Formats milliseconds as mm:ss
	public static String formatTime(long msec) {
		// For example, 754000 ms gives 754 s, then 12 min and 34 s, which prints "12:34". Minutes
		// above 99 print all their digits, so 125 minutes gives "125:".
		long sec = msec / 1000L;
		long min = sec / 60L;
		sec -= min * 60L;
		long chSec = sec / 10L;
		long chMin = min / 10L;
		StringBuilder sb = new StringBuilder();
		sb.append("").append(chMin).append((min - chMin * 10L)).
			append(":").append(chSec).append(sec - chSec * 10L);
		return sb.toString();
	}

	/**
	 * Puts the separator only between elements, so an empty collection gives "" and one element
	 * gives just that element; null elements append as "null".
	 */
	public static String join(Collection c, String sep) {
		StringBuilder sb = new StringBuilder();
		for(Iterator i = c.iterator(); i.hasNext();) {
			sb.append(i.next());
			if (i.hasNext())
				sb.append(sep);
		}
		return sb.toString();
	}
}
