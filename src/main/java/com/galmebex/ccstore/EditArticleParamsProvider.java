/*
 * Builds the eight parameters of the article edit request. Account and project come from
 * globalValue, the free flag and article uid from the adapter's row arrays, and the rest from the
 * constructor.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class EditArticleParamsProvider implements ApiRequestTask.ParamsProvider {
    final EditorChapterAdapter adapter;
    final String actionType;
    final String title;
    final String content;
    final int position;
    final String publishTime;

    EditArticleParamsProvider(final EditorChapterAdapter adapter,
                              final String actionType,
                              final String title,
                              final String content,
                              final int position,
                              final String publishTime){
        this.adapter = adapter;
        this.actionType = actionType;
        this.title = title;
        this.content = content;
        this.position = position;
        this.publishTime = publishTime;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "action_type",
                "title", "content", "isfree",
                "project_uid", "article_uid", "publishtime"};
    }

    @Override
    public String[] getParamValues() {
        // The i-th value pairs with the i-th name. isfree and article_uid use the data row mapped
        // to the display position: with chapterIndexes ["2","0","1"], position 0 reads row 2. A
        // null publishTime becomes the text "null".
        return new String[]{adapter.globalValue.account, actionType,
                title, content, "" + adapter.freeFlags[Integer.parseInt(adapter.chapterIndexes.get(position))],
                adapter.globalValue.projectUid + "",
                "" + adapter.articleUids[Integer.parseInt(adapter.chapterIndexes.get(position))], "" + publishTime};
    }
}
