/*
 * Shows a full-screen, swipeable gallery of zoomable images whose URLs arrive as one
 * comma-separated "data" intent extra. onCreate splits that string into datas, attaches the
 * adapter, and jumps to the "selectedIndex" page. The page-change listener keeps currentIndex and
 * an "n/total" label in step with the visible page. The adapter builds one PhotoView per page and
 * loads its URL through imageLoader. Tapping an image or the back button closes the screen.
 */
package com.syrovel.chevy.t.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.widgets.HackyViewPager;
import com.syrovel.chevy.widgets.photoview.PhotoView;

import org.apache.commons.lang.StringUtils;

public class PhotoZoomPagerT extends BaseT {

    private HackyViewPager pager;
    private String[] datas;
    private int currentIndex;
    private MyPageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacky_view_pager);
        String data = getIntent().getStringExtra("data");
        // When the extra is blank, datas stays null, so getCount returns 0 and initPageTxt never
        // sets the label.
        if (StringUtils.isNotBlank(data)) {
            datas = StringUtils.split(data, ",");
        }
        pager = (HackyViewPager) findViewById(R.id.hacky_view_pager);
        pager.setOnPageChangeListener(pageChangeListener);
        adapter = new MyPageAdapter(INSTANCE);
        pager.setAdapter(adapter);
        // currentIndex is set before initPageTxt so that the first label matches the page shown by
        // setCurrentItem.
        currentIndex = getIntentInt("selectedIndex");
        pager.setCurrentItem(currentIndex);
        initPageTxt();
    }

    @Override
    @OnClick({ R.id.btn_back })
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private void initPageTxt() {
        if (datas != null) {
            // The label is one-based, so index 2 of five URLs shows "3/5".
            addTextViewByIdAndStr(R.id.photo_page_txt, String.format("%d/%d", currentIndex + 1, datas.length));
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Swiping updates the index first, because initPageTxt reads currentIndex.
            currentIndex = position;
            initPageTxt();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    class MyPageAdapter extends PagerAdapter {

        private Context context;

        public MyPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView iv = new PhotoView(context);

            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            ((ViewPager) container).addView(iv, 0);

            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // position stays within 0..datas.length-1 because getCount limits the pager to that
            // many pages.
            String url = datas[position];

            imageLoader.displayImage(url, iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
            // instead of keeping existing views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the PhotoView added in instantiateItem, so only pages the pager still keeps
            // stay in the container.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
}
