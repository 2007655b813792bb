/*
 * Stand-in for ShareSDK (cn.sharesdk.sina.weibo): the name and share parameters of the Sina Weibo platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
