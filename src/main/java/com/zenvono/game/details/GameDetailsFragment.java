/*
 * Inflates the game-details page, sizes its image pager to the screen width at a 640:300 aspect,
 * and wires the arrow that folds and unfolds the intro text. ImageAdapter turns an array of image
 * URLs into pages: each page is an ImageView built when the pager asks for it, filled by the image
 * loader, and removed again when the pager drops it. newInstance creates the fragment with no
 * arguments. onCreateView must run before the arrow can react, because it finds the views and
 * binds the listener.
 */
package com.zenvono.game.details;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.app.BaseFragment;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.entity.GameDetails;
import com.game.alarm.R;

public class GameDetailsFragment extends BaseFragment {

	private ViewPager mViewPager;
	private TextView mTVGameCost;
	private TextView mTVVersion;
	private TextView mTVGameType;
	private TextView mTVUpdateTime;
	private TextView mTVGameIntro;
	private ImageView mIVFold;

	private View mRootView;

	private GameDetails mGameDetails;

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof GameDetailsActivity) {
			GameDetailsActivity detailsActivity = (GameDetailsActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater
				.inflate(R.layout.fragment_game_details, container, false);
		initWidget();
		bindListener();

		return mRootView;
	}

	private void bindListener() {
		// Toggles the intro text between truncated and fully expanded
		mIVFold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An END ellipsis means collapsed. Expanding clears the ellipsis and allows
				// multiple lines; collapsing sets single-line mode and the ellipsis again.
				if (mTVGameIntro.getEllipsize() == TextUtils.TruncateAt.END) {
					mTVGameIntro.setEllipsize(null);
					mTVGameIntro.setSingleLine(false);
				} else {
					mTVGameIntro.setSingleLine(true);
					mTVGameIntro.setEllipsize(TextUtils.TruncateAt.END);
				}
			}
		});
	}

	private void initWidget() {
		mViewPager = (ViewPager) mRootView.findViewById(R.id.pager);
		mViewPager
				.setLayoutParams(new LinearLayout.LayoutParams(PhoneUtil.screenWidth,
						PhoneUtil.screenWidth * 300 / 640));
		mTVGameCost = (TextView) mRootView.findViewById(R.id.tv_game_cost);
		mTVVersion = (TextView) mRootView
				.findViewById(R.id.tv_game_newest_version);
		mTVGameType = (TextView) mRootView.findViewById(R.id.tv_game_type);
		mTVUpdateTime = (TextView) mRootView
				.findViewById(R.id.tv_game_update_time);
		mTVGameIntro = (TextView) mRootView.findViewById(R.id.tv_game_intro);
		mIVFold = (ImageView) mRootView.findViewById(R.id.iv_pull_dowm_arrows);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pages are created and removed on demand by the pager, with one page per URL in the array.
	 */
	private class ImageAdapter extends PagerAdapter {
		String[] imageUrls;
		private ImageLoader4nostra13 imageLoader = ImageLoader4nostra13
				.getInstance();

		public ImageAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so the identity check
			// matches a page to its view.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			imageView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A 1dp right padding leaves a thin gap between adjacent pages.
			imageView.setPadding(0, 0, PhoneUtil.dip2px(getActivity(), 1), 0);
			imageLoader.displayImage(imageUrls[position], imageView,
					R.color.default_bg);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			if (obj instanceof View) {
				container.removeView((View) obj);
			}
		}
	}

	public static GameDetailsFragment newInstance() {
		return new GameDetailsFragment();
	}
}
