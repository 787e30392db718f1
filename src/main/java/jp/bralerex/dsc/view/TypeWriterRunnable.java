/*
 * Reveals the view's text one character per run and reposts itself after characterDelay until the
 * whole text is shown.
 */
package jp.bralerex.dsc.view;

class TypeWriterRunnable implements Runnable {

	TypeWriterRunnable(TypeWriterTextView v) {
		view = v;
	}

	final private TypeWriterTextView view;

	@Override
	public void run() {
		// For example, from index 0 with text of length 3, runs show 0, 1, 2 and 3 characters, and
		// the last run posts nothing more.
		view.setText( view.text.subSequence(0, view.index ++ ));
		if(view.index <= (view.text.length())) {
			view.handler.postDelayed(view.typeWriterRunnable, view.characterDelay);
		}
	}
}
