/*
 * Supplies the three PointRecord parameters, matched by index. The account is read from globals on
 * each call, and type "B" and period "-1" are fixed.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class PointRecordParams implements ApiRequestTask.ParamsProvider {
    final WriterInfoAdapter adapter;

    PointRecordParams(WriterInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "type", "period"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globals.account, "B", "-1"};
    }
}
