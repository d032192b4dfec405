// Stand-in for ShareSDK's Wechat platform: holds its name (ShareSDK.getPlatform gives the Platform).
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
