/*
 * Supplies "account" and "contenttype", reading the content type from globalValue.bookDetailJson,
 * so a book-detail response must have been stored first.
 */
package com.galmebex.ccstore;

import org.json.JSONException;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ContentTypeParamsProvider
		implements ApiRequestTask.ParamsProvider {
	final MainActivity activity;

	ContentTypeParamsProvider(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public final String[] getParamNames() {
		return new String[]{"account", "contenttype"};
	}

	@Override
    public final String[] getParamValues() {
		try {
			// The appended "" turns a null account into the text "null" rather than a null entry.
			return new String[]{
					activity.globalValue.account + "",
					activity.globalValue.bookDetailJson.get("contenttype").toString() + ""
			};
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when bookDetailJson is null or has no "contenttype" key, so the caller then gets
		// null instead of an array.
		return null;
	}
}
