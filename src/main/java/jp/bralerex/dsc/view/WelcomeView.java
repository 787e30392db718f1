/*
 * A RelativeLayout that fills itself with the welcome_view layout when built. Its only constructor
 * takes an AttributeSet, as layout inflation supplies.
 */
package jp.bralerex.dsc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.bralerex.card.R;

public class WelcomeView extends RelativeLayout {

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.welcome_view, this);
		
	}

}
