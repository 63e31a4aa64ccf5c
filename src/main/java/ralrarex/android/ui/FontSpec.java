package ralrarex.android.ui;

/**
 * 書式指定 "大きさ,スタイル,縦のずれ" (例 "10,,+2": 10px, 標準, 2px 下)
 * An empty field keeps the current value; style "b" is bold.
 */
public final class FontSpec
{
	final int size;
	final boolean bold;
	final int offset;

	private FontSpec(int size, boolean bold, int offset)
	{
		this.size = size;
		this.bold = bold;
		this.offset = offset;
	}

	public static FontSpec parse(String spec)
	{
		String[] f = (spec + ",,").split(",", -1);
		String offset = f[2].trim();
		if (offset.startsWith("+"))
		{
			offset = offset.substring(1);
		}
		return new FontSpec(f[0].trim().isEmpty() ? 0 : Integer.parseInt(f[0].trim()), f[1].indexOf('b') >= 0,
			offset.isEmpty() ? 0 : Integer.parseInt(offset));
	}
}
