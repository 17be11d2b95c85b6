package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ProductListParamsProvider
        implements ApiRequestTask.ParamsProvider {
    final BookCategoryMainFragment fragment;
    final String categoryId;

    ProductListParamsProvider(BookCategoryMainFragment fragment, String categoryId) {
        this.fragment = fragment;
        this.categoryId = categoryId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
    }

    @Override
    public String[] getParamValues() {
        // Values match the names by position. Only "type" ("2") differs from the other two
        // providers; every request asks for page 1 with 10 items.
        return new String[]{"2", "2", "10", "1", this.categoryId, "2"};
    }
}
