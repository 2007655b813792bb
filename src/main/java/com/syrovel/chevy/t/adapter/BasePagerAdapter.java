/*
 * Base for ViewPager adapters. It keeps the context, an inflater made from it and the shared
 * ImageLoader for subclasses to use. Each page's View also serves as that page's key object, and a
 * destroyed page's View is taken out of the container.
 */
package com.syrovel.chevy.t.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 页面适配器的基类: 子类只需实现 instantiateItem 和 getCount, 离开的页面从容器中移除
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	protected Context context;
	protected LayoutInflater mInflater;
	protected ImageLoader imageLoader;

	public BasePagerAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object that instantiateItem returns must be the page View itself, because pages are
		// matched by identity.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
