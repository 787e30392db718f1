/*
 * Checks network connectivity and offers app updates. checkAppUpdate picks an update JSON URL by
 * build mode and fetches it with Volley on a shared static request queue. It compares the server's
 * dotted version with the installed version name part by part, and when the server is newer it
 * shows a dialog whose OK button opens the store URL. The constructor's context is kept for
 * resources, the dialog and starting the store activity, so it must be able to show a dialog.
 */
package jp.bralerex.dsc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jp.bralerex.card.App;
import jp.bralerex.card.R;
import jp.bralerex.dsc.dao.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtils {

	static final String TAG = NetworkUtils.class.getSimpleName();
	private ConnectivityManager mConnectMng;
	/**
	 * Static, so one queue is created lazily on the first update check and is shared by every
	 * instance.
	 */
	private static RequestQueue requestQueue;
	
	Context ctx;
	
	/**
	 * コンストラクタ.
	 */
	public NetworkUtils(Context context) {
		mConnectMng	= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.ctx = context;
	}
	

	/**
	 * ネットワークが有効か.
	 */
	public boolean isConnected() {
		// getActiveNetworkInfo returns null when there is no default network, and that case is
		// reported as not connected.
		NetworkInfo info = mConnectMng.getActiveNetworkInfo();

		if(info != null)
			return info.isConnected();
		else
			return false;
	}
	
	
	/**
	 * アップデート情報を取得し、新しいバージョンがあればダイアログを表示する.
	 */
	public void checkAppUpdate() {

		String url = "";
		// Each build mode reads its own string resource for the update JSON location.
		switch(App.buildMode) {
		case DEBUG:
			url = ctx.getString(R.string.url_update_json_d);
			break;
		case RELEASE:
			url = ctx.getString(R.string.url_update_json_r);
			break;
		case STAGING:
			url = ctx.getString(R.string.url_update_json_s);
			break;
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.GET,
				url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							LogUtils.d(TAG, response.toString(4));
							
							String version = response.getString("android_version");				// バージョン
							final String storeUrl = response.getString("android_url");			// Google PlayのURL
							final String message = response.getString("android_message");		// アップデート情報
							boolean isUpdate = false;
							
							LogUtils.d(TAG, "json_version:" + ConvertUtils.getFloat(version));
							LogUtils.d(TAG, "app_version:" + ConvertUtils.getFloat(DeployUtils.getVersionName(ctx)));
							
							// Both versions are split on dots and each part is compared as an
							// integer, so 1.10 counts as newer than 1.9.
							String[] myVs = DeployUtils.getVersionName(ctx).split("\\.");
							String[] jsonVs = version.split("\\.");
							
							int myLen = myVs.length;
							int jsonLen = jsonVs.length;
							// The loop walks the server's parts, and the first unequal part
							// decides. If every compared part matches, the result stays false.
							// Example: app 1.2 against server 1.2.1 passes two equal parts, then
							// at i = 2 the app has no third part, so an update is flagged. App
							// 1.2.1 against server 1.2 ends the loop with no update.
							for (int i=0; i< jsonLen; i++) {
								if (!(myLen > i)) {
									// アップデート用
									isUpdate = true;
									break;
								}

								// サーバーの方が最新の場合
								if (Integer.parseInt(myVs[i]) < Integer.parseInt(jsonVs[i])) {
									isUpdate = true;
									break;
								}

								if (Integer.parseInt(myVs[i]) > Integer.parseInt(jsonVs[i])) {
									// アプリの方が新しい場合
									isUpdate = false;
									break;
								}
								
							}
							
							
							// The dialog cannot be cancelled, so only OK closes it. OK opens the
							// store URL with ACTION_VIEW, then resets the saved last-used tab
							// index to 0.
							if (isUpdate) {
								//　アップデート表示
								AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
								alert.setCancelable(false);
								alert.setTitle(ctx.getResources().getString(R.string.update_title));
								alert.setMessage(message);
								alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LogUtils.d(TAG, storeUrl);
										Uri uri = Uri.parse(storeUrl);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										ctx.startActivity(intent);
										PrefsHelper.getInstance(ctx).setLastUsedTabIndex(0);
									}
								});
								AlertDialog alertDialog = alert.create();
								alertDialog.show();
								
							}
						} catch (JSONException | NumberFormatException e) {
							// A missing android_version, android_url or android_message key, or a
							// version part that is no integer, lands here, and no dialog is shown.
							LogUtils.e(TAG, Log.getStackTraceString(e));
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		// One request queue serves every call.
		if (requestQueue == null) {
			// The application context is used because the queue is static and outlives the context
			// of any single caller.
			requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		requestQueue.add(jsObjRequest);
		
	}
	
}
