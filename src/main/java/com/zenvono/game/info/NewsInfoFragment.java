/*
 * Shows a paged, pull-to-refresh list of news and opens the details screen for a tapped item. The
 * field size is the offset sent with each request: pulling down resets it to zero, while reaching
 * the last item or tapping the footer adds 10 before fetching. refreshListData posts the request
 * and parses the reply into NewsInfos with Gson. It then replaces the held list at offset zero or
 * appends to it otherwise, and refreshView pushes the list into the adapter. The adapter is built
 * in onCreate so that onCreateView can attach it, and the list and offset survive recreation
 * through the saved-state bundle.
 */
package com.zenvono.game.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.game.info.details.NewsDetailsActivity;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.entity.NewsInfos;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class NewsInfoFragment extends ChildFragment implements PullToRefreshListener,AdapterView.OnItemClickListener {
    /**
     * Bundle key for the paging offset; it is written only when there is news to save.
     */
    public static final String KEY_CUSTOM_SIZE = "key_size";
    private int size = 0;
    private NewsInfos newsInfos;
    private NewsInfoAdapter newsInfoAdapter;
    private ZenvoNoListView zenvoNoListView;
    private int pos = -1;

    private void bindListener() {
        zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        zenvoNoListView.setOnFootViewClickListener(this);
        zenvoNoListView.setOnMyLastItemVisibleListener(this);
        zenvoNoListView.setOnRefreshListener(this);
        zenvoNoListView.setOnItemClickListener(this);
        zenvoNoListView.setEmptyView(getEmptyView());
    }

    /**
     * Stores the given position in the fragment's arguments under key_pos.
     */
    public static NewsInfoFragment newInstance(int position) {
        NewsInfoFragment infoFragment = new NewsInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_pos", position);
        infoFragment.setArguments(bundle);
        return infoFragment;
    }

    @Override
    protected void refreshData() {
        refreshListData();
    }

    private void refreshListData() {
        new NormalThread().excute4Post(getActivity(), "http://api.gamenews.example/index.php",
                new NetBase() {
                    @Override
                    public void beginOnNetWork(String url) {

                    }

                    @Override
                    public void failedOnError(String url, int errorCode, String errorMsg) {
                        // Stops the pull indicator first so that a failed pull-down does not stay
                        // in its refreshing state.
                        zenvoNoListView.onRefreshComplete();
                        Context context = getActivity();
                        // When the device is offline the footer offers a reload; with a network
                        // present the failure is shown as the end of the list.
                        if (context!=null&&!NetworkUtil.isNetworkAvailable(context)) {
                            zenvoNoListView.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
                        } else {
                            zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
                        }

                        // When rows are already shown, only a toast reports the failure. Otherwise
                        // the empty view tells no data (network present) apart from a failed load
                        // (offline).
                        if (isEmptyViewGone()) {
                            showNetToast();
                        } else {

                            if (context!=null&&NetworkUtil.isNetworkAvailable(context)) {
                                changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                            } else {
                                changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
                            }
                        }
                        // Undoes the step taken before this request so the next try asks for the
                        // same page. For example, a failed fetch at offset 20 leaves 10, and at
                        // offset zero nothing is subtracted.
                        if (size != 0) {
                            size -= 10;
                        }
                    }

                    @Override
                    public void succeedOnResult(String url, Object result) {
                        if (result != null) {
                            changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
                            zenvoNoListView.onRefreshComplete();
                            zenvoNoListView.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);
                            // Offset zero means a fresh first page, so the reply replaces the
                            // list. Any later page is appended; for example, offset 10 adds the
                            // second batch after the first ten.
                            if (size == 0 || newsInfos == null) {
                                newsInfos = (NewsInfos) result;
                            } else {
                                newsInfos.list.addAll(((NewsInfos) result).list);
                            }
                            refreshView();
                        } else

                            failedOnError(url,0,"");

                    }
                },
                new HandleJson() {
                    @Override
                    public Object HandlerJsonToEntity(String jsonStr) throws JsonSyntaxException {
                        // Gson maps the whole reply onto NewsInfos; malformed JSON raises
                        // JsonSyntaxException, as the signature declares.
                        return new Gson().fromJson(jsonStr, NewsInfos.class);
                    }
                },
                DataInterface.getNewsInfo(size + ""));
    }

    private void refreshView() {
        Activity activity = getActivity();
        // The reply can land after the fragment has left its activity, so the adapter is updated
        // only while one is attached.
        if(activity!=null){
            newsInfoAdapter.setData(newsInfos.list);
            newsInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("news", "new info onCreate");
        // The adapter exists before any view, so a reply that arrives early has somewhere to go,
        // and onCreateView only needs to attach it.
        newsInfoAdapter = new NewsInfoAdapter(getActivity().getLayoutInflater());
        // Restores the cached list and offset, and fetches only when no usable list came back.
        if(savedInstanceState!=null&&!savedInstanceState.isEmpty()){
            newsInfos = (NewsInfos) readCache(savedInstanceState,NewsInfos.class);
            size = savedInstanceState.getInt(KEY_CUSTOM_SIZE);
        }
        if (newsInfos == null || newsInfos.list == null || newsInfos.list.size() == 0)
            refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("zenvono", "onCreateView");
        View v = inflater.inflate(R.layout.child_fragment_main, container, false);
        zenvoNoListView = (ZenvoNoListView) v.findViewById(R.id.page_listView);
        zenvoNoListView.setAdapter(newsInfoAdapter);
        bindListener();
        // Restored or already fetched data is pushed to the adapter here, since no pending request
        // will deliver it again.
        if (newsInfos != null && newsInfos.list != null && newsInfos.list.size() > 0)
            refreshView();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (newsInfos != null) {
            writeCache(newsInfos,NewsInfos.class,outState);
            outState.putInt(KEY_CUSTOM_SIZE, size);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMyLastItemVisible() {
        // Next page: the offset grows by one page of 10 before the request.
        size += 10;
        refreshData();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at offset zero, so the reply replaces the list rather than appending
        // to it.
        size = 0;
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Only the footer's refresh button loads the next page.
        if (v.getId() == R.id.refresh_foot) {
            size += 10;
            refreshData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The id comes from the adapter's getItemId, which returns the data index, so it indexes
        // the news list directly even if the list shows extra rows before the data.
        String newsId = newsInfoAdapter.getItem((int) id).id;
        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
        intent.putExtra(NewsDetailsActivity.NEWSID,newsId);
        startActivity(intent);
    }
}
