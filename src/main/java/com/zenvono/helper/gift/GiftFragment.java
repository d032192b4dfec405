/*
 * Hosts the gift tabs as pages of a ViewPager, with a tab indicator above them. The page count and
 * titles come from ChildFragment.GIFT_CHILD, and each page fragment comes from the base class's
 * getGiftChildFragment. Selecting a page records an analytics event with its index, and the search
 * button opens SearchActivity.
 */
package com.zenvono.helper.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvono.app.ChildFragment;
import com.zenvono.game.SearchActivity;
import com.zenvono.widget.ZenvoNoPagerIndicator;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

public class GiftFragment extends ChildFragment {

	private ViewPager viewPager;
	private ZenvoNoPagerIndicator zenvoNoPagerIndicator;
	private FragmentStatePagerAdapter fragmentStatePagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initBadgeView();
		super.onCreate(savedInstanceState);
		Log.d("zenvono", "this is GiftFragment");
		// The adapter uses the child fragment manager, so the page fragments belong to this
		// fragment and their state is saved and restored with it.
		fragmentStatePagerAdapter = new GiftViewPager(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_gift, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		zenvoNoPagerIndicator = (ZenvoNoPagerIndicator) view.findViewById(R.id.indicator);
		// Sizes the indicator for the number of tabs.
		zenvoNoPagerIndicator.setCustomLayoutParams(ChildFragment.GIFT_CHILD.length);
		viewPager.setAdapter(fragmentStatePagerAdapter);
		zenvoNoPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				UmengRecorder.eventOnGift(getActivity(), position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		zenvoNoPagerIndicator.setViewPager(viewPager);
		
		view.findViewById(R.id.top_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the search screen only while attached to an activity.
				if (getActivity() != null) {
					startActivity(new Intent(getActivity(), SearchActivity.class));
				}
			}
		});
		// The inflated layout is passed to the base class as the container, and whatever the base
		// returns becomes this fragment's view.
		return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
	}
	private class GiftViewPager extends FragmentStatePagerAdapter {

		public GiftViewPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return ChildFragment.GIFT_CHILD.length;
		}

		@Override
		public Fragment getItem(int i) {
			return getGiftChildFragment(i);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array.
			return ChildFragment.GIFT_CHILD[position % ChildFragment.GIFT_CHILD.length];
		}
	}
	
}
