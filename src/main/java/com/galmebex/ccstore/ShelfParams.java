/*
 * Supplies the account and contenttype parameters for the MyShelf request, taken from the shared
 * account and the current book's details. If bookDetailJson has no contenttype, the exception is
 * printed and null is returned in place of the values.
 */
package com.galmebex.ccstore;

import org.json.JSONException;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ShelfParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    ShelfParams(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "contenttype"};
    }

    @Override
    public String[] getParamValues() {
        try {
            return new String[]{fragment.appState.account + "", fragment.appState.bookDetailJson.getString("contenttype") + ""};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
