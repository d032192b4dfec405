/*
 * Shows a tabbed page of game lists, in which each tab is a child fragment supplied by
 * ChildFragment and titled from GAME_CHILD. The pager adapter is built once in onCreate, and
 * onCreateView binds it to the pager and the tab indicator. A search button on the page opens
 * SearchActivity. Each tab selection is logged to Umeng analytics. The inflated root is then
 * handed on to ChildFragment's onCreateView, and its result is returned.
 */
package com.zenvono.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvono.app.ChildFragment;
import com.zenvono.widget.ZenvoNoPagerIndicator;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

public class GameFragment extends ChildFragment {

    private ViewPager viewPager;
    private ZenvoNoPagerIndicator zenvoNoPagerIndicator;
    private FragmentStatePagerAdapter adapter;
    private View root_view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle bundle) {
        initBadgeView();
        super.onCreate(bundle);
        // The tabs are fragments nested inside this one, so they need the child fragment manager,
        // not the activity's.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        root_view = inflater.inflate(R.layout.fragment_game, container, false);
        viewPager = (ViewPager) root_view.findViewById(R.id.pager);

        root_view.findViewById(R.id.top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            }
        });

        zenvoNoPagerIndicator = (ZenvoNoPagerIndicator) root_view.findViewById(R.id.indicator);
        zenvoNoPagerIndicator.setCustomLayoutParams(4);

        viewPager.setAdapter(adapter);

        // The page listener is given to the indicator rather than the pager, and it receives the
        // selected tab index.
        zenvoNoPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                UmengRecorder.eventOnGame(getActivity(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Binds the indicator only after the pager already has its adapter.
        zenvoNoPagerIndicator.setViewPager(viewPager);

        return super.onCreateView(inflater, (ViewGroup) root_view, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A state pager adapter can destroy off-screen tab fragments and keep only their saved state.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The length of GAME_CHILD sets the number of tabs, so the count and the titles stay
            // in step.
            return GAME_CHILD.length;
        }

        @Override
        public Fragment getItem(int position) {
            return ChildFragment.getGameChildFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; with four titles, position 5 maps to title 1.
            return GAME_CHILD[position % GAME_CHILD.length];
        }
    }

}
