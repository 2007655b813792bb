/*
 * Checks IndicatorLightT's grid of lights. Tapping one opens a detail panel with that light's
 * image, and the close button hides the panel again.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.car.IndicatorLightT;

@RunWith(RobolectricTestRunner.class)
public class IndicatorLightTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		backend(); // the App's own start-up fetches go to it
	}

	@Test
	public void aTappedLightShowsItsDetailUntilClosed() {
		IndicatorLightT screen = launch(IndicatorLightT.class, new Intent());
		GridView grid = (GridView) screen.findViewById(R.id.light_grid);
		// The grid's adapter holds 33 lights.
		assertEquals(33, grid.getCount());
		// Position 11 is the twelfth cell, and its detail image is zhishideng_012, so the resource
		// numbers count from 1.
		grid.performItemClick(grid.getChildAt(11), 11, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_layout).getVisibility());
		ImageView detail = (ImageView) screen.findViewById(R.id.detail_img);
		// getCreatedFromResId names the resource the image's drawable was built from.
		assertEquals(R.drawable.zhishideng_012, shadowOf(detail.getDrawable()).getCreatedFromResId());
		tap(screen, R.id.close_btn);
		// The panel is GONE, not just INVISIBLE, after closing.
		assertEquals(View.GONE, screen.findViewById(R.id.detail_layout).getVisibility());
	}
}
