/*
 * Mutable holder for one HTTP call. Builders fill in the URL, the method code and ordered form
 * parameters. HttpSender then stores the response body and the success flag, and SendTask hands
 * the finished request to its listener on the UI thread.
 */
package net.renmenex.OneSpeak.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ApiRequest {

	private String url;
	/**
	 * 1 means POST and 2 means GET. Senders treat any value other than 2 as POST.
	 */
	private int type;
	/**
	 * getParams returns this same list, keeps insertion order and allows duplicate names.
	 */
	private List<NameValuePair> params;
	private String responseBody;
	/**
	 * Stays false until a send receives status 200.
	 */
	private boolean success;
	private ResponseListener listener;
	
	public ApiRequest() {
		url = null;
		type = 1;
		params = new ArrayList<NameValuePair>();
		responseBody = null;
		success = false;
		listener = null;
	}
	
	public void addParam(final String key, final String val) {
		params.add(new BasicNameValuePair(key, val));
	}
	
	public List<NameValuePair> getParams() {
		return params;
	}
	
	public String getResponseBody() {
		return responseBody;
	}
	
	public int getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public void setResponseBody(final String responseBody) {
		this.responseBody = responseBody;
	}
	
	public void setSuccess(final boolean success) {
		this.success = success;
	}
	
	/**
	 * 送信種別を設定
	 * @param type 1:POST送信 2:GET送信
	 */
	public void setType(final int type) {
		this.type = type;
	}
	
	public void setUrl(final String url) {
		this.url = url;
	}

	public ResponseListener getListener() {
		return listener;
	}

	/**
	 * SendTask calls it on the UI thread once the request is done.
	 */
	public void setListener(final ResponseListener listener) {
		this.listener = listener;
	}
}
