/*
 * Intercepts navigation in the app's web views. Each URL is first checked against a whitelist, and
 * URLs that fail it are sent out of the app. Whitelisted URLs are parsed for scheme-relative
 * commands (//blank, //tab/, //modal/, //paint/, //event/) that open activities, switch tabs, save
 * images or reload. Anything else is routed by MIME type, host pattern or path. The handlingUrl
 * flag brackets the command parsing, each finished page URL is stored per tab id through
 * PrefsHelper, and HTTP auth credentials are chosen by build mode and offered only to whitelisted
 * hosts.
 */
package jp.bralerex.dsc.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.bralerex.card.App;
import jp.bralerex.card.BuildMode;
import jp.bralerex.card.MainActivity;
import jp.bralerex.card.R;
import jp.bralerex.card.SingleWebViewActivity;
import jp.bralerex.card.TrainerCardActivity;
import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.dao.WhiteListManager;
import jp.bralerex.dsc.util.LogUtils;

/**
 * Several commands behave differently when context is a MainActivity or a SingleWebViewActivity;
 * with any other context those branches fall through.
 */
public class CustomWebViewClient extends WebViewClient {

	public CustomWebViewClient(Context context) {
		this.context = context;
	}
	/**
	 * Used for resources, preferences and activity launches, and tested with instanceof to choose
	 * how commands are carried out.
	 */
	private Context context;
	private static final String TAG = CustomWebViewClient.class.getSimpleName();

	/**
	 * While true, shouldOverrideUrlLoading skips command parsing and goes straight to the MIME,
	 * host and path checks.
	 */
	private boolean handlingUrl = false;

	/**
	 * Parses the view's current page URL, not the URL being loaded, and returns null when it is
	 * malformed, also toasting the stack trace on debuggable builds.
	 */
	private URL getPageUrl(WebView view) {
		final String url = view.getUrl();
		URL ret;
		try {
			ret = new URL(url);
		} catch (MalformedURLException e) {
			if (App.debuggable) {
				Toast.makeText(view.getContext(), "URLが不正です。:" + Log.getStackTraceString(e), Toast.LENGTH_SHORT).show();
			}
			LogUtils.d(TAG, Log.getStackTraceString(e));
			ret = null;
		}
		return ret;
	}

	/**
	 * Tries three ACTION_VIEW launches in turn: the bare URI, then the URI with the given MIME
	 * type, then the same intent after setData, which clears that type. A toast naming the MIME
	 * type appears only if all three fail.
	 */
	private void openInBrowser(final String urlString, final String mimeType) {
		Log.d("openBrowserApplication", urlString);
		try {
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			LogUtils.d(TAG, Log.getStackTraceString(ex));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(urlString);
			intent.setDataAndType(uri, mimeType);
			try {
				context.startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex2) {
				intent.setData(uri);
				try {
					context.startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex3) {
					Toast.makeText(context, "mime type " + mimeType + "に対応するアプリがありません",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns true only for whitelisted URLs, which the caller may keep handling in-app. Otherwise
	 * the URL leaves the app: on the redirect page the view goes back and the browser opens, or
	 * onExternalUrl alone is called when there is no history.
	 */
	private boolean routeUrl(final String urlString, final WebView view) {
		boolean openSelf = false;
		if (!WhiteListManager.sharedManager().checkWhiteList(urlString)) {
			if (view.getUrl().indexOf(context.getString(R.string.url_redirect)) > -1) {
				if (!view.canGoBack()) {
					onExternalUrl(urlString);
				} else {
					view.goBack();
					openInBrowser(urlString, "text/html");
				}
			} else {
				openInBrowser(urlString, "text/html");
			}
		} else {
			openSelf = true;
		}
		return openSelf;
	}

	/**
	 * Maps a WebViewClient ERROR_* code to its constant name for logging; any other code gives
	 * "unknown!".
	 */
	public String getErrorName(int errorCode) {
		String errorName = "unknown!";
		switch (errorCode) {
		case ERROR_HOST_LOOKUP:
			errorName = "ERROR_HOST_LOOKUP";
			break;
		case ERROR_UNSUPPORTED_AUTH_SCHEME:
			errorName = "ERROR_UNSUPPORTED_AUTH_SCHEME";
			break;
		case ERROR_AUTHENTICATION:
			errorName = "ERROR_AUTHENTICATION";
			break;
		case ERROR_PROXY_AUTHENTICATION:
			errorName = "ERROR_PROXY_AUTHENTICATION";
			break;
		case ERROR_CONNECT:
			errorName = "ERROR_CONNECT";
			break;
		case ERROR_IO:
			errorName = "ERROR_IO";
			break;
		case ERROR_TIMEOUT:
			errorName = "ERROR_TIMEOUT";
			break;
		case ERROR_REDIRECT_LOOP:
			errorName = "ERROR_REDIRECT_LOOP";
			break;
		case ERROR_UNSUPPORTED_SCHEME:
			errorName = "ERROR_UNSUPPORTED_SCHEME";
			break;
		case ERROR_FAILED_SSL_HANDSHAKE:
			errorName = "ERROR_FAILED_SSL_HANDSHAKE";
			break;
		case ERROR_BAD_URL:
			errorName = "ERROR_BAD_URL";
			break;
		case ERROR_FILE:
			errorName = "ERROR_FILE";
			break;
		case ERROR_FILE_NOT_FOUND:
			errorName = "ERROR_FILE_NOT_FOUND";
			break;
		case ERROR_TOO_MANY_REQUESTS:
			errorName = "ERROR_TOO_MANY_REQUESTS";
			break;
		case ERROR_UNKNOWN:
			errorName = "ERROR_UNKNOWN";
			break;
		}
		return errorName;
	}

	/**
	 * Hook for subclasses, called by routeUrl for a non-whitelisted URL met on the redirect page
	 * with no back history; empty here.
	 */
	protected void onExternalUrl(final String urlString) {
	}

	private boolean isWhiteListedHost(final String host) {
		if (host == null || host.equals("")) {
			return false;
		}
		final WhiteListManager manager = WhiteListManager.sharedManager();
		return manager.checkWhiteList("https://" + host + "/")
				|| manager.checkWhiteList("http://" + host + "/");
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		// The finished URL is remembered as the last URL of the tab whose view id matches; views
		// with other ids are not recorded.
		switch (view.getId()) {
		case R.id.webView0:
			PrefsHelper.getInstance(context).setLastURLTab1(url);
			break;
		case R.id.webView1:
			PrefsHelper.getInstance(context).setLastURLTab2(url);
			break;
		case R.id.webView2:
			PrefsHelper.getInstance(context).setLastURLTab3(url);
			break;
		case R.id.webView3:
			PrefsHelper.getInstance(context).setLastURLTab4(url);
			break;
		case R.id.webView4:
			PrefsHelper.getInstance(context).setLastURLTab5(url);
			break;
		}
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
			final String host, final String realm) {
		String user = "";
		String passwd = "";
		// Credentials come from the string resources for the current build mode; any other mode
		// leaves both empty.
		if (App.buildMode == BuildMode.RELEASE) {
			user = context.getString(R.string.digest_user_r);
			passwd = context.getString(R.string.digest_password_r);
		} else if (App.buildMode == BuildMode.STAGING) {
			user = context.getString(R.string.digest_user_s);
			passwd = context.getString(R.string.digest_password_s);
		} else if (App.buildMode == BuildMode.DEBUG) {
			user = context.getString(R.string.digest_user_d);
			passwd = context.getString(R.string.digest_password_d);
		}
		LogUtils.d(TAG, "digest_user:" + user);
		// A host outside the whitelist is cancelled even when credentials exist.
		if (!isWhiteListedHost(host)) {
			handler.cancel();
			return;
		}
		// When both values are empty, neither proceed nor cancel is called.
		if (!user.equals("") || !passwd.equals("")) {
			LogUtils.d(TAG, "try proceed()");
			handler.proceed(user, passwd);
		}
	}

	/**
	 * Returns true when the app took the URL and WebView must not load it, false to let WebView
	 * load it. Any exception is logged, clears handlingUrl and yields true, so a failed parse
	 * blocks the load.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		try {
			boolean openSelf = false;
			LogUtils.d(TAG, "tag:" + view.getTag());
			LogUtils.d(TAG, "url:" + url);
			if (App.debuggable) {
				Toast.makeText(view.getContext(), url, Toast.LENGTH_SHORT).show();
			}
			if (handlingUrl == false) {
				handlingUrl = true;
				// A non-whitelisted URL has already been sent out by routeUrl, so WebView is told
				// not to load it.
				if (!routeUrl(url, view)) {
					handlingUrl = false;
					return true;
				}
				final String[] protocols = url.split(":", 2);
				LogUtils.d(TAG, "split:[" + protocols[0] + "], [" + protocols[1] + "]");
				final String blank_prefix = "//" + "blank" + "_";
				// This check runs before the plain //blank check below, which these URLs would
				// also match.
				if (protocols[1].startsWith(blank_prefix)) {
					String blank_str = protocols[1].replaceFirst(blank_prefix, "");
					String root_url = "";
					if (blank_str.startsWith("https") || blank_str.startsWith("http")) {
						if (blank_str.startsWith("https")) {
							final Pattern pattern = Pattern.compile("https");
							final Matcher matcher = pattern.matcher(blank_str);
							root_url = matcher.replaceFirst("https:/");
						} else if (blank_str.startsWith("http")) {
							LogUtils.d(TAG, "loading...chk4");
							final Pattern pattern = Pattern.compile("http");
							final Matcher matcher = pattern.matcher(blank_str);
							root_url = matcher.replaceFirst("http:/");
						}
						// The rebuilt URL is checked against the whitelist again before it is
						// opened.
						if (!routeUrl(root_url, view)) {
							handlingUrl = false;
							return true;
						}
						// From the main activity, a SingleWebViewActivity is started with request
						// code 150; inside that activity the URL is loaded in place.
						if (context instanceof MainActivity) {
							Intent intent = new Intent(context.getApplicationContext(),
									SingleWebViewActivity.class);
							LogUtils.d(TAG, "loading2..." + root_url);
							intent.putExtra("url", root_url);
							((MainActivity) context).startActivityForResult(intent, 150);
							handlingUrl = false;
							return true;
						} else if (context instanceof SingleWebViewActivity) {
							((SingleWebViewActivity) context).loadUrl(root_url);
							handlingUrl = false;
							return true;
						}
					} else {
						// After this toast, control still reaches the //blank check below, because
						// //blank_ also starts with //blank.
						Toast.makeText(view.getContext(), "プロトコルが不明です。",
								Toast.LENGTH_SHORT).show();
					}
				}
				String blank_prefix2 = "//" + "blank";
				if (protocols[1].startsWith(blank_prefix2)) {
					LogUtils.d(TAG, "loading...chk2");
					String root_url = protocols[1].replaceFirst(blank_prefix2, "");
					if (!root_url.startsWith("/")) {
						root_url = "/" + root_url;
					}
					LogUtils.d(TAG, "root_url:" + root_url);
					URL url_o = getPageUrl(view);
					String new_url = (url_o.getProtocol() + "://" + url_o.getHost() + root_url);

					LogUtils.d(TAG, "new_url:" + new_url);
					if (context instanceof MainActivity) {
						Intent intent = new Intent(context.getApplicationContext(),
								SingleWebViewActivity.class);
						intent.putExtra("url", new_url);
						((MainActivity) context).startActivityForResult(intent, 150);
					} else if (context instanceof SingleWebViewActivity) {
						((SingleWebViewActivity) context).loadUrl(new_url);
					}
					handlingUrl = false;
					return true;
				}
				String tab_prefix = "//" + "tab" + "/";
				if (protocols[1].startsWith(tab_prefix)) {
					String tab_url = protocols[1].replaceFirst(tab_prefix, "");
					URL url_o = getPageUrl(view);
					String new_url = (url_o.getProtocol() + "://" + url_o.getHost() + "/" + tab_url);
					final String[] str_arr = tab_url.split("/", 2);
					if (context instanceof MainActivity) {
						((MainActivity) context).openTab(str_arr[0], new_url);
						handlingUrl = false;
						return true;
					} else if (context instanceof SingleWebViewActivity) {
						// Inside the single view, the tab request is returned to the caller as
						// result code 250 with tab_name and url_string, and the activity then
						// closes.
						Intent intent = new Intent();
						intent.putExtra("tab_name", str_arr[0]);
						intent.putExtra("url_string", new_url);
						((SingleWebViewActivity) context).setResult(250, intent);
						((SingleWebViewActivity) context).finish();
						return true;
					}
				}
				String modal_prefix = "//" + "modal" + "/";
				// Every //modal/ URL is consumed, but only the name trainer opens an activity.
				if (protocols[1].startsWith(modal_prefix)) {
					String modal_name = protocols[1].replaceFirst(modal_prefix, "");
					if (modal_name.equals("trainer")) {
						Intent intent = new Intent(context.getApplicationContext(),
								TrainerCardActivity.class);
						context.startActivity(intent);
					}
					handlingUrl = false;
					return true;
				}
				String image_prefix = "//" + "paint" + "/";
				// Passes the remainder to ImageHelper.save and shows the outcome with a
				// typewriter-style toast.
				if (protocols[1].startsWith(image_prefix)) {
					String image_url = protocols[1].replaceFirst(image_prefix, "");
					LogUtils.d(TAG, image_url);
					boolean saved = ImageHelper.getInstance(context).save(image_url);
					// The message follows the result of save().
					String complete_message = context.getString(saved ? R.string.save_success : R.string.save_failure);
					TypewriterToast.getInstance(view.getContext()).showText(complete_message);
					handlingUrl = false;
					return true;
				}
				String event_prefix = "//" + "event" + "/";
				if (protocols[1].startsWith(event_prefix)) {
					String event_name = protocols[1].replaceFirst(event_prefix, "");
					LogUtils.d(TAG, event_name);
					// The view tag becomes the tab name for onTabCompleted; a null tag makes
					// toString throw, which leaves it empty.
					if (event_name.equals("complete")) {
						Object obj = view.getTag();
						String str_tag = "";
						try {
							str_tag = obj.toString();
						} catch (Exception e) {
							LogUtils.d(TAG, Log.getStackTraceString(e));
						}
						if (context instanceof MainActivity) {
							((MainActivity) context).onTabCompleted(str_tag);
							handlingUrl = false;
							return true;
						} else if (context instanceof SingleWebViewActivity) {
							handlingUrl = false;
							return true;
						}
					}
					if (event_name.equals("reload")) {
						if (context instanceof MainActivity) {
							((MainActivity) context).reloadTab(view);
						} else if (context instanceof SingleWebViewActivity) {
							((SingleWebViewActivity) context).reloadWebView(view);
						}
						handlingUrl = false;
						return true;
					}
				}
				// Event names and contexts not matched above fall through to the generic checks
				// with the flag cleared.
				handlingUrl = false;
			}
			// The extension is the text after the last dot of the final path segment, e.g.
			// .../doc.PDF gives pdf and then application/pdf. getMimeTypeFromExtension may return
			// null, which is covered below.
			File file = new File(url);
			String filename = file.getName();
			int pos = filename.lastIndexOf('.');
			String ext = null;
			if (0 <= pos) {
				ext = filename.substring(pos + 1);
			}
			String mime = "";
			if (null != ext) {
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						ext.toLowerCase(Locale.ENGLISH));
			}
			// PDF and the three image types go to an external viewer instead of the WebView.
			if (mime != null && !mime.equals("")) {
				if (mime.equals("application/pdf") || mime.equals("image/jpeg")
						|| mime.equals("image/png") || mime.equals("image/gif")) {
					openInBrowser(url, mime);
					handlingUrl = false;
					return true;
				}
			} else {
				LogUtils.e(TAG, "MIME is Error:" + url);
			}
			if (url.matches("^https?://line\\.me/.+")) {
				final String app_id = "jp.naver.line.android";
				try {
					PackageManager pm = context.getPackageManager();
					try {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("line://msg/text/" + new URL(url).getQuery()));
						context.startActivity(intent);
						return true;
					} catch (ActivityNotFoundException e) {
						// インストールされていない場合、これを通る。
						LogUtils.e(TAG, Log.getStackTraceString(e));
						// Throws when the package is absent, which the outer catch turns into a
						// store redirect. If the package is found, control continues to the path
						// checks.
						pm.getApplicationInfo(app_id, PackageManager.GET_META_DATA);
					}
				} catch (Exception ex) {
					// LINE未インストールの場合はマーケットに誘導する。
					try {
						// market://で開ける場合。(Playストア)
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + app_id));
						context.startActivity(intent);
						return true;
					} catch (ActivityNotFoundException e) {
						// marketではなく、Web ブラウザで開ける場合。
						final Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ app_id));
						context.startActivity(intent);
						return true;
					}
				}
			}
			final String orgUrl = new URL(url).getPath();
			LogUtils.d(TAG, "置換エラー:" + orgUrl);
			// The resource is used as a regex whose final character is optional, so the path
			// matches with or without that character.
			if (orgUrl.matches("^" + context.getString(R.string.url_trainer) + "?")) {
				Intent intent = new Intent(context.getApplicationContext(),
						TrainerCardActivity.class);
				context.startActivity(intent);
				openSelf = true;
			} else if (orgUrl.equals("/") && context instanceof MainActivity) {
				((MainActivity) context).openTab("home", url);
				openSelf = true;
			}
			// False lets the WebView load the URL itself.
			return openSelf;
		} catch (Exception e) {
			LogUtils.d(TAG, Log.getStackTraceString(e));
			handlingUrl = false;
			return true;
		}
	}
}
