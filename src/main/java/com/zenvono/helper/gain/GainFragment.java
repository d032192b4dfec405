/*
 * Shows the coin-earning game list and pages it from the server. The offset lives in size and
 * moves in steps of 10: pull-to-refresh sets it to 0, and reaching the last item or tapping the
 * footer adds 10. refreshData posts with that offset; a result at offset 0 replaces coinGames, and
 * any other offset appends to it. A failed request takes 10 back off size. A database observer
 * keeps each row's download state current, and the header buttons open sign-in, share and coin
 * pages, sending users who are not logged in to the login screen.
 */
package com.zenvono.helper.gain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvono.DataCache;
import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.game.SearchActivity;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.entity.CoinGames;
import com.zenvono.helper.entity.Game;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.UserCore;
import com.zenvono.member.LoginActivity;
import com.zenvono.member.MyCreditsActivity;
import com.zenvono.member.ShareFriendsActivity;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.custom.UmengRecorder;

/**
 * 金币游戏界面
 */
public class GainFragment extends ChildFragment implements View.OnClickListener,
		PullToRefreshListener {
	/**
	 * Every page loaded so far; refreshView hands its list object itself to the adapter, so later
	 * appends show up in the adapter without another setList.
	 */
	public CoinGames coinGames;
	private ZenvoNoListView zenvoNoListView;
	private GainGameAdapter gainGameAdapter;
	/**
	 * Server offset for the next request; it starts at 0 and moves in steps of 10.
	 */
	public int size;
	private View root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initBadgeView();
		registDownloadOb(downloadOb);
		super.onCreate(savedInstanceState);

		Log.d("zenvono", "this is GainFragment");
		if (null != getActivity()) {
			// The adapter is made here, not in onCreateView, and the first load starts now; the
			// request callbacks use zenvoNoListView, which only onCreateView assigns.
			gainGameAdapter = new GainGameAdapter(getActivity(),
					getActivity().getLayoutInflater());
			
			refreshData();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_gain, null);
		zenvoNoListView = (ZenvoNoListView) root.findViewById(R.id.page_listView);
		zenvoNoListView.setAdapter(gainGameAdapter);
		bindlistener(root);
		return super.onCreateView(inflater, (ViewGroup) root, savedInstanceState);
	}

	/**
	 * Reacts to database changes for one game id: INSERT is ignored, DELETE resets the matching
	 * row, and UPDATA copies the cached game into its row and redraws that row if it is on screen.
	 */
	private DBObserver.OperationOb downloadOb = new DBObserver.OperationOb() {

		@Override
		public void onOperationComplete(DBObserver.BaseOperator ope, String gameId) {
			LogUtil.d("checkErr", "mainChildFragmentMain  onOperationComplete");
			if (getActivity() != null) {
				// Looked up before the switch but used only by UPDATA.
				Game4DB game = dataCache.query(getActivity(), gameId);
				if (gainGameAdapter.getCount() > 0) {
					switch (ope) {
					case INSERT:
						break;

					case DELETE:
						// -1 means the deleted game is not in the list, which is only logged.
						int pos = Game4DB.getPosFromListByGameId(
								gainGameAdapter.getList(), gameId);

						if (pos != -1) {
							gainGameAdapter.getList().get(pos).reSet();
							gainGameAdapter.notifyDataSetChanged();
						} else
							LogUtil.d("anfan", "delete fail");
						break;
					case UPDATA:
						if (game != null && gainGameAdapter.getList() != null) {
							// notifyMap keeps the holder last bound for each game id, but rows are
							// recycled, so the id and position checks below make sure the holder
							// still shows this game before it is redrawn.
							GainGameAdapter.ViewHolder holder = gainGameAdapter.notifyMap
									.get(game.id);
							pos = Game.getPosFromListByGameId(
									gainGameAdapter.getList(), game.id);
							if (pos != -1
									&& pos < gainGameAdapter.getList().size()) {
								gainGameAdapter.getList().get(pos)
										.replaceCacheInfo(game);
								if (holder != null
										&& holder.gameId.equals(game.id)
										&& pos == holder.position) {
									// Passing the holder's own root view as convertView rebinds
									// just that row without notifying the whole list.
									gainGameAdapter.getView(pos,
											holder.rootView, null);
								}

							}

						}
						break;
					default:
						break;
					}

				}
			}
		}
	};

	private void bindlistener(View root) {
		root.findViewById(R.id.view_sign).setOnClickListener(this);
		root.findViewById(R.id.view_share).setOnClickListener(this);
		root.findViewById(R.id.view_coin).setOnClickListener(this);
		// Only pull-down refresh is on; further pages come from the last-item and footer
		// listeners.
		zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		zenvoNoListView.setOnFootViewClickListener(this);
		zenvoNoListView.setOnMyLastItemVisibleListener(this);
		zenvoNoListView.setOnRefreshListener(this);
		zenvoNoListView.setEmptyView(getEmptyView());
		zenvoNoListView.getRefreshableView().setOnItemClickListener(
				gainGameAdapter);
		root.findViewById(R.id.top_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() != null)
							startActivity(new Intent(getActivity(),
									SearchActivity.class));
					}
				});
	}

	/**
	 * The footer hides when the whole list has fewer than 8 games; for example, a first page of 5
	 * hides it and a list of 10 shows it.
	 */
	private void refreshView() {
		gainGameAdapter.setList(coinGames.list);
		gainGameAdapter.notifyDataSetChanged();
		if ((coinGames != null) && coinGames.list.size() < 8) {
			zenvoNoListView.hideFootView();
		} else
			zenvoNoListView.showFootView();

	}

	@Override
	protected void refreshData() {
		// Stores the offset this request used, because size can change before the response comes
		// back. The callback uses this copy to choose between append and replace, so a request
		// made at size 10 appends even if a pull refresh has since set size to 0.
		final int offset = size;
		if (getActivity() != null)
			new NormalThread().excute4Post(getActivity(),
					"http://api.helper-site.example/index.php", new NetBase() {

						@Override
						public void succeedOnResult(String requestTag,
								Object result) {
							if (result instanceof CoinGames) {
								changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
								zenvoNoListView.onRefreshComplete();
								zenvoNoListView
										.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);
								CoinGames coinGames = (CoinGames) result;
								// Appends only for a later page with an existing list; offset 0,
								// or no list yet, replaces it, which is how pull-to-refresh drops
								// old pages.
								if (offset != 0 && GainFragment.this.coinGames != null)
									GainFragment.this.coinGames.list
											.addAll(coinGames.list);
								else
									GainFragment.this.coinGames = coinGames;
								refreshView();
							} else {
								// A result of the wrong type takes the failure path with code 0
								// and an empty message.
								failedOnError(requestTag, 0, "");
							}
						}

						@Override
						public void beginOnNetWork(String requestTag) {
						}

						@Override
						public void failedOnError(String requestTag,
								int errorCode, String message) {
							zenvoNoListView.onRefreshComplete();
							Context context = getActivity();
							// With the network up, or no activity to check, a failure counts as
							// the end of the data (NO_MORE); with the network down the footer
							// offers a reload.
							if (context == null
									|| NetworkUtil.isNetworkAvailable(context))
								zenvoNoListView
										.changeState(ZenvoNoListView.FootViewState.NO_MORE);
							else
								zenvoNoListView
										.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);

							// If the list already shows items, only a toast appears; otherwise the
							// empty view shows no data when the network is up, and failure when it
							// is down.
							if (isEmptyViewGone()) {
								showNetToast();
							} else {
								if (context != null
										&& NetworkUtil
												.isNetworkAvailable(context))
									changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
								else
									changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
							}
							// Takes back the step that led to this request, so the next advance
							// asks for the same page again; for example, a failure at 20 sets size
							// to 10, and the next tap on the footer asks for 20 again. Offset 0 is
							// left as it is.
							if (size != 0)
								size = size - 10;
						}
					}, new HandleJson() {
						@Override
						public Object HandlerJsonToEntity(String json)
								throws JsonSyntaxException {
							// A JsonSyntaxException from Gson passes out of this method to the
							// caller.
							CoinGames coinGames = new Gson().fromJson(json,
									CoinGames.class);
							coinGames.replaceWithCache(getActivity(),
									DataCache.games);
							return coinGames;
						}

					}, DataInterface.getCoinGame(size + ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 签到
		case R.id.view_sign:
			// The sign-in page opens only for a logged-in user; everyone else goes to the login
			// screen.
			if (getActivity() != null) {
				if (UserCore.getInstance().getUserInfo(getActivity()) != null) {
					startActivity(new Intent(getActivity(),
							GainWebActivity.class));
				} else {
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}
			}
			break;
		// 分享
		case R.id.view_share:
			startActivity(new Intent(getActivity(),
					ShareFriendsActivity.class));
			break;
		// 金币
		case R.id.view_coin:
			if (UserCore.getInstance().getUserInfo(getActivity()) != null) {
				startActivity(new Intent(getActivity(),
						MyCreditsActivity.class));
			} else {
				((MainTabActivity) getActivity()).startActivityForResult(
						new Intent(getActivity(), LoginActivity.class), LoginActivity.CODE_USER_STATUS);
			}
			break;
		case R.id.refresh_foot:
			// 重新加载
			size = size + 10;
			refreshData();
			break;
		}

	}

	@Override
	public void onMyLastItemVisible() {
		size = size + 10;
		refreshData();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Offset 0 makes the response replace the list instead of adding to it.
		size = 0;
		refreshData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// The event is recorded when the tab becomes hidden, not when it is shown.
			UmengRecorder.onEvent(getActivity(), "tab_gain");
		}
	}

}
