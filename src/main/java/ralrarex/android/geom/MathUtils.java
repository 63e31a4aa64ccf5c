/*
 * Float helpers: abs negates negatives; cosDegrees and sinDegrees convert degrees to radians
 * first, so sinDegrees(90) is 1.
 */
package ralrarex.android.geom;

/**
 * 提供绝对值，以及按角度计算的正弦、余弦
 */
public final class MathUtils {
	public static float abs(float a)
	{
		return a < 0 ? -a : a;
	}
	public static float cosDegrees(float degrees)
	{
		return (float) Math.cos(Math.toRadians(degrees));
	}
	public static float sinDegrees(float degrees)
	{
		return (float) Math.sin(Math.toRadians(degrees));
	}
}
