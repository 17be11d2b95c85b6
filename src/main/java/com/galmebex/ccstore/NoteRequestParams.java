/*
 * Supplies the notes request parameters as parallel name and value arrays matched by index; the
 * account is read from the adapter's globalValue on each getParamValues call, not at construction.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class NoteRequestParams implements ApiRequestTask.ParamsProvider {
final CreativeToolsAdapter adapter;
final String type;
final String projectId;
NoteRequestParams(CreativeToolsAdapter adapter,String type,String projectId) {
    this.adapter=adapter;
    this.type=type;
    this.projectId=projectId;
}
@Override
public final String[] getParamNames() {
    return new String[]{"type", "account", "project_id"};
}
@Override
public final String[] getParamValues() {
    return new String[]{type, adapter.globalValue.account, projectId};
}
}
