// Stand-in for ShareSDK's QQ platform: holds its name (ShareSDK.getPlatform gives the Platform).
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
