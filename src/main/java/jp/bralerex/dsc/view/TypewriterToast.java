/*
 * A single shared Toast whose custom view holds a TypeWriterTextView. showText restarts the typing
 * animation with new text and shows the toast. The first getInstance call fixes the context, which
 * must be an Activity because the constructor casts it to find the layout root. Later calls return
 * the same instance whatever context they pass.
 */
package jp.bralerex.dsc.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import jp.bralerex.card.R;

/**
 * Toast は1インスタンスしか利用必要がないシングルトン
 *
 */
public class TypewriterToast extends Toast {
	private TypewriterToast(Context context) {
		super(context);
		
		this.context = context;
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.toast_main, (ViewGroup)((Activity)context).findViewById(R.id.toast_main_root));
		typeWriter = (TypeWriterTextView)layout.findViewById(R.id.typeWriter1);
		setView(layout);
		// Typing begins after a 500 ms offset and adds one character every 20 ms.
		typeWriter.setCharacterOffset(500);
		typeWriter.setCharacterDelay(20);
		typeWriter.setText("");
	}

	
	/**
	 * シングルトンインスタンス
	 */
	private static TypewriterToast instance = null;
	
	private static Context context = null;
	private TypeWriterTextView typeWriter;
	
	/**
	 * インスタンス取得
	 * 
	 * @param context コンテキスト
	 * @return インスタンス
	 */
	public static TypewriterToast getInstance(final Context context) {
		if (null == instance) {
			instance = new TypewriterToast(context);
		}
		return instance;
	}
	

	/**
	 * テキストアニメーションを表示
	 * 
	 * @param text 表示するテキスト
	 * @return インスタンス（メソッドチェーン用）
	 */
	public TypewriterToast showText(String text) {
		typeWriter.animateText(text);
		show();
		return this;
	}
}
