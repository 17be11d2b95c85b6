/*
 * Supplies the chapter-list request parameters. They are the current globals.bookId, order_by
 * fixed to "chapter", and the account string fixed at construction, which AddToShelfCallback
 * passes as empty when globals.account is null.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterParams implements ApiRequestTask.ParamsProvider
{
    final SecondBookCaseCloudAdapter adapter;
    final String accountValue;

    ChapterParams(SecondBookCaseCloudAdapter adapter, String accountValue)
    {
        this.adapter = adapter;
        this.accountValue = accountValue;
    }

    @Override
    public final String[] getParamNames()
    {
        final String[] jsonParams = {"id", "order_by", "account"};
        return jsonParams;
    }

    @Override
    public final String[] getParamValues()
    {
        final String[] strParams = {adapter.globals.bookId, "chapter", accountValue};
        return strParams;
    }
}
