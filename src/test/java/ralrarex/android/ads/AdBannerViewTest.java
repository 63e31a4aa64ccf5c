package ralrarex.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;

/** The ad banner (J16): the Activity shows it at the bottom in portrait and hides it in landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdBannerViewTest {
	private final AppTestSupport app = new AppTestSupport();

	private AdBannerView banner() {
		ViewGroup root = (ViewGroup) ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof AdBannerView)
				return (AdBannerView) root.getChildAt(i);
		return null;
	}

	@Test
	public void theBannerShowsInPortraitOnlyAtTheBottom() throws Exception {
		app.launch();
		AppTestSupport.play(300, () -> false);
		AdBannerView banner = banner();
		View screen = app.activity.getWindow().getDecorView();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// the stand-in's 50 dp strip at the bottom, within the 52 dp the game screen leaves free
		float density = app.activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (50 * density), banner.getHeight());
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		assertEquals(screen.getHeight(), at[1] + banner.getHeight());
		assertTrue(banner.getHeight() <= AdBannerView.getBannerHeight());

		// a later banner (another Activity's) leaves this one to hide itself
		new AdBannerView(app.activity);
		RuntimeEnvironment.setQualifiers("+land");
		app.controller.configurationChange(app.activity.getResources().getConfiguration());
		AppTestSupport.play(300, () -> false);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		app.close();
	}
}
