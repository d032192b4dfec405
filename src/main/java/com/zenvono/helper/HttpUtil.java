/*
 * Static helpers for blocking HTTP calls through Apache HttpClient. Each call makes its own client
 * and shuts down its connection manager in finally, even when the request fails. Each call returns
 * the body decoded as UTF-8 only on status 200. Any other status, or an exception that gets caught
 * and printed, leaves the result null. The two POST helpers form-encode the caller's map and then
 * add fixed m, c and a parameters. postCookie also sends the given session id as a PHPSESSID
 * cookie. Connect and read timeouts are 8000 ms everywhere.
 */
package com.zenvono.helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	public static final String BASE_URL = "http://api.game-portal.example/index.php";

	/**
	 * The timeouts here go on the request's own params, while the POST helpers put them on the
	 * client's params.
	 */
	public static String getRequest(String url) {
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(url);
			// 设置连接超时与读取超时
			HttpConnectionParams.setConnectionTimeout(
					httpRequest.getParams(), 8000);
			HttpConnectionParams.setSoTimeout(httpRequest.getParams(), 8000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// If there is no entity, or the status is not 200, result stays null.
			if (httpResponse.getEntity() != null) {
				if (httpResponse.getStatusLine()
						.getStatusCode() == 200) {
					// 返回解码后的返回信息
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				}
			}
		} catch (IllegalArgumentException e) {
			// For example, a URL with invalid syntax makes the HttpGet constructor throw this.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// 协议错误
			e.printStackTrace();
		} catch (IOException e) {
			// 获取流错误
			e.printStackTrace();
		} finally {
			// 关闭连接管理器，释放所有连接
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static String postRequest(String url, Map<String, String> rawParams) {
		HttpClient httpClient = new DefaultHttpClient();
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Caller parameters come in the map's iteration order. For a HashMap that order is not
		// fixed.
		for (String key : rawParams.keySet())
			params.add(new BasicNameValuePair(key, rawParams.get(key)));
		// The fixed pairs are added after the caller's pairs and do not replace them. A map
		// holding m=x gives a body that contains both m=x and m=content.
		params.add(new BasicNameValuePair("m", "content"));
		params.add(new BasicNameValuePair("c", "newapi"));
		params.add(new BasicNameValuePair("a", "server"));
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 8000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 8000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getEntity() != null) {
				// The response is decoded as UTF-8 unless its content type names a charset. The
				// request body is encoded as UTF-8.
				if (httpResponse.getStatusLine()
						.getStatusCode() == 200) {
					// 返回解码后的返回信息
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				}
			}
		} catch (IllegalArgumentException e) {
			// URL为空
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// 编码错误
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// 协议错误
			e.printStackTrace();
		} catch (IOException e) {
			// 获取流错误
			e.printStackTrace();
		} finally {
			// 关闭连接管理器，释放所有连接
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static String postCookie(String url,
			Map<String, String> rawParams, String phpssionid) {
		HttpPost httpRequest = null;
		HttpClient httpClient = new DefaultHttpClient();
		// Post请求的参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String key : rawParams.keySet())
			params.add(new BasicNameValuePair(key, rawParams.get(key)));
		params.add(new BasicNameValuePair("m", "content"));
		params.add(new BasicNameValuePair("c", "newapi"));
		params.add(new BasicNameValuePair("a", "server"));
		String result = null;
		try {
			httpRequest = new HttpPost(url);
			// The id is added as it is, so a null id becomes the text PHPSESSID=null.
			httpRequest.setHeader("Cookie", "PHPSESSID=" + phpssionid);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 8000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 8000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// This helper has no entity check: status 200 alone decides whether the body is read.
			if (httpResponse.getStatusLine()
					.getStatusCode() == 200) {
				// 返回解码后的返回信息
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (IllegalArgumentException e) {
			// URL为空
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// 编码错误
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// 协议错误
			e.printStackTrace();
		} catch (IOException e) {
			// 获取流错误
			e.printStackTrace();
		} finally {
			// 关闭连接管理器，释放所有连接
			httpClient.getConnectionManager().shutdown();
		}
		// Callers must handle null, which means a non-200 status or a caught exception.
		return result;
	}
}
