/*
 * Shows a two-page ranking screen for one game mode. intentActivity puts the mode into the launch
 * intent, and onCreate reads it back before it builds the pager. Each page is a NormalFragment
 * made from the rank child position, the page index and that stored mode. The indicator is bound
 * to the pager after the pager has its adapter. onResume records an analytics event every time the
 * screen comes back to the foreground.
 */
package com.zenvono.game.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenvono.BaseFragmentActivity;
import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.game.normal.NormalFragment;
import com.zenvono.widget.ZenvoNoPagerIndicator;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

public class RankActivity extends BaseFragmentActivity {

	public final static String KEY_GAME_MODE = "key_game_mode";

	private ViewPager viewPager;
	private FragmentStatePagerAdapter adapter;
	private ZenvoNoPagerIndicator zenvoNoPagerIndicator;
	public int game_mode = 0;

	public static void intentActivity(Context context, int game_mode) {
		Intent intent = new Intent(context, RankActivity.class);
		LogUtil.d("checkData", "game_mode" + "  " + game_mode);
		intent.putExtra(RankActivity.KEY_GAME_MODE, game_mode);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode is -1 when the extra is missing, for example when the activity is started
		// without intentActivity, and this replaces the field's default of 0. It must be read
		// before the adapter is built, because getItem reads game_mode.
		game_mode = getIntent().getIntExtra(KEY_GAME_MODE, -1);
		setContentView(R.layout.activity_rank);
		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		zenvoNoPagerIndicator = (ZenvoNoPagerIndicator) findViewById(R.id.indicator);
		// The argument 2 matches the two pages that getCount returns.
		zenvoNoPagerIndicator.setCustomLayoutParams(2);
		viewPager.setAdapter(adapter);
		// The pager already has its adapter at this point, so the indicator gets both the pages
		// and their titles.
		zenvoNoPagerIndicator.setViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengRecorder.onEvent(this, "detail_rank");
	}

	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// This count must stay in step with getPageTitle, which returns the first title for
			// position 0 and the second title for every other position.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// The position, 0 or 1, picks which list the page shows, so it must line up with the
			// title at the same index.
			return NormalFragment.newInstance(ChildFragment.POS_CHILD_RANK, position, game_mode);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return "下载排行";
			} else {
				return "最新加入";
			}
		}

	}

}
