package ralrarex.android.util;

/**
 * Flag tests on int bit sets.
 */
public final class BitUtil {
	private BitUtil() {
	}

	/** Whether every bit of mask is set in v. */
	public static boolean isSet(int v, int mask) {
		return (v & mask) == mask;
	}

	public static int clear(int v, int mask) {
		return v & ~mask;
	}
}
