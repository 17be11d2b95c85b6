/*
 * Supplies the parameters for the third and last request of the chain, issued from
 * ProductListResponseHandler; only the type value "5" differs from the other providers.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class CategoryParamsProvider
        implements ApiRequestTask.ParamsProvider {
    final BookCategoryMainFragment fragment;
    final String categoryId;

    CategoryParamsProvider(BookCategoryMainFragment fragment, String categoryId) {
        this.fragment = fragment;
        this.categoryId = categoryId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
    }

    @Override
    public String[] getParamValues() {
        // Values pair by index with getParamNames, so categoryId must stay at index 4, under
        // "category".
        return new String[]{"2", "5", "10", "1", this.categoryId, "2"};
    }
}
