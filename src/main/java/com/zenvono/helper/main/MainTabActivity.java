/*
 * Hosts the app's main screen: a bottom tab host of four fragments, plus startup work done once in
 * onCreate. That work refreshes the local user info, checks for an app update and, when enabled by
 * a string resource, registers a push alias. A successful update check shows a non-cancelable
 * dialog that can download and install the new package and, for a required update, closes the
 * activity on failure or a second close tap. Alias registration runs through a Handler, so a
 * timeout can be retried by posting the same message again with a delay. Login results come back
 * through onActivityResult and switch tabs.
 */
package com.zenvono.helper.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.ExampleUtil;

import com.zenvono.BaseFragmentActivity;
import com.zenvono.UpdateManager;
import com.zenvono.app.AppUtil;
import com.zenvono.background.LoginThread;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.game.GameFragment;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.gain.GainFragment;
import com.zenvono.helper.gift.GiftFragment;
import com.zenvono.member.LoginActivity;
import com.zenvono.member.MemberFragment;
import com.zenvono.util.Md5Util;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

import java.util.Set;

public class MainTabActivity extends BaseFragmentActivity{

	public static final String GAME = "game";
	public static final String GIFT = "gift";
	public static final String GAIN = "gain";
	public static final String MINE = "mine";

	protected static final String TAG = "MainTabActivity";

	MyFragmentTabHost mTabHost = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setExitWithToast(true);
		
		LoginThread.updataLocalUserInfo(this);
		setContentView(R.layout.activity_main);		
		// Runs before the update dialog is built, whose layout code converts dip values through
		// PhoneUtil.dip2px.
		PhoneUtil.init(this);
		initBottomTab();
		checkUpdate();
		// Boolean.parseBoolean is true only for the text "true" in any letter case, so any other
		// resource value skips alias registration.
		if ( Boolean.parseBoolean( getString(R.string.push_alias_setting) ) ){
			setAlias();
		}

		// Starts the download manager at launch and keeps its in-memory task state in step with
		// its database.
		DownloadManager.getInstance(this).syncMemoryAndDataBase();
	}
	
	  private void getSign(Context context){
		   try
		   {
		    parseSignature(context.getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
		   } catch (PackageManager.NameNotFoundException e)
		   {
		    e.printStackTrace();
		   }
		  }

	 public void parseSignature(byte[] signature) {
		  Log.d("sign",   "parseSignature"+ Md5Util.getStringMd5(signature));
		 }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared image loader's memory cache when this activity is destroyed.
		ImageLoader4nostra13.getImageLoader().clearMemoryCache();
		
	}
	
	private class MyTabChangeListener implements TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
		}
		
	}

	/**
	 * Tab positions follow the order of addTab calls: GAME is 0, GIFT 1, GAIN 2, MINE 3, and
	 * changeTab(0) uses these positions.
	 */
	private void initBottomTab() {
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(new MyTabChangeListener());
		mTabHost.addTab(mTabHost.newTabSpec(GAME)
				.setIndicator(getLayoutInflater().inflate(R.layout.tab_item_game, null)),
				GameFragment.class, null);
 
		mTabHost.addTab(mTabHost.newTabSpec(GIFT)
				.setIndicator(getLayoutInflater().inflate(R.layout.tab_item_gift, null)),
				GiftFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(GAIN)
				.setIndicator(getLayoutInflater().inflate(R.layout.tab_item_coin, null)),
				GainFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(MINE)
				.setIndicator(getLayoutInflater().inflate(R.layout.tab_item_member, null)),
				MemberFragment.class, null);

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		UmengRecorder.eventOnGame(this,0);
		UmengRecorder.eventOnGift(this,0);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		LogUtil.d("rig", "maintab onActivityResult"+requestCode+"  "+resultCode);
		// Only results of the login request are handled; every other request code goes straight to
		// the superclass.
		if(requestCode==LoginActivity.CODE_USER_STATUS){
			switch (resultCode) {
				case LoginActivity.CODE_SUCCESS:
					// After a successful login the member tab is shown.
					changeTab(MyFragmentTabHost.TAB_MEMBER);
					break;
				case LoginActivity.CODE_FAIL:
					// After a failed login, leaves the member tab for the first tab only when the
					// member tab is the one showing; any other current tab is kept.
					if(mTabHost.getCurrentTab()==MyFragmentTabHost.TAB_MEMBER){
						
						changeTab(0);
					}
					break;
				default:
					break;
			}
		}
			// Called after the switch, so fragments or the base class still get the result once
			// the tab has changed.
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void changeTab(int pos){
		LogUtil.d("rig", "maintab change" + pos);
		// Guards calls made before initBottomTab has assigned the tab host.
		if(mTabHost!=null){
			mTabHost.setCurrentTab(pos); 
			
		}
	}
	
	private void checkUpdate() {
		
		 UpdateManager.checkUpdate(this, new UpdateManager.UpdateCallback() {  
			
			@Override
			public void noChange() { 

			}
			
			@Override
			public void update(String upateMsg, final String downloadUrl, final boolean must) {
				
				View contentView = View.inflate(MainTabActivity.this, R.layout.dialog_update, null);
				
				final LinearLayout llContent=(LinearLayout) contentView.findViewById(R.id.ll_update_content);
				
				// A message that is blank after trimming adds no text view and leaves the content
				// area's visibility unchanged.
				if(!TextUtils.isEmpty(upateMsg.trim())){//更新说明不为空
					TextView textView=new TextView(MainTabActivity.this);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin10=PhoneUtil.dip2px(getActivity(), 10);
					params.setMargins(0, 0, 0, margin10);
					
					textView.setLayoutParams(params);
					textView.setTextColor(getResources().getColor(R.color.child_title2));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					textView.setText(upateMsg);
					textView.setSingleLine(false);
					textView.setLineSpacing(2, 1.5f);
					
					llContent.addView(textView);
					llContent.setVisibility(View.VISIBLE);
				}
				
				
				final Button btnUpdate=(Button) contentView.findViewById(R.id.btn_update);
				
				ImageView ivClose =(ImageView) contentView.findViewById(R.id.iv_close);
				
				// Non-cancelable, so back and outside taps do nothing; the dialog closes only
				// through the close icon or a download result.
				final AlertDialog dialog= new AlertDialog.Builder(MainTabActivity.this).setCancelable(false).create();
			
				ivClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// For a required update the first tap only warns ("this upgrade is a
						// functional upgrade, tap again to exit") and sets clicked; a later tap
						// dismisses and finishes the activity. An optional update just dismisses.
						if(must){
							if(clicked){
								dialog.dismiss();
								getActivity().finish();
							}else{
								Toast.makeText(getActivity(), "本次升级为功能性升级，再次点击退出应用。", Toast.LENGTH_LONG).show();
								clicked = true;
							}
						}else{
							dialog.dismiss();
						}
					}
					
				});
				
				
				// Progress is a percentage, so max is 100 and a callback value of 42 shows a 42%
				// bar with the text "42%更新中".
				final ProgressBar pb = new ProgressBar(getActivity(), null,android.R.attr.progressBarStyleHorizontal);  
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal));   
				pb.setMax(100); 
				
				final TextView tvupdate=new TextView(getActivity());
				
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin10=PhoneUtil.dip2px(getActivity(), 10);
				params.setMargins(0, 0, 0, margin10);
				
				tvupdate.setLayoutParams(params);
				tvupdate.setGravity(Gravity.CENTER);
				tvupdate.setTextColor(getResources().getColor(R.color.child_title2));
				tvupdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				btnUpdate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Only http or https URLs start a download; with any other URL the button
						// tap has no effect.
						if(URLUtil.isNetworkUrl(downloadUrl)){
							UpdateManager.downloadApk(downloadUrl, new UpdateManager.DownloadCallback() {
								
								@Override
								public void onDownloading(int progress) {
									
									pb.setProgress(progress);
									tvupdate.setText(progress + "%更新中");
								}
								
								@Override
								public void onDownloadSuccess(String filePath) {
									
									dialog.dismiss();
									Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_SHORT).show();
									// Hands the downloaded file path to AppUtil.installApk after
									// the dialog is gone.
									AppUtil.installApk(getActivity(), filePath);
								}
								
								@Override
								public void onDownloadStart() {
									
									// Swaps the update button for the progress bar and percentage
									// text, and shows the content area if the message step left it
									// hidden.
									btnUpdate.setVisibility(View.GONE);
									llContent.addView(pb);
									llContent.addView(tvupdate);
									if(!llContent.isShown()){
										llContent.setVisibility(View.VISIBLE);
									}
								}
								
								@Override
								public void onDownloadFail() {
									
									dialog.dismiss();
									Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
									// A failed required update ends the activity; a failed
									// optional one only closes the dialog.
									if(must){
										getActivity().finish();
									}
								}
							});
							
						}
					}
				});
				
				// show() must come first: the AlertDialog puts its own layout into the window
				// while it is first shown, which would overwrite a content view set earlier.
				dialog.show();
				dialog.getWindow().setContentView(contentView);
				
			}

		});
		
	}
	
	/**
	 * Counts close taps on required-update dialogs; it lives on the activity, so it is never reset
	 * while the activity exists.
	 */
	private boolean clicked = false;

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * 采用绑定别名的方式实现推送
	 */
	private void setAlias(){
		// 调用 Handler 来异步设置别名
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, "zenvono"));
	}

	/**
	 * Message code for alias registration; the handler treats every other code as unhandled and
	 * only logs it.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					LogUtil.i(TAG, logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					// 延迟 60 秒来调用 Handler 设置别名
					if (ExampleUtil.isConnected(getApplicationContext())) {
						// Retries with the same alias after 60 000 ms, but only while a network is
						// connected; otherwise the alias stays unset.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					} else {
						LogUtil.i(TAG, "No network");
					}
					break;
				default:
					logs = "Failed with errorCode = " + code;
					LogUtil.e(TAG, logs);
			}

			ExampleUtil.showToast(logs, getApplicationContext());
		}

	};

	/**
	 * Created while the activity is constructed, so it uses that thread's looper, and both the
	 * first and the delayed alias messages run there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					LogUtil.d(TAG, "Set alias in handler.");
					// 调用 JPush 接口来设置别名。
					JPushInterface.setAliasAndTags(getApplicationContext(),
							(String) msg.obj,
							null,
							mAliasCallback);
					break;
				default:
					LogUtil.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
}
