/*
 * A strip of page titles. setViewPager takes over the pager's page listener and builds one
 * TextView per page title in a horizontal container. The pager's callbacks then update the current
 * position and scroll fraction, scroll the strip and redraw, and every callback is passed on to
 * the listener given through setOnPageChangeListener. onDraw paints a full-width underline, an
 * indicator line placed between the current and next titles, and optional dividers. Colours and
 * sizes come from the Zenvono styleable attributes, with defaults.
 */
package com.zenvono.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.alarm.R;

/**
 * A row of page titles over a ViewPager, with a line under the current page that follows the
 * pager as it scrolls. Tapping a title turns to its page.
 */
public class ZenvoNoPagerIndicator extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Page index the indicator starts from; onDraw reads it together with the scroll fraction.
	 */
	private int currentPosition = 0;
	/**
	 * How far, from 0 to 1, the pager has scrolled toward the next page.
	 */
	private float currentPositionOffset = 0f;
	/**
	 * Stays 0 until setCustomLayoutParams sets a fixed width in pixels, which then takes
	 * precedence over shouldExpand when titles are built.
	 */
	private int tabWidth = 0;
	private Paint paint = new Paint();

	private int indicatorColor;
	private int underlineColor;
	private int dividerColor;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textAllCaps;

	public ZenvoNoPagerIndicator(Context context) {
		this(context, null);
	}

	public ZenvoNoPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport stretches the container to this view's width, so weighted titles
		// can share it. setWillNotDraw(false) is needed for this ViewGroup's onDraw to run.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Zenvono);
		indicatorColor = a.getColor(R.styleable.Zenvono_indicatorColor, getResources().getColor(R.color.green_bg));
		underlineColor = a.getColor(R.styleable.Zenvono_underlineColor, getResources().getColor(R.color.normal_line));
		// The default of 0 means no dividers, because onDraw skips them when the colour is 0.
		dividerColor = a.getColor(R.styleable.Zenvono_dividerColor, 0);
		// The defaults are given in dp; for example 3 dp at density 2 gives 6 px.
		indicatorHeight = a.getDimensionPixelSize(R.styleable.Zenvono_indicatorHeight, dp(3));
		underlineHeight = a.getDimensionPixelSize(R.styleable.Zenvono_underlineHeight, dp(1));
		dividerPadding = a.getDimensionPixelSize(R.styleable.Zenvono_dividerPadding, dp(12));
		tabPadding = a.getDimensionPixelSize(R.styleable.Zenvono_tabPaddingLeftRight, dp(12));
		scrollOffset = a.getDimensionPixelSize(R.styleable.Zenvono_scrollOffset, dp(52));
		tabBackgroundResId = a.getResourceId(R.styleable.Zenvono_tabBackground, 0);
		shouldExpand = a.getBoolean(R.styleable.Zenvono_shouldExpand, true);
		textAllCaps = a.getBoolean(R.styleable.Zenvono_textAllCaps, false);
		a.recycle();
	}

	/**
	 * The cast truncates, so 1 dp at density 1.5 gives 1 px.
	 */
	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** Sizes each title to a share of the screen width so that this many fit; more titles scroll. */
	public void setCustomLayoutParams(int visibleTabCount) {
		// Uses integer division: a 1080 px screen with 4 visible titles gives 270 px each, and a
		// count of 0 throws ArithmeticException. Call it before setViewPager or
		// notifyDataSetChanged, because only title building reads it.
		tabWidth = getResources().getDisplayMetrics().widthPixels / visibleTabCount;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already on the pager, so other listeners must register here to be
		// told of page changes.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/** Rebuilds the titles from the pager's current adapter. */
	public void notifyDataSetChanged() {
		// Call again after the adapter's page count or titles change. A pager with no adapter
		// leaves the strip empty.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy, so each click listener turns to its own title's page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextColor(getResources().getColorStateList(R.color.select_tab_text_color));
			tab.setAllCaps(textAllCaps);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams lp;
			if (tabWidth > 0) {
				lp = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
			} else if (shouldExpand) {
				lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			} else {
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			tabsContainer.addView(tab, lp);
		}
		// Restarts from the pager's current page with no scroll fraction, so the indicator sits
		// under exactly one title.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			// The selected state picks the title's colour from the select_tab_text_color state
			// list.
			tabsContainer.getChildAt(i).setSelected(i == pager.getCurrentItem());
		}
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			int x = tab.getLeft() + offset;
			// Any title after the first, or any scroll in progress, is placed scrollOffset px from
			// the left edge so the previous title stays partly in view, while the first title at
			// rest goes to 0. For example, a title at 400 px with scrollOffset 104 px scrolls the
			// strip to 296, which scrollTo keeps within the strip's range.
			if (position > 0 || offset > 0) {
				x -= scrollOffset;
			}
			scrollTo(x, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		// min keeps the index in range if the title count has dropped below the last page
		// position.
		View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float left = current.getLeft();
		float right = current.getRight();
		// Example: at offset 0.25, between a title spanning 0 to 100 and the next spanning 100 to
		// 200, the line is drawn from 25 to 125.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(underlineColor);
		// The underline spans the whole container and is drawn first, so the indicator covers it.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		if (dividerColor != 0) {
			paint.setColor(dividerColor);
			// Stops at count - 1, so no divider is drawn after the last title.
			for (int i = 0; i < count - 1; i++) {
				View tab = tabsContainer.getChildAt(i);
				canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
			}
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls by the same fraction of the current title's width, so the strip follows
				// the drag.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			// Selection styling changes only here and not while scrolling, so the highlighted
			// title switches when the pager reports a new page.
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest the strip is snapped to the current title, which replaces any partial
				// scroll left by the drag.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
