/*
 * Base activity that subclasses extend for shared screen behaviour. It provides a back button
 * wired to finish(), a placeholder view that switches between loading, no-network, no-data and
 * hidden, an optional database observer, a two-press back-to-exit mode and analytics lifecycle
 * hooks. onCreate registers the observer only if registDownloadOb has already run, then builds the
 * placeholder in its loading state, and onDestroy unregisters the observer. Tapping the no-network
 * area puts the placeholder back to loading and calls refreshData, which subclasses override to
 * reload. The placeholder is inflated without a parent, so placing getEmptyView() in a layout is
 * left to subclasses.
 */
package com.zenvono;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.db.DBOperatorHelper;
import com.game.alarm.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	
	
	/**
	 * Stays false unless registDownloadOb is called; onCreate and onDestroy read it to decide
	 * whether to touch the observer.
	 */
	private boolean useDownloadOb = false;
	protected DataCache dataCache;
	
	protected DBOperatorHelper dbOperatorHelper ;
	 
	protected DBObserver.OperationOb operationOb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Subclasses have to call registDownloadOb before super.onCreate(). A later call sets the
		// flag too late and nothing is registered here, and onDestroy then skips unregistering
		// because dbOperatorHelper stays null.
		if(useDownloadOb){
			
			dataCache = DataCache.getInstance();
			
			dbOperatorHelper = DBOperatorHelper.getInstance(BaseActivity.this);
			
			dbOperatorHelper.registerDBObserver(this, operationOb);
			
		}
		initEmptyView();
	}
	
	@Override
	protected void onStart() {
		// Looks up the back control in the layout the subclass set in onCreate. Screens without
		// one are skipped, and each onStart replaces the listener.
		View backButton = findViewById(R.id.back);
		if (null != backButton) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}

		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(useDownloadOb && dbOperatorHelper != null){
			dbOperatorHelper.unRegisterDbObserver(this);
		}
	}

	protected void registDownloadOb(DBObserver.OperationOb operationOb) {
		this.useDownloadOb = true ;
		this.operationOb = operationOb ;
	}
	
	protected void initEmptyView(){
		// Inflated only once per activity; later calls just reset the state to loading.
		if(emptyView == null){
			emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.no_net).setOnClickListener(onClickListener);
		}
		changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
	}
	
	
	public View getEmptyView(){
		return emptyView;
	}
	private View emptyView;
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LogUtil.d("new", "onclick");
			switch (v.getId()) {
			case R.id.no_net:
				changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
				refreshData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * @param emptyViewState 0 加载中, 1 无网络, 2 加载成功, 3 无数据
	 */
	protected void changeEmptyViewState(int emptyViewState) {
		LogUtil.d("news", "emptyViewState " + emptyViewState);
		// Does nothing before initEmptyView has run, and values other than the four handled states
		// leave the view as it is.
		if(emptyView != null){
			if(emptyViewState == IMessageSender.DATA_REFRESH_START){
				emptyView.setVisibility(View.VISIBLE);
				emptyView.findViewById(R.id.no_data).setVisibility(View.GONE);
				emptyView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
				emptyView.findViewById(R.id.no_net).setVisibility(View.GONE);
			}else if(emptyViewState == IMessageSender.DATA_REFRESH_FAIL){
				emptyView.setVisibility(View.VISIBLE);
				emptyView.findViewById(R.id.no_data).setVisibility(View.GONE);
				emptyView.findViewById(R.id.loading).setVisibility(View.GONE);
				emptyView.findViewById(R.id.no_net).setVisibility(View.VISIBLE);
			}else if(emptyViewState == IMessageSender.DATA_REFRESH_SUCCESS){
				// Success hides only the container; the child views are set again by whichever
				// visible state comes next.
				emptyView.setVisibility(View.GONE);
			}else if(emptyViewState == IMessageSender.DATA_REFRESH_NO_DATA){
				emptyView.setVisibility(View.VISIBLE);
				emptyView.findViewById(R.id.loading).setVisibility(View.GONE);
				emptyView.findViewById(R.id.no_net).setVisibility(View.GONE);
				emptyView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Hook for subclasses, called after the retry tap; empty here.
	 */
	protected void refreshData() {
		
	}

	public boolean isEmptyViewGone(){
		// Counts a missing placeholder as gone, so the result is true if initEmptyView has not
		// inflated it yet.
		if(emptyView != null && emptyView.getVisibility() != View.GONE){
			return false;
		}else 
			return true;
	}
	
	public void showNetToast() {
		
	}
	
	protected Activity getActivity(){
		return this;
	}
	
	
	/**
	 * Simple class name of the runtime subclass, for example "MainActivity" for a subclass of that
	 * name.
	 */
	protected String getTag(){
		return this.getClass().getSimpleName();
	}
	
	private boolean isExitApp = true;
	/**
	 * Time of the last press that showed the exit hint; 0 means no press has been recorded yet.
	 */
	private long startTime;
	private boolean withToast = false;
	
	public static void quitApp(Context context){
		Toast.makeText(context, "再按一次退出安锋助手", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The first press records the time and shows the hint, and a press within 2500 ms of it
	 * dismisses the dialog and finishes. For example, presses at 1000 and 3000 ms differ by 2000
	 * and finish. A press at 4000 ms instead differs by 3000, so it shows the hint again and
	 * restarts the window from 4000.
	 */
	protected void exitWithToastHint(DialogInterface dialog){
		if(startTime <= 0){
			startTime = System.currentTimeMillis();
			quitApp(this);
		}else{
			long currentTime = System.currentTimeMillis();
			if(currentTime - startTime < 2500){
				if(dialog != null)
					dialog.dismiss();
				isExitApp = true;
				finish();
			}else{
				quitApp(this);
				startTime = currentTime;
			}
		}
	}
	
	protected void setExitWithToast(boolean withToast){
		this.withToast = withToast;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always reported as handled so the framework's own back handling never runs;
		// other keys go to the framework.
		if(keyCode == KeyEvent.KEYCODE_BACK ){ 
			handled = true;
			if(withToast){
				exitWithToastHint(null);
			}else finish();
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
			
		return handled;
	}
	
	  @Override
    protected void onPause() {
        super.onPause();
        // The analytics agents are paired with the lifecycle: pause here, resume in onResume, and
        // TestinAgent also stops in onStop.
        MobclickAgent.onPause(this);
    }
	  
	  @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        TestinAgent.onResume(this); 
    }
	  @Override
	protected void onStop() {
		 super.onStop();
		  TestinAgent.onStop(this);
	}
}
