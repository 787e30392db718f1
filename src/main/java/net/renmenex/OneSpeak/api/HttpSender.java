/*
 * Sends an ApiRequest synchronously with Apache HttpClient, either as a form-encoded POST or as a
 * GET with a query string. The response body and success flag are written into the request, and
 * the success flag is also returned. Each call creates its own client and shuts down its
 * connection manager in finally, so connections are not reused between calls. send, post and get
 * block until the body is read, and sendAsync moves that work onto a SendTask. Success means
 * status exactly 200, but the body is stored for any status.
 */
package net.renmenex.OneSpeak.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import android.net.Uri;

import net.renmenex.OneSpeak.OneSpeakHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpSender {

	/**
	 * Reads the whole entity into memory and decodes it as UTF-8 whatever charset the response
	 * declares. Returns null on an I/O error.
	 */
	private static final String readBody(final HttpResponse response) {
		
		final byte[] lBuffer = new byte[8192];

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			final InputStream in = response.getEntity().getContent();
			
			// 全てのバイトを読み込みます。
			while (true) {
				// A read of 0 bytes is skipped, and only -1 ends the loop.
				final int readBytes = in.read(lBuffer, 0, lBuffer.length);
				if (readBytes == -1) break;
				if (readBytes > 0) bos.write(lBuffer, 0, readBytes);
			}
			return bos.toString("UTF-8");
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * リクエストを非同期で送信する
	 */
	public static final void sendAsync(final ApiRequest request) {
		// Returns at once, and the outcome reaches the request's listener.
		new SendTask().execute(request);
	}
	
	/**
	 * リクエストをPOSTで送信する
	 */
	public static final boolean post(final ApiRequest userData) {
		
		final HttpClient httpClient = new DefaultHttpClient();
		
		final List<NameValuePair> params = userData.getParams();
		// このhttppostのフレームワークを使うとContent-Typeヘッダが自動的に追加される
		final HttpPost httpPost = new HttpPost(userData.getUrl());
        
		OneSpeakHelper.log("URL=" + userData.getUrl());
		
		// Reset before trying, so a reused request reports failure if this attempt throws.
		userData.setSuccess(false);
		
		try {
			// The parameters are encoded as application/x-www-form-urlencoded in UTF-8, in list
			// order.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// The body is read before the status is checked, so error responses keep their body
			// too.
			final String resp = readBody(httpResponse);
			userData.setResponseBody(resp);
			
			final StatusLine status = httpResponse.getStatusLine();
			
			OneSpeakHelper.log("HTTP Result Code=" + status.getStatusCode());

			if(status.getStatusCode() == 200) {
				userData.setSuccess(true);
			}
			
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success or any caught exception, releasing the connection and the
			// client's manager.
			httpPost.abort();
			// コネクションマネージャのシャットダウン
			final ClientConnectionManager manager = httpClient.getConnectionManager();
			manager.shutdown();
		}
		
		return userData.isSuccess();
	}
	
	public static final boolean get(final ApiRequest userData) {
		
		final HttpClient httpClient = new DefaultHttpClient();
		
		final List<NameValuePair> params = userData.getParams();
		final StringBuilder urlBuilder = new StringBuilder();
		// "?" is appended whenever there are parameters, so the URL should carry no query of its
		// own.
		urlBuilder.append(userData.getUrl());

		// Builds url?name=value&name=value, appending names as given and values URL-encoded.
		if(params != null && !params.isEmpty()) {
			urlBuilder.append("?");
			for(int i = 0; i < params.size(); i++){
				final NameValuePair pushItem = params.get(i);
				// Example: [(device_id,"a b"),(notification_id,"7")] produces
				// url?device_id=a%20b&notification_id=7.
				if(i > 0) urlBuilder.append("&");
				urlBuilder.append(pushItem.getName());
				urlBuilder.append("=");
				urlBuilder.append(Uri.encode(pushItem.getValue()));
			}
		}
		
		OneSpeakHelper.log("URL=" + urlBuilder.toString());
        
		final HttpGet httpGet = new HttpGet(urlBuilder.toString());
		
		userData.setSuccess(false);
		
		try {
			final HttpResponse httpResponse = httpClient.execute(httpGet);
			
			final String resp = readBody(httpResponse);
			userData.setResponseBody(resp);
			
			final StatusLine status = httpResponse.getStatusLine();
			
			OneSpeakHelper.log("HTTP Result Code=" + status.getStatusCode());

			if(status.getStatusCode() == 200) {
				userData.setSuccess(true);
			}
			
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpGet.abort();
			// コネクションマネージャのシャットダウン
			final ClientConnectionManager manager = httpClient.getConnectionManager();
			manager.shutdown();
		}
		
		return userData.isSuccess();
	}
	
	public static final boolean send(final ApiRequest request) {
		
		// Only 2 selects GET, and every other value, including 1, sends POST.
		switch(request.getType()) {
		case 2:
			return get(request);
		default:
			return post(request);
		}
	}
}
