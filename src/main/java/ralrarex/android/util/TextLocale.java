package ralrarex.android.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import ralrarex.android.cache.Equipment;

/**
 * The one language switch: Japanese (the game's own text) or not, from the default locale.
 * Outside Japanese, terms are translated through the packaged table lang/en.txt
 * (UTF-8, one "japanese TAB english" per line); a term missing from it stays as it is.
 */
public final class TextLocale {
	private static HashMap<String, String> table;

	private TextLocale() {
	}

	public static boolean isJapanese() {
		return "ja".equals(Locale.getDefault().getLanguage());
	}

	public static String translate(String s) {
		if (s == null || isJapanese()) {
			return s;
		}
		if (table == null) {
			HashMap<String, String> map = new HashMap<String, String>();
			byte[] data = Equipment.readBytes("lang/en.txt");
			if (data != null) {
				String[] lines = TextUtil.split(new String(data, StandardCharsets.UTF_8), "\n");
				for (int i = 0; i < lines.length; i++) {
					String[] pair = TextUtil.split(TextUtil.replace(lines[i], "\r", ""), "\t", true);
					if (pair.length >= 2) {
						map.put(pair[0], pair[1]);
					}
				}
			}
			table = map;
		}
		String t = table.get(s);
		return t == null ? s : t;
	}

	/** Drops the table; the next translate reads it again. */
	public static void reload() {
		table = null;
	}
}
