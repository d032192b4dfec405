/*
 * A fragment base that keeps one empty-state view with loading, no-network and no-data panels. The
 * view is built in onCreate and handed out through getEmptyView for a subclass to place in its own
 * layout. Subclasses move it between states with changeEmptyViewState and override refreshData.
 * refreshData runs when the no-network panel is tapped, after the view has been put back into its
 * loading state.
 */
package com.zenvono.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.IMessageSender;
import com.game.alarm.R;

public class BaseFragment extends Fragment {
    private View emptyView;
    /**
     * Tapping the no-network panel first switches the view back to loading, so the retry shows
     * progress before refreshData starts; any other clicked id is ignored.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d("new", "onclick");
            switch (v.getId()) {
                case R.id.no_net:
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
                    refreshData();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEmptyView();
    }

    private void initEmptyView() {
        // The view is inflated only once, with no parent, so a repeated call only resets the state
        // to loading.
        if (this.emptyView == null) {
            this.emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.findViewById(R.id.no_net).setOnClickListener(this.onClickListener);
        }
        changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
    }

    public View getEmptyView() {
        return this.emptyView;
    }

    /**
     * 0 = loading, 1 = no network, 2 = hidden, 3 = no data.
     */
    protected void changeEmptyViewState(int emptyViewState) {
        LogUtil.d("news", "emptyViewState " + emptyViewState);
        // Before onCreate the view is null and every state request is dropped. A value matching
        // none of the four constants leaves the view unchanged.
        if (this.emptyView != null) {
            if (emptyViewState == IMessageSender.DATA_REFRESH_START) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.no_data).setVisibility(View.GONE);
                this.emptyView.findViewById(R.id.no_net).setVisibility(View.GONE);
                this.emptyView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            } else if (emptyViewState == IMessageSender.DATA_REFRESH_FAIL) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.no_data).setVisibility(View.GONE);
                this.emptyView.findViewById(R.id.no_net).setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.loading).setVisibility(View.GONE);
            } else if (emptyViewState == IMessageSender.DATA_REFRESH_SUCCESS) {
                // Success hides the whole view but leaves its child panels as they were, which is
                // why each visible branch sets all three panels again.
                this.emptyView.setVisibility(View.GONE);
            } else if (emptyViewState == IMessageSender.DATA_REFRESH_NO_DATA) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.no_net).setVisibility(View.GONE);
                this.emptyView.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        }
    }

    protected void refreshData() {
    }

    public void showNetToast() {
    }

    public boolean isEmptyViewGone() {
        // True both before the view exists and once it has been set to GONE.
        return this.emptyView == null || this.emptyView.getVisibility() == View.GONE;
    }
}
