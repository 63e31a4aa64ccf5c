package ralrarex.android.collide;

import ralrarex.android.geom.Vector3;

/**
 * 几何辅助类
 *
 */
public final class GeometryUtils {
	private static int[] scratchInts = new int[2];
	private static float[] scratchPoint = new float[2];
	private static float[] scratchTriple = new float[3];

	private static Vector3 scratchVectorA = new Vector3(0, 0);
	private static Vector3 scratchVectorB = new Vector3();
	private static Vector3[] scratchVectors = new Vector3[] { new Vector3(),
			new Vector3() };
	private static float[] scratchFloats = new float[2];

	/**
	 * Cube root by Newton's method.
	 * 
	 * @param n
	 *            Number.
	 * @return Cube root of <code>n</code>.
	 */
	public static final float cubeRoot(final float n) {
		// Computes the cube root by Newton steps r = (n / r² + 2r) / 3 from
		// r = 1; n = 27 gives 3, n = -8 gives -2.
		double r = 1.0; // Initial approximation
		double t = (n / (r * r) + 2 * r) / 3.0; // Results

		while (Math.abs(t - r) > 0.00000000001) { // Perform Iterations
			r = t;
			t = (n / (r * r) + 2 * r) / 3.0;
		}

		return (float) t;
	}

	/**
	 * @param x, y
	 * @return Angle (degrees) of (x, y) measured from the y axis: (0, 1) = 0
	 *         degs, (1, 0) = 90 degs, (0, -1) = 180 degs, (-1, 0) = -90 degs;
	 *         0 for (0, 0).
	 */
	public static final float angleOf(final float x, final float y) {
		return (x == 0 && y == 0) ? 0 : (float) Math.toDegrees(Math.atan2(x, y));
	}

	/**
	 * @param x1, y1
	 *            Vector 1 components.
	 * @param x2, y2
	 *            Vector 2 components.
	 * @return Angle (degrees) between vector 1 and vector 2.
	 */
	public static final float angleBetween(final float x1, final float y1,
			final float x2, final float y2) {
		float length1 = x1 * x1 + y1 * y1;
		float x1N, y1N;
		// A squared length within 0.0001 of 1 counts as unit length. A zero vector divides 0 by 0
		// here and gives NaN.
		if (length1 <= 0.9999F || 1.0001F <= length1) {
			// Normalize vector
			length1 = (float) Math.sqrt(length1);
			x1N = x1 / length1;
			y1N = y1 / length1;
		} else {
			// Don't normalize vector, save time
			x1N = x1;
			y1N = y1;
		}

		float length2 = x2 * x2 + y2 * y2;
		float x2N, y2N;
		if (length2 <= 0.9999F || 1.0001F <= length2) {
			// Normalize vector
			length2 = (float) Math.sqrt(length2);
			x2N = x2 / length2;
			y2N = y2 / length2;
		} else {
			// Don't normalize vector, save time
			x2N = x2;
			y2N = y2;
		}

		float dotProduct = x1N * x2N + y1N * y2N;

		// Clamp to [-1, 1] to absorb rounding error before acos
		if (dotProduct < -1)
			dotProduct = -1;
		if (dotProduct > 1)
			dotProduct = 1;

		// NaN passes both clamps because every comparison with NaN is false, so it is caught here.
		if (Float.isNaN(dotProduct))
			return Float.NaN;

		float angleBetween = (float) Math.toDegrees(Math.acos(dotProduct));
		// A positive cross product maps the angle into (180, 360): (0, 1) to (1, 0) gives 270, (1,
		// 0) to (0, 1) gives 90.
		if (x2N * y1N - y2N * x1N > 0) // Compute z component of cross product,
									// determine whether
			angleBetween = 360 - angleBetween; // to add or subtract angle
												// from 360 degs.

		return angleBetween;
	}

	/**
	 * Dot product at point P1 of the vectors P1->P2 and P1->P3.
	 * 
	 * @param x1
	 *            P1 x-ordinate.
	 * @param y1
	 *            P1 y-ordinate.
	 * @param x2
	 *            P2 x-ordinate.
	 * @param y2
	 *            P2 y-ordinate.
	 * @param x3
	 *            P3 x-ordinate.
	 * @param y3
	 *            P3 y-ordinate.
	 * @return Dot product.
	 */
	public static final float dotProductAt(final float x1, final float y1,
			final float x2, final float y2, final float x3, final float y3) {
		return (x2 - x1) * (x3 - x1) + (y2 - y1) * (y3 - y1);
	}

	/**
	 * nextPowerOfTwo
	 * 
	 * @param n
	 *            Number.
	 * @return 2 to the power of <code>n</code>, or 1 if <code>n</code> is
	 *         not positive.
	 */
	public static final int nextPowerOfTwo(final int n) {
		// Returns 2 to the power n rather than a power above n: n = 3 gives 8, n <= 0 gives 1. n =
		// 31 wraps to Integer.MIN_VALUE and n >= 32 gives 0.
		int k = (n > 0) ? 2 : 1;
		for (int i = 1; i < n; i++) {
			k <<= 1;
		}
		return k;
	}

	/**
	 * Projection of a point onto the line through two points, in the x-z
	 * plane.
	 * 
	 * @param point1
	 *            Line vertex 1.
	 * @param point2
	 *            Line vertex 2.
	 * @param point
	 *            Point to find the closest point to.
	 * @return Closest point on the line, or <code>null</code> if both line
	 *         vertices coincide.
	 */
	public static final Vector3 closestPointOnLine(Vector3 point1,
			Vector3 point2, Vector3 point) {
		// Only x and z are used and the result has y = 0. The projection is not limited to the
		// segment, so it can lie beyond either vertex.
		Vector3 closest = new Vector3();
		Vector3 a = new Vector3(point2.x - point1.x, point2.z - point1.z);
		Vector3 b = new Vector3(point.x - point1.x, point.z - point1.z);
		float dot = b.x * a.x + b.z * a.z;
		float len_sq = a.x * a.x + a.z * a.z;

		if (len_sq == 0)
			return null;
		else {
			float t = dot / len_sq;
			Vector3 v = new Vector3(t * a.x, t * a.z);
			closest.set(point1.x + v.x, 0, point1.z + v.z);
		}
		return closest;
	}

	public static final boolean segmentsIntersect(final float e0x,
			final float e0z, final float e1x, final float e1z, final float e2x,
			final float e2z, final float e3x, final float e3z) {
		// Bounding range rejection on x
		if (e0x >= e1x) {
			// Rejects segment 2 when both its ends lie beyond the same end of segment 1's x range.
			if (e0x < e2x && e0x < e3x) return false;
			if (e1x > e2x && e1x > e3x) return false;
		} else {
			if (e1x < e2x && e1x < e3x) return false;
			if (e0x > e2x && e0x > e3x) return false;
		}
		// Bounding range rejection on z
		if (e0z >= e1z) {
			if (e0z < e2z && e0z < e3z) return false;
			if (e1z > e2z && e1z > e3z) return false;
		} else {
			if (e1z < e2z && e1z < e3z) return false;
			if (e0z > e2z && e0z > e3z) return false;
		}

		// Each product tests whether two ends lie on the same side of the other segment's line;
		// only a positive product rejects, so touching or collinear overlapping segments count as
		// intersecting.
		if ((((e0x - e1x) * (e2z - e0z) + (e0z - e1z) * (e0x - e2x)) * ((e0x - e1x)
				* (e3z - e0z) + (e0z - e1z) * (e0x - e3x)) > 0)
				|| (((e2x - e3x) * (e0z - e2z) + (e2z - e3z) * (e2x - e0x)) * ((e2x - e3x)
						* (e1z - e2z) + (e2z - e3z) * (e2x - e1x)) > 0)) return false;

		return true;
	}

	public static final boolean rectsOverlap(final int x0, final int y0,
			final int w0, final int h0, final int x1, final int y1,
			final int w1, final int h1) {
		// Edges are inclusive: (0, 0, 10, 10) and (10, 0, 5, 5) share only an edge and still
		// overlap.
		return (x0 <= x1 + w1) && (y0 <= y1 + h1) && (x0 + w0 >= x1)
				&& (y0 + h0 >= y1);
	}

	/**
	 * Line Segment intersection with Line Segment, in the x-z plane.
	 * 
	 * @param e0
	 *            Line Segment 1: E0.
	 * @param e1
	 *            Line Segment 1: E1.
	 * @param e2
	 *            Line Segment 2: E2.
	 * @param e3
	 *            Line Segment 2: E3.
	 * @return Is Line Segment intersected: true (intersection found) / false
	 *         (intersection not found).
	 */
	public static final boolean segmentsIntersect(final Vector3 e0,
			final Vector3 e1, final Vector3 e2, final Vector3 e3) {
		return segmentsIntersect(e0.x, e0.z, e1.x, e1.z, e2.x, e2.z, e3.x, e3.z);
	}

	/**
	 * Triangle incenter.
	 * 
	 * @param e0x
	 *            Vertex E0 (x-ordinate).
	 * @param e0z
	 *            Vertex E0 (z-ordinate).
	 * @param e1x
	 *            Vertex E1 (x-ordinate).
	 * @param e1z
	 *            Vertex E1 (z-ordinate).
	 * @param e2x
	 *            Vertex E2 (x-ordinate).
	 * @param e2z
	 *            Vertex E2 (z-ordinate).
	 * @param result
	 *            Center point (array contains component: x (ordinate), z
	 *            (abscissa), r (radius)). May be <code>null</code>.
	 * @return Incenter: result[0] is x-ordinate, result[1] is z-ordinate,
	 *         result[2] is the inradius.
	 */
	public static float[] triangleCenter(final float e0x, final float e0z,
			final float e1x, final float e1z, final float e2x, final float e2z,
			float[] result) {
		if (result == null) result = new float[3];

		float e1ex = e1x - e0x, e1ez = e1z - e0z;
		float e2ex = e2x - e1x, e2ez = e2z - e1z;
		float e0ex = e0x - e2x, e0ez = e0z - e2z;
		// Each side length is named after the vertex opposite it: e2len is E1-E2, e0len is E2-E0,
		// e1len is E0-E1.
		float e2len = (float) Math.sqrt(e2ex * e2ex + e2ez * e2ez), e0len = (float) Math.sqrt(e0ex
				* e0ex + e0ez * e0ez), e1len = (float) Math.sqrt(e1ex * e1ex + e1ez * e1ez);
		// Inradius is area over semiperimeter. For E0 (0, 0), E1 (4, 0), E2 (0, 3): sides 5, 3, 4,
		// centre (1, 1), radius 6 / 6 = 1. Three equal vertices give NaN.
		float inradius = triangleArea(e0x, e0z, e1x, e1z, e2x, e2z)
				/ ((e1len + (e2len + e0len)) / 2f);

		// Each vertex is weighted by the length of the side opposite to it
		result[0] = ((e2len) * e0x + (e0len) * e1x + (e1len) * e2x)
				/ (e2len + e0len + e1len);
		result[1] = ((e2len) * e0z + (e0len) * e1z + (e1len) * e2z)
				/ (e2len + e0len + e1len);
		result[2] = inradius;

		return result;
	}

	public static float angleDifference(final float alpha, final float beta) {
		float diff = Math.abs(beta - alpha);
		// Wraps by one turn only: 350 and 10 give 20, and the result stays in [0, 180] while the
		// inputs differ by less than 540.
		return diff > 180f ? Math.abs(beta
				- (beta < alpha ? alpha - 360f : alpha + 360f)) : diff;
	}

	/**
	 * Signed length of P - A along the direction A to B: negative when P lies behind A.
	 * A and B must differ.
	 */
	public static final float signedDistance(final float ax, final float ay,
			final float bx, final float by, final float px, final float py) {
		return dotProductAt(ax, ay, bx, by, px, py)
				/ (float) Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
	}

	/**
	 * Point in rectangle, edges inclusive like rectsOverlap.
	 * 
	 * @return 0 inside, -1 outside.
	 */
	public static final int insideRect(final int px, final int py,
			final int left, final int top, final int right, final int bottom) {
		return px >= left && px <= right && py >= top && py <= bottom ? 0 : -1;
	}

	public static final float dot2(final float x1, final float y1,
			final float x2, final float y2) {
		return x1 * x2 + y1 * y2;
	}

	/**
	 * Intersection of the line through E0, E1 with the line through E2, E3, in
	 * the x-z plane.
	 * 
	 * @param e0x
	 *            Line 1: Vertex 0 (ordinate x).
	 * @param e0z
	 *            Line 1: Vertex 0 (abscissa z).
	 * @param e1x
	 *            Line 1: Vertex 1 (ordinate x).
	 * @param e1z
	 *            Line 1: Vertex 1 (abscissa z).
	 * @param e2x
	 *            Line 2: Vertex 0 (ordinate x).
	 * @param e2z
	 *            Line 2: Vertex 0 (abscissa z).
	 * @param e3x
	 *            Line 2: Vertex 1 (ordinate x).
	 * @param e3z
	 *            Line 2: Vertex 1 (abscissa z).
	 * @return Intersection point.
	 */
	public static final Vector3 lineIntersection(final float e0x,
			final float e0z, final float e1x, final float e1z, final float e2x,
			final float e2z, final float e3x, final float e3z) {
		// Each line is a*x + b*z + c = 0. Lines through (0,0)-(2,2) and (0,2)-(2,0) give d = 8 and
		// the point (1, 0, 1).
		final float a1 = e1z - e0z, b1 = e0x - e1x, c1 = -a1 * e0x - b1 * e0z;
		final float a2 = e3z - e2z, b2 = e2x - e3x, c2 = -a2 * e2x - b2 * e2z;
		// d is 0 for parallel or coincident lines; float division then yields Infinity or NaN
		// instead of throwing.
		final float d = b1 * a2 - b2 * a1;
		final float dx = b2 * c1 - b1 * c2;
		final float dz = a1 * c2 - c1 * a2;
		return new Vector3(dx / d, dz / d);
	}

	/**
	 * Intersection of the line through E0, E1 with the line through E2, E3, in
	 * the x-z plane.
	 * 
	 * @param e0
	 *            Line 1: E0.
	 * @param e1
	 *            Line 1: E1.
	 * @param e2
	 *            Line 2: E0.
	 * @param e3
	 *            Line 2: E1.
	 * @return Intersection point.
	 */
	public static final Vector3 lineIntersection(final Vector3 e0,
			final Vector3 e1, final Vector3 e2, final Vector3 e3) {
		return lineIntersection(e0.x, e0.z, e1.x, e1.z, e2.x, e2.z, e3.x, e3.z);
	}

	/**
	 * Triangle incenter.
	 * 
	 * @param e0x
	 *            Vertex E0 (x-ordinate).
	 * @param e0z
	 *            Vertex E0 (y-ordinate).
	 * @param e1x
	 *            Vertex E1 (x-ordinate).
	 * @param e1z
	 *            Vertex E1 (y-ordinate).
	 * @param e2x
	 *            Vertex E2 (x-ordinate).
	 * @param e2z
	 *            Vertex E2 (y-ordinate).
	 * @return Triangle center point, for instance result[0] is x-ordinate,
	 *         result[1] is y-ordinate, r = result[2].
	 */
	public static float[] triangleCenterDefault(final float e0x,
			final float e0z, final float e1x, final float e1z, final float e2x,
			final float e2z) {
		return triangleCenter(e0x, e0z, e1x, e1z, e2x, e2z, null);
	}

	/**
	 * Triangle excenter opposite vertex E1.
	 * 
	 * @param e0x
	 *            Vertex E0 (x-ordinate).
	 * @param e0z
	 *            Vertex E0 (z-ordinate).
	 * @param e1x
	 *            Vertex E1 (x-ordinate).
	 * @param e1z
	 *            Vertex E1 (z-ordinate).
	 * @param e2x
	 *            Vertex E2 (x-ordinate).
	 * @param e2z
	 *            Vertex E2 (z-ordinate).
	 * @param result
	 *            Center point (array contains component: x (ordinate), z
	 *            (abscissa), r (radius)). May be <code>null</code>.
	 * @return Excenter: result[0] is x-ordinate, result[1] is z-ordinate,
	 *         result[2] is the exradius.
	 */
	public static float[] triangleExcenter(final float e0x, final float e0z,
			final float e1x, final float e1z, final float e2x, final float e2z,
			float[] result) {
		if (result == null) result = new float[3];

		float e1ex = e1x - e0x, e1ez = e1z - e0z;
		float e2ex = e2x - e1x, e2ez = e2z - e1z;
		float e0ex = e0x - e2x, e0ez = e0z - e2z;
		float e2len = (float) Math.sqrt(e2ex * e2ex + e2ez * e2ez);
		float e0len = (float) Math.sqrt(e0ex * e0ex + e0ez * e0ez);
		float e1len = (float) Math.sqrt(e1ex * e1ex + e1ez * e1ez);
		float area = triangleArea(e0x, e0z, e1x, e1z, e2x, e2z);

		// The sign flip on E1's weight gives the excenter opposite E1. With E0 (0, 0), E1 (4, 0),
		// E2 (0, 3) the centre is (-2, 2) and the radius 12 / 6 = 2.
		result[0] = ((e2len) * e0x - (e0len) * e1x + (e1len) * e2x)
				/ (e2len - e0len + e1len);
		result[1] = ((e2len) * e0z - (e0len) * e1z + (e1len) * e2z)
				/ (e2len - e0len + e1len);
		// When E1 lies on segment E2-E0 both denominators are 0 and the result is NaN or Infinity.
		result[2] = (2 * area) / (e1len + e2len - e0len);

		return result;
	}

	/**
	 * Orientation of a triangle (counter-clockwise or clockwise).
	 * 
	 * @param x1
	 *            Triangle vertex T1: x-ordinate.
	 * @param y1
	 *            Triangle vertex T1: y-ordinate.
	 * @param x2
	 *            Triangle vertex T2: x-ordinate.
	 * @param y2
	 *            Triangle vertex T2: y-ordinate.
	 * @param x3
	 *            Triangle vertex T3: x-ordinate.
	 * @param y3
	 *            Triangle vertex T3: y-ordinate.
	 * @return Orientation of the triangle: >0: counter-clockwise, <0:
	 *         clockwise, 0: collinear.
	 */
	public static int orientation(final float x1, final float y1,
			final float x2, final float y2, final float x3, final float y3) {
		// Twice the signed area: (0, 0), (1, 0), (0, 1) gives 1, so +1.
		final float orientation = (y2 - y3) * x1 + (y3 - y1) * x2 + (y1 - y2)
				* x3;
		return orientation > 0 ? +1 : orientation < 0 ? -1 : 0;
	}

	private static float triangleArea(final float e0x, final float e0z,
			final float e1x, final float e1z, final float e2x, final float e2z) {
		return 0.5f
				* Math.abs((e1x - e0x) * (e2z - e0z) - (e2x - e0x)
						* (e1z - e0z));
	}
}
