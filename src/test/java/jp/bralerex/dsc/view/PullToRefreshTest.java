/*
 * Checks pull-to-refresh on the home tab by sending touch sequences to its
 * PullToRefreshCustomWebView. The tests read the inner WebView's reload count, the loading
 * layout's visibility and the wrapper's scroll. The wrapper's first child is the loading layout,
 * and its height is what a pull must exceed.
 */
package jp.bralerex.dsc.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import jp.bralerex.card.MainActivity;
import jp.bralerex.card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/** A finger going down on the view at fromY, moving in steps of 10 px to toY, and lifted. */
	static void drag(View view, int fromY, int toY) {
		send(view, MotionEvent.ACTION_DOWN, fromY);
		// Moves stop at the last step of 10 not past toY, and the lift is sent at toY itself.
		for (int y = fromY + 10; y <= toY; y += 10) {
			send(view, MotionEvent.ACTION_MOVE, y);
		}
		send(view, MotionEvent.ACTION_UP, toY);
	}

	static void send(View view, int action, int y) {
		// x stays at 100 and only y changes. The looper is drained after each event, so posted
		// work runs before the next one.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void pullingTheShownTabDownFromItsTopReloadsIt() {
		MainActivity main = CustomWebViewClientTest.startMainScreen();
		PullToRefreshCustomWebView home = (PullToRefreshCustomWebView) main.findViewById(R.id.webView0);
		WebView page = home.getRefreshableView();
		View loading = home.getChildAt(0);

		// Four layout heights of finger travel pull two heights, which is past the threshold.
		drag(home, 10, 10 + 4 * loading.getHeight());

		assertEquals(1, shadowOf(page).getReloadInvocations());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertNotNull(((ViewGroup) loading).getChildAt(0).getAnimation());

		// The loading layout stays visible through partial progress and hides only at 100, when
		// the wrapper also scrolls back to 0.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
		assertEquals(50, ((ProgressBar) main.findViewById(R.id.pb_tabwv)).getProgress());
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(0, home.getScrollY());
	}

	@Test
	public void aShortPullOrOneWhileScrolledDownDoesNotRefresh() {
		MainActivity main = CustomWebViewClientTest.startMainScreen();
		PullToRefreshCustomWebView home = (PullToRefreshCustomWebView) main.findViewById(R.id.webView0);
		WebView page = home.getRefreshableView();
		int size = home.getChildAt(0).getHeight();

		// Half the finger's travel is pulled: this stays short of the loading layout's height.
		drag(home, 10, 10 + size);
		assertEquals(0, shadowOf(page).getReloadInvocations());
		assertEquals(0, home.getScrollY());

		// With the page scrolled 300 px down, the same long drag neither reloads nor moves the
		// wrapper.
		page.scrollTo(0, 300);
		drag(home, 10, 10 + 4 * size);
		assertEquals(0, shadowOf(page).getReloadInvocations());
		assertEquals(0, home.getScrollY());
	}
}
