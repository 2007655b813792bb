/*
 * Message list screen that shows locally stored push messages from MsgService, refreshed by
 * pull-down. Logged-in users get two tabs, "other" (tabIndex 0) and "system" (tabIndex 1); guests
 * see only system messages with tabIndex -1 and no tab bar. msgChange and taskDone both mark the
 * shown group read, update the unread dots and reload datas through dataChange, which the swipe
 * adapter reads. Tapping a row routes on its pushtype, and swiping a row reveals a delete menu.
 */
package com.syrovel.chevy.t.sub;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.car.BreakRuleLT;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.car.MyYuyueRateLT;
import com.syrovel.chevy.t.car.YuyueLT;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.CircleImageView;
import com.syrovel.chevy.widgets.swipe.SwipeLayout;
import com.syrovel.chevy.widgets.swipe.adapters.BaseSwipeAdapter;
import com.syrovel.chevy.widgets.xlistview.XListView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgLT extends BaseT implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    @ViewInject(R.id.xlistview)
    private XListView listView;

    // 其他分组
    @ViewInject(R.id.tab_msg_other_unread_img)
    private CircleImageView otherUnreadMsgImg;

    // 系统分组
    @ViewInject(R.id.tab_msg_sys_unread_img)
    private CircleImageView sysUnreadMsgImg;

    /**
     * The array the adapter currently reads; it is replaced by dataChange or by a delete, never
     * edited in place here.
     */
    private JSONArray datas;

    /**
     * 0 = other messages, 1 = system messages, -1 = guest. Left at its default 0 for logged-in
     * users, so the other tab opens first.
     */
    private int tabIndex;

    private MsgAdapter msgAdapter;

    @Override
    protected void initNaviHeadView() {
	super.initNaviHeadView();
	addTextViewByIdAndStr(R.id.navi_title_txt, isLogin() ? "消息" : "系统消息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.msg_list);
	initNaviHeadView();
	if (isLogin()) {
	    showViewById(R.id.msg_tab_layout);
	} else {
	    tabIndex = -1;
	    hideViewId(R.id.msg_tab_layout, true);
	}

	listView.setPullRefreshEnable(true);
	listView.setPullLoadEnable(false);
	listView.setXListViewListener(this);

	msgAdapter = new MsgAdapter(INSTANCE);
	listView.setAdapter(msgAdapter);
	listView.setOnItemClickListener(this);
	// Paints the tabs and loads cached messages before doTask starts the network fetch.
	msgChange();
	doTask();

    }

    /**
     * A guest has no other-messages tab, so only the system dot is updated then.
     */
    private void updateUnreadUI() {
	if (this.isLogin()) {
	    otherUnreadMsgImg
		    .setVisibility(MsgService.haveOtherUnread() ? View.VISIBLE
			    : View.INVISIBLE);
	    sysUnreadMsgImg
		    .setVisibility(MsgService.haveSysUnread() ? View.VISIBLE
			    : View.INVISIBLE);
	} else {
	    sysUnreadMsgImg.setVisibility(MsgService.haveSysUnread() ? View.VISIBLE
		    : View.INVISIBLE);
	}
    }

    @Override
    public void onRefresh() {
	if (this.isNetOk()) {
	    // Flag 0 goes to doTask, which asks the server only for messages newer than the last
	    // fetch. Offline, the pull spinner is stopped at once.
	    executeWeb(0, null);
	} else {
	    listView.stopRefresh();
	}
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    @OnClick({ R.id.tab_layout0, R.id.tab_layout1 })
    public void onClick(View v) {
	super.onClick(v);
	if (v.getId() == R.id.tab_layout0) {
	    // A tab only switches when the other one is active, so a repeated tap does nothing. For a
	    // guest (-1) neither branch switches.
	    if (tabIndex == 1) {
		tabIndex = 0;
		msgChange();
	    }
	} else if (v.getId() == R.id.tab_layout1) {
	    if (tabIndex == 0) {
		tabIndex = 1;
		msgChange();
	    }
	}
    }

    @Override
    protected void msgChange() {
	super.msgChange();
	ColorStateList yellowColor = AndroidUtil.getColorStateList(R.color.yellow);
	ColorStateList darkGrayColor = AndroidUtil.getColorStateList(R.color.dark_gray);
	((TextView) findViewById(R.id.tab_msg_other_txt))
	        .setTextColor(tabIndex == 0 ? yellowColor : darkGrayColor);
	((TextView) findViewById(R.id.tab_msg_sys_txt))
	        .setTextColor(tabIndex == 1 ? yellowColor : darkGrayColor);
	// Any tabIndex other than 0 picks the system key, which covers guests at -1 as well as tab 1.
	MsgService
	        .markRead(tabIndex == 0 ? "SP_MSG_TYPE_OTHER_UNREADIDS"
	                : "SP_MSG_TYPE_SYS_UNREADIDS");
	updateUnreadUI();
	dataChange();
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
	// Example: a last fetch time of 1000 asks from 1001, so the message stamped 1000 is not
	// fetched again.
	if (flag == 0) return HttpService.getJpushTasks(MsgService.lastFetchTimeTs() + 1);
	return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
	if (flag == 0) {
	    listView.stopRefresh();
	    if (result == null) toast("访问失败，请稍后重试！");
	    else {
		if (result.isSuccess()) {
		    // New messages are stored, the read-id list is cleared and the current group is marked
		    // read again, all before the dots and the list are redrawn.
		    MsgService.insertFreshMsg(AppUtil.toJsonArray((String) result.payload), true);
		    MsgService.clearReadedIds();
		    MsgService
		            .markRead(tabIndex == 0 ? "SP_MSG_TYPE_OTHER_UNREADIDS"
		                    : "SP_MSG_TYPE_SYS_UNREADIDS");
		    updateUnreadUI();
		    dataChange();
		} else toast(result.returnMsg);
	    }
	}
	// Reached for every flag, including results of the -101 and -102 requests started from
	// onItemClick.
	super.taskDone(flag, result);
    }

    private void dataChange() {
	if (isLogin()) {
	    datas = tabIndex == 0 ? MsgService.getOtherMsg() : MsgService.getSysMsg();
	} else {
	    datas = MsgService.getSysMsg();
	}
	msgAdapter.notifyDataSetChanged();
	// An empty or missing array swaps the list for the no-data hint; otherwise the list is shown
	// and the hint hidden.
	if (datas == null || datas.length() <= 0) {
	    this.showViewById(R.id.msg_no_datas_hint_txt);
	    this.hideView(listView, true);
	} else {
	    this.showView(listView);
	    this.hideViewId(R.id.msg_no_datas_hint_txt, true);
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The list position is shifted down by one before lookup, so tapped position 1 maps to datas
	// index 0.
	JSONObject data = (JSONObject) msgAdapter.getItem(position - 1);
	// A blank pushtype means nothing happens. Each type is tested separately, but the values
	// differ, so at most one branch acts. Types 2, 3, 6 and 7 also need a login.
	if (!StringUtils.isBlank(data.optString("pushtype"))) {
	    int msgType = data.optInt("pushtype");
	    // 普通的
	    if (1 == msgType) {
		String link = data.optString("linkurl");
		if (StringUtils.isNotBlank(link)) {
		    Map<String, Object> args = new HashMap<>();
		    args.put("link", link);
		    args.put("WEBVIEW_TYPE_INTENT", Constants.WEBVIEW_TYPE_LINK);
		    this.open(WebViewT.class, args);
		}
	    }
	    // 预约单
	    if (2 == msgType) {
		if (this.isLogin()) {
		    this.open(YuyueLT.class);
		}
	    }
	    // 违章
	    if (3 == msgType) {
		if (this.isLogin()) {
		    this.open(BreakRuleLT.class);
		}
	    }
	    // 新闻类型的
	    if (4 == msgType || 8 == msgType
	            || 9 == msgType) {
		// For types 4, 8 and 9, linkurl carries an id rather than a URL. It is passed to the -101
		// request, with a wait message shown meanwhile.
		String newsid = data.optString("linkurl");
		if (StringUtils.isNotBlank(newsid)) executeWeb(-101, "请稍等...", newsid);
	    }

	    // 活动类型的
	    if (5 == msgType) {
		String activityid = data.optString("linkurl");
		if (StringUtils.isNotBlank(activityid)) executeWeb(-102, "请稍等...", activityid);
	    }
	    // 我的车
	    if (6 == msgType) {
		if (this.isLogin()) {
		    this.open(MyCarInfoT.class);
		}
	    }
	    // 预约评价
	    if (7 == msgType) {
		if (this.isLogin()) {
		    this.open(MyYuyueRateLT.class);
		}
	    }
	}
    }

    private class MsgAdapter extends BaseSwipeAdapter {

	public MsgAdapter(Activity context) {
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
	    return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
	    // Each row is inflated fresh here; fillValues later binds it to a position.
	    View v = LayoutInflater.from(INSTANCE).inflate(R.layout.msg_list_cell, parent, false);
	    final SwipeLayout swipeLayout = (SwipeLayout) v
		    .findViewById(getSwipeLayoutResourceId(position));
	    v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    swipeLayout.close();
		    // the message the row shows now (fillValues tags it)
		    long id = ((JSONObject) v.getTag()).optLong("id");
		    // tabIndex != 0 selects the system store for tab 1 and for guests. The returned array
		    // becomes datas before the redraw.
		    datas = MsgService.deleteMsg(tabIndex != 0, id);
		    dataChange();
		}
	    });
	    return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
	    if (convertView == null) {
		convertView = LayoutInflater.from(MsgLT.this.INSTANCE).inflate(R.layout.msg_list_cell,
		        null);
	    }
	    ImageView iconImg = (ImageView) ViewHolder.get(convertView, R.id.msg_icon_img);
	    TextView typeTxt = (TextView) ViewHolder.get(convertView, R.id.msg_type_txt);
	    TextView timeTxt = (TextView) ViewHolder.get(convertView, R.id.msg_time_txt);
	    TextView contentTxt = (TextView) ViewHolder.get(convertView, R.id.msg_content_txt);

	    JSONObject each = (JSONObject) getItem(position);
	    convertView.findViewById(R.id.ll_menu).setTag(each);

	    int msgType = each.optInt("pushtype");
	    // Example: pushtype 3 gives "msg_icon3" and 6 gives "msg_icon1"; the next checks send 7 to
	    // "msg_icon2" and 8 or 9 to "msg_icon4".
	    String iconName = String.format("msg_icon%d",
	            msgType == 6 ? 1 : msgType);
	    if (msgType == 7) {
		iconName = "msg_icon2";
	    }
	    if (msgType == 8 || msgType == 9) {
		iconName = "msg_icon4";
	    }

	    iconImg.setImageResource(AppUtil.getResourceId(iconName));
	    typeTxt.setText(MsgService.getMsgTitleForPush(msgType));
	    // lastupdatetime is parsed from a string into a long and then formatted for display.
	    timeTxt.setText(DateUtil.SHOW_DATE_TIME_FORMAT.format(DateUtil
		    .dateTimeParseToLong(each.optString("lastupdatetime"))));
	    contentTxt.setText(each.optString("pushcontent"));
	}

	@Override
	public int getCount() {
	    return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
	    return datas == null ? null : datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
	    // Every row reports id 0; rows are told apart by position and by the tag on the delete
	    // menu.
	    return 0;
	}
    }
}
