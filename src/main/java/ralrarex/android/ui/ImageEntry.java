package ralrarex.android.ui;

/**
 * 画像表 (img.inf) の 1 件
 */
public final class ImageEntry
{
	/** 画像の名前 */
	public String name;
	/** 画像のデータ */
	public byte[] data;
	/** 付属データ (.opt), 無ければ null */
	public byte[] option;
}
