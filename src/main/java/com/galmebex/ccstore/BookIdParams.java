/*
 * Supplies the single id parameter for the product-detail request. The value is read from
 * globals.bookId when getParamValues is called, not when the object is built.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookIdParams implements ApiRequestTask.ParamsProvider
{
    final SecondBookCaseCloudAdapter adapter;

    BookIdParams(SecondBookCaseCloudAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final String[] getParamNames()
    {
        final String[] jsonParams = {"id"};
        return jsonParams;
    }

    @Override
    public final String[] getParamValues()
    {
        final String[] strParams = {adapter.globals.bookId};
        return strParams;
    }
}
