/*
 * Runs one HTTP request on an AsyncTask and reports the outcome to a NetBase callback. excute4Get
 * or excute4Post checks its arguments, stores context, callback and the optional HandleJson in
 * instance fields, and runTask starts a NormalAsyncTask that reads those fields while it runs. The
 * task calls beginOnNetWork first, fetches the body in the background, optionally converts it, and
 * back on the UI thread sends null to failedOnError and anything else to succeedOnResult. The
 * static init should run once beforehand to choose the executor.
 */
package com.zenvono.helper.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvono.framework.utils.BuildUtil;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.HttpUtil;

import java.util.Map;

/**
 * 普通请求网络
 * 
 */
public class NormalThread {
	
	public static final String TAG = "NormalThread";

	/**
	 * Stays false until init runs, so without init every task goes to THREAD_POOL_EXECUTOR.
	 */
	private static boolean useDefaultExecutor;
	private HandleJson handleJson;
	private AsyncTask<Void, Void, Object> asyncTask ;
	
	private Context context;
	private NetBase netBase;
	
	@TargetApi(11)
	private void runTask(String srcUrl){
		asyncTask = new NormalAsyncTask(srcUrl);
		if (useDefaultExecutor) {
			asyncTask.execute();
		}else{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void runTask(String srcUrl,Map<String, String> params) {
		asyncTask = new NormalAsyncTask(srcUrl,params);
		if (useDefaultExecutor) {
			asyncTask.execute();
		}else{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
    public static void init(){
    	// True only where BuildUtil.hasHoneycomb is false, sending those builds to plain
    	// execute().
    	useDefaultExecutor = !BuildUtil.hasHoneycomb();
	}

	private class NormalAsyncTask extends AsyncTask<Void, Void, Object> {

		String srcUrl;
		Map<String, String> rawParams;

		public NormalAsyncTask(String url) {
			srcUrl = url;
		}
		
		public NormalAsyncTask(String url, Map<String, String> rawParams) {
			srcUrl = url;
			this.rawParams = rawParams;
		}

		@Override
		protected void onPreExecute() {
			netBase.beginOnNetWork(srcUrl);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result = null;
			
			// No network, a request exception, an empty body or a failed conversion all return
			// null, which onPostExecute reports as failedOnError(srcUrl, 0, "").
			if (!NetworkUtil.isNetworkAvailable(context)) {
				return result;
			}
			LogUtil.d(TAG, "srcUrl"+srcUrl+"  normal begin");
			String sMsg = "";
			try {
				// Non-null params mean POST, so a null map passed to excute4Post falls back to
				// GET.
				if (rawParams != null){
					sMsg = HttpUtil.postRequest(srcUrl, rawParams);
					LogUtil.d(TAG, "srcUrl"+srcUrl+" httping "+rawParams.toString());
					
				}else{
					sMsg = HttpUtil.getRequest(srcUrl);
				}
				
			} catch (Exception e) {
				LogUtil.e(TAG, "请求数据异常：srcUrl"+srcUrl +"  Exception "+e.getMessage());
				e.printStackTrace();
				return result;
			}
			if (TextUtils.isEmpty(sMsg)) {
				return result;
			} else {
				LogUtil.d(TAG, "result  http ok  "+sMsg);
				result = sMsg;
			}
			if (null != handleJson) {
				try {
					
					// A converter that throws and one that returns null both end as failure.
					result = handleJson.HandlerJsonToEntity(sMsg);
				} catch (Exception e) {
					LogUtil.e(TAG, "转json异常：srcUrl"+srcUrl+"  Exception "+e.getMessage());
					result = null;
				}
				if (null==result) {
					return result;
				}
				LogUtil.d(TAG, "srcUrl"+srcUrl+"  handleJson OK");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// Checked case by case, every non-null result, even an empty String returned by the
			// converter, reaches succeedOnResult; only null fails.
			if (result instanceof String && !TextUtils.isEmpty((String)result)) {
				netBase.succeedOnResult(srcUrl,result);
			}else if (result == null) {
				netBase.failedOnError(srcUrl,0,"");
			}else{
				netBase.succeedOnResult(srcUrl,result);
			}
		}
	}

	public boolean excute4Get(Context context,String srcUrl,NetBase netBase,HandleJson handleJson){
		
		boolean start = false;
		// Returns false and starts nothing on an empty URL, null callback or null context;
		// handleJson may be null, and then the raw body is the result.
		if (!TextUtils.isEmpty(srcUrl) &&  netBase!=null && context != null) {
		
			this.context = context;
			this.netBase = netBase;
			this.handleJson = handleJson;
			runTask(srcUrl);
			start = true;
		}
		
		return start;
	}
	
	public boolean excute4Post(Context context,String srcUrl,NetBase netBase,HandleJson handleJson,Map<String, String> params){
		boolean start = false;
		if (!TextUtils.isEmpty(srcUrl) &&  netBase!=null && context != null) {
			this.context = context;
			this.netBase = netBase;
			this.handleJson = handleJson;
			runTask(srcUrl,params);
			start = true;
		}
		return start;
	}
}
