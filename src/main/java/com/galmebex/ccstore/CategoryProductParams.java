/*
 * Supplies ApiRequestTask with the six index-paired parameters of a category query, built from the
 * content type and category id given at construction; the fragment reference is stored but not
 * read.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Requests page 1 with 10 items of a category. It uses the same keys as MoreProductParams, but
 * "type" is "2" here where that class sends "5".
 */
final class CategoryProductParams implements ApiRequestTask.ParamsProvider {
    private final HomeFragment fragment;
    /**
     * Sent first, under "contenttype".
     */
    private final String contentType;
    /**
     * Sent fifth, under the key "category".
     */
    private final String categoryId;

    CategoryProductParams(HomeFragment fragment, String contentType, String categoryId) {
        this.fragment = fragment;
        this.contentType = contentType;
        this.categoryId = categoryId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
    }

    @Override
    public String[] getParamValues() {
        // Values pair with getParamNames() by index, and platform is always "2".
        return new String[]{contentType, "2", "10", "1", categoryId, "2"};
    }
}
