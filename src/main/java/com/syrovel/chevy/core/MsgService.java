/*
 * Keeps each user's push messages in key/value storage as JSON text. It stores a system list, an
 * other list, an unread id list for each, a list of read push ids and the newest fetch time. All
 * keys come from getSpKey, so logging in or out switches which set is used. insertFreshMsg files
 * incoming messages and their unread ids, markPushRead, markRead and deleteMsg shrink that state,
 * and the have*Unread checks read the unread id lists.
 */
package com.syrovel.chevy.core;

import com.syrovel.chevy.App;
import com.syrovel.chevy.util.DateUtil;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgService {

	/**
	 * Key is "msg3.2_<user>_<suffix>", with "~" as the user when logged out; e.g. suffix
	 * SP_MSG_TYPE_SYS while logged out gives "msg3.2_~_SP_MSG_TYPE_SYS".
	 */
	private static String getSpKey(String suffix) {
		return String.format("msg3.2_%s_%s", (App.isLogin() ? App.getIdpUserId(): "~"), suffix);
	}
	
	/** 系统消息 */
	public static JSONArray getSysMsg() {
		return AppUtil.toJsonArray(App.getSp(getSpKey("SP_MSG_TYPE_SYS"), ""));
	}
	
	/** 其他消息 */
	public static JSONArray getOtherMsg() {
		return AppUtil.toJsonArray(App.getSp(getSpKey("SP_MSG_TYPE_OTHER"), ""));
	}
	
	/** 上次抓取的时间 */
	public static long lastFetchTimeTs() {
		String time = App.getSp(getSpKey("SP_MSG_FETCH_TIME"), "");
		// insertFreshMsg writes this value as a decimal long; a blank value means nothing was
		// saved and gives 0.
		return StringUtils.isNotBlank(time) ? Long.parseLong(time) : 0;
	}
	
	/** 插入新的消息 */
	public static void insertFreshMsg(JSONArray msgs, boolean markRead) {
		
		// With markRead true the messages are stored but the unread id lists are neither loaded
		// nor written. Each message is moved to the front of its list, so a batch [m1, m2] over a
		// stored system list [a] ends as [m2, m1, a].
		String msgSysKey = getSpKey("SP_MSG_TYPE_SYS");
		JSONArray msgSysContainer = AppUtil.toJsonArray(App.getSp(msgSysKey, ""));
		
		String msgOtherkey = getSpKey("SP_MSG_TYPE_OTHER");
		JSONArray msgOtherContainer = AppUtil.toJsonArray(App.getSp(msgOtherkey, ""));
		
		
		String sysIdsKey = getSpKey("SP_MSG_TYPE_SYS_UNREADIDS");
		String otherIdsKey = getSpKey("SP_MSG_TYPE_OTHER_UNREADIDS");
		
		JSONArray mSysIds = null;
		JSONArray mOtherIds = null;
		
		boolean sysIdsChange = false;
		boolean otherIdsChange = false;
		
		if (!markRead) {
			mSysIds = AppUtil.toJsonArray(App.getSp(sysIdsKey, ""));
			mOtherIds = AppUtil.toJsonArray(App.getSp(otherIdsKey, ""));
		}
		
		boolean msgSysChange = false;
		boolean msgOtherChange = false;
		
		long maxFetchTime = 0;
		
		for (int i = 0; msgs != null && i < msgs.length(); i++) {
			
			JSONObject each = msgs.optJSONObject(i);
			
			int type = each.optInt("pushtype");
			
			JSONArray actionContainer;
			
			boolean sys = false;
			
			// Push types 1, 4, 8 and 9 are system messages, the same set titled in
			// getMsgTitleForPush; any other type is skipped while logged out, so the other list
			// only grows for a logged-in user.
			if (1 == type || 4 == type || 8 == type || 9 == type) {// 哪些属于系统消息
				
				actionContainer = msgSysContainer;
				msgSysChange = true;
				sys = true;
				
			} else {
				
				// 未登录不接收其他消息
				if (!App.isLogin()) {
					continue;
				}
				
				actionContainer = msgOtherContainer;
				msgOtherChange = true;
				sys = false;
			}
			
			JSONArray datas = new JSONArray();
			
			try {
				// ts is overwritten with the local time of insertion, whatever the message
				// carried.
				each.put("ts", DateUtil.SHOW_DATE_TIME_FORMAT.format(new Date()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			datas.put(each);
			
			int id = each.optInt("id");
			
			// The id of each filed message joins its unread list; a missing id reads as 0 through
			// optInt.
			if (!markRead) {
				if (sys) {
					if (mSysIds == null) {
						mSysIds = new JSONArray();
					}
					mSysIds.put(id);
					sysIdsChange = true;
					
				} else {
					if (mOtherIds == null) {
						mOtherIds = new JSONArray();
					}
					mOtherIds.put(id);
					otherIdsChange = true;
				}
			}
			
			// 新消息在前,去掉同 id 的旧消息
			for (int j = 0; actionContainer != null && j < actionContainer.length(); j++) {
				JSONObject eachMsg = actionContainer.optJSONObject(j);
				if (eachMsg.optInt("id") != id) {
					datas.put(eachMsg);
				}
			}
			
			if (1 == type || 4 == type || 8 == type || 9 == type) {// 哪些属于系统消息
				msgSysContainer = datas;
				
			} else {
				msgOtherContainer = datas;
			}
			
			// 取最大的时间
			if (StringUtils.isNotBlank(each.optString("lastupdatetime"))) {
				maxFetchTime = Math.max(maxFetchTime, DateUtil.dateTimeParseToLong(each.optString("lastupdatetime")));
			}
			
		}
		
		
		if (!markRead) {// 只有不是标为已读
			if (sysIdsChange) {
				App.setSp(sysIdsKey, mSysIds.toString());
			}
			
			if (otherIdsChange) {
				App.setSp(otherIdsKey, mOtherIds.toString());
			}
		}
		
		if (msgSysChange) {
			App.setSp(msgSysKey, msgSysContainer + "");
		}
		if (msgOtherChange) {
			App.setSp(msgOtherkey, msgOtherContainer + "");
		}
		
		// The saved fetch time only moves forward: it is written only if some list changed and the
		// batch maximum beats the stored value.
		if (msgSysChange || msgOtherChange) {
			long existMaxFetchTime = lastFetchTimeTs();
			if (maxFetchTime > existMaxFetchTime) {
				App.setSp(getSpKey("SP_MSG_FETCH_TIME"), maxFetchTime + "");
			}
		}
		
	}
	
	private static boolean containsId(JSONArray datas, int id) {
		for (int i = 0; datas != null && i < datas.length(); i++) {
			int eachId = datas.optInt(i);
			if (eachId == id) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a new array in the same order without any entry equal to id; the input array is left
	 * as it was.
	 */
	private static JSONArray removeId(JSONArray datas, int id) {
		JSONArray freshDatas = new JSONArray();
		for (int i = 0; datas != null && i < datas.length(); i++) {
			int eachId = datas.optInt(i);
			if (eachId != id) {
				freshDatas.put(eachId);
			}
		}
		return freshDatas;
	}
	
	// 标记该推送已读
	public static void markPushRead(JSONObject push) {
		// Looks in the system unread ids first, then the other ones; an id found in neither is
		// appended to the read push id list. A RECEIVER_HANDLER_WHAT_UNREADMSG_CHANGE notice goes
		// out only when an unread list shrank.
		int freshId = push.optInt("id");
		
		boolean needNotiy = false;
		
		String sysIdsKey = getSpKey("SP_MSG_TYPE_SYS_UNREADIDS");
		JSONArray sysIds = AppUtil.toJsonArray(App.getSp(sysIdsKey, ""));
		
		if (containsId(sysIds, freshId)) {
			needNotiy = true;
			App.setSp(sysIdsKey, removeId(sysIds, freshId).toString());
			
		} else {
			
			String otherIdsKey = getSpKey("SP_MSG_TYPE_OTHER_UNREADIDS");
			JSONArray otherIds = AppUtil.toJsonArray(App.getSp(otherIdsKey, ""));
			
			if (containsId(otherIds, freshId)) {
				needNotiy = true;
				App.setSp(otherIdsKey, removeId(otherIds, freshId).toString());
				
			} else {
				
				String pushIdsKey = getSpKey("SP_MSG_PUSH_READ_IDS");
				JSONArray pushIds = AppUtil.toJsonArray(App.getSp(pushIdsKey, ""));
				pushIds.put(freshId);
				App.setSp(pushIdsKey, pushIds.toString());
			}
			
		}
		
		if (needNotiy) {
			ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_UNREADMSG_CHANGE, null);
		}
		
	}
	
	// 清空未读消息
	public static void markRead(String key) {
		// key is a suffix such as SP_MSG_TYPE_SYS_UNREADIDS; the whole entry for the current user
		// is removed.
		String idsKey = getSpKey(key);
		App.removeSp(idsKey);
	}
	
	// 清空已读的侍处理的消息
	public static void clearReadedIds() {
		String idsKey = getSpKey("SP_MSG_PUSH_READ_IDS");
			App.removeSp(idsKey);
	}
	
	/**
	 * Drops every stored message whose id equals msgId and rewrites the list even when nothing
	 * matched; the unread id lists are left untouched.
	 */
	public static JSONArray deleteMsg(boolean system, long msgId) {
		
		String spKey = getSpKey(system ? "SP_MSG_TYPE_SYS" : "SP_MSG_TYPE_OTHER");
		
		JSONArray datas = AppUtil.toJsonArray(App.getSp(spKey, ""));
		
		JSONArray newDatas = new JSONArray();
		
		if (datas != null) {
			for (int i = 0; i < datas.length(); i++) {
				JSONObject each = datas.optJSONObject(i);
				if (each.optLong("id") != msgId) {
					newDatas.put(each);
				}
			}
		}
		// 更新SP
		App.setSp(spKey, newDatas.toString());
		
		return newDatas;
		
	}
	
	/**
	 * Unread state is the id list alone, so an id whose message was removed by deleteMsg still
	 * counts.
	 */
	public static boolean haveSysUnread() {
		
		JSONArray ids = AppUtil.toJsonArray(App.getSp(getSpKey("SP_MSG_TYPE_SYS_UNREADIDS"), ""));
		
		return ids.length() > 0;
		
	}
	
	public static boolean haveOtherUnread() {
		
		JSONArray ids = AppUtil.toJsonArray(App.getSp(getSpKey("SP_MSG_TYPE_OTHER_UNREADIDS"), ""));
		
		return ids.length() > 0;
		
	}
	
	/**
	 * 2 and 7 are both maintenance booking; 6 and any unlisted type get the generic title.
	 */
	public static String getMsgTitleForPush(int type) {
		
		return 1 == type ? "系统信息" : 2 == type ? "保养预约" : 
				3 == type ? "违章查询" : 4 == type ? "资讯信息" :
				5 == type ? "最新活动" : 7 == type ? "预约保养" :
				8 == type ? "年检到期提醒" : 9 == type ? "保险到期提醒" :
				"消息";
		
	}
	
}
