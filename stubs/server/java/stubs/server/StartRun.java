/*
 * The start (README): the backend stand-in on loopback, then the app launched from its launcher
 * activity by the Host stand-in, printing each screen it reaches. On a first start the intro shows;
 * the run then does what a person does there, pages to the end and taps the start button.
 */
package stubs.server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.IntroT;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

	/** Before the app's process starts, as on a device whose backend is up. */
	@BeforeClass
	public static void backend() {
		System.out.println("backend stand-in at " + BackendStub.start());
	}

	@Test
	public void start() {
		Host host = new Host();
		Activity screen = host.launch(4000);
		if (screen instanceof IntroT) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.intro_viewpager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			host.run(500);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View button = pager.getChildAt(i).findViewById(R.id.intro_start_app_btn);
				if (button.getVisibility() == View.VISIBLE) {
					System.out.println("-- tap: " + Host.texts(button));
					button.performClick();
				}
			}
		}
		host.run(8000);
	}
}
