/*
 * Fetches the same captcha descriptor through NormalThread.excute4Get. A HandleJson implementation
 * turns the response body into a CheckEntity with Gson, and a NetBase receives the parsed object
 * in succeedOnResult and errors in failedOnError.
 */
package com.zenvono.helper.check;

import android.content.Context;

import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class CheckHelper {
	public static final String CHECK_URL = "http://www.company-site.example/cn_verify/verify.php?m=get";

	public static void asyncCheck(Context context){
		NormalThread normalThread = new NormalThread();
		normalThread.excute4Get(context, CHECK_URL, new NetBase() {
			@Override
			public void succeedOnResult(String toRequestCode, Object result) {
				// The instanceof test also rejects a null result, because null is never an
				// instance of any type.
				if(result instanceof CheckEntity){
					CheckEntity checkEntity = (CheckEntity) result;
				}
			}
			
			@Override
			public void failedOnError(String toRequestCode, int errorCode, String msg) {
			}
			
			@Override
			public void beginOnNetWork(String toRequestCode) {
			}
		}, new HandleJson() {
			@Override
			public Object HandlerJsonToEntity(String json)
					throws JsonSyntaxException {
				Gson gson = new Gson();
				return gson.fromJson(json,CheckEntity.class);
			}
		});
	}
	
	public static void showCheck(Context context){
		
	}
	
	
}
