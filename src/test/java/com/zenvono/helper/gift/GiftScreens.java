package com.zenvono.helper.gift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.widget.ZenvoNoListView;

/** Small helpers for the gift screens' tests: list rows, the code dialog, the clipboard. */
public class GiftScreens {

	/** The gift list under the view. */
	public static ListView list(View view) {
		if (view instanceof ZenvoNoListView) {
			return ((ZenvoNoListView) view).getRefreshableView();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static List<String> rowTexts(ListView list, int row) {
		int p = row + list.getHeaderViewsCount();
		return AppTestBase.visibleTexts(list.getAdapter().getView(p, null, list));
	}

	public static void clickRow(ListView list, int row) {
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/** The list's footer, as the user taps it for the next page. */
	public static View footer(ListView list) {
		for (int p = list.getAdapter().getCount() - list.getFooterViewsCount(); p < list.getAdapter().getCount(); p++) {
			View foot = list.getAdapter().getView(p, null, list).findViewById(R.id.refresh_foot);
			if (foot != null) {
				return foot;
			}
		}
		return null;
	}

	/** The code shown by the latest dialig_gift_get, or null when none is showing. */
	public static String shownCode() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.getWindow().findViewById(R.id.tv_gift_num) == null) {
			return null;
		}
		return ((TextView) dialog.getWindow().findViewById(R.id.tv_gift_num)).getText().toString();
	}

	public static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
	}

	public static String clipboard(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Puts the activity on top of the app's task, as the phone reports it while the screen is shown. */
	public static void onTop(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, activity.getClass());
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}
}
