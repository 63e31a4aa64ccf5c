package ralrarex.android.util;

/**
 * A list of objects: the first size slots of items are in use.
 */
public final class KeyedArrayStore {
	public int size;
	public Object[] items = new Object[0];
}
