/*
 * Stand-in for ShareSDK (cn.sharesdk.wechat.utils): the error of a moments share when the WeChat
 * client has no timeline.
 */
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
}
