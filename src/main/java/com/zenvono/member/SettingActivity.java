/*
 * Hosts the settings menu: download manager, update check, sharing, feedback, image-cache
 * clearing, about and logout. On resume the stored user is read from UserCore and its username is
 * written on the logout button. Logout clears the stored user and opens LoginActivity; a failed
 * login is passed on to this screen's caller as CODE_FAIL and the screen closes. The update check
 * blocks its entry until UpdateManager calls back. It then either reports no change or builds a
 * dialog that cannot be cancelled and can download and install the new APK while showing progress.
 */
package com.zenvono.member;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.BaseActivity;
import com.zenvono.UpdateManager;
import com.zenvono.app.AppUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.mine.DownloadActivity;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.util.FileUtil;
import com.game.alarm.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_unregister;
	private LoginUserMsg loginUserMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		bindListener();
	}

	private void bindListener() {
		findViewById(R.id.tv_download_manager).setOnClickListener(this);
		mTVUpdate = (TextView) findViewById(R.id.tv_app_updata);
		mTVUpdate.setOnClickListener(this);
		findViewById(R.id.tv_share_friend).setOnClickListener(this);
		findViewById(R.id.tv_feed_back).setOnClickListener(this);
		findViewById(R.id.tv_clean_cache).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		btn_unregister = (Button) findViewById(R.id.un_regist);
		btn_unregister.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, which also follows the return from LoginActivity, so a new
		// login shows the new username.
		loginUserMsg = UserCore.getInstance().getUserInfo(this);
		initUserView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LoginActivity.CODE_USER_STATUS:
			switch (resultCode) {
			case LoginActivity.CODE_SUCCESS:
				initUserView();
				break;
			case LoginActivity.CODE_FAIL:
				// Passes the failure on so that MemberFragment, which started this screen with the
				// same request code, switches to its first tab.
				setResult(LoginActivity.CODE_FAIL);
				finish();
			default:
				break;
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initUserView() {
		// With no user, the button keeps whatever text it had.
		if (loginUserMsg != null) {
			btn_unregister.setText("登出 ( " + loginUserMsg.userinfo.username + " )");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download_manager:
			startActivity(new Intent(this, DownloadActivity.class));
			break;
		case R.id.tv_app_updata:
			checkUpdate();
			break;
		case R.id.tv_share_friend:
			startActivity(new Intent(this, ShareFriendsActivity.class));
			break;
		case R.id.tv_feed_back:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.tv_clean_cache:
			// Deletes the image cache directory for this app-specific path; the toast is shown
			// without checking the outcome.
			File file = StorageUtils.getOwnCacheDirectory(this, "Android/data/" + getPackageName() + "/files/cache/image");
			FileUtil.deleteFile(file);
			Toast.makeText(this, "缓存清除完毕", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.un_regist:

			UserCore.getInstance().cleanUserInfo(this);
			loginUserMsg = null;

			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LoginActivity.CODE_USER_STATUS);
			break;

		default:
			break;
		}

	}

	/**
	 * Kept as a field so both update callbacks can make it clickable again.
	 */
	TextView mTVUpdate;

	private void checkUpdate() {
		// Blocks repeat taps while a check is running; update and noChange both re-enable the
		// entry.
		mTVUpdate.setClickable(false);
		UpdateManager.checkUpdate(this, new UpdateManager.UpdateCallback() {

			@Override
			public void update(String upateMsg, final String downloadUrl, boolean must) {
				mTVUpdate.setClickable(true);
				View contentView = View.inflate(SettingActivity.this, R.layout.dialog_update, null);
				((TextView) contentView.findViewById(R.id.tv_title)).setText("检测到助手有新版");
				final LinearLayout llContent = (LinearLayout) contentView.findViewById(R.id.ll_update_content);
				if (!TextUtils.isEmpty(upateMsg.trim())) {
					TextView textView = new TextView(SettingActivity.this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, PhoneUtil.dip2px(getActivity(), 10));
					textView.setLayoutParams(layoutParams);
					textView.setTextColor(getResources().getColor(R.color.child_title2));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					textView.setText(upateMsg);
					textView.setSingleLine(false);

					llContent.addView(textView);
					llContent.setVisibility(View.VISIBLE);
				}
				final Button btnUpdate = (Button) contentView.findViewById(R.id.btn_update);
				ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
				// Because the dialog cannot be cancelled, the back key and outside taps do not
				// close it; only the close icon or the end of a download does.
				final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setCancelable(false).create();
				ivClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				// The progress bar (0 to 100) and the percentage label are built now but added to
				// llContent only in onDownloadStart, which also hides the update button.
				final ProgressBar pb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal));
				pb.setMax(100);
				final TextView tvupdate = new TextView(getActivity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, PhoneUtil.dip2px(getActivity(), 10));
				tvupdate.setLayoutParams(layoutParams);
				tvupdate.setGravity(Gravity.CENTER);
				tvupdate.setTextColor(getResources().getColor(R.color.child_title2));
				tvupdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				btnUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only http or https URLs start a download; with any other URL the tap has
						// no effect.
						if (URLUtil.isNetworkUrl(downloadUrl))
							UpdateManager.downloadApk(downloadUrl, new UpdateManager.DownloadCallback() {

								@Override
								public void onDownloading(int progress) {
									pb.setProgress(progress);
									// Progress is used directly as a percentage: 45 sets the bar
									// to 45 of 100 and shows 45 followed by the suffix text.
									tvupdate.setText(progress + "%更新中");
								}

								@Override
								public void onDownloadSuccess(String filePath) {
									dialog.dismiss();
									Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_SHORT).show();
									// The dialog is closed first, then the downloaded file path is
									// handed to AppUtil.installApk.
									AppUtil.installApk(getActivity(), filePath);
								}

								@Override
								public void onDownloadStart() {
									btnUpdate.setVisibility(View.GONE);
									llContent.addView(pb);
									llContent.addView(tvupdate);
									if (!llContent.isShown())
										llContent.setVisibility(View.VISIBLE);
								}

								@Override
								public void onDownloadFail() {
									dialog.dismiss();
									Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
								}
							});
					}
				});

				// The content view is set after show() because AlertDialog installs its own layout
				// in the window when it is first shown, which would replace a view set earlier.
				dialog.show();
				dialog.getWindow().setContentView(contentView);
			}

			@Override
			public void noChange() {
				mTVUpdate.setClickable(true);
				Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
			}
		});
	}

}
