package ralrarex.android.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * String helpers: literal split, replace, message arguments, padding, archive text lines.
 */
public final class TextUtil {
	private TextUtil() {
	}

	/** Same as split(s, delim, false): empty fields are dropped. */
	public static String[] split(String s, String delim) {
		return split(s, delim, false);
	}

	/**
	 * Splits on the literal delimiter. keepEmpty keeps empty fields, trailing ones too
	 * ("a||" gives "a", "", ""); otherwise empty fields are dropped.
	 */
	public static String[] split(String s, String delim, boolean keepEmpty) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		while (true) {
			int end = s.indexOf(delim, start);
			String part = end < 0 ? s.substring(start) : s.substring(start, end);
			if (keepEmpty || part.length() > 0) {
				parts.add(part);
			}
			if (end < 0) {
				break;
			}
			start = end + delim.length();
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** Replaces every occurrence of target. */
	public static String replace(String src, String target, String repl) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (int i; (i = src.indexOf(target, start)) >= 0; start = i + target.length()) {
			sb.append(src, start, i).append(repl);
		}
		return sb.append(src.substring(start)).toString();
	}

	/** Replaces &lt;0&gt;, &lt;1&gt;, ... with the tab-separated fields of args. */
	public static String replaceArg(String template, String args) {
		String[] fields = split(args, "\t", true);
		for (int i = 0; i < fields.length; i++) {
			template = replace(template, "<" + i + ">", fields[i]);
		}
		return template;
	}

	/** Left-pads s with c to width characters. */
	public static String padTo(String s, int width, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append(c);
		}
		return sb.append(s).toString();
	}

	/** ASCII characters ('!' to '~') become their full-width forms. */
	public static String wide(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] >= '!' && cs[i] <= '~') {
				cs[i] += 0xfee0;
			}
		}
		return new String(cs);
	}

	/** The UTF-8 lines of an archive file, without '\r' and without empty lines. */
	public static String[] readLines(Archive archive, String name) {
		String text = new String(archive.readFile(name), StandardCharsets.UTF_8);
		return split(replace(text, "\r", ""), "\n", false);
	}
}
