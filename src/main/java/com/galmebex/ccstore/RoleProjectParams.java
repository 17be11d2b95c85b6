/*
 * Supplies the fields of a role request scoped to a project, paired by index as type, account and
 * project id; the project id is fixed when built, and the account is read from the shared object
 * when the values are requested.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class RoleProjectParams implements ApiRequestTask.ParamsProvider {
    final EditorCreativeToolsRolesAdapter adapter;
    final String projectId;
    final String type;

    RoleProjectParams(EditorCreativeToolsRolesAdapter adapter, String type, String projectId) {
        this.adapter = adapter;
        this.type = type;
        this.projectId = projectId;
    }

    public final String[] getParamNames() {
        return new String[]{"type", "account", "project_id"};
    }

    public final String[] getParamValues() {
        return new String[]{this.type, this.adapter.globalValue.account, this.projectId};
    }
}
