/*
 * Shows a share dialog whose share type and content come from the launching Intent, and hands the
 * chosen platform to ShareHelper.share. onCreate reads the extras into fields and builds shareText
 * from them for the title view. Each icon click maps to a platform name, starts the share with
 * this activity as the callback listener, and closes the dialog. The listener methods report the
 * outcome: a completed coin share calls UserCore.sendShareCoin, while every other outcome sets
 * resultText and posts runnable so that a toast shows it.
 */
package cn.sharesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;

import java.util.HashMap;

/**
 * @ClassName: ShareDialogActivity 
 */
public class ShareDialogActivity extends Activity implements View.OnClickListener, PlatformActionListener {
	/**
	 * 分享类型代码
	 */
	public static final int SHARE_COIN = 0;
	public static final int SHARE_GIFT = 1;
	public static final int SHARE_GAME = 2;
	public static final int SHARE_WEB = 3;
	public static final int SHARE_NEWS = 4;

	/**
	 * 分享活动参数
	 */
	public static final String KEY_GAMENAME = "key_gamename";
	/**
	 * Intent extra keys read by initParams; the share code itself is read from the literal key
	 * "code" and the article title from "extraInfo".
	 */
	public static final String KEY_URL = "key_url";
	public static final String KEY_PIC_URL = "key_pic_url";
	public static final String KEY_GIFTNAME = "key_giftname";

	
	/**
	 * 当前分享类型
	 */
	public int SHARE_CODE = -1;

	/**
	 * Created along with the activity, so it is bound to the activity's thread; the listener
	 * methods post through it so the toast runs there.
	 */
	private Handler handler = new Handler();
	
	//分享内容
	public String shareText = null; 
	public String picUrl = null;
	public String articleTitle = "";	//文章标题
	
	private TextView tv_title;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_dialog);

		tv_title =(TextView) findViewById(R.id.tv_title);
		bindListener();
		// initParams must run before initTitle, which reads SHARE_CODE and the extras that
		// initParams stores.
		initParams();
		initTitle();
	}

	/**
	 * 
	* @Title: initTitle 
	* @Description: 初始化标题。
	* @return void
	 */
	private void initTitle(){
		// Builds the text that is both shown in the title and shared. With no matching code, such
		// as the -1 default, shareText stays null.
		switch (SHARE_CODE) {
		case SHARE_COIN:
			shareText=ShareHelper.shareFriendText;
			tv_title.setText(shareText);
			break;

		case SHARE_GIFT:
			
			// gift_url has two %s slots written back to back, so gameName and giftName appear
			// joined; a null extra is formatted as the text null.
			shareText  = String.format(ShareHelper.gift_url, gameName,giftName);
			tv_title.setText(shareText);
			break;

		case SHARE_GAME:
			shareText   = String.format(ShareHelper.game_url, gameName,url);
			tv_title.setText(shareText);
			break;

		case SHARE_WEB:
			shareText   = gameName+" "+url;
			tv_title.setText(shareText);
			break;

		case SHARE_NEWS:
			shareText   = String.format(ShareHelper.news_url,  url);
			tv_title.setText(shareText);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	* @Title: bindListener 
	* @Description: 绑定监听器。
	* @return void
	 */
	private void bindListener(){
		findViewById(R.id.iv_wechat).setOnClickListener(this);
		findViewById(R.id.iv_wechat_moments).setOnClickListener(this);
		findViewById(R.id.iv_qq).setOnClickListener(this);
		findViewById(R.id.iv_qzone).setOnClickListener(this);
		findViewById(R.id.iv_sina).setOnClickListener(this);
		findViewById(R.id.iv_wechat).setOnClickListener(this);
	}
	
	/**
	 * 参数
	 */
	private String gameName;
	private String url;
	private String giftName;
	
	/**
	 * 
	* @Title: initParams 
	* @Description: 初始化参数。
	* @return void
	 */
	private void initParams(){
		// Defaults to -1 when the extra is missing, which matches none of the share cases.
		SHARE_CODE = getIntent().getIntExtra("code", -1);
		gameName = getIntent().getStringExtra(KEY_GAMENAME);
		url = getIntent().getStringExtra(KEY_URL);
		picUrl = getIntent().getStringExtra(KEY_PIC_URL);
		giftName = getIntent().getStringExtra(KEY_GIFTNAME);
		// Replaces the empty-string default with null when the extra is absent.
		articleTitle = getIntent().getStringExtra("extraInfo");
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		String name = null;
		switch (v.getId()) {
		case R.id.iv_sina:
			name = SinaWeibo.NAME;
			break;

		case R.id.iv_wechat:
			name = Wechat.NAME;
			break;

		case R.id.iv_wechat_moments:
			name = WechatMoments.NAME;
			break;

		case R.id.iv_qq:
			name = QQ.NAME;
			break;

		case R.id.iv_qzone:
			name = QZone.NAME;
			break;

		default:
			break;
		}
		
		// this is passed as the PlatformActionListener, so the outcome arrives later in onCancel,
		// onComplete or onError; the share is started before finish() is called.
		ShareHelper.share(SHARE_CODE, name, this,shareText,picUrl,url);
		finish();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		LogUtil.d("share", "on onCancel");
		resultText="分享取消";
		handler.post(runnable);

		
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (SHARE_CODE == SHARE_COIN) {
			LogUtil.d("share", "on onComplete");
			// Platform code sent with the coin request: WechatMoments gives 1, SinaWeibo 2 and QQ
			// 3, and any other platform, such as Wechat or QZone, keeps 0.
			String platf = "0";
			
			if (WechatMoments.NAME.equals(platform.getName())) {
				platf = "1";
			}
			else if(SinaWeibo.NAME.equals(platform.getName())){
					platf = "2";
			}
			else if(QQ.NAME.equals(platform.getName())){
					platf = "3";
			}
			UserCore.getInstance().sendShareCoin(this, platf);
		}
		else {
			resultText="分享成功";
			handler.post(runnable);
		}
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		LogUtil.d("share", "on error"+throwable.getMessage());

		resultText="分享失败";
		handler.post(runnable);
	}


	
	/**
	 * Shared by the listener methods and runnable; the toast shows whatever value this holds when
	 * runnable runs, not the value it held when runnable was posted.
	 */
	private String resultText;
	Runnable runnable = new Runnable(){
	    @Override
	    public void run() {
	    	Toast.makeText(ShareDialogActivity.this, resultText, Toast.LENGTH_SHORT).show();
	    }

	};
}
