/*
 * Footer paging works as a small state machine. The screen reports the result of each page request
 * through changeState, and the footer click or the last-row callback starts the next request only
 * while no request is running. A click also retries after FAIL_TO_RELOAD, but reaching the last
 * row loads only in VIEW_STATE_ISLOADING, so scrolling alone does not ask for a failed page again.
 */
package com.zenvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.game.alarm.R;

/**
 * A pull-to-refresh list with a footer that loads the next page: reaching the last row or
 * clicking the footer asks for it, unless the footer says there is no more.
 */
public class ZenvoNoListView extends PullToRefreshListView {

	/**
	 * VIEW_STATE_ISLOADING means more pages can be asked for, and its footer text invites a click.
	 */
	public enum FootViewState {
		VIEW_STATE_ISLOADING, NO_MORE, FAIL_TO_RELOAD
	}

	private View footView;
	private View footContent;
	private View footProgress;
	private TextView footText;
	private FootViewState state = FootViewState.VIEW_STATE_ISLOADING;
	/**
	 * Set from showLoading until changeState, so a second click or scroll during a request does
	 * nothing.
	 */
	private boolean loading;
	private View.OnClickListener onFootViewClickListener;
	private PullToRefreshListener onMyLastItemVisibleListener;

	public ZenvoNoListView(Context context) {
		super(context);
		initFootView(context);
	}

	public ZenvoNoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFootView(context);
	}

	private void initFootView(Context context) {
		footView = LayoutInflater.from(context).inflate(R.layout.my_refresh_foot, null);
		footContent = footView.findViewById(R.id.refresh_foot);
		footProgress = footView.findViewById(R.id.prgressbar);
		footText = (TextView) footView.findViewById(R.id.state_text_view);
		footContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state != FootViewState.NO_MORE && !loading && onFootViewClickListener != null) {
					showLoading();
					onFootViewClickListener.onClick(v);
				}
			}
		});
		// Added as not selectable, so the footer row is not picked as a list item.
		getRefreshableView().addFooterView(footView, null, false);
		setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Also requires the footer content to be visible, so hideFootView stops automatic
				// loading as well as the click.
				if (state == FootViewState.VIEW_STATE_ISLOADING && !loading
						&& footContent.getVisibility() == View.VISIBLE && onMyLastItemVisibleListener != null) {
					showLoading();
					onMyLastItemVisibleListener.onMyLastItemVisible();
				}
			}
		});
		changeState(FootViewState.VIEW_STATE_ISLOADING);
	}

	/** Shows a page request on its way; the screen's answer calls changeState. */
	private void showLoading() {
		loading = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText(R.string.isloading);
	}

	public void changeState(FootViewState state) {
		this.state = state;
		// Clearing loading here is what lets the next request start. Until the screen calls
		// changeState after a request, the footer keeps showing progress.
		loading = false;
		footProgress.setVisibility(View.GONE);
		switch (state) {
		case NO_MORE:
			footText.setText(R.string.no_more_items);
			break;
		case FAIL_TO_RELOAD:
			footText.setText(R.string.fail_to_reload);
			break;
		default:
			footText.setText(R.string.click_to_loadmore);
			break;
		}
	}

	public void showFootView() {
		footContent.setVisibility(View.VISIBLE);
	}

	public void hideFootView() {
		// Hides only the inner content; the footer row itself stays in the list.
		footContent.setVisibility(View.GONE);
	}

	public void setOnFootViewClickListener(View.OnClickListener listener) {
		onFootViewClickListener = listener;
	}

	public void setOnMyLastItemVisibleListener(PullToRefreshListener listener) {
		onMyLastItemVisibleListener = listener;
	}
}
