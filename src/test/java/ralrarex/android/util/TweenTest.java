/*
 * Checks Tween.interpolate: steps outside 0 to the step count clamp to the start and end values,
 * and the curve's sign bends the result above or below the linear value.
 */
package ralrarex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TweenTest {
	@Test
	public void clampsAndSteps() {
		assertEquals(10, Tween.interpolate(10, 20, 5, -3, 0));
		assertEquals(20, Tween.interpolate(10, 20, 5, 9, 0));
		// With curve 0 the value is linear: 10 + (20 - 10) * 2 / 5 = 14.
		assertEquals(14, Tween.interpolate(10, 20, 5, 2, 0));
		assertEquals(7, Tween.interpolate(7, 9, 0, 0, 0));
		assertEquals(9, Tween.interpolate(7, 9, 0, 1, 0));
		assertEquals(3.0f, Tween.interpolateFloat(1f, 3f, 0f, 1f, 0f), 0f);
	}

	@Test
	public void curveSignChoosesEasing() {
		int linear = Tween.interpolate(0, 100, 10, 3, 0);
		assertTrue(Tween.interpolate(0, 100, 10, 3, 80) > linear);
		assertTrue(Tween.interpolate(0, 100, 10, 3, -80) < linear);
		assertTrue(Tween.interpolateFloat(0f, 100f, 10f, 3f, 80f) > 30f);
	}
}
