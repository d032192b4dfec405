package com.zenvono.widget;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * What a paged list screen answers: a pull to refresh, a click on the list's footer, and the last
 * row coming into view.
 */
public interface PullToRefreshListener extends PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	void onMyLastItemVisible();
}
