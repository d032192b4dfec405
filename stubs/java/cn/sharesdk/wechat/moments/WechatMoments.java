// Stand-in for ShareSDK's WechatMoments platform: holds its name (ShareSDK.getPlatform gives the Platform).
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
