/*
 * Supplies the parameters for the first request of the chain, started by loadProductList; its type
 * value is "1", and the other values match the two other providers.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class CategoryParamsProviderAlt
        implements ApiRequestTask.ParamsProvider {
    final BookCategoryMainFragment fragment;
    final String categoryId;

    CategoryParamsProviderAlt(BookCategoryMainFragment fragment, String categoryId) {
        this.fragment = fragment;
        this.categoryId = categoryId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
    }

    @Override
    public String[] getParamValues() {
        // Order must match getParamNames index for index; "10" pairs with amount_per_page and "1"
        // with page.
        return new String[]{"2", "1", "10", "1", this.categoryId, "2"};
    }
}
