// Stand-in for ShareSDK's QZone platform: holds its name (ShareSDK.getPlatform gives the Platform).
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
