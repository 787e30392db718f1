package net.renmenex.OneSpeak.api;

/**
 * Called by SendTask on the UI thread after the request completes, whether it succeeded or failed.
 */
public interface ResponseListener {
	/**
	 * 非同期で行われた結果をlistenerに返す
	 * 
	 * @param request 送信結果と取得したデータを持つリクエスト
	 */
	public void onRequestFinished(final ApiRequest request);
}
