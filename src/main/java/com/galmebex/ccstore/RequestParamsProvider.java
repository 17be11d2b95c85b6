/*
 * Supplies the form fields for a group request as two parallel arrays, names and values, chosen by
 * action. "select" sends the account and projectUid, "edit" the group id and new name, and
 * "delete" only the group id. In all three, type is the action itself. Any other action gives null
 * for both arrays.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class RequestParamsProvider implements ApiRequestTask.ParamsProvider {
    final EditCategoryAdapter adapter;
    final String action;
    final String groupId;
    final String name;
    RequestParamsProvider(
            final EditCategoryAdapter adapter, final String action,
            final String groupId, final String name) {
        this.adapter = adapter;
        this.action = action;
        this.groupId = groupId;
        this.name = name;
    }

    @Override
    public final String[] getParamNames() {

        String[] paramKeys = null;

        if (action.equals("select")) {
            paramKeys = new String[] {
                    "type", "account", "project_id"
            };
        } else if (action.equals("edit")) {
            paramKeys = new String[] {
                    "type", "account", "group_id", "name"
            };
        } else if (action.equals("delete")) {
            paramKeys = new String[] {
                    "type", "account", "group_id"
            };
        }

        return paramKeys;
    }

    @Override
    public final String[] getParamValues() {

        String[] paramValues = null;

        // Example: an edit of group "g1" to "Shoes" gives names [type, account, group_id, name]
        // and values [edit, the account, g1, Shoes]. "select" uses neither groupId nor name.
        if (action.equals("select")) {
            paramValues = new String[] {
                    action, adapter.globalValue.account, adapter.globalValue.projectUid + ""
            };
        } else if (action.equals("edit")) {
            paramValues = new String[] {
                    action, adapter.globalValue.account, groupId, name
            };
        } else if (action.equals("delete")) {
            paramValues = new String[] {
                    action, adapter.globalValue.account, groupId
            };
        }

        return paramValues;
    }
}
