// Stand-in for the Testin agent's uploader: POSTs a report with httpclient.
package com.testin.agent.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;

public class ReportClient {
	/** Sends message as a UTF-8 JSON body; the action goes in the "Action" header. */
	public HttpResponse send(String url, String message, String action, int timeoutMs) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(url);
		post.setHeader("Action", action);
		StringEntity entity = new StringEntity(message, "UTF-8");
		entity.setContentType("application/json; charset=UTF-8");
		post.setEntity(entity);
		return client.execute(post);
	}
}
