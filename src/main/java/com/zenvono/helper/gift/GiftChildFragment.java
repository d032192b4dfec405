/*
 * Loads one tab of gift data page by page and shows it in a pull-to-refresh list. The tab position
 * from the arguments selects the request parameters in initRawParams, the adapter in bindListener
 * and the binding in refreshView. GiftAdapter serves the recommend and game-relation tabs, and
 * NormalGiftAdapter serves the others. The field size is the paging offset: load-more adds 10,
 * pull-to-refresh resets it to 0, and a failed request takes the 10 back. Each answer either
 * replaces the cached GiftInfo or is appended to it, and that cache goes into the saved state so a
 * recreated fragment redraws without a new request.
 */
package com.zenvono.helper.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.entity.Gift;
import com.zenvono.helper.entity.GiftInfo;
import com.zenvono.helper.gift.detail.RelationGiftActivity;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.UserCore;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 礼包的子fragment
 */
public class GiftChildFragment extends ChildFragment implements PullToRefreshListener {

	/**
	 * Bundle key under which the whole GiftInfo is cached in the saved state.
	 */
	protected static final String KEY_CUSTOM_GIFTINFO = "key_custom_giftinfo";

	private ZenvoNoListView zenvoNoListView;

	private GiftInfo giftInfo;
	private Map<String, String> rawParams;

	private GiftAdapter giftAdapter;
	private NormalGiftAdapter normalGiftAdapter;
	/**
	 * Offset sent with each paged request, stepping by 10 per page.
	 */
	private int size = 0;
	/**
	 * Tab position, reread from the arguments by every initRawParams call.
	 */
	private int pos = 0;

	private String gameid;// 只是用于相关礼包，普通礼包没有

	/**
	 * Creates a tab for the given position only, leaving gameid null.
	 */
	public static GiftChildFragment newInstance(int pos) {
		GiftChildFragment giftChildFragment = new GiftChildFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_pos", pos);
		giftChildFragment.setArguments(bundle);
		return giftChildFragment;
	}

	/**
	 * Also stores gameid, which refreshView writes into the related game record.
	 */
	public static GiftChildFragment newInstance(int pos, String gameid) {
		GiftChildFragment giftChildFragment = new GiftChildFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_pos", pos);
		bundle.putString("gameid", gameid);
		giftChildFragment.setArguments(bundle);
		return giftChildFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters are built only while attached to an activity, since their inflater comes
		// from it.
		if (getActivity() != null) {
			giftAdapter = new GiftAdapter(getActivity().getLayoutInflater());
			normalGiftAdapter = new NormalGiftAdapter(getActivity().getLayoutInflater());
		}

		// Restores the cached list, offset and position. The default pos of 1 is replaced by
		// initRawParams right after.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			giftInfo = (GiftInfo) readCache(savedInstanceState, GiftInfo.class, KEY_CUSTOM_GIFTINFO);
			size = savedInstanceState.getInt("key_size", 0);
			pos = savedInstanceState.getInt("key_pos", 1);
		}
		initRawParams();
		// A network request is made only when no cached list was restored.
		if (giftInfo == null) {
			refreshData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("zenvono", "onCreateView");
		View view = inflater.inflate(R.layout.child_fragment_main, container, false);
		zenvoNoListView = (ZenvoNoListView) view.findViewById(R.id.page_listView);
		bindListener();
		// Rows are bound here only for a non-empty cached list; fresh data is bound later by the
		// request callback.
		if (giftInfo != null && giftInfo.list != null && giftInfo.list.size() != 0) {
			refreshView();
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (giftInfo != null) {
			writeCache(giftInfo, GiftInfo.class, outState, KEY_CUSTOM_GIFTINFO);
		}
		outState.putInt("key_size", size);
		outState.putInt("key_pos", pos);
		super.onSaveInstanceState(outState);
	}

	private void bindListener() {
		zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		zenvoNoListView.setOnFootViewClickListener(this);
		zenvoNoListView.setOnMyLastItemVisibleListener(this);
		zenvoNoListView.setOnRefreshListener(this);
		zenvoNoListView.setEmptyView(getEmptyView());
		// Each tab's click listener is the same adapter that backs its list, because each adapter
		// resolves clicks from its own data.
		if (pos == POS_GIFT_RECOMMAND) {
			zenvoNoListView.getRefreshableView().setOnItemClickListener(giftAdapter);
		} else if (pos == POS_GIFT_WEED) {
			zenvoNoListView.getRefreshableView().setOnItemClickListener(normalGiftAdapter);
			// The weekly tab switches the normal adapter to a different row layout.
			normalGiftAdapter.setDefault_layout(R.layout.item_custom_gift_weed);
		} else if (pos == POS_GIFT_NUM || pos == POS_USER_RELATION_GIFT) {
			zenvoNoListView.getRefreshableView().setOnItemClickListener(normalGiftAdapter);
		} else if (pos == POS_GAME_RELATION_GIFT) {
			zenvoNoListView.getRefreshableView().setOnItemClickListener(giftAdapter);
		}

		switch (pos) {
		case POS_GIFT_RECOMMAND:
			zenvoNoListView.getRefreshableView().setAdapter(giftAdapter);
			break;
		case POS_GIFT_WEED:
		case POS_GIFT_NUM:
			zenvoNoListView.getRefreshableView().setAdapter(normalGiftAdapter);
			break;
		case POS_GAME_RELATION_GIFT:
			zenvoNoListView.getRefreshableView().setAdapter(giftAdapter);
			break;
		case POS_USER_RELATION_GIFT:
			zenvoNoListView.getRefreshableView().setAdapter(normalGiftAdapter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A footer click asks for the next page of 10.
		size += 10;
		refreshData();
	}

	@Override
	public void onMyLastItemVisible() {
		size += 10;
		refreshData();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Pull-to-refresh restarts from offset 0, so the answer replaces the cached list.
		size = 0;
		refreshData();
	}

	@Override
	protected void refreshData() {
		// Parameters are rebuilt before every request so they carry the current size.
		initRawParams();
		LogUtil.d("zenvono", "MainChildFragment  refreshData");
		NormalThread normalThread = new NormalThread();
		normalThread.excute4Post(getActivity(), "http://api.example/index.php", new NetBase() {

			@Override
			public void failedOnError(String url, int errorNo, String errString) {
				zenvoNoListView.onRefreshComplete();
				Context context = getActivity();
				// With no network the footer offers a reload; otherwise it reports that there is
				// no more data.
				if (context != null && !NetworkUtil.isNetworkAvailable(context)) {
					zenvoNoListView.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
				} else {
					zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
				}
				// When the empty view is gone, a list is already showing, so only a toast appears.
				// Otherwise the empty view shows no-data when the network is up and a failure
				// state when it is down.
				if (isEmptyViewGone()) {
					showNetToast();
				} else {
					if (context != null && NetworkUtil.isNetworkAvailable(context)) {
						changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
					} else {
						changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
					}
				}
				// Takes back the step of 10 added before a load-more. A failed request at size 20
				// leaves 10, so the next load-more asks for offset 20 again. A failed first page
				// stays at 0.
				if (size != 0) {
					size = size - 10;
				}
			}

			@Override
			public void beginOnNetWork(String url) {
			}

			@Override
			public void succeedOnResult(String url, Object result) {
				// Any result that is not a GiftInfo, including null, goes through the failure path
				// with error number 0.
				if (result instanceof GiftInfo) {
					changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
					zenvoNoListView.onRefreshComplete();
					zenvoNoListView.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);
					GiftInfo giftInfo = (GiftInfo) result;
					// An empty first page overrides the success state just set with the no-data
					// state.
					if (giftInfo.list.size() == 0 && size == 0) {
						changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
					}
					// The recommend tab drops entries with nothing left before the data is cached
					// or appended.
					if (pos == POS_GIFT_RECOMMAND) {
						giftInfo.list = removeNullData(giftInfo);
					}

					// The first page replaces the cached info and relation game; later pages
					// append or mark the end. Type 100 sends no offset, so its answer is always
					// the whole list and a later page marks the end.
					if (size == 0 || GiftChildFragment.this.giftInfo == null) {
						// The related game is replaced even when the answer has none, which sets
						// it to null.
						giftAdapter.relationGame = giftInfo.gamedetail;
						GiftChildFragment.this.giftInfo = giftInfo;
					} else {
						if (giftInfo.list.size() == 0 || pos == POS_GAME_RELATION_GIFT) {
							zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
						} else {
							// Grows the cached list in place, and refreshView then rebinds the
							// whole list to the adapter.
							GiftChildFragment.this.giftInfo.list.addAll(giftInfo.list);
						}

					}
					refreshView();
				} else {
					failedOnError(url, 0, "");
				}
			}
		}, new HandleJson() {

			@Override
			public Object HandlerJsonToEntity(String json) throws JsonSyntaxException {
				// Parses the response text into a GiftInfo with Gson; malformed JSON raises
				// JsonSyntaxException.
				Gson gson = new Gson();
				return gson.fromJson(json, GiftInfo.class);
			}
		}, rawParams);
	}

	/**
	 * Returns a new list holding only entries whose remain is not 0; remains of 5, 0 and 2 keep
	 * the first and last.
	 */
	private List<Gift> removeNullData(GiftInfo giftInfo) {
		List<Gift> giftList = new ArrayList<Gift>();
		for (int i = 0; i < giftInfo.list.size(); i++) {
			if (giftInfo.list.get(i).remain != 0) {
				giftList.add(giftInfo.list.get(i));
			}
		}

		return giftList;
	}

	/**
	 * Binds the cached GiftInfo to the tab's adapter and shows the footer only when the list has 6
	 * or more entries, so 5 entries hide it.
	 */
	private void refreshView() {
		switch (pos) {
		case POS_GIFT_RECOMMAND:
			if (giftInfo.gamedetail != null) {
				// Overwrites the related game's id with the argument gameid, which GiftAdapter
				// uses when a gift has no game id of its own.
				giftInfo.gamedetail.gameid = gameid;
				giftAdapter.relationGame = giftInfo.gamedetail;
			}

			giftAdapter.setData(giftInfo.list);
			giftAdapter.notifyDataSetChanged();
			if (giftInfo.list != null) {
				if (giftInfo.list.size() < 6) {
					zenvoNoListView.hideFootView();
				} else {
					zenvoNoListView.showFootView();
				}
			}
			break;
		case POS_GIFT_WEED:
		case POS_GIFT_NUM:
			normalGiftAdapter.setData(giftInfo.list);
			normalGiftAdapter.notifyDataSetChanged();
			if (giftInfo.list != null) {
				if (giftInfo.list.size() < 6) {
					zenvoNoListView.hideFootView();
				} else {
					zenvoNoListView.showFootView();
				}
			}
			break;
		case POS_GAME_RELATION_GIFT:
			if (giftInfo.gamedetail != null) {
				giftInfo.gamedetail.gameid = gameid;
				giftAdapter.relationGame = giftInfo.gamedetail;
			}
			giftAdapter.setData(giftInfo.list);
			giftAdapter.notifyDataSetChanged();
			if (giftInfo.list != null) {
				if (giftInfo.list.size() < 6) {
					zenvoNoListView.hideFootView();
				} else {
					zenvoNoListView.showFootView();
				}
			}
			break;
		case POS_USER_RELATION_GIFT:
			normalGiftAdapter.setData(giftInfo.list);
			normalGiftAdapter.notifyDataSetChanged();
			if (giftInfo.list != null) {
				if (giftInfo.list.size() < 6) {
					zenvoNoListView.hideFootView();
				} else {
					zenvoNoListView.showFootView();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads pos and gameid from the arguments and builds the request parameters for that tab,
	 * passing size as a decimal string offset.
	 */
	public void initRawParams() {
		Bundle bundle = this.getArguments();
		pos = bundle.getInt("key_pos");
		gameid = bundle.getString("gameid");
		switch (pos) {
		case POS_GIFT_RECOMMAND:
			rawParams = DataInterface.getGiftList(size + "");
			break;

		case POS_GIFT_WEED:
			rawParams = DataInterface.getWeekOutNumList(size + "");
			break;

		case POS_GIFT_NUM:
			rawParams = DataInterface.getNumBox(size + "");
			break;

		case POS_GAME_RELATION_GIFT:
			// The game-relation tab takes its game id from a hosting RelationGiftActivity and
			// sends an empty id under any other host. It sends no offset.
			if (getActivity() != null && getActivity() instanceof RelationGiftActivity) {
				rawParams = DataInterface.getRelationGame(((RelationGiftActivity) getActivity()).gameid);
			} else {
				rawParams = DataInterface.getRelationGame("");
			}
			break;
		case POS_USER_RELATION_GIFT:
			// The user tab needs a context to read the account, so a detached fragment gets null
			// parameters.
			if (getActivity() != null) {
				rawParams = UserCore.getUserAccount(getActivity(), size + "");
			} else {
				rawParams = null;
			}
			break;
		// Unknown positions keep the previous parameters.
		default:

			break;
		}

	}

}
