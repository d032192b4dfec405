/*
 * Builds ShareSDK ShareParams for WeChat, WeChat Moments, Sina Weibo, QQ and QZone and sends them
 * through the platform looked up by name. Each shareWith method fills in the fixed app title,
 * image and link together with its own text. share instead takes finished text plus an optional
 * image and link, and uses the share type to decide which of those to apply. Every sending method
 * ends the same way: ShareSDK.getPlatform(name), attach the caller's listener, then
 * platform.share(sp), so results reach the listener passed in.
 */
package cn.sharesdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * @ClassName: ShareHelper 
 */
public class ShareHelper {
	public static final String shareFriendText = " 我在[星游助手]领取了可以兑换各种礼包的星币，小伙伴们赶紧来下载：http://app.stargame.example";
	/**
	 * Text templates: gift_url and game_url take two %s arguments and news_url takes one, in the
	 * order the callers pass them.
	 */
	public static final String gift_url = "我在[星游助手]领取了[%s%s]，小伙伴们赶紧来领取：http://app.stargame.example";
	public static final String game_url = "我在[星游助手]发现一款好玩的游戏[%s]，赶紧下载体验一下吧: %s";
	/**
	 * Default image and link, used by the shareWith methods and as the fallback in share.
	 */
	public static final String pic_url ="http://app.stargame.example/images/titleico.png";
	public static final String app_url ="http://app.stargame.example"; 
	public static final String news_url = "我在[星游助手]看到了一篇精彩文章，分享给您看看：%s";
	public static final String app_name =  "星游助手";
	public void showShare(Context context) {
	}

	//快速分享(带图片） 
	public static void shareWithFriend(final String name,final PlatformActionListener platformCallBack) {
		// Each branch builds its own params; a name that matches none of the five platforms leaves
		// sp null.
		ShareParams sp=null;
		//wechat是分享到好友，wechatMoment朋友圈
		if(Wechat.NAME.equals(name)||WechatMoments.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setImageUrl(pic_url);
			sp.setText(shareFriendText);
			// Wechat and Moments share as a web page, so the link goes in setUrl; the other
			// platforms carry a link, if at all, only as the title link.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(app_url);
		}
		else if(SinaWeibo.NAME.equals(name))
		{
			sp=new ShareParams();
			// Sina Weibo gets no link field at all.
			sp.setTitle(app_name);
			
			sp.setImageUrl(pic_url);
			sp.setText(shareFriendText);
			
		}
		else if(QQ.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url);
			
			sp.setImageUrl(pic_url);
			sp.setText(shareFriendText);
			
		}
		else if(QZone.NAME.equals(name))
		{
			sp=new ShareParams();
			 sp.setTitle(app_name);
			 sp.setTitleUrl(app_url); // 标题的超链接
			 sp.setText(shareFriendText);
			 sp.setImageUrl(pic_url);
			 // Only QZone also gets a site name and a site link.
			 sp.setSite("星游游戏网");
			 sp.setSiteUrl(app_url);
			
			
		}
		Platform platform = ShareSDK.getPlatform(name);
		// With no platform for the name, nothing is shared and the listener is never attached, so
		// no callback fires.
		if(platform!=null)
		{
			//设置分享事件回调
			platform.setPlatformActionListener(platformCallBack);
			// 执行图文分享 
			platform.share(sp);
		}
	}
	
	//快速分享礼物
	public static void shareWithGift(final String name,final PlatformActionListener platformCallBack,String gameName,String giftName) {
		ShareParams sp=null;
		// gameName fills the first slot and giftName the second, with nothing between them.
		String text = String.format(gift_url, gameName, giftName);
		//wechat是分享到好友，wechatMoment朋友圈
		if(Wechat.NAME.equals(name)||WechatMoments.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setImageUrl(pic_url);
			sp.setText(text);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(app_url);
		}
		else if(SinaWeibo.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			
			sp.setImageUrl(pic_url);
			sp.setText(text);
			
		}
		else if(QQ.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url);
			
			sp.setImageUrl(pic_url);
			sp.setText(text);
			
		}
		else if(QZone.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url); // 标题的超链接
			
			sp.setText(text);
			sp.setImageUrl(pic_url);
			sp.setSite("星游游戏网");
			sp.setSiteUrl(app_url);
			
			
		}
		Platform platform = ShareSDK.getPlatform(name);
		if(platform!=null)
		{
			//设置分享事件回调
			platform.setPlatformActionListener(platformCallBack);
			// 执行图文分享 
			platform.share(sp);
		}
	}
	
	//快速分享游戏
	public static void shareWithGame(final String name,final PlatformActionListener platformCallBack,String gameName,String url) {
		ShareParams sp=null;
		// The game link appears only inside the text; the link fields set below still point at
		// app_url.
		String text = String.format(game_url, gameName, url);
		//wechat是分享到好友，wechatMoment朋友圈
		if(Wechat.NAME.equals(name)||WechatMoments.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setImageUrl(pic_url);
			sp.setText(text);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(app_url);
		}
		else if(SinaWeibo.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			
			sp.setImageUrl(pic_url);
			sp.setText(text);
			
		}
		else if(QQ.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url);
			
			sp.setImageUrl(pic_url);
			sp.setText(text);
			
		}
		else if(QZone.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url); // 标题的超链接
			
			sp.setText(text);
			sp.setImageUrl(pic_url);
			sp.setSite("星游游戏网");
			sp.setSiteUrl(app_url);
			
			
		}
		Platform platform = ShareSDK.getPlatform(name);
		if(platform!=null)
		{
			//设置分享事件回调
			platform.setPlatformActionListener(platformCallBack);
			// 执行图文分享 
			platform.share(sp);
		}
	}
	
	//快速分享网页
	public static void shareWithWeb(final String name,final PlatformActionListener platformCallBack,String title,String url) {
		ShareParams sp=null;
		// For title "Foo" and url "u" the text is "Foo u"; a null title gives "null u".
		String text = title+" "+url;
		//wechat是分享到好友，wechatMoment朋友圈
		if(Wechat.NAME.equals(name)||WechatMoments.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setImageUrl(pic_url);
			sp.setText(text);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(app_url);
		}
		else if(SinaWeibo.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			
			sp.setImageUrl(pic_url);
			sp.setText(text);
			
		}
		else if(QQ.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url);
			
			sp.setImageUrl(pic_url);
			sp.setText(text);
			
		}
		else if(QZone.NAME.equals(name))
		{
			sp=new ShareParams();
			sp.setTitle(app_name);
			sp.setTitleUrl(app_url); // 标题的超链接
			
			sp.setText(text);
			sp.setImageUrl(pic_url);
			sp.setSite("星游游戏网");
			sp.setSiteUrl(app_url);
			
			
		}
		Platform platform = ShareSDK.getPlatform(name);
		if(platform!=null)
		{
			//设置分享事件回调
			platform.setPlatformActionListener(platformCallBack);
			// 执行图文分享 
			platform.share(sp); 
		}
	}


	/**
	 * shareType is one of the ShareDialogActivity codes and shareText is the finished text. picUrl
	 * and linkUrl fall back to the app defaults when empty.
	 */
	public static void share(int shareType,final String name,final PlatformActionListener platformCallBack,String shareText,String picUrl,String linkUrl) {
		ShareParams sp=null;
		//以下为通用的微信、新浪、QQ代码
		sp=new ShareParams();
		// Both fallbacks run before the switch, so neither picUrl nor linkUrl can be empty or null
		// below.
		if(TextUtils.isEmpty(picUrl)){
			picUrl = pic_url;
		}
		if(TextUtils.isEmpty(linkUrl)){
			linkUrl = app_url;
		}
		switch (shareType) {
		// Coin shares ignore both caller values and use the default image and title link.
		case ShareDialogActivity.SHARE_COIN:
			
			sp.setImageUrl(pic_url);
			sp.setTitleUrl(app_url); // 标题的超链接
			break;

		// Gift shares use the caller's image but always link the title to app_url.
		case ShareDialogActivity.SHARE_GIFT:
			sp.setTitleUrl(app_url); // 标题的超链接
			sp.setImageUrl(picUrl);
			break;

		// Example: SHARE_GAME to QQ with an empty picUrl and linkUrl "L" gives image pic_url,
		// title link "L", title app_name and text shareText.
		case ShareDialogActivity.SHARE_GAME:
			sp.setTitleUrl(linkUrl); // 标题的超链接
			sp.setImageUrl(picUrl);
			break;

		case ShareDialogActivity.SHARE_WEB:
			// Web shares keep the default image even when the caller passes a picUrl.
			sp.setImageUrl(pic_url);
			sp.setTitleUrl(linkUrl); // 标题的超链接
			break;

		case ShareDialogActivity.SHARE_NEWS:
			sp.setTitleUrl(linkUrl); // 标题的超链接
			sp.setImageUrl(picUrl);
			break;
		// An unknown type sets no image or title link here.
		default:
			break;
		}
		// For Wechat the title link is replaced by linkUrl and shareText serves as both title and
		// text. The title link chosen in the switch therefore holds only for the other platforms.
		if(Wechat.NAME.equals(name)||WechatMoments.NAME.equals(name))
		{
			sp.setTitle(shareText);
			sp.setText(shareText);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// linkUrl is already either the caller's link or app_url, so the web page always has a
			// link.
			sp.setUrl(linkUrl);
			sp.setTitleUrl(linkUrl);
		}
		else if(SinaWeibo.NAME.equals(name))
		{
			// The non-Wechat platforms use the fixed app name as the title and shareText only as
			// the body.
			sp.setTitle(app_name);	
			sp.setText(shareText);
			
		}
		else if(QQ.NAME.equals(name))
		{
			sp.setTitle(app_name);	
			sp.setText(shareText);			
		}
		else if(QZone.NAME.equals(name))
		{
			sp.setTitle(app_name);	
			sp.setText(shareText);
			// QZone also gets the fixed site name, with app_url as the site link.
			sp.setSite("星游游戏网");
			sp.setSiteUrl(app_url);
		}
		Platform platform = ShareSDK.getPlatform(name);
		// As in the shareWith methods, a missing platform means no share is made and no callback
		// fires.
		if(platform!=null)
		{
			//设置分享事件回调
			platform.setPlatformActionListener(platformCallBack);
			// 执行图文分享 
			platform.share(sp); 
		}

	}

}
