/*
 * Shows the logged-in user's income and spending totals and a paged list of records fetched from a
 * server. The field size is the offset sent with each request: a pull to refresh resets it to 0,
 * and a footer click or reaching the last item adds 10 before calling refreshData. On success, the
 * callback replaces businessRecorder for offset 0 and appends later pages to its list, then
 * refreshView updates the totals, the adapter and the footer. On failure, the offset is stepped
 * back by 10 so the next attempt asks for the same page again.
 */
package com.zenvono.member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.entity.BusinessRecorder;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * <p>
 * 描述:开支记录界面
 * </p>
 * 
 */
public class CostRecorderActivity extends BaseActivity implements
		PullToRefreshListener {

	private TextView tv_cost;
	private ZenvoNoListView zenvoNoListView;
	private LoginUserMsg loginUserMsg;
	private BusinessRecorder businessRecorder;
	private RecorderAdapter recorderAdapter;
	/**
	 * Paging offset in records, moved in steps of 10; 0 means the first page.
	 */
	private int size;
	private TextView tv_gain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_recorder);
		zenvoNoListView = (ZenvoNoListView) findViewById(R.id.page_listView);
		bindListener();
		tv_gain = (TextView) findViewById(R.id.tv_gain);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		recorderAdapter = new RecorderAdapter();
		zenvoNoListView.setAdapter(recorderAdapter);

		// loginUserMsg must be set before refreshData runs, because the request is built from
		// loginUserMsg.userinfo.userid.
		loginUserMsg = UserCore.getInstance().getUserInfo(this);
		// 获取平台记录
		refreshData();
	}

	private class RecorderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Until the first successful response businessRecorder is null, so the list shows zero
			// rows.
			return businessRecorder != null && businessRecorder.list != null ? businessRecorder.list
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return businessRecorder != null && businessRecorder.list != null ? businessRecorder.list
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// viewHolder is set here only when a new row view is inflated. A recycled view gets
			// its holder back from its tag below.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_business_recorder, null, false);
				viewHolder = new ViewHolder();
				viewHolder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}

			if (viewHolder == null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BusinessRecorder.Recoder recoder = businessRecorder.list
					.get(position);
			// 默认
			if (recoder != null && "0".equals(recoder.gameid)) {
				viewHolder.iv_pic.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_launcher));
			} else {
				ImageLoader4nostra13.getInstance().displayImage(recoder.picurl,
						viewHolder.iv_pic, R.color.default_bg);
			}
			// Amounts that already carry a minus sign are shown as they are, and others get a
			// leading plus. For example, "-5" stays "-5" and "5" becomes "+5".
			if (recoder.amount != null && recoder.amount.contains("-")) {
				viewHolder.tv_amount.setText(recoder.amount);
			} else {
				viewHolder.tv_amount.setText("+" + recoder.amount);
			}
			viewHolder.tv_name.setText(recoder.usernote);
			LogUtil.d("cost", "recoder.time " + recoder.time);
			viewHolder.tv_content.setText(recoder.time);
			return convertView;
		}

		private class ViewHolder {

			ImageView iv_pic;
			TextView tv_content;
			TextView tv_amount;
			TextView tv_name;
		}
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		// The offset is captured when the request starts. The callback therefore chooses between
		// replace and append by the page that was requested, even if size changes while the
		// request is running.
		final int offset = size;

		new NormalThread().excute4Post(this,
				"http://api.gameportal.example/index.php", new NetBase() {

					@Override
					public void succeedOnResult(String json, Object object) {
						if (object instanceof BusinessRecorder) {
							zenvoNoListView.onRefreshComplete();
							zenvoNoListView
									.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);

							BusinessRecorder temp = (BusinessRecorder) object;
							// first page replaces the data, later pages are appended
							if (offset == 0 || temp == null || businessRecorder == null
									|| businessRecorder.list == null) {
								businessRecorder = temp;
							} else if (temp.list != null) {
								businessRecorder.list.addAll(temp.list);
							}
							refreshView();
						} else {
							// A parsed object of any other type goes through the error path,
							// reusing its footer and empty-view handling.
							failedOnError(json, 0, "");
						}
					}

					@Override
					public void failedOnError(String message, int code,
							String detial) {
						zenvoNoListView.onRefreshComplete();
						Context context = getActivity();
						// Without network the footer offers a reload. With network, or when the
						// activity is gone, the footer says there is no more data.
						if (context != null
								&& !NetworkUtil.isNetworkAvailable(context)) {
							zenvoNoListView
									.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
						} else {
							zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
						}

						// When the list already shows data, only a toast appears. Otherwise the
						// empty view reports no data if the network is up, and a failed refresh if
						// it is not.
						if (isEmptyViewGone()) {
							showNetToast();
						} else if (context != null
								&& NetworkUtil.isNetworkAvailable(context)) {
							changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
						} else {
							changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);

						}
						// Undoes the step taken by the click or last-item handler, so the same
						// offset is requested again. At 0, size is left unchanged.
						if (size != 0) {
							size -= 10;
						}
					}

					@Override
					public void beginOnNetWork(String url) {
					}
				}, new HandleJson() {

					@Override
					public Object HandlerJsonToEntity(String json)
							throws JsonSyntaxException {
						LogUtil.d("cost", "cost" + json);
						return new Gson()
								.fromJson(json, BusinessRecorder.class);
					}
				}, DataInterface.getCostRecorder(loginUserMsg.userinfo.userid,
						String.valueOf(size)));

	}

	public void refreshView() {
		tv_gain.setText("收入 : " + businessRecorder.account);
		tv_cost.setText("支出 ：" + businessRecorder.spend);
		tv_gain.setVisibility(View.VISIBLE);
		tv_cost.setVisibility(View.VISIBLE);
		recorderAdapter.notifyDataSetChanged();

		if (businessRecorder.list != null) {
			// With six records or fewer the load-more footer is hidden. Zero records also switches
			// on the no-data empty view.
			if (businessRecorder.list.size() <= 6) {
				zenvoNoListView.hideFootView();
				if (businessRecorder.list.size() == 0) {
					changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
				}
			} else {
				zenvoNoListView.showFootView();
			}
		} else {
			changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
		}

	}

	private void bindListener() {
		zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		zenvoNoListView.setOnFootViewClickListener(this);
		zenvoNoListView.setOnMyLastItemVisibleListener(this);
		zenvoNoListView.setOnRefreshListener(this);
		zenvoNoListView.setEmptyView(getEmptyView());
	}

	@Override
	public void onClick(View v) {
		// A footer click advances the offset by one page of 10 and fetches the next page.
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
		// A pull to refresh restarts from offset 0, and the success callback then replaces the
		// loaded list.
		size = 0;
		refreshData();
	}
}
