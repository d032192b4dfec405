/*
 * Shows the stored user's name, nickname and avatar in a header and routes its menu entries to the
 * other member screens. The user is read from UserCore in onCreate, again in onResume, and
 * whenever the fragment is shown, so the header follows logins and logouts made on other screens.
 * Logout and settings are launched with LoginActivity.CODE_USER_STATUS, and the credits screen
 * with MyCreditsActivity.CODE_TO_GAIN. onActivityResult turns their results into a redraw or a tab
 * switch on the host, which it casts to MainTabActivity.
 */
package com.zenvono.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.app.BaseFragment;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.mine.DownloadActivity;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;

public class MemberFragment extends BaseFragment implements View.OnClickListener {
	private View root;
	private LoginUserMsg userMsg;
	private TextView tv_name;
	private TextView tv_team;
	private ImageView iv_icon;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			userMsg = UserCore.getInstance().getUserInfo(getActivity());
			if (userMsg != null)
				LogUtil.d("checkUser", "userMsg  " + userMsg.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_member, container, false);
		ViewGroup vg = (ViewGroup) root.findViewById(R.id.fit_bg);
		// The header height keeps a 320:720 ratio to the screen width, multiplying before dividing
		// to keep integer precision: a width of 1080 gives 1080*320/720 = 480 px.
		vg.getLayoutParams().height = PhoneUtil.screenWidth * 320 / 720;
		// bindListener must run before initUserView, which writes into the views it looks up.
		bindListener();
		initUserView();
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result from LoginActivity or SettingActivity, both of which were started with this
		// request code.
		case LoginActivity.CODE_USER_STATUS:
			switch (resultCode) {
			case LoginActivity.CODE_SUCCESS:
				// Redraws from the current userMsg field; onResume, which the platform runs after
				// a returned result, reloads it from UserCore.
				initUserView();
				break;
			// A failed or abandoned login after logout sends the host back to tab 0; the cast
			// requires the host activity to be a MainTabActivity.
			case LoginActivity.CODE_FAIL:
				((MainTabActivity) getActivity()).changeTab(0);
			default:
				break;
			}

			break;
		case MyCreditsActivity.CODE_TO_GAIN:
			switch (resultCode) {
			// MyCreditsActivity returns CODE_GAIN only from its gain entry; this switches the host
			// to tab 2.
			case MyCreditsActivity.CODE_GAIN:
				((MainTabActivity) getActivity()).changeTab(2);
				break;

			default:
				break;
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void bindListener() {
		tv_name = (TextView) root.findViewById(R.id.user_name);
		tv_team = (TextView) root.findViewById(R.id.user_team);
		iv_icon = (ImageView) root.findViewById(R.id.user_icon);
		root.findViewById(R.id.user_setting).setOnClickListener(this);
		root.findViewById(R.id.info_coin).setOnClickListener(this);
		root.findViewById(R.id.info_dl).setOnClickListener(this);
		root.findViewById(R.id.info_focus).setOnClickListener(this);
		root.findViewById(R.id.info_mess).setOnClickListener(this);
		root.findViewById(R.id.info_profile).setOnClickListener(this);
		root.findViewById(R.id.info_gift).setOnClickListener(this);
		root.findViewById(R.id.un_regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks can arrive after the fragment has been detached, when getActivity() is null and
		// no intent can be built.
		if (getActivity() == null)
			return;
		switch (v.getId()) {
		case R.id.un_regist:
			// The stored user is cleared before LoginActivity opens, so if that login fails the
			// result handling above moves the host to tab 0.
			UserCore.getInstance().cleanUserInfo(getActivity());
			userMsg = null;

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, LoginActivity.CODE_USER_STATUS);
			break;
		case R.id.user_setting:
			Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
			// Settings is started with the login request code so that its CODE_FAIL result, after
			// a logout there, is handled like a failed login.
			startActivityForResult(settingIntent, LoginActivity.CODE_USER_STATUS);
			break;
		case R.id.info_gift:

			startActivity(new Intent(getActivity(), MyGiftActivity.class));
			break;
		case R.id.info_dl:
			startActivity(new Intent(getActivity(), DownloadActivity.class));
			break;
		case R.id.info_focus:

			startActivity(new Intent(getActivity(), UserFocusActivity.class));
			break;
		case R.id.info_mess:
			startActivity(new Intent(getActivity(), UserMsgActivity.class));
			break;
		case R.id.info_coin:
			startActivityForResult(new Intent(getActivity(), MyCreditsActivity.class), MyCreditsActivity.CODE_TO_GAIN);
			break;
		case R.id.info_profile:
			startActivity(new Intent(getActivity(), ProfileActivity.class));
			break;

		default:
			break;
		}
	}

	private void initUserView() {
		// With no user, the two text views are cleared but the avatar keeps the image it last
		// showed.
		if (userMsg != null) {
			tv_name.setText(userMsg.userinfo.username);
			tv_team.setText(userMsg.userinfo.nickname);
			ImageLoader4nostra13.getInstance().displayImage(userMsg.userinfo.avater, iv_icon, R.color.default_bg);
		} else {
			tv_name.setText("");
			tv_team.setText("");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		userMsg = UserCore.getInstance().getUserInfo(getActivity());
		initUserView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		if (!hidden) {
			// Show and hide transactions do not trigger onResume, so the user is reloaded here
			// when the fragment becomes visible again.
			userMsg = UserCore.getInstance().getUserInfo(getActivity());

			initUserView();
		}

		super.onHiddenChanged(hidden);
	}
}
