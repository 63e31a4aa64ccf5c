package ralrarex.android.ui;

/**
 * スプライトのまとめ描き. A Canvas draws each call at once, so there is nothing to gather or flush.
 */
public final class Batch
{
	private Batch()
	{
	}

	public static void begin()
	{
	}

	public static void flush()
	{
	}
}
