/*
 * A RelativeLayout that fills itself with the tab_webview layout when built. Its only constructor
 * takes an AttributeSet, as layout inflation supplies.
 */
package jp.bralerex.dsc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.bralerex.card.R;

public class TabWebView extends RelativeLayout {

	public TabWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tab_webview, this);
		
	}

}
