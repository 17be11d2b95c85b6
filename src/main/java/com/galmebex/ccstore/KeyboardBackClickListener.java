/*
 * Handles a back click: it hides the soft keyboard for the clicked view's window, clears
 * activity.autoPlay, and calls onBackPressed 300 ms later.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardBackClickListener implements View.OnClickListener {
	final MainActivity activity;

	KeyboardBackClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		activity.autoPlay = false;
		// A Handler built with no arguments binds to the calling thread's Looper, here the UI
		// thread where onClick runs, so onBackPressed runs there after the delay.
		new Handler().postDelayed(new Runnable() {

			@Override
			public final void run() {
				activity.onBackPressed();
			}
		}, 300);

	}
}
