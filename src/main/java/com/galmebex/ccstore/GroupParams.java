/*
 * Supplies the fields of a group request; names and values are paired by index, so type, project
 * id and account must keep the same order in both arrays.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class GroupParams implements ApiRequestTask.ParamsProvider {
    final EditorCreativeToolsRolesAdapter adapter;
    final String type;

    GroupParams(EditorCreativeToolsRolesAdapter adapter, String type) {
        this.adapter = adapter;
        this.type = type;
    }

    public final String[] getParamNames() {
        return new String[]{"type", "project_id", "account"};
    }

    public final String[] getParamValues() {
        // Project id and account are read from the shared object when the values are requested,
        // not when this object is built.
        return new String[]{this.type, this.adapter.globalValue.projectUid + "", this.adapter.globalValue.account};
    }
}
