package jp.bralerex.dsc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeWriterTextView extends TextView {
	
	CharSequence text;					// 文字列本体
	int index;							// 文字列のインデックス(タイプ量)
	/**
	 * Default of 500 ms per character; the setters below change it.
	 */
	long characterDelay = 500;			// ミリ秒
	private long characterOffset = 0;
	
	/**
	 * Handler() binds to the constructing thread's Looper, so the view must be created on a Looper
	 * thread such as the main thread.
	 */
	Handler handler = new Handler();
	Runnable typeWriterRunnable = new TypeWriterRunnable(this);

	public TypeWriterTextView(Context context) {
		super(context);
	}

	public TypeWriterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 文字送り待ち時間.
	 * @param characterDelay
	 */
	public void setCharacterDelay(long characterDelay) {
		this.characterDelay = characterDelay;
	}
	
	/**
	 * 文字送り遅延時間.
	 * @param characterOffset
	 */
	public void setCharacterOffset(long characterOffset) {
		this.characterOffset = characterOffset;
	}
	
	/**
	 * 文字送りアニメーション開始.
	 * Typing starts after characterOffset; a call while typing starts over with the new text.
	 * @param text
	 */
	public void animateText(CharSequence text) {
		this.text = text;
		index = 0;
		setText("");
		handler.removeCallbacks(typeWriterRunnable);
		handler.postDelayed(typeWriterRunnable, characterOffset);
	}

}
