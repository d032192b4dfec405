// Stand-in for ShareSDK's SinaWeibo platform: holds its name (ShareSDK.getPlatform gives the Platform).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
