package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The app's properties, read from the JAD by the MIDlet, and text wrapping for the text pages.
 */
public final class AppUtils {

	public static String version;
	public static String vendor;
	public static String appName;
	public static String smId;
	public static String statsId;
	public static String iof;
	public static int smIdValue;

	/**
	 * Breaks text at spaces into lines no wider than width; a single word wider than that keeps a
	 * line of its own.
	 */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		// Looping while start <= length makes text that is empty or ends in a space still yield a
		// last, empty word. For "a b", start runs 0, 2, 4, and the loop stops at 4 > 3.
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			// The empty-line check keeps a word that is too wide on its own line instead of
			// emitting an empty line before it.
			if (line.length() > 0 && font.stringWidth(joined) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		// The last line is always added, so empty text gives one empty line.
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
