/*
 * Lists the user's favorited news articles in a pull-to-refresh list and lets the user remove
 * them. Task flag 0 loads the list and flag 1 unfavorites one article; both go through doTask and
 * taskDone. The data field links the steps: it holds the article being removed or opened.
 * removeData filters that article out of the adapter once the server confirms removal, or once
 * ZixunDT reports it is no longer favorited. A navigation button toggles deleteMode, which the
 * adapter reads when binding each row to show the delete control.
 */
package com.syrovel.chevy.t.zixun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZixunFavT extends BaseT implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView refreshListView;
    private ZixunAdapter adapter;
    /**
     * When true, rows show their delete control, the image's right margin switches from 20 to -40,
     * and the navigation icon changes with it.
     */
    private boolean deleteMode;
    /**
     * Article pending removal or last opened; removeData reads it and then clears it.
     */
    private JSONObject data;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "我的收藏");
        showViewById(R.id.navi_right_layout);
        updateDeleteBtn();
    }

    private void updateDeleteBtn() {
        setBackgroundByResId(R.id.navi_right_img, deleteMode ? R.drawable.navi_done : R.drawable.trash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_pull_to_refresh_listview);

        initNaviHeadView();

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTask(true);
            }
        });
        adapter = new ZixunAdapter(INSTANCE);
        ListView actualListView = refreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);

        loadTask(false);
    }

    private void loadTask(boolean refresh) {
        // A pull refresh passes no progress message; the first load shows a waiting message.
        executeWeb(0, refresh ? null : "请稍等...");
    }

    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);
        // Flipping the mode and calling notifyDataSetChanged rebinds every visible row, so the
        // delete controls appear or vanish at once.
        deleteMode = !deleteMode;
        updateDeleteBtn();
        adapter.notifyDataSetChanged();
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {
            return HttpService.getFavChevynews();
        } else if (1 == flag) {
            // Remembers the item being removed so removeData can filter it out by promotionid once
            // the request succeeds.
            data = (JSONObject) params[0];
            return HttpService.doFavChevynews(data.optInt("promotionid"), false);
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (flag == 0) {
            // The refresh indicator is stopped whatever the result, and a failed load keeps the
            // current rows.
            refreshListView.onRefreshComplete();

            if (result != null && result.isSuccess()) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // Every item from this endpoint is a favorite, so isfavorite is set to 1 before
                // the adapter is filled; ZixunDT then starts with a filled star.
                for (int i=0; i<datas.length(); i++) {
                    JSONObject object = datas.optJSONObject(i);
                    try {
                        object.put("isfavorite", 1);
                    } catch (JSONException ex) {}
                }
                adapter.fillNewData(datas, false);
            }
            return;
        } else if (1 == flag) {
            if (result == null) {
                toast("访问失败，请稍后重试！");
            } else {
                if (result.isSuccess()) {
                    removeData();
                } else {
                    toast(result.returnMsg);
                }
            }
        }
    }

    /**
     * Rebuilds the adapter's array without any item whose promotionid equals data's, so every copy
     * of it is dropped. For example, ids 3, 7 and 9 with data id 7 leave 3 and 9. Result 200 tells
     * the opener the favorites changed. Nothing happens when data is null.
     */
    private void removeData() {
        if (data != null) {
            JSONArray datas = adapter.getDatas();
            JSONArray newDatas = new JSONArray();

            for (int i = 0; i < datas.length(); i++) {
                JSONObject each = datas.optJSONObject(i);
                if (each.optInt("promotionid") != data.optInt("promotionid")) {
                    newDatas.put(each);
                }
            }
            data = null;
            adapter.fillNewData(newDatas, false);
            setResult(200);
        }
    }

    private class ZixunAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public ZixunAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view property is set again on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.zixun_list_delete_cell, null);
            }
            LinearLayout deleteLayout = ((LinearLayout) ViewHolder.get(convertView, R.id.delete_layout));
            deleteLayout.setVisibility(deleteMode ? View.VISIBLE : View.GONE);

            ImageView imageView = ((ImageView) ViewHolder.get(convertView, R.id.zixun_image));
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(100, 80);
            paras.setMargins(10, 20, deleteMode ? -40 : 20, 20);
            imageView.setLayoutParams(paras);

            TextView category = ((TextView) ViewHolder.get(convertView, R.id.zixun_category_txt));
            TextView date = ((TextView) ViewHolder.get(convertView, R.id.zixun_date_txt));
            TextView title = ((TextView) ViewHolder.get(convertView, R.id.zixun_title_txt));
            ImageView image = ((ImageView) ViewHolder.get(convertView, R.id.zixun_image));
            JSONObject each = (JSONObject) getItem(position);
            category.setText(Constants.ZIXUN_CATEGORY[each.optInt("catagory")-1]);
            date.setText(DateUtil.formatDate(each.optLong("cdate")*1000));
            title.setText(each.optString("title"));
            // Clearing the bitmap stops a recycled row from showing the previous item's thumbnail
            // until the new one loads.
            image.setImageBitmap(null);
            imageLoader.displayImage(each.optString("appthumbnail"), image);

            deleteLayout.setOnClickListener(this);
            // The row's JSON rides on the delete control's tag, so onClick knows which article to
            // remove.
            deleteLayout.setTag(each);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Asks for confirmation, then runs task 1 with the tagged article.
            final JSONObject data = (JSONObject) v.getTag();
            alertWithCancel("确定要取消收藏该条资讯吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executeWeb(1, "操作中...", data);
                }
            });
        }
    }

    @Override
    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is indexed at position minus one; for example, list position 1 reads adapter
        // item 0.
        data = (JSONObject) adapter.getItem(position - 1);
        open(ZixunDT.class, 300, "data", data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 300 is the article opened here. If ZixunDT returns 200 with isFav false, the
        // article stored in data at click time is removed from the list.
        if (requestCode == 300 && resultCode == 200) {
            if (!intent.getBooleanExtra("isFav", false)) {
                removeData();
            }
        }
    }
}
