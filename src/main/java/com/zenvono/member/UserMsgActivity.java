/*
 * Shows the logged-in user's messages in a pull-to-refresh list, loaded from the server one page
 * at a time. size is the offset sent with each request. A pull resets it to 0, while a footer
 * click or reaching the last item adds itemCount (10) before refreshData runs. A reply at offset 0
 * replaces simpleNewses, and a later page is appended to its list; refreshView then hands the list
 * to SimpleMsgAdapter. On failure, size is stepped back by one page so the next attempt asks for
 * the same offset.
 */
package com.zenvono.member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.entity.SimpleNewses;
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
import com.umeng.analytics.custom.UmengRecorder;

import java.util.Map;

public class UserMsgActivity extends BaseActivity implements PullToRefreshListener {

    private SimpleMsgAdapter simpleMsgAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg);

        simpleMsgAdapter = new SimpleMsgAdapter(getLayoutInflater(), this);

        zenvoNoListView = (ZenvoNoListView) findViewById(R.id.page_listView);
        // Read once at creation; refreshData uses its user id for every request.
        loginUserMsg = UserCore.getInstance().getUserInfo(this);

        zenvoNoListView.setAdapter(simpleMsgAdapter);

        bindListener();
        refreshData();
    }


    private void bindListener() {
        zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        zenvoNoListView.setOnFootViewClickListener(this);
        zenvoNoListView.setOnMyLastItemVisibleListener(this);
        zenvoNoListView.setOnRefreshListener(this);
        // The list shows the shared empty view while the adapter has no rows.
        zenvoNoListView.setEmptyView(getEmptyView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengRecorder.onEvent(this, "my_msg");
    }


    @Override
    protected void refreshData() {
        // Captures the offset this request was made with, so the success callback can tell a first
        // page from a later one even if size has changed in the meantime.
        final int offset = size;

        NetBase netBase = new NetBase() {
            @Override
            public void beginOnNetWork(String tag) {

            }

            @Override
            public void failedOnError(String tag, int errorType, String errorMsg) {
                zenvoNoListView.onRefreshComplete();
                Context context = getActivity();
                if (context != null && !NetworkUtil.isNetworkAvailable(context)) {
                    zenvoNoListView.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
                } else {
                    zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
                }

                // When rows are already on screen, the failure shows only a toast; otherwise the
                // empty view switches to the fail state.
                if (isEmptyViewGone()) {
                    showNetToast();
                } else {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
                }
                // Undoes the step made before a paging request. Example: after two scrolls size is
                // 20; a failure sets it back to 10, and the next scroll asks for 20 again. At
                // offset 0 nothing changes.
                if (size != 0)
                    size -= itemCount;


            }

            @Override
            public void succeedOnResult(String tag, Object response) {
                if (response instanceof SimpleNewses) {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
                    zenvoNoListView.onRefreshComplete();
                    zenvoNoListView.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);
                    SimpleNewses page = (SimpleNewses) response;
                    // Appends only when this request had a non-zero offset and a first page is
                    // already held; otherwise the page replaces what was held.
                    if (offset != 0 && simpleNewses != null)
                        simpleNewses.list.addAll(page.list);
                    else
                        simpleNewses = page;
                    refreshView();
                } else {
                    // Any other response type is handled as a failure with error type 0 and an
                    // empty message.
                    failedOnError(tag, 0, "");
                }
            }
        };
        HandleJson handleJson = new HandleJson() {
            @Override
            public Object HandlerJsonToEntity(String message) throws JsonSyntaxException {
                return new Gson().fromJson(message, SimpleNewses.class);
            }
        };
        // The request offset is read from size while the call is built, the same value captured in
        // offset.
        Map<String, String> params = UserCore.getUserMsg(loginUserMsg.userinfo.userid, size + "");

        new NormalThread().excute4Post(this, "http://api.example/index.php", netBase, handleJson, params);
    }

    private ZenvoNoListView zenvoNoListView;
    private SimpleNewses simpleNewses;
    private LoginUserMsg loginUserMsg;
    /**
     * itemCount is the page step; size is the offset of the page most recently requested.
     */
    private int itemCount = 10, size = 0;

    private void refreshView() {
        simpleMsgAdapter.setDatas(simpleNewses.list);
        simpleMsgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        size = 0;
        refreshData();
    }

    @Override
    public void onClick(View view) {
        size += itemCount;
        refreshData();
    }


    @Override
    public void onMyLastItemVisible() {
        size += itemCount;
        refreshData();
    }
}
