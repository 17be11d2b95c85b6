/*
 * Supplies "type" and "id" parameters: type is always the fixed string "2", and id is the book id
 * given at construction.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookTypeParamsProvider
		implements ApiRequestTask.ParamsProvider {
	final MainActivity activity;
	final String bookId;

	BookTypeParamsProvider(final MainActivity activity,
			final String bookId) {
		this.activity = activity;
		this.bookId = bookId;
	}

	@Override
    public final String[] getParamNames() {
		return new String[]{"type", "id"};
	}

	@Override
    public final String[] getParamValues() {
			return new String[]{"2", bookId};
	}
}
