/*
 * Pager adapter that shows one center-cropped image per URL from a comma-separated string. When
 * clicks are enabled, tapping an image opens PhotoZoomPagerT at the tapped page, passing the full
 * string.
 */
package com.syrovel.chevy.t.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.sub.PhotoZoomPagerT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ImagePageAdapter extends BasePagerAdapter implements View.OnClickListener {

	private String[] images;
	private BaseT baseT;
	private String paths;
	/**
	 * False by default, so onClick ignores taps until setClickable(true) is called.
	 */
	private boolean clickable;

	public ImagePageAdapter(BaseT t, String imagePaths) {
		super(t);
		baseT = t;
		paths = imagePaths;
		// Commons-lang split drops empty tokens, so "a,,b" gives two pages; a null string gives
		// null, and getCount then returns 0.
		images = StringUtils.split(paths, ",");
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = images[position];
		imageLoader.displayImage(url, image);
		image.setOnClickListener(this);
		// The page index stored in the tag becomes "selectedIndex" for the zoom screen.
		image.setTag(position);
		((ViewPager) container).addView(image, 0);
		return image;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public void onClick(View v) {
		if(!clickable)
			return;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("selectedIndex", v.getTag());
		params.put("data", paths);
		baseT.open(PhotoZoomPagerT.class, params);
	}

}
