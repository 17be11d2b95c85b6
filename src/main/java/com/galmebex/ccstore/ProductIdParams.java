/*
 * Supplies the single id parameter of a ShowStoreProduct request. It reads globals.bookId on each
 * call, so it sends whatever id is stored at that moment.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ProductIdParams implements ApiRequestTask.ParamsProvider {
    final WriterInfoAdapter adapter;

    ProductIdParams(WriterInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globals.bookId};
    }
}
