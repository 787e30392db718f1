/*
 * A LinearLayout that keeps a checked flag and reports it as the state_checked drawable state, so
 * a selector drawable can follow it. setChecked and toggle refresh the drawable state only when
 * the flag actually changes.
 */
package jp.bralerex.dsc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckedRelativeLayout extends LinearLayout implements Checkable{
 
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked ;
 
	public CheckedRelativeLayout(Context context) {
		this(context, null);
	}
	
	public CheckedRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isChecked() {
		return checked;
	}
	 
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that the merged checked state fits in the returned array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
	 
	/**
	 * Checkedの付与.
	 */
	@Override
	public void setChecked(boolean aChecked) {
		if (checked != aChecked) {
			checked = aChecked;
			refreshDrawableState();
		}
	}
	 
	/**
	 * Checked状態の切り替え.
	 */
	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
