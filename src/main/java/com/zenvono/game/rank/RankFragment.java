/*
 * Loads rank categories with a POST request, turns the JSON into a list with Gson, and passes the
 * list to RankAdapter to draw into the inflated ScrollView. onCreate either restores a list cached
 * in the saved state or starts a fetch. onCreateView draws right away if a list is already there,
 * and a fetch that finishes later draws through refreshView. The field type is set in onCreate and
 * is shared by the JSON parser, the cache read and the cache write.
 */
package com.zenvono.game.rank;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.entity.RankCategory;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RankFragment extends ChildFragment {
	public final static String KEY_POS = "key_pos";

	public static RankFragment newInstance(int position) {

		RankFragment f = new RankFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_POS, position);
		f.setArguments(args);
		return f;
	}

	private ScrollView scrollView;

	private RankAdapter rankAdapter;

	private List<RankCategory> list;

	private Type type;

	@Override
	protected void refreshData() {
		LogUtil.d("anfan", "rankFragment refreshData");
		refreshListData();
	}

	private void refreshListData() {
		NetBase netBase = new NetBase() {

			@Override
			public void beginOnNetWork(String url) {
			}

			@Override
			public void failedOnError(String url, int errorType, String error) {
				Context context = getActivity();
				// getActivity() is null once the fragment is detached, so the network check runs
				// only while it is still attached.
				if (context != null) {
					NetworkUtil.isNetworkAvailable(context);
				}
			}

			@Override
			public void succeedOnResult(String url, Object entity) {
				if (entity != null) {
					// The entity is whatever HandlerJsonToEntity returned, which is a
					// List<RankCategory> because of type.
					list = (List<RankCategory>) entity;
					refreshView();
				} else {
					// A null parse result goes down the failure path with error type 0 and an
					// empty message.
					failedOnError(url, 0, "");
				}
			}
		};
		HandleJson handle = new HandleJson() {

			@Override
			public Object HandlerJsonToEntity(String jsonStr)
					throws JsonSyntaxException {
				// type has to be set before this runs. onCreate sets it before it calls
				// refreshData.
				return new Gson().fromJson(jsonStr, type);
			}
		};

		new NormalThread().excute4Post(getActivity(), "http://api.game-portal.example/index.php",
				netBase, handle, DataInterface.getRankCategory());
	}

	private void refreshView() {
		LogUtil.d("anfan", "rankFragment refreshView1");
		// Nothing is drawn when the fragment is detached or the list is empty.
		if (getActivity() != null && list != null && list.size() > 0) {
			LogUtil.d("anfan", "rankFragment refreshView2");
			rankAdapter.setScrollView(scrollView);
			rankAdapter.setList(list);
			rankAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("zenvono", "onCreate");
		// When there is no activity, this returns before type and rankAdapter are set.
		if (null == getActivity())
			return;
		type = new TypeToken<List<RankCategory>>() {
		}.getType();
		rankAdapter = new RankAdapter(getActivity().getLayoutInflater());
		// A cached list is read only when the bundle has content.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			list = (List<RankCategory>) readCache(savedInstanceState, type);
		}
		// A fetch starts only when nothing was restored, the same check that onSaveInstanceState
		// uses when it writes.
		if (null == list || list.size() == 0) {
			refreshData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("zenvono", "onCreateView");

		scrollView = (ScrollView) inflater.inflate(
				R.layout.child_fragment_rank, container, false);
		// A list restored from the cache is drawn now. A fetch that is still running draws itself
		// when it succeeds.
		if (null != list && list.size() > 0) {
			refreshView();
		}
		return scrollView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only non-empty lists are written, so an empty result leads to a new fetch on restore.
		if (list != null && list.size() > 0) {
			writeCache(list, type, outState);
		}
		super.onSaveInstanceState(outState);
	}
}
