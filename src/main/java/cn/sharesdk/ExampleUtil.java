package cn.sharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvono.framework.utils.NetworkUtil;

public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/** Shows the toast on the main thread, from whatever thread a callback runs on. */
	public static void showToast(final String toast, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
