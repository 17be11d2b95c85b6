/*
 * Supplies "id", "order_by" and "account": the book id is read from globalValue at call time, the
 * order is the fixed value "chapter", and the account is the one given at construction.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListParamsProvider
		implements ApiRequestTask.ParamsProvider {
	final MainActivity activity;
	final String account;

	ChapterListParamsProvider(final MainActivity activity, final String account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
    public final String[] getParamNames() {
		return new String[]{"id", "order_by", "account"};
	}

	@Override
    public final String[] getParamValues() {
		// Logs whether the global account is null, but the value sent is the constructor's
		// account, which can differ.
		Log.d("MainActivity", ((activity.globalValue.account == null) + ""));
		return new String[]{activity.globalValue.bookId, "chapter", account};
	}
}
