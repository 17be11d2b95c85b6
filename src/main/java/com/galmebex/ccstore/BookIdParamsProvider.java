package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends only the book id. It is read from globalValue when the request builds its parameters, not
 * when this object is constructed.
 */
final class BookIdParamsProvider
		implements ApiRequestTask.ParamsProvider {
	final MainActivity activity;

	BookIdParamsProvider(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public final String[] getParamNames() {
		return new String[]{"id"};
	}

	@Override
    public final String[] getParamValues() {
		return new String[]{activity.globalValue.bookId};
	}
}
