/*
 * Builds paged request parameters for game-list tabs: newest, hot-open servers, rankings and
 * followed games. The tab position is read from the arguments on first use and then kept in a
 * field. For rankings, the rank type and game mode are read at the same time. Pull-to-refresh
 * resets the offset to 0 and reaching the last item adds 10; both then rebuild the parameters
 * through refreshData.
 */
package com.zenvono.helper.gift;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.zenvono.DataCache;
import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.game.main.GameListAdapter;
import com.zenvono.game.normal.NormalFragment;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.entity.HotOpenGames;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

public class GiftNormalFragment extends ChildFragment implements PullToRefreshListener {

	private ZenvoNoListView zenvoNoListView;
	private GameListAdapter gameListAdapter;
	private HotOpenGames hotOpenGames;

	public static final int TYPE_VIEW = 0;
	public static final int TYPE_TIME = 1;
	/**
	 * Maps a rank type to the string sent to the server, so TYPE_TIME gives "time".
	 */
	public static SparseArray<String> sparseArray = new SparseArray<String>();

	static {
		sparseArray.put(TYPE_VIEW, "view");
		sparseArray.put(TYPE_TIME, "time");
	}

	private DataCache dataCache;

	/**
	 * -1 means the arguments have not been read yet.
	 */
	private int pos = -1;

	private Map<String, String> rawParams;

	private int size = 0;

	/**
	 * -1 until read from the arguments, like gameMode below.
	 */
	private int rankType = -1;

	private int gameMode = -1;

	/**
	 * Wires the footer, last-item and refresh callbacks to this fragment and sets the empty view.
	 */
	private void bindListener() {
		zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		zenvoNoListView.setOnFootViewClickListener(this);
		zenvoNoListView.setOnMyLastItemVisibleListener(this);
		zenvoNoListView.setOnRefreshListener(this);
		zenvoNoListView.setEmptyView(getEmptyView());

	}

	/**
	 * Footer clicks do nothing here.
	 */
	@Override
	public void onClick(View v) {
	}

	private void initRawParams() {
		Bundle arguments = null;
		// The arguments are fetched only on the first call, so rank type and game mode can be read
		// only then; later calls reuse the fields.
		if (pos == -1) {
			arguments = this.getArguments();
			pos = getArguments().getInt("key_pos");
		}
		if (pos == POS_CHILD_RANK && arguments != null) {
			if (rankType == -1) {
				rankType = arguments.getInt("key_rank_type");
			}

			if (gameMode == -1) {
				gameMode = arguments.getInt("youximoshi");
				LogUtil.d("checkData", "initRawParams " + gameMode);
			}
		}

		switch (pos) {
		case POS_NEWEST:// 新上架
			rawParams = DataInterface.getNewstGame(size + "");
			break;
		case POS_HOTOPEN:// 最新开服
			rawParams = DataInterface.getHotOpenGame(size + "");
			break;
		case POS_CHILD_RANK:// 游戏排行
			// Game mode 0 asks for the overall ranking, and any other mode asks for that category.
			// Rank type 0 with mode 3 sends "view" and "3".
			if (gameMode == 0) {
				rawParams = DataInterface.getTotalRank(size + "", sparseArray.get(rankType));
			} else {
				rawParams = DataInterface.getRankCategoryFromType(size + "", sparseArray.get(rankType), gameMode + "");
			}
			break;
		case POS_CHILD_MYFOCUS:// 关注游戏
			// Uses the logged-in user's id; without an activity the previous parameters stay.
			if (getActivity() != null) {
				LoginUserMsg loginUserMsg = UserCore.getInstance().getUserInfo(getActivity());
				rawParams = UserCore.getFocusGame(loginUserMsg.userinfo.userid, size + "");
			}
			break;
		}

	}

	/**
	 * Returns a NormalFragment carrying only the position under key_pos.
	 */
	public static NormalFragment newInstance(int pos) {
		NormalFragment fragment = new NormalFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_pos", pos);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Also stores the rank type and game mode under the keys that initRawParams reads.
	 */
	public static NormalFragment newInstance(int pos, int rankType, int gameMode) {
		LogUtil.d("checkData", "gameMode new instance " + gameMode);
		NormalFragment fragment = new NormalFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_pos", pos);
		bundle.putInt("key_rank_type", rankType);
		bundle.putInt("youximoshi", gameMode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void refreshData() {
		initRawParams();

	}

	@Override
	public void onMyLastItemVisible() {
		// Reaching the last item moves the offset one page of 10 forward.
		size += 10;
		refreshData();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh restarts the offset at 0.
		size = 0;
		refreshData();
	}
}
