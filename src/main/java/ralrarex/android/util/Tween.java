package ralrarex.android.util;

/**
 * Steps from a start value to an end value: t runs 0..steps and is clamped at both ends.
 * curve is a percentage: 0 linear, above 0 eases out (fast start), below 0 eases in;
 * the eased fraction is p + curve/100 * p * (1 - p).
 */
public final class Tween {
	private Tween() {
	}

	public static int interpolate(int from, int to, int steps, int t, int curve) {
		if (t <= 0) {
			return from;
		}
		if (t >= steps) {
			return to;
		}
		long s = steps;
		long num = 100L * t * s + (long) curve * t * (s - t);
		return (int) (from + (to - (long) from) * num / (100L * s * s));
	}

	public static float interpolateFloat(float from, float to, float steps, float t, float curve) {
		if (t <= 0) {
			return from;
		}
		if (t >= steps) {
			return to;
		}
		float p = t / steps;
		return from + (to - from) * (p + curve / 100f * p * (1 - p));
	}
}
