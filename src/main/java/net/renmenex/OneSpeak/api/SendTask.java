/*
 * Runs one ApiRequest with AsyncTask: the HTTP call runs on a worker thread in doInBackground, and
 * onPostExecute passes the finished request to its listener on the UI thread.
 */
package net.renmenex.OneSpeak.api;

import android.os.AsyncTask;

import net.renmenex.OneSpeak.OneSpeakHelper;

public final class SendTask extends AsyncTask<ApiRequest, Void, ApiRequest> {
	
	protected ApiRequest runRequest(ApiRequest... userData){
		if(userData == null || userData.length == 0) return null;
		
		OneSpeakHelper.log("Access Task Start");
		
		// Only the first request is used, and any others passed in are ignored.
		final ApiRequest result = userData[0];
		// The boolean returned by HttpSender is ignored because the outcome is already stored in
		// the request.
		switch(result.getType()) {
		case 2:
			HttpSender.get(result);
			break;
		default:
			HttpSender.post(result);
			break;
		}
		
		return result;
	}
	
	protected void onRequestFinished(ApiRequest result){
		
		OneSpeakHelper.log("Access Task Finish");
		
		// 送信した後の状態を受け取り、リスナーに返す
		final ResponseListener listener = result.getListener();
		if(listener != null) {
			listener.onRequestFinished(result);
		}
	}

	@Override
	protected ApiRequest doInBackground(final ApiRequest... userData){
		return runRequest(userData);
	}
	
	@Override
	protected void onPostExecute(final ApiRequest result){
		onRequestFinished(result);
	}
}
