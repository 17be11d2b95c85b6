package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class SecondBookCaseFragment$3 implements View.OnClickListener {
    // 右上方的完成按鈕
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$3(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onClick(View v) {
        Log.d("SecondBookCase", "右上方完成按鈕，上下縮回去，並隱藏勾選功能");
        // The same exit is used after a delete leaves the current tab empty.
        bookCase.exitEditMode();
    }
}
