/*
 * Supplies "id", "chapter_id", "account" and "ver" for a chapter request; "ver" is always sent
 * empty.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterRequestParamsProvider
		implements ApiRequestTask.ParamsProvider {
	final MainActivity activity;
	final String chapterId;

	ChapterRequestParamsProvider(final MainActivity activity, final String chapterId) {
		this.activity = activity;
		this.chapterId = chapterId;
	}

	@Override
    public final String[] getParamNames() {
		return new String[]{"id", "chapter_id", "account", "ver"};
	}

	@Override
    public final String[] getParamValues() {
		// Only a null token falls back to "GUEST". An empty-string token still sends
		// globalValue.account, whereas the listeners treat an empty token as a guest.
		if (activity.globalValue.loginToken != null) {
			return new String[]{activity.globalValue.bookId, chapterId, activity.globalValue.account, ""};
		} else {
			return new String[]{activity.globalValue.bookId, chapterId, "GUEST", ""};
		}
	}
}
