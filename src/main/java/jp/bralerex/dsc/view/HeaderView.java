/*
 * A RelativeLayout that fills itself with the header_view layout when built. Its only constructor
 * takes an AttributeSet, as layout inflation supplies.
 */
package jp.bralerex.dsc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.bralerex.card.R;

public class HeaderView extends RelativeLayout {

	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.header_view, this);
		
	}
	

}
