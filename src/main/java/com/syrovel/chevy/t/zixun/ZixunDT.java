/*
 * Shows one news article, passed in as a JSON string in the "data" extra, and lets the user
 * favorite or share it. onCreate parses the extra, logs two analytics events keyed by promotionid
 * and calls init. init fills the header texts, renders the HTML body with tappable images and
 * phone numbers, and sets up the image pager. The favorite button runs task flag 0 through doTask
 * and taskDone, which flip isFav on success and return it to the opener as a result. The three
 * share-parameter methods give the inherited ShareT fields from the same data object.
 */
package com.syrovel.chevy.t.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.adapter.ImagePageAdapter;
import com.syrovel.chevy.t.sub.PhotoZoomPagerT;
import com.syrovel.chevy.t.sub.ShareT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.LinkMovementMethodExt;
import com.syrovel.chevy.util.MessageSpan;
import com.syrovel.chevy.util.TextViewImageUtil;
import com.syrovel.chevy.widgets.CirclePageIndicator;
import com.wbtech.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class ZixunDT extends ShareT {

    @ViewInject(R.id.zixun_info_txt)
    private TextView infoTxt;
    /**
     * Article JSON from the intent; every later method reads from it.
     */
    private JSONObject data;
    /**
     * Favorite state shown by the star. It starts from the article's isfavorite field and is
     * flipped only after the server confirms.
     */
    private boolean isFav;

    @Override
    public String getPageName() {
        return "资讯详情页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zixun_detail);
        rootView = findViewById(R.id.root_view);
        data = AppUtil.toJsonObject(getIntentString("data"));
        String promotionid = data.optString("promotionid");
        UmsAgent.onEvent(this, String.format("zx_%s", promotionid));
        UmsAgent.onEvent(this, "zx", promotionid, 1);
        init();
    }

    @Override
    public void goBack() {
        if (getIntentBoolean("fromSplash")) {
            open(IndexT.class, true);
        } else {
            super.goBack();
        }
    }

    /**
     * Only logged-in users reach doTask; others are sent to LoginT.
     */
    public void onFavClick(View v) {
        if (isLogin()) {
            doTask();
        } else {
            open(LoginT.class);
        }
    }

    @ViewInject(R.id.zixun_images_viewpager)
    private ViewPager adPager;
    @ViewInject(R.id.zixun_images_indicator)
    private CirclePageIndicator adPageIndicator;

    private void favBtnChange() {
        setImageResByResId(R.id.btn_fav, isFav ? R.drawable.zixun_dt_star_h : R.drawable.zixun_dt_star);
    }

    private void init() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        // catagory is 1-based and the index is capped at 2. For example, catagory 1 gives index 0,
        // and catagory 5 gives 4, which is clamped to 2.
        int cateIndex = data.optInt("catagory") - 1;
        if (cateIndex > 2) {
            cateIndex = 2;
        }
        map.put(R.id.zixun_category_txt, Constants.ZIXUN_CATEGORY[cateIndex]);
        // cdate is multiplied by 1000 before being formatted.
        map.put(R.id.zixun_date_txt, DateUtil.formatDate(data.optLong("cdate") * 1000));
        map.put(R.id.zixun_title_txt, data.optString("title"));
        addTextViewByIdAndStr(map);

        isFav = data.optInt("isfavorite") == 1;
        favBtnChange();

        // The body is unescaped twice: first by StringEscapeUtils, then by
        // AppService.htmlEntityDecode.
        String info = AppService.htmlEntityDecode(StringEscapeUtils.unescapeHtml(data.optString("info")));

        Pattern p = Pattern.compile("1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}");
        // Receives tap messages from the movement method. For what 200, the MessageSpan carries an
        // array of spans, and each ImageSpan in it opens PhotoZoomPagerT on that image's source at
        // index 0. A tap that covers several images therefore starts several activities.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        MessageSpan ms = (MessageSpan) msg.obj;
                        Object[] spans = (Object[]) ms.getObj();
                        for (Object span : spans) {
                            if (span instanceof ImageSpan) {
                                Intent intent = new Intent(INSTANCE, PhotoZoomPagerT.class);
                                intent.putExtra("data", ((ImageSpan) span).getSource());
                                intent.putExtra("selectedIndex", 0);
                                startActivity(intent);
                            }
                        }
                        break;
                }
            }
        };
        // The movement method is installed before the text. Linkify runs after setText because it
        // adds links to the text the view already holds.
        infoTxt.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        infoTxt.setText(Html.fromHtml(info,
                new TextViewImageUtil(infoTxt, info).iamgeGetter, null));
        Linkify.addLinks(infoTxt, p, "tel://", null, null);

        ImagePageAdapter pageAdapter = new ImagePageAdapter(this, data.optString("appimagpath"));
        adPager.setAdapter(pageAdapter);

        // Bind the indicator to the pager
        adPageIndicator.setViewPager(adPager);
        // One page or none needs no indicator.
        if (pageAdapter.getCount() < 2) {
            hideView(adPageIndicator, true);
        }
    }

    @Override
    protected WechatMoments.ShareParams getWechatMomentsShareParams() {
        // Both WeChat targets use the same fields: the title doubles as the text, the thumbnail is
        // the image, and the share link makes it a webpage share.
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.title = data.optString("title");
        sp.imageUrl = data.optString("appthumbnail");
        sp.text = data.optString("title");
        sp.url = data.optString("sharelink");
        sp.shareType = Platform.SHARE_WEBPAGE;
        return sp;
    }

    @Override
    protected Wechat.ShareParams getWechatShareParams() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.title = data.optString("title");
        sp.imageUrl = data.optString("appthumbnail");
        sp.text = data.optString("title");
        sp.url = data.optString("sharelink");
        sp.shareType = Platform.SHARE_WEBPAGE;
        return sp;
    }

    @Override
    protected SinaWeibo.ShareParams getSinaShareParams() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Weibo gets a single text made of the title and the share link, separated by a space.
        sp.text = String.format("%s %s", data.optString("title"),
                data.optString("sharelink"));
        return sp;
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {
            // Sends the opposite of the current state, so the request adds a favorite when isFav
            // is false and removes it when isFav is true.
            return HttpService.doFavChevynews(data.optInt("promotionid"), !isFav);
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (flag == 0) {
            if (result == null) {
                toast("访问失败，请稍后重试！");
            } else {
                if (result.isSuccess()) {
                    // On success, result code 200 carries the new isFav to the opener, and
                    // ZixunFavT uses a false value to drop the item. In adMode the shared
                    // App.gZixunCache is also cleared.
                    isFav = !isFav;
                    favBtnChange();

                    setResult(200, new Intent().putExtra("isFav", isFav));
                    if (getIntentBoolean("adMode") && App.gZixunCache != null) {
                        App.gZixunCache.clear();
                    }

                    toast(isFav ? "收藏成功" : "取消收藏");
                } else {
                    toast(result.returnMsg);
                }
            }
        }
    }

}
