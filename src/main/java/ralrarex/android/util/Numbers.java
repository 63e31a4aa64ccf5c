package ralrarex.android.util;

/**
 * Counter steps.
 */
public final class Numbers {
	private Numbers() {
	}

	/** The next value of a stage counter. */
	public static int advance(int n) {
		return n + 1;
	}
}
