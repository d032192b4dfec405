/*
 * Fills the LinearLayout inside a ScrollView with rows of two tiles each, instead of backing an
 * AdapterView. notifyDataSetChanged throws away every row and inflates them again from the list.
 * setScrollView has to run first: it finds the content layout and wires the top view, and until
 * then notifyDataSetChanged does nothing. Every tile, and the top view, carries an Integer tag
 * that onClick reads to open RankActivity in that game mode.
 */
package com.zenvono.game.rank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.helper.entity.RankCategory;
import com.game.alarm.R;

import java.util.List;

public class RankAdapter implements View.OnClickListener {
	private List<RankCategory> list;
	private LayoutInflater layoutInflater;
	private ImageLoader4nostra13 imageLoader = ImageLoader4nostra13
			.getInstance();
	private ScrollView scrollView;
	private LinearLayout content_layout;

	public RankAdapter(LayoutInflater layoutInflater) {
		super();
		this.layoutInflater = layoutInflater;
	}

	private ViewGroup getItem() {
		return (ViewGroup) layoutInflater.inflate(R.layout.item_child_fragment_rank, null, false);
	}

	private void getView(View view, int i) {
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		// onClick casts this tag back to Integer, so it becomes the game mode of the screen that
		// opens.
		view.setTag(list.get(i).youximosi);
		// Even indexes fill the left half of a row and odd indexes fill the right half. For
		// example, index 3 goes to the right half of the second row.
		if (i%2 == 0) { // left
			((TextView) view.findViewById(R.id.tv_left))
					.setText(list.get(i).youximosi_name);
			imageLoader.displayImage(list.get(i).pic,
					(ImageView) view.findViewById(R.id.iv_left),
					R.color.default_bg);
		} else {
			((TextView) view.findViewById(R.id.tv_right))
					.setText(list.get(i).youximosi_name);
			imageLoader.displayImage(list.get(i).pic,
					(ImageView) view.findViewById(R.id.iv_right),
					R.color.default_bg);
		}
	}

	public List<RankCategory> getList() {
		return list;
	}

	/**
	 * 不推荐 性能极其不好 数据量大不要使用 最后能改就改
	 */
	public void notifyDataSetChanged() {
		// Returns quietly if setScrollView or setList has not been called yet.
		if (null == content_layout || null == list) return;
		content_layout.removeAllViews();
		ViewGroup line = null;
		// With 5 items this builds three rows, and the last row gets only its left half filled.
		// Its right half keeps its inflated state because it is never passed to getView.
		for (int i = 0; i < list.size(); i++) {
			if (i%2 == 0) { // left item, starts a new line
				line = getItem();
				content_layout.addView(line);
				getView(line.findViewById(R.id.left_item), i);
			} else { // right item
				// line is never null here, because index 0 always takes the even branch first and
				// creates a row.
				getView(line.findViewById(R.id.right_item), i);
			}
		}
	}

	public void setList(List<RankCategory> list) {
		this.list = list;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
		// notifyDataSetChanged depends on content_layout being set here.
		content_layout = (LinearLayout) scrollView.findViewById(R.id.scroll_content);
		final View top_view = scrollView.findViewById(R.id.top_rank);
		// Tapping the top view opens the ranking screen with game mode 0.
		top_view.setTag(0);
		top_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int game_mode = (Integer) view.getTag();
		// The context comes from scrollView, so clicks depend on setScrollView having run.
		RankActivity.intentActivity(scrollView.getContext(), game_mode);
	}


}
