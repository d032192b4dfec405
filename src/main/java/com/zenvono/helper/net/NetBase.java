package com.zenvono.helper.net;

public interface NetBase {

	/**
	 * 接收到结果后的处理
	 * 
	 * @param result
	 */
	public void succeedOnResult(String url, Object result);

	/**
	 * 出错时的处理
	 * 
	 * @param url
	 * @param errorCode
	 * @param message
	 */
	public void failedOnError(String url, int errorCode, String message);

	/**
	 * 开始请求网络
	 * 
	 */
	public void beginOnNetWork(String url);

}
