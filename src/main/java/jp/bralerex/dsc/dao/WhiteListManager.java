/*
 * Keeps a list of host names that URLs may point to and answers whether a given URL is allowed.
 * loadLocalData fills the list from a file in app-private storage, falling back to a bundled raw
 * resource. downloadServerData fetches the list through a Volley queue, loads the response into
 * memory and writes it to that file for the next local load. Parsing takes one host per line.
 * checkWhiteList accepts the host of the build mode's base URL and then any host in the list. One
 * shared instance comes from sharedManager, and each successful load replaces its list whole.
 */
package jp.bralerex.dsc.dao;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.bralerex.card.App;
import jp.bralerex.card.R;
import jp.bralerex.dsc.util.LogUtils;

/** 接続を許可するサーバーリスト管理クラス */
public class WhiteListManager {
	private static WhiteListManager _instance = null;
	/**
	 * The same name is used to write downloaded text and to read it back in loadLocalData, so the
	 * two must stay in step.
	 */
	static final String FILE_NAME = "appUrl.json";

	/**
	 * Created on the first download and reused for later requests.
	 */
	private RequestQueue mQueue = null;
	/**
	 * Replaced rather than appended to by whiteListIntoMemory, and stays empty until a load yields
	 * at least one line.
	 */
	private ArrayList<String> _whiteDomainList = new ArrayList<String>();

	/**
	 * Parses the text into memory first, then writes it to FILE_NAME in private mode, overwriting
	 * the previous copy. An encoding failure skips only the in-memory step, and a failed open
	 * skips only the write.
	 */
	final void saveAndIntoMemory(String jsonString) {
		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(jsonString.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		if (stream != null) {
			whiteListIntoMemory(stream);
		}
		FileOutputStream outputStream;
		try {
			outputStream = App.getInstance().getApplicationContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			PrintWriter printWriter = new PrintWriter(outputStream);
			printWriter.append(jsonString);
			printWriter.close();
		} catch (FileNotFoundException e) {
		}
	}

	public static WhiteListManager sharedManager() {
		if (_instance == null) {
			_instance = new WhiteListManager();
		}
		return _instance;
	}

	/**
	 * Every line becomes one entry, blank lines included, so "a.example\nb.example" gives two
	 * hosts. It returns false when reading fails or yields no lines, and the current list is then
	 * kept unchanged.
	 */
	private boolean whiteListIntoMemory(InputStream stream) {
		ArrayList<String> whiteDomainList = new ArrayList<String>();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

			String line;
			while ((line = reader.readLine()) != null) {
				whiteDomainList.add(line);
			}
			reader.close();
		} catch (IOException e) {
			return false;
		}

		if (whiteDomainList.size() != 0) {
			_whiteDomainList = whiteDomainList;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Anything that is not an http or https URL of at least 8 characters returns true at once, as
	 * does text that URL cannot parse. For example "tel:0123" passes without any host comparison;
	 * only web URLs reach the host check.
	 */
	public boolean checkWhiteList(String url) {
		if (url != null && url.length() >= 8) {
			if (url.substring(0, 4).equalsIgnoreCase("http") || url.substring(0, 5).equalsIgnoreCase("https")) {
				// ok
			} else {
				return true;
			}
		} else {
			return true;
		}
		URL urlObject;
		try {
			urlObject = new URL(url);
		} catch (MalformedURLException e1) {
			// 特に何も表示したりしない
			return true;
		}
		String urlDomain = urlObject.getHost();
		String myDomain = null;
		Context context = App.getInstance().getApplicationContext();
		try {
			URL wurl = null;
			// The base URL resource is chosen by build mode, and its host counts as the app's own
			// domain, which is accepted without consulting the list.
			switch (App.buildMode) {
			case DEBUG:
				wurl = new URL(context.getString(R.string.base_url_d));
				break;
			case RELEASE:
				wurl = new URL(context.getString(R.string.base_url_r));
				break;
			case STAGING:
				wurl = new URL(context.getString(R.string.base_url_s));
				break;
			default:
				wurl = null;
				break;
			}
			myDomain = wurl.getHost();
		} catch (MalformedURLException e) {
			LogUtils.e("Error", "Urlのフォームが不正です");
		}
		if (!myDomain.equalsIgnoreCase(urlDomain)) {
			for (String whiteListHost : _whiteDomainList) {
				if (urlDomain.equalsIgnoreCase(whiteListHost)) {
					return true;
				}
			}
			return false;
		} else {
			// 自ドメインは許可
			return true;
		}
	}

	/**
	 * Picks the whitelist URL for the build mode and queues a GET. The call returns at once; the
	 * list changes only later, when the listener receives the response. On a network error the
	 * failure is only logged and the current list stays.
	 */
	public void downloadServerData() {
		Context context = App.getInstance().getApplicationContext();
		/**
		 * JSONファイルのパス
		 */
		String jsonPath = null;
		switch (App.buildMode) {
		case DEBUG:
			jsonPath = context.getString(R.string.url_whitelist_json_d);
			break;
		case RELEASE:
			jsonPath = context.getString(R.string.url_whitelist_json_r);
			break;
		case STAGING:
			jsonPath = context.getString(R.string.url_whitelist_json_s);
			break;
		}
		assert jsonPath != null : "JSONのパスが不正";

		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET, jsonPath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Goes through sharedManager, so the response lands in the shared
							// instance's list and file.
							sharedManager().saveAndIntoMemory(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.d("ERROR", "ネットエラー：" + error.toString());
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Prefers the file saved by an earlier download. If it is missing or yields no lines, the
	 * bundled raw resource is loaded instead.
	 */
	public void loadLocalData() {
		FileInputStream inputStream = null;
		boolean localizeSuccess = false;

		Context context = App.getInstance().getApplicationContext();
		try {
			inputStream = context.openFileInput(FILE_NAME);
			// getDir returns a directory of that name and is used here only for the log line; the
			// data itself comes from openFileInput above.
			File file = App.getInstance().getApplicationContext().getDir(FILE_NAME, Context.MODE_PRIVATE);
			LogUtils.d("FILE", file.getAbsolutePath());
			localizeSuccess = true;
		} catch (FileNotFoundException e) {
		}
		if (localizeSuccess) {
			if (whiteListIntoMemory(inputStream)) {
				return;
			}
		}
		whiteListIntoMemory(context.getResources().openRawResource(R.raw.appurl));
	}
}
