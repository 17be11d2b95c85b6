/*
 * Supplies the fields of a request about one role, paired by index as type, account and role id;
 * the adapter uses it with type delete, and the account is read from the shared object when the
 * values are requested.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class RoleIdParams implements ApiRequestTask.ParamsProvider {
    final EditorCreativeToolsRolesAdapter adapter;
    final String roleId;
    final String type;

    RoleIdParams(EditorCreativeToolsRolesAdapter adapter, String type, String roleId) {
        this.adapter = adapter;
        this.type = type;
        this.roleId = roleId;
    }

    public final String[] getParamNames() {
        return new String[]{"type", "account", "role_id"};
    }

    public final String[] getParamValues() {
        return new String[]{this.type, this.adapter.globalValue.account, this.roleId};
    }
}
