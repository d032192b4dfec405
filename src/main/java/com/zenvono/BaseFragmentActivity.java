/*
 * FragmentActivity counterpart of BaseActivity with the same back-button wiring, two-press exit
 * handling and analytics hooks, but without the placeholder view or database observer. onKeyDown
 * consumes every back press. It either finishes at once or, after setExitWithToast(true), finishes
 * only when two presses come less than 2500 ms apart, tracked through startTime.
 */
package com.zenvono;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.game.alarm.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
	protected Activity getActivity(){
		return this;
	}
	
	protected String getTag(){
		return this.getClass().getSimpleName();
	}
	
	private boolean isExitApp = true;
	private long startTime;
	private boolean withToast = false;
	
	public static void quitApp(Context context){
		Toast.makeText(context, "再按一次退出安锋助手", Toast.LENGTH_SHORT).show();
	}
	
	
	
	@Override
	protected void onStart() {
		// The listener is attached before super.onStart(), on every start, to whatever view with
		// the back id the subclass layout holds.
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

	protected void exitWithToastHint(DialogInterface dialog){
		// startTime starts at 0, so the first press only shows the hint; later presses compare
		// against the last hint time.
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
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        TestinAgent.onResume(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	  
	@Override
	protected void onStop() {
		super.onStop();
		 TestinAgent.onStop(this);
	}
}
