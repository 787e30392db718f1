/*
 * Hosts five tabs, each a pull-to-refresh WebView, below a header, a welcome overlay, a banner ad
 * and an optional sound effect. onCreate picks the base URL, the tab URLs and the ad unit from
 * App.buildMode. It gives every WebView the same MainWebViewClient and chromeClient, then calls
 * activateTab(0). activateTab shows tab 0 and queues the other four WebViews in pendingWebViews.
 * Each onTabCompleted call marks a tab loaded and loads the next queued view, so the queue is
 * worked through one completion at a time. onResume creates networkHandler and onPause destroys
 * it, so these two calls must alternate.
 */
package jp.bralerex.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedList;

import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.Pokemon;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.dao.WhiteListManager;
import jp.bralerex.dsc.util.DisplayUtils;
import jp.bralerex.dsc.util.LogUtils;
import jp.bralerex.dsc.util.NetworkHandler;
import jp.bralerex.dsc.view.CustomWebView;
import jp.bralerex.dsc.view.PullToRefreshCustomWebView;

/**
 * タブ形式のWebViewを含むクラスです。
 */
public class MainActivity extends WebPageActivity implements TrackerConfig {
	static final String TAG = MainActivity.class.getSimpleName();

	FrameLayout welcomeView;
	Context appContext;
	ProgressBar progressBar;
	/**
	 * Read from PrefsHelper in onCreate. Its large image fills the welcome view, and its small
	 * image fills the header popup and all five tab popups.
	 */
	Pokemon welcomePokemon;
	boolean initialized = false;

	/**
	 * 効果音用のSoundPoolです。
	 */
	SoundPool soundPool;
	/**
	 * 読み込んだ効果音のIDです。
	 */
	int soundId;

	/**
	 * AdMobのViewです。
	 */
	private AdView adView;

	ConnectivityManager connectivityManager;
	private InputMethodManager inputMethodManager;
	/**
	 * Created anew in each onResume and destroyed in each onPause, so it is null until the first
	 * onResume.
	 */
	private NetworkHandler networkHandler;

	/**
	 * タブ選択中のオーバーレイです。
	 */
	private ImageView activePopup;

	/**
	 * 選択中のタブのオーバーレイを飛ばすアニメーションです。
	 */
	private AnimationSet jumpAnimation;

	/**
	 * ヘッダのアイコンです。
	 */
	private ImageView headerImage;
	/**
	 * ヘッダに表示するタブ名です。
	 */
	private TextView headerTitle;
	/**
	 * 先頭タブ選択時に表示するヘッダのタイトル画像です。
	 */
	private ImageView headerTitleIcon;

	/**
	 * Both arrays are loaded from resources in onCreate and indexed by tab index in showTab, so
	 * each needs an entry for every tab index used.
	 */
	private String[] trackIds;
	private String[] tabNames;

	/**
	 * イベントリスナーです。（welcome画面）
	 */
	private View.OnTouchListener touchListener = new WelcomeTouchListener(this);
	/**
	 * イベントリスナーです。（ヘッダーボタン・タブ）
	 */
	private View.OnClickListener clickListener = new TabClickListener(this);

	/**
	 * タブに対応したPullToRefreshWebViewです。
	 */
	PullToRefreshCustomWebView[] tabWebViews = new PullToRefreshCustomWebView[5];

	/**
	 * タブのURLです。
	 */
	String[] tabUrls = { "about:blank", "about:blank", "about:blank",
			"about:blank", "about:blank" };

	/**
	 * ローディング画面のフェードアウトアニメーションです。
	 */
	final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

	/**
	 * タブが読み込み完了状態かを表します。
	 */
	boolean[] tabLoaded = new boolean[5];

	boolean soundLoaded = false;
	/**
	 * タブの選択中のポップアップです。
	 */
	ImageView[] tabPopups = new ImageView[5];

	/**
	 * 読み込み待ち状態ののWebViewです。
	 */
	private LinkedList<WebView> pendingWebViews = new LinkedList<WebView>();

	/**
	 * タブのRadioButtonです。
	 */
	private RadioButton[] tabRadios = new RadioButton[5];

	/**
	 * WebViewの進捗表示用のイベントリスナーです。
	 */
	private WebChromeClient chromeClient = new ProgressChromeClient(this);

	/**
	 * URLのベースです。
	 */
	String baseUrl = "";

	/**
	 * タブを有効状態にします（読み込み完了状態も含めます）。
	 * 
	 * @param index
	 *            有効化対象タブのインデックスです。
	 */
	private void activateTab(int index) {
		// performClick checks the radio button and also runs clickListener on it, so the radio
		// matches the tab that selectTab has just shown.
		selectTab(index);
		tabRadios[index].performClick();

		// Queues every other WebView in tab order. For index 0 the queue becomes views 1, 2, 3 and
		// 4, and onTabCompleted takes one off per completed load.
		for(int i = 0; i < tabWebViews.length; ++i) {
			if (index != i) {
				pendingWebViews.offer(tabWebViews[i]
						.getRefreshableView());
			}
		}
		// TabLoadRunnable receives this activity and the index and runs on a new thread rather
		// than the UI thread.
		new Thread(new TabLoadRunnable(this, index)).start();
	}

	/**
	 * 指定のタブを表示します。
	 * 
	 * @param tabIndex
	 *            表示対象タブのインデックスです。
	 * @param isConnected
	 *            falseの場合はエラーページを表示します。
	 */
	void showTab(int tabIndex, boolean isConnected) {
		// Hides the soft keyboard for the tab's window, then runs closeOther() in the page through
		// a javascript: URL. loadUrlInView stops any load in progress in that view first.
		inputMethodManager.hideSoftInputFromWindow(
				tabWebViews[tabIndex].getWindowToken(), 0);
		loadUrlInView(tabWebViews[tabIndex].getRefreshableView(), "javascript:closeOther();");
		// Tabs 1 to 4 take their title text from tabNames. Tab 0 keeps the previous text, which is
		// hidden below because tab 0 shows headerTitleIcon instead.
		switch (tabIndex) {
		case 1:
			headerTitle.setText(tabNames[1]);
			break;
		case 2:
			headerTitle.setText(tabNames[2]);
			break;
		case 3:
			headerTitle.setText(tabNames[3]);
			break;
		case 4:
			headerTitle.setText(tabNames[4]);
			break;
		default:
			// NOP
		}
		if (tabIndex == 0) {
			headerTitleIcon.setVisibility(View.VISIBLE);
			headerTitle.setVisibility(View.INVISIBLE);
		} else {
			headerTitleIcon.setVisibility(View.INVISIBLE);
			headerTitle.setVisibility(View.VISIBLE);
		}
		// Stops the jump on the previous popup before activePopup is switched, and the jump is
		// then restarted on the new popup at the end of this method.
		jumpAnimation.cancel();
		// Sends a screen view for this tab, so trackIds must have an entry at tabIndex.
		trackScreen(trackIds[tabIndex]);
		
		// Stores the tab index in preferences on every call, whether connected or not.
		PrefsHelper.getInstance(getApplicationContext()).setLastUsedTabIndex(tabIndex);
		// When connected, the tab URL is loaded only if the tab has not completed a load yet, or
		// if it has completed but its WebView reports no URL. Otherwise the current page stays.
		if (isConnected) {
			if (!tabLoaded[tabIndex]) {
				loadUrlInView(tabWebViews[tabIndex].getRefreshableView(),
						tabUrls[tabIndex]);
			} else if (tabWebViews[tabIndex].getRefreshableView()
					.getUrl() == null) {
				loadUrlInView(tabWebViews[tabIndex].getRefreshableView(),
						tabUrls[tabIndex]);
			}
		} else {
			// Offline, the error page's URL index comes from the wrapper's tag, "tag" followed by
			// a number: "tag3" becomes "3" and picks tabUrls[3]. A tag with no number after "tag"
			// makes parseInt throw.
			int tagIndex = Integer.parseInt(((String) tabWebViews[tabIndex].getTag())
					.replaceFirst("tag", ""));
			showCustomErrorPage(tabWebViews[tabIndex]
					.getRefreshableView(), tabUrls[tagIndex]);
		}
		activePopup = tabPopups[tabIndex];
		LogUtils.d(TAG, "currentURL1:" + tabWebViews[tabIndex].getRefreshableView().getUrl());

		// Leaves exactly one WebView visible, the selected one.
		for(int i = 0; i < tabWebViews.length; ++i) {
			if (i == tabIndex) {
				tabWebViews[i].setVisibility(View.VISIBLE);
			} else {
				tabWebViews[i].setVisibility(View.INVISIBLE);
			}
		}
		activePopup.startAnimation(jumpAnimation);
	}

	/**
	 * タブを接続状態として表示します。<br />
	 * {@link #showTab(int, boolean)} を呼び出すショートカットです。
	 * 
	 * @param tabIndex
	 *            選択対象タブのインデックスです。
	 */
	private void selectTab(int tabIndex) {
		showTab(tabIndex, true);
	}

	/**
	 * 未完了のWebViewを読み込み直します。
	 */
	public void reloadIncomplete() {
		// Every tab whose tabLoaded flag is still false has its cache cleared and is refreshed.
		// Tabs already marked loaded are left alone, and no flag is reset here.
		for(int i = 0; i < tabLoaded.length; ++i) {
			if (!tabLoaded[i]) { // 未完了だった場合
				if (App.debuggable) {
					Toast.makeText(getApplicationContext(),
							"error_reload[" + i + "]!", Toast.LENGTH_SHORT)
							.show();
				}
				tabWebViews[i].getRefreshableView()
						.clearCache(true);
				refreshTab(tabWebViews[i].getRefreshableView());
			}
		}
	}

	/**
	 * 指定のWebViewを読み込み直します。<br />
	 * 
	 * @param webview
	 *            対象WebViewです。
	 */
	public void reloadTab(WebView webview) {
		// Compares by identity with each tab's inner WebView. Only the first match is cleared and
		// refreshed, and a WebView that belongs to no tab is ignored.
		for(int i = 0; i < tabWebViews.length; ++i) {
			if (tabWebViews[i].getRefreshableView() == webview) {
				tabWebViews[i].getRefreshableView()
						.clearCache(true);
				refreshTab(tabWebViews[i].getRefreshableView());
				break;
			}
		}
	}

	private void initExtra() {
		// NOP
	}

	/**
	 * 読み込み中の処理を止めて指定のURLを読み込みます。
	 * 
	 * @param webview
	 *            対象WebViewです。
	 * @param url
	 *            対象URLです。
	 */
	public void loadUrlInView(WebView webview, String url) {
		// Any load still running in this view is stopped before the new URL starts.
		webview.stopLoading();
		webview.loadUrl(url);
	}

	/**
	 * WebViewの読み込みが完了した際に呼び出される処理です。
	 * 
	 * @param tag_str
	 *            対象WebViewのタグです。
	 */
	public void onTabCompleted(String tag_str) {
		if (App.debuggable) {
			LogUtils.d(TAG, "tag_str:" + tag_str);
		}
		// Tags that do not start with "tag" are ignored. For "tag2" the index is 2, so
		// tabLoaded[2] becomes true.
		if (tag_str.startsWith("tag")) {
			int index = Integer.parseInt(tag_str.replaceFirst("tag", ""));
			// Built only for the debug log, as a comma list of all five loaded flags.
			String isCompleted = "";
			if (App.debuggable) {
				for (int i = 0; i < tabLoaded.length; ++i) {
					isCompleted += tabLoaded[i] + ", ";
				}
				LogUtils.d(TAG, "isCompleted[]:" + index + isCompleted);
			}
			// No code in this class sets a flag back to false, so afterwards showTab loads the URL
			// for this tab again only if its WebView has no URL.
			tabLoaded[index] = true;
			// A tab that has loaded leaves the queue, so the chain does not replace its page.
			pendingWebViews.remove(tabWebViews[index].getRefreshableView());

			// Takes the next queued WebView and loads that tab's default URL. When that load
			// completes, this method runs again and continues the chain. An empty queue makes poll
			// return null, which ends the chain.
			WebView webview = pendingWebViews.poll();
			if (webview != null) { // 追加読み込みの必要あり
				// The tag copied onto the inner WebView in onCreate supplies the tab index.
				int needLoadIndex = Integer.parseInt(((String) webview.getTag())
						.replaceFirst("tag", ""));
				LogUtils.d(TAG, "default_url[" + needLoadIndex + "]:"
						+ tabUrls[needLoadIndex]);
				loadUrlInView(webview, tabUrls[needLoadIndex]);
			}
		}
	}

	/**
	 * タブでページを開き直します。
	 * 
	 * @param tabName
	 *            タブの名前です。
	 * @param url
	 *            開くURLです。
	 */
	public void openTab(String tabName, String url) {
		// The names are compared case-sensitively, and an unknown name does nothing. For "play",
		// the third radio is clicked, which selects tab 2, and the URL then replaces that tab's
		// page. A null tabName throws.
		if (tabName.equals("home")) {
			tabRadios[0].performClick();
			loadUrlInView(tabWebViews[0].getRefreshableView(), url);
		} else if (tabName.equals("info")) {
			tabRadios[1].performClick();
			loadUrlInView(tabWebViews[1].getRefreshableView(), url);
		} else if (tabName.equals("play")) {
			tabRadios[2].performClick();
			loadUrlInView(tabWebViews[2].getRefreshableView(), url);
		} else if (tabName.equals("look")) {
			tabRadios[3].performClick();
			loadUrlInView(tabWebViews[3].getRefreshableView(), url);
		} else if (tabName.equals("zukan")) {
			tabRadios[4].performClick();
			loadUrlInView(tabWebViews[4].getRefreshableView(), url);
		}
	}

	/**
	 * タブを再読み込みします。
	 * 
	 * @param webview
	 *            対象タブのWebViewです。
	 */
	public void refreshTab(WebView webview) {
		// A tab that has no URL yet, or one starting with "/", is not reloaded as it stands. The
		// tab's default URL, chosen by its tag index, is loaded instead.
		if (webview.getUrl() == null || webview.getUrl().startsWith("/")) {
			int index = Integer.parseInt(((String) webview.getTag())
					.replaceFirst("tag", ""));
			LogUtils.d(TAG, "default_url[" + index + "]:" + tabUrls[index]);
			loadUrlInView(webview, tabUrls[index]);
		} else {
			// Otherwise the current page is reloaded after any load in progress is stopped.
			webview.stopLoading();
			webview.reload();
		}
	}

	/**
	 * Google Analyticsによる画面遷移の追跡を行います。
	 * 
	 * @param screenName
	 *            追跡対象のidです。
	 */
	public void trackScreen(String screenName) {
		// Each call fetches the tracker from the App instance and sends one screen view hit named
		// screenName.
		Tracker t = ((App) getApplication())
				.getTracker(defaultTracker);

		// Set the screen name.
		t.setScreenName(screenName);

		// Build and send the screen view hit.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 150 is handled. Result 250 reopens a tab from the "tab_name" and
		// "url_string" extras through openTab. Result 55555 opens the "OpenUrl" extra with an
		// ACTION_VIEW intent. Any other result does nothing.
		switch (requestCode) {
		case 150:
			if (resultCode == 250) {
				openTab(data.getStringExtra("tab_name"),
						data.getStringExtra("url_string"));
			} else if (resultCode == 55555) {
				Uri uri = Uri.parse(data.getStringExtra("OpenUrl"));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the findViewById calls below.
		setContentView(R.layout.activity_main);
		appContext = getApplicationContext();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// ネットワーク接続有無の判定用ハンドラ初期化
		Handler network_make_handler = new Handler();
		// 待ち時間
		long waiting = getResources().getInteger(R.integer.loading_wait);
		LogUtils.d(TAG, "waiting:" + waiting);

		// 画面表示アニメーションの初期化
		fadeOutAnimation.setFillAfter(true);
		// The fade-out keeps its final transparent state, and HideAnimationListener receives its
		// animation events.
		int fadeoutDuration = getResources().getInteger(
				R.integer.loading_fadeout);
		fadeOutAnimation.setDuration(fadeoutDuration);
		fadeOutAnimation
				.setAnimationListener(new HideAnimationListener(this));

		// ネットワークの接続情報取得
		network_make_handler.postDelayed(new NetworkCheckRunnable(this),
				waiting);

		// 各種URL情報の取得
		String ad_unit_id = "";
		// A mode other than DEBUG, RELEASE or STAGING leaves baseUrl empty, every tabUrls entry at
		// about:blank and the ad unit id empty.
		switch (App.buildMode) {
		case DEBUG:
			baseUrl = getString(R.string.base_url_d);
			tabUrls[0] = baseUrl + getString(R.string.url_tab1_d);
			tabUrls[1] = baseUrl + getString(R.string.url_tab2_d);
			tabUrls[2] = baseUrl + getString(R.string.url_tab3_d);
			tabUrls[3] = baseUrl + getString(R.string.url_tab4_d);
			tabUrls[4] = baseUrl + getString(R.string.url_tab5_d);
			ad_unit_id = getString(R.string.ad_unit_id_d);
			break;
		case RELEASE:
			baseUrl = getString(R.string.base_url_r);
			tabUrls[0] = baseUrl + getString(R.string.url_tab1_r);
			tabUrls[1] = baseUrl + getString(R.string.url_tab2_r);
			tabUrls[2] = baseUrl + getString(R.string.url_tab3_r);
			tabUrls[3] = baseUrl + getString(R.string.url_tab4_r);
			tabUrls[4] = baseUrl + getString(R.string.url_tab5_r);
			ad_unit_id = getString(R.string.ad_unit_id_r);
			break;
		case STAGING:
			baseUrl = getString(R.string.base_url_s);
			tabUrls[0] = baseUrl + getString(R.string.url_tab1_s);
			tabUrls[1] = baseUrl + getString(R.string.url_tab2_s);
			tabUrls[2] = baseUrl + getString(R.string.url_tab3_s);
			tabUrls[3] = baseUrl + getString(R.string.url_tab4_s);
			tabUrls[4] = baseUrl + getString(R.string.url_tab5_s);
			ad_unit_id = getString(R.string.ad_unit_id_s);
			break;
		default:
			ad_unit_id = "";
			break;
		}
		trackIds = getResources().getStringArray(R.array.ga_trackid_tabwv);
		tabNames = getResources().getStringArray(R.array.tab_names);

		for (int i = 0; i < tabUrls.length; i++) {
			LogUtils.d(TAG, "[" + tabUrls[i] + "]");
		}

		// タブの初期化
		tabWebViews[0] = (PullToRefreshCustomWebView) findViewById(R.id.webView0);
		tabWebViews[1] = (PullToRefreshCustomWebView) findViewById(R.id.webView1);
		tabWebViews[2] = (PullToRefreshCustomWebView) findViewById(R.id.webView2);
		tabWebViews[3] = (PullToRefreshCustomWebView) findViewById(R.id.webView3);
		tabWebViews[4] = (PullToRefreshCustomWebView) findViewById(R.id.webView4);

		// Every cache is cleared at start. The settings below then prefer cached content, which
		// can only come from loads made after this point.
		for(int i = 0; i < tabWebViews.length; ++i) {
			tabWebViews[i].getRefreshableView().clearCache(true);
		}

		// One client instance is shared by all five WebViews.
		WebViewClient webviewclient = new MainWebViewClient(this, this);

		PullToRefreshCustomWebView pullToRefreshTabWebView;
		CustomWebView tabWebView;
		for(int i = 0; i < tabWebViews.length; ++i) {
			pullToRefreshTabWebView = tabWebViews[i];
			tabWebView = pullToRefreshTabWebView
					.getRefreshableView();
			// Copies the wrapper's tag onto the inner WebView. Code that holds only the WebView,
			// such as refreshTab and onTabCompleted, can then parse the tab index from it.
			tabWebView.setTag(tabWebViews[i].getTag());
			tabWebView.setWebViewClient(webviewclient);
			pullToRefreshTabWebView.setWebChromeClient(chromeClient);
			// 8 * 1024 * 1024 = 8,388,608 bytes, set separately in each WebView's settings.
			final long APP_CACHE_SIZE = 8 * 1024 * 1024;
			tabWebView.getSettings().setAppCacheMaxSize(APP_CACHE_SIZE);
			tabWebView
					.getSettings()
					.setAppCachePath(
							getString(R.string._data_data_)
									+ getPackageName() + "/cache");
			tabWebView.getSettings().setAppCacheEnabled(true);
			// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
			// network only when no copy exists.
			tabWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			// ハードウェアアクセラレータをOFFに
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Set on the wrapper view, and only on API 11 and later, where layer types exist.
				tabWebViews[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		welcomePokemon = PrefsHelper.getInstance(appContext)
				.getWelcomePokemonB64();

		ImageView v = (ImageView) findViewById(R.id.iv_center_pokemon);
		v.setImageBitmap(ImageHelper.getInstance(appContext).getLargeBitmap(
				welcomePokemon.getLargeImage()));
		// Once the welcome image holds the large bitmap, the helper's reference to it is cleared.
		ImageHelper.getInstance(appContext).setLargeBitmap(null);

		// ヘッダのポケモンボタン初期化
		ImageView headerPopup = (ImageView) findViewById(R.id.header_popup);
		headerPopup.setOnClickListener(clickListener);

		// 各タブのポップアップ初期化
		tabPopups[0] = (ImageView) findViewById(R.id.tab1_popup);
		tabPopups[1] = (ImageView) findViewById(R.id.tab2_popup);
		tabPopups[2] = (ImageView) findViewById(R.id.tab3_popup);
		tabPopups[3] = (ImageView) findViewById(R.id.tab4_popup);
		tabPopups[4] = (ImageView) findViewById(R.id.tab5_popup);
		// A single small bitmap is shared by the header popup and all five tab popups.
		Bitmap smallBitmap = ImageHelper.getInstance(appContext)
				.getSmallBitmap(welcomePokemon.getSmallImage());

		headerPopup.setImageBitmap(smallBitmap);
		headerPopup.setBackgroundResource(0);
		tabPopups[0].setImageBitmap(smallBitmap);
		tabPopups[1].setImageBitmap(smallBitmap);
		tabPopups[2].setImageBitmap(smallBitmap);
		tabPopups[3].setImageBitmap(smallBitmap);
		tabPopups[4].setImageBitmap(smallBitmap);

		// ポップアップの画像サイズを取得しておく
		int smallBitmapWidth = 0;
		try {
			// If the small bitmap is null, getWidth throws and the catch swallows it. The width
			// then stays 0 and the helper's small bitmap is not cleared.
			smallBitmapWidth = smallBitmap.getWidth();
			ImageHelper.getInstance(appContext).setSmallBitmap(null);
		} catch (Exception e) { // ポケモン未取得時の対策

		}

		RelativeLayout.LayoutParams headerPopupParams = (RelativeLayout.LayoutParams) headerPopup
				.getLayoutParams();
		// 少し小さめに
		float scaleRatio = 0.80f;
		// Both sides are scaled to 80% and truncated to int, so 60 px becomes 48. A size constant
		// such as WRAP_CONTENT (-2) becomes -1.
		headerPopupParams.height *= scaleRatio;
		headerPopupParams.width *= scaleRatio;
		headerPopup.setLayoutParams(headerPopupParams);

		// タブ用ポップアップの位置を調整
		Display display = DisplayUtils.getDipInfo(this);
		RelativeLayout.LayoutParams tab1Params = (RelativeLayout.LayoutParams) tabPopups[0]
				.getLayoutParams();
		// Centers the first popup within the first fifth of the display width. For width 360 and
		// bitmap width 40: 360/5/2 - 40/2 = 36 - 20 = 16, using integer division at each step. The
		// last popup gets the same margin from the right.
		tab1Params.leftMargin = display.getWidth() / 5 / 2 - smallBitmapWidth
				/ 2;
		tabPopups[0].setLayoutParams(tab1Params);
		RelativeLayout.LayoutParams tab5Params = (RelativeLayout.LayoutParams) tabPopups[4]
				.getLayoutParams();
		tab5Params.rightMargin = tab1Params.leftMargin;
		tabPopups[4].setLayoutParams(tab5Params);

		initExtra();

		if (getResources().getBoolean(R.bool.sound_effect)) {
			// Allows up to five simultaneous streams on the music stream. load returns the id at
			// once, but the sound is ready only when the load-complete listener fires.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
			soundId = soundPool.load(getApplicationContext(),
					R.raw.collision8_bit, 1);
			LogUtils.d(TAG, "isSdloaded" + soundId);
		}

		// ヘッダのポケモンを揺らすアニメーションの設定
		float ryuhanMove = getResources().getDimension(R.dimen.icon_bluff);
		// CycleInterpolator(1) runs one sine cycle per 200 ms. The popup therefore shakes along
		// the y axis by up to icon_bluff in each direction, with a 5000 ms start offset, and
		// repeats without end.
		TranslateAnimation ryuhan = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				ryuhanMove);
		ryuhan.setStartOffset(5000);
		ryuhan.setDuration(200);
		ryuhan.setRepeatMode(Animation.RESTART);
		ryuhan.setRepeatCount(Animation.INFINITE);
		ryuhan.setInterpolator(new CycleInterpolator(1));
		headerPopup.startAnimation(ryuhan);

		// ジャンプアニメーションの設定
		float jumpMove = getResources().getDimension(R.dimen.icon_jamp);
		// AnimationSet(true) applies the overshoot interpolator to both steps. jump1 runs from 0
		// to 500 ms. jump2 waits until 1000 ms and then runs 500 ms, so one jump lasts 1500 ms.
		jumpAnimation = new AnimationSet(true);
		// jump1 lifts the popup by jumpMove + 3. jump2 starts from that raised point and ends
		// jumpMove below the start, and fillAfter keeps the final offset.
		TranslateAnimation jump1 = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				-jumpMove - 3);
		TranslateAnimation jump2 = new TranslateAnimation(0.0f, 0.0f, -jumpMove
				- 3, jumpMove);
		jump1.setDuration(500);
		jump2.setStartOffset(1000);
		jump2.setDuration(500);
		jumpAnimation.addAnimation(jump1);
		jumpAnimation.addAnimation(jump2);
		jumpAnimation.setFillAfter(true);
		jumpAnimation
				.setInterpolator(new OvershootInterpolator(
						7.5f));

		progressBar = (ProgressBar) findViewById(R.id.pb_tabwv);
		// A maximum of 100 matches the 0 to 100 progress that WebChromeClient reports.
		progressBar.setMax(100);

		tabRadios[0] = (RadioButton) findViewById(R.id.radio_tab1);
		tabRadios[1] = (RadioButton) findViewById(R.id.radio_tab2);
		tabRadios[2] = (RadioButton) findViewById(R.id.radio_tab3);
		tabRadios[3] = (RadioButton) findViewById(R.id.radio_tab4);
		tabRadios[4] = (RadioButton) findViewById(R.id.radio_tab5);

		// The five radios, the header popup, the title icon, the title and the header image all
		// share one TabClickListener instance.
		tabRadios[0].setOnClickListener(clickListener);
		tabRadios[1].setOnClickListener(clickListener);
		tabRadios[2].setOnClickListener(clickListener);
		tabRadios[3].setOnClickListener(clickListener);
		tabRadios[4].setOnClickListener(clickListener);

		// 内部分岐時にヘッダ文字を変更するのに必要な部品取得
		headerTitleIcon = (ImageView) findViewById(R.id.iv_header_title);
		headerTitle = (TextView) findViewById(R.id.tv_header_title);
		headerTitleIcon.setOnClickListener(clickListener);
		headerTitle.setOnClickListener(clickListener);

		headerImage = (ImageView) findViewById(R.id.imageView6);
		headerImage.setOnClickListener(clickListener);

		welcomeView = (FrameLayout) findViewById(R.id.welcome);
		welcomeView.setOnTouchListener(touchListener);

		// 広告
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(ad_unit_id);
		adView.setAdSize(AdSize.BANNER);

		LinearLayout layoutAd = (LinearLayout) findViewById(R.id.layout_ad);
		layoutAd.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// This runs last because showTab needs the radios, the header views and jumpAnimation, all
		// of which exist by this point.
		activateTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		PullToRefreshCustomWebView pullToRefreshTabWebView;
		CustomWebView tabWebView;
		for (int i = 0; i < tabWebViews.length; i++) {
			pullToRefreshTabWebView = tabWebViews[i];
			tabWebView = pullToRefreshTabWebView
					.getRefreshableView();

			// Each WebView is stopped, cleared and detached from both clients before destroy, and
			// its array slot is set to null, so no tab method may run after this.
			tabWebView.stopLoading();
			tabWebView.clearCache(true);
			tabWebView.clearHistory();
			tabWebView.setWebViewClient(null);
			pullToRefreshTabWebView.setWebChromeClient(null);
			tabWebView.destroy();
			tabWebViews[i] = null;
		}
		// adView is always created in onCreate. soundPool exists only when the sound_effect flag
		// was true.
		adView.destroy();
		if (soundPool != null) {
			soundPool.release();
		}
		super.cleanupView(findViewById(R.id.main_top));
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume always runs before onPause, so networkHandler has been set by this point.
		networkHandler.destroy();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		networkHandler = new NetworkHandler(this);
		adView.resume();
		// Asks the WhiteListManager singleton to download server data on every resume.
		WhiteListManager.sharedManager().downloadServerData();
	}
}
