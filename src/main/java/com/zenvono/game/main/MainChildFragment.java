/*
 * Shows a pull-to-refresh list of games under a header carousel of focus pictures, loading pages
 * of 25 by offset. refreshData picks the request from the offset in size. At offset 0 it fetches
 * the focus pictures and chains the list fetch on success; otherwise it fetches one list page. A
 * list success either replaces or appends to gameInfo, then refreshView binds the list and
 * rebuilds the header. gameInfo, focusPics and size are restored from the saved bundle or from the
 * application. downloadOb patches list rows when the database reports a deletion or an update.
 */
package com.zenvono.game.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.DataCache;
import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.entity.FocusPics;
import com.zenvono.helper.entity.Game;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GameInfo;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class MainChildFragment extends ChildFragment implements
		PullToRefreshListener {
	public final static String KEY_CUSTOM_SIZE = "key_size";
	public final static String KEY_CUSTOM_LIST = "key_list";
	public final static String KEY_CUSTOM_PIC = "key_pic";
	private ZenvoNoListView zenvoNoListView;
	private int size = 0;

	private GameListAdapter gameListAdapter;
	private GameInfo gameInfo;
	private FocusPics focusPics;
	private HeadFlowView headFlowView;
	private HeaderViewPagerAdapter headerViewPagerAdapter;

	/**
	 * For DELETE, the matching game is reset and the whole list is refreshed. For UPDATA, the
	 * stored record is copied into the matching list item, and only that row is re-bound in place.
	 */
	private DBObserver.OperationOb downloadOb = new DBObserver.OperationOb() {

		@Override
		public void onOperationComplete(DBObserver.BaseOperator operator, String gameid) {
			LogUtil.d("checkErr", "mainChildFragmentMain  onOperationComplete "+operator+"  gameid "+gameid);
			// dataCache.query needs the activity as a context, so callbacks that arrive after
			// detachment are dropped.
			if(getActivity()==null)return;
			Game4DB game4db = dataCache.query(getActivity(), gameid);

			if (gameListAdapter.getCount() > 0) {
				GameListAdapter.ViewHolder viewholder;
				switch (operator) {
				case DELETE:
					// -1 means the game is not in the pages loaded so far, so nothing changes.
					int pos = Game4DB.getPosFromListByGameId(gameListAdapter.getGames(), gameid);

					if (pos != -1) {
						gameListAdapter.getGames().get(pos).reSet();
						gameListAdapter.notifyDataSetChanged();
					} else {
						LogUtil.d("anfan", "delete fail");
					}
					break;
				case UPDATA:
					if (game4db != null && gameListAdapter.getGames()!=null) {
						LogUtil.d("checkErr", "mainChildFragmentMain  onOperationComplete "+operator+"  status "+game4db.status);
						if(game4db.status== Status.INSTALLED){
							LogUtil.d("updata",game4db.toString());
						}
						// 获取viewholder
						viewholder = gameListAdapter.notifyMap
								.get(game4db.id);
						pos = Game
								.getPosFromListByGameId(
										gameListAdapter.getGames(),
										game4db.id);
						if (pos != -1) {
							gameListAdapter.getGames().get(pos)
									.replaceCacheInfo(game4db);
							// The list item has already been updated at this point; only the
							// in-place redraw is skipped when no view holder is mapped to this
							// game.
							if (viewholder == null) {
								return;
							}
							// Row views are recycled, so the holder must still show this game at
							// this position before getView re-binds it into the same root view.
							if (viewholder.gameId.equals(game4db.id)) {
								if (pos == viewholder.position) {
									gameListAdapter.getView(pos,
											viewholder.rootView, null);
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Footer click asks for the next page by advancing the offset by the page size of 25.
		size += 25;
		refreshData();

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		registDownloadOb(downloadOb);
		super.onCreate(savedInstanceState);
		if(getActivity()!=null){
			// The application's copies are reused so that recreating the fragment does not refetch
			// data that is already loaded.
			ZenvoNoApplication application =(ZenvoNoApplication) getActivity().getApplicationContext();
			gameInfo = application.getGameInfo();
			focusPics = application.getFocusPics();
		}
		if (getActivity() != null) {
			gameListAdapter = new GameListAdapter(
					getActivity().getLayoutInflater());

		}

		// Saved state takes precedence over the application copies and also restores the paging
		// offset.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			focusPics = (FocusPics) readCache(savedInstanceState, FocusPics.class, KEY_CUSTOM_PIC);
			gameInfo = (GameInfo) readCache(savedInstanceState, GameInfo.class, KEY_CUSTOM_LIST);
			size = savedInstanceState.getInt(KEY_CUSTOM_SIZE);
		}

		// A fetch starts only when either list is missing or empty; otherwise onCreateView renders
		// the cached data directly.
		if (focusPics != null && gameInfo != null
				&& focusPics.list != null && gameInfo.list != null
				&& focusPics.list.size() != 0 && gameInfo.list.size() != 0) {

		} else {
			refreshData();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("zenvono", "onCreateView");
		View view = inflater.inflate(R.layout.child_fragment_main, container,
				false);
		zenvoNoListView = (ZenvoNoListView) view.findViewById(R.id.page_listView);

		headFlowView = (HeadFlowView) inflater.inflate(R.layout.header_flow_view,
				null, false);
		zenvoNoListView.getRefreshableView().addHeaderView(headFlowView);
		zenvoNoListView.getRefreshableView().setAdapter(gameListAdapter);
		zenvoNoListView.getRefreshableView().setOnItemClickListener(
				gameListAdapter);
		bindListener();

		// refreshView needs both lists. When a fetch is still pending, its success callback calls
		// refreshView instead.
		if (focusPics != null && gameInfo != null
				&& focusPics.list != null && gameInfo.list != null
				&& focusPics.list.size() > 0 && gameInfo.list.size() > 0) {
			// 刷新view
			refreshView();
		}

		return view;
	}

	private void bindListener() {
		// Only pull-down refresh is enabled; further pages load through the footer click or
		// through the last item becoming visible.
		zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		zenvoNoListView.setOnFootViewClickListener(this);
		zenvoNoListView.setOnMyLastItemVisibleListener(this);
		zenvoNoListView.setOnRefreshListener(this);
		zenvoNoListView.setEmptyView(getEmptyView());
	}

	public static MainChildFragment newInstance() {
		return new MainChildFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is written only when both are present. Otherwise the keys are absent, and onCreate
		// falls back to the application copies or a fresh fetch.
		if(focusPics !=null && gameInfo != null ){
			writeCache(focusPics, FocusPics.class, outState, KEY_CUSTOM_PIC);
			writeCache(gameInfo, GameInfo.class, outState, KEY_CUSTOM_LIST);
			outState.putInt(KEY_CUSTOM_SIZE, size);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void refreshData() {
		LogUtil.d("zenvono", "MainChildFragment  refreshData");
		// Offset 0 means the first page. Example: a pull-down refresh sets size to 0, so focus
		// pictures are fetched first and the list follows. After two scroll-loads size is 50, and
		// only the list page at offset 50 is requested.
		if (size == 0) {
			refreshFlowData();
		} else {
			refreshListData();
		}
	}

	/**
	 * 刷新焦点图数据
	 */
	private void refreshFlowData() {
		new NormalThread().excute4Post(getActivity(),
				"http://api.gamecenter.example/index.php", new NetBase() {

					@Override
					public void failedOnError(String url, int errorCode,
							String errorMessage) {
						// Stops the refresh indicator. The footer shows FAIL_TO_RELOAD when there
						// is no network and NO_MORE otherwise. A toast is used if content is
						// already shown; otherwise the empty view state is set.
						zenvoNoListView.onRefreshComplete();
						Context context =  getActivity();
						if (context != null
								&& !NetworkUtil.isNetworkAvailable(context)) {
							zenvoNoListView
									.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
						} else {
							zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
						}

						if (isEmptyViewGone()) {
							showNetToast();
						} else {
							if (context != null
									&& NetworkUtil.isNetworkAvailable(context)) {// 网络存在，且未加载成功过
																					// 或者
																					// 网络不存在，点击refreshlayout无效
								changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
							} else {
								changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
							}
						}

						// Rolls back the offset advanced before the request, so a retry asks for
						// the same page. Example: a failed load at 50 returns size to 25.
						if (size != 0) {
							size -= 25;
						}
					}

					@Override
					public void succeedOnResult(String url, Object result) {
						// 获取数据成功
						if (result instanceof FocusPics) {
							// The header is not shown yet; it is built only in refreshView, once
							// the chained list request succeeds.
							focusPics = (FocusPics) result;
							refreshListData();
						} else {
							// Any result of the wrong type goes through the same failure path,
							// with error code 0.
							failedOnError(url, 0, "");
						}
					}

					@Override
					public void beginOnNetWork(String url) {

					}
				}, new HandleJson() {

					@Override
					public Object HandlerJsonToEntity(String json)
							throws JsonSyntaxException {
						return new Gson().fromJson(json, FocusPics.class);
					}
				}, DataInterface.getMainPageFocusPic());

	}

	private void refreshListData() {
		new NormalThread().excute4Post(getActivity(),
				"http://api.gamecenter.example/index.php", new NetBase() {

					@Override
					public void failedOnError(String url, int errorCode,
							String errorMessage) {
						zenvoNoListView.onRefreshComplete();
						Context context = getActivity();
						if (context != null
								&& !NetworkUtil.isNetworkAvailable(context)) {
							zenvoNoListView
									.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
						} else {
							zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
						}

						if (isEmptyViewGone()) {
							showNetToast();
						} else {
							if (context != null
									&& NetworkUtil.isNetworkAvailable(context)) {// 网络存在，且未加载成功过
																					// 或者
																					// 网络不存在，点击refreshlayout无效
								changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
							} else {
								changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
							}
						}

						if (size != 0) {
							size -= 25;
						}
					}

					@Override
					public void succeedOnResult(String url, Object result) {
						// 获取数据成功
						if (result instanceof GameInfo) {
							zenvoNoListView.onRefreshComplete();
							zenvoNoListView
									.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);
							GameInfo newGameInfo = (GameInfo) result;

							// A later page is appended to the loaded list. Example: at size 25,
							// the second page's items follow the first 25. At offset 0, or with no
							// list yet, the list is replaced.
							if (size != 0 && gameInfo != null) {
								gameInfo.list.addAll(newGameInfo.list);
							} else {
								// 给变量赋值
								gameInfo = newGameInfo;
							}
							refreshView();
						} else {
							failedOnError(url, 0, "");
						}
					}

					@Override
					public void beginOnNetWork(String url) {

					}
				}, new HandleJson() {

					@Override
					public Object HandlerJsonToEntity(String json)
							throws JsonSyntaxException {
						GameInfo gameInfo = new Gson().fromJson(json,
								GameInfo.class);
						// Merges the cached download state into the parsed games before they reach
						// the adapter, so rows show their current status.
						gameInfo.replaceWithCache(getActivity(), DataCache.games);
						return gameInfo;
					}
				}, DataInterface
						.getMainRecommand(size + ""));

	}

	private void refreshView() {
		if(getActivity()!=null){//防止activity已经被销毁
			gameListAdapter.setGames(gameInfo.list);
			gameListAdapter.notifyDataSetChanged();
			// The carousel is rebuilt on the first load or on the first page only. Appending pages
			// keeps the running header untouched.
			if (headerViewPagerAdapter == null || size == 0) { // 焦点图仅在首次或刷新第一页时加载
				headerViewPagerAdapter = new HeaderViewPagerAdapter(
						getActivity());
				headerViewPagerAdapter.setData(focusPics.list);
				headFlowView.setAdapter(headerViewPagerAdapter);
				headFlowView.startHeadFlowView();
			}
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Resetting the offset makes refreshData refetch the focus pictures and the first page,
		// and the list is then replaced rather than appended.
		size = 0;
		refreshData();
	}

	@Override
	public void onMyLastItemVisible() {
		size += 25;
		refreshData();
	}

}
