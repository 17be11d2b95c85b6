/*
 * Supplies the three form fields for the ApiRequestTask note query. The type and project_id values
 * are fixed at construction, while account is read from the shared app state on each call.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class SaveNoteParams implements ApiRequestTask.ParamsProvider {
    final StickyNoteEditFragment2 fragment;
    final String type;
    final String projectId;

    SaveNoteParams(StickyNoteEditFragment2 fragment, String type, String projectId) {
        this.fragment = fragment;
        this.type = type;
        this.projectId = projectId;
    }

    @Override
    public final String[] getParamNames() {
        // Names and values are paired by position with getParamValues.
        return new String[]{"type", "account", "project_id"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{this.type, fragment.appState.account, this.projectId};
    }
}
