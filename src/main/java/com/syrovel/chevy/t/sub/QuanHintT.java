/*
 * Shows the usage rules for one coupon type, using the "typeName" extra for the title and
 * rendering the "content" extra as HTML.
 */
package com.syrovel.chevy.t.sub;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.TextViewImageUtil;

public class QuanHintT extends BaseT {

    @ViewInject(R.id.quan_hint_content_txt)
    private TextView contentTxt;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "使用规则");
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.quan_hint);
        initNaviHeadView();

        addTextViewByIdAndStr(R.id.quan_hint_title_txt, String.format("%s使用规则", getIntentString("typeName")));

        // The image getter from TextViewImageUtil supplies drawables for img tags in the HTML; no
        // tag handler is passed.
        contentTxt.setText(Html.fromHtml(getIntentString("content"), new TextViewImageUtil(contentTxt, getIntentString("content")).iamgeGetter, null));
    }
}
