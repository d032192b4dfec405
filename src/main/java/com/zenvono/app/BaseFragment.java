package com.zenvono.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvono.framework.utils.LogUtil;
import com.game.alarm.R;

public class BaseFragment extends Fragment {
    private View emptyView;
    /**
     * Tapping the no-network view switches to the loading state before refreshData, so a subclass
     * reload starts with the spinner showing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d("new", "onclick");
            switch (v.getId()) {
                case R.id.no_net:
                    BaseFragment.this.changeEmptyViewState(0);
                    BaseFragment.this.refreshData();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Runs after the listener field above is set, so initEmptyView can attach onClickListener to
     * the no-network button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEmptyView();
    }

    private void initEmptyView() {
        // The view is inflated only once per fragment, but every call resets it to the loading
        // state.
        if (this.emptyView == null) {
            this.emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            this.emptyView.setVisibility(0);
            this.emptyView.findViewById(R.id.no_net).setOnClickListener(this.onClickListener);
        }
        changeEmptyViewState(0);
    }

    public View getEmptyView() {
        return this.emptyView;
    }

    /**
     * 0 = loading, 1 = no network, 2 = hidden, 3 = no data.
     */
    protected void changeEmptyViewState(int emptyViewState) {
        LogUtil.d("news", "emptyViewState " + emptyViewState);
        if (this.emptyView != null) {
            if (emptyViewState == 0) {
                this.emptyView.setVisibility(0);
                this.emptyView.findViewById(R.id.no_data).setVisibility(8);
                this.emptyView.findViewById(R.id.no_net).setVisibility(8);
                this.emptyView.findViewById(R.id.loading).setVisibility(0);
            } else if (emptyViewState == 1) {
                this.emptyView.setVisibility(0);
                this.emptyView.findViewById(R.id.no_data).setVisibility(8);
                this.emptyView.findViewById(R.id.no_net).setVisibility(0);
                this.emptyView.findViewById(R.id.loading).setVisibility(8);
            } else if (emptyViewState == 2) {
                this.emptyView.setVisibility(8);
            } else if (emptyViewState == 3) {
                this.emptyView.setVisibility(0);
                this.emptyView.findViewById(R.id.no_data).setVisibility(0);
                this.emptyView.findViewById(R.id.no_net).setVisibility(8);
                this.emptyView.findViewById(R.id.loading).setVisibility(8);
            }
        }
    }

    protected void refreshData() {
    }

    public void showNetToast() {
        getActivity();
    }

    public boolean isEmptyViewGone() {
        // A view that was never inflated counts as gone, as does state 2.
        return this.emptyView == null || this.emptyView.getVisibility() == 8;
    }
}
