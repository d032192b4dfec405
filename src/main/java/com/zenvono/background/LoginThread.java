/*
 * Refreshes the stored login in the background by re-sending the saved user name and password to
 * the login endpoint. run() first loads the saved user; with none it ends at once. Otherwise it
 * loops until stop is set, waiting 3 seconds while the network is down and calling updata() once
 * it is up. updata() decrypts the returned record set into a LoginUserMsg, hands it to the
 * application and stores the encrypted records.
 */
package com.zenvono.background;

import android.content.Context;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.Rsa;
import com.zenvono.helper.user.UserBack;
import com.zenvono.helper.user.UserCore;
import com.google.gson.Gson;

public class LoginThread extends Thread{
	LoginUserMsg userMsg;
	/**
	 * Public so another thread can set it; the loop checks it only between iterations.
	 */
	public boolean stop = false;
	private Context context;
	public LoginThread(Context context) {
		super();
		this.context = context;
	}
	
	
	
	@Override
	public void run() {
		super.run();
		userMsg = UserCore.getInstance().getUserInfo(context);
		
		while (userMsg != null && !stop) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt during the wait ends the thread rather than retrying.
					break;
				}
			} else {
				try {
					updata(context);
				} catch (Exception e) {
					LogUtil.d("LoginThread", "  Exception"+"  "+e.getMessage());
					// Any failure in updata ends the loop, so one error stops further retries.
					break;

				}
			}
		}

	}
	
	/**
	 * 更新userinfo
	 * @param context 
	 */
	public void updata(Context context){
		String name = userMsg.userinfo.username;
		String pwd = UserCore.getInstance().getPwd(context);
		String response = HttpUtil.postRequest("https://api.portal.example/index.php",UserCore.getLoginParams(name,pwd)
				);
		Gson gson = new Gson();
		UserBack  userBack = gson.fromJson(response, UserBack.class);
		
		if(userBack==null||!userBack.status){
			stop = true;
		}
		StringBuffer sb =new StringBuffer();
		// Each record is decrypted on its own and the plain-text pieces are joined in order to
		// form a single JSON document.
		for (int i = 0; i < userBack.recordset.size(); i++) {
			sb.append(Rsa.decryptByPublic(userBack.recordset.get(i)));
		}
		if(sb.length() == 0){
			stop = true;
		}
		LoginUserMsg loginUserMsg = gson.fromJson(sb.toString(), LoginUserMsg.class);
		// Set on the application even when parsing yields null.
		ZenvoNoApplication.getApplication().setLoginUserMsg(loginUserMsg);
		if (loginUserMsg != null) {
			
			UserCore.getInstance().storeUserInfo2Rsa(context, userBack.recordset);
			stop = true;
		}

	}

	/**
	 * 同步更新服务器UserInfo
	 * @param context
	 */
	public static void updataLocalUserInfo(Context context) {
		LoginThread loginThread = new LoginThread(context);
		loginThread.start();
	}
	
	
}
