/*
 * Opens the daily sign-in page in a WebView by posting the logged-in user's id. The id is wrapped
 * in JSON, encrypted with Rsa's public key and URL-encoded into the form field p. Links clicked in
 * the page load in the same WebView, and JavaScript is enabled.
 */
package com.zenvono.helper.gain;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.user.Rsa;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GainWebActivity extends BaseActivity {
	public static final String WEB_URL = "http://api.helper-site.example/index.php?m=content&c=newapi&a=qd";
	public static final String WEB_CONTACT = "contact";
	WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gain_web);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d("webcheck", "url  "+url);
				// Loading the URL here and returning true keeps navigation in this WebView.
				view.loadUrl(url);  
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.d("webcheck", "errorCode  description "+description);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		String postData = initParams();
		LogUtil.d("webcheck", "postData  --    "+postData);
		try {
			// The body is a form with one field, p=<encoded value>, sent as UTF-8 bytes.
			webView.postUrl(WEB_URL, postData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	private String initParams(){
		// getUserInfo must not return null here; GainFragment checks for a logged-in user before
		// it starts this activity.
		String userid = UserCore.getInstance().getUserInfo(this).userinfo.userid;
		JSONObject jo = new JSONObject();
		String encryptedUser = null;
		try {
			jo.put("userid", userid);
			// Only the JSON {"userid": ...} is encrypted.
			encryptedUser = Rsa.encryptByPublic(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// URL-encoding escapes any characters in the encrypted text that have a meaning in a
			// form body.
			encryptedUser = URLEncoder.encode(encryptedUser,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return  "p="+encryptedUser;
	}
}
