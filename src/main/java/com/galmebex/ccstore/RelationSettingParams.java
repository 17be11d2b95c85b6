/*
 * Produces the form fields for a Relation request made from RolesEditSettingAdapter. The action
 * picks the third field: "select" sends project_id and "delete" sends relation_id. The account is
 * read from the adapter's globalValue each time values are requested.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

/**
 * Builds form parameters for the Relation API. Names and values are parallel arrays in the same
 * order, and the action itself is sent as "type".
 */
final class RelationSettingParams implements ParamsProvider {
    final RolesEditSettingAdapter adapter;
    final String action, projectId, relationId;
    RelationSettingParams(final RolesEditSettingAdapter adapter, final String action, final String projectId, final String relationId) {
        this.adapter = adapter;
        this.action = action;
        this.projectId = projectId;
        this.relationId = relationId;
    }
    @Override
    public String[] getParamNames() {
        // action must not be null, because equals is called on it. Both getters compare the same
        // strings, so names and values always pair up.
        if(action.equals("select")) {
            return new String[]{"type", "account", "project_id"};
        } else if (action.equals("delete")) {
            return new String[]{"type", "account", "relation_id"};
        }
        // Any other action yields null for both names and values.
        return null;
    }
    @Override
    public String[] getParamValues() {
        if(action.equals("select")) {
            // For "select" relationId is not sent, and for "delete" projectId is not sent.
            return new String[]{this.action, adapter.globalValue.account, projectId};
        } else if (action.equals("delete")) {
            return new String[]{this.action, adapter.globalValue.account, relationId};
        }
        return null;
    }
}
