/*
 * Stand-in for ShareSDK (cn.sharesdk.wechat.friends): the name and share parameters of the WeChat friends platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
