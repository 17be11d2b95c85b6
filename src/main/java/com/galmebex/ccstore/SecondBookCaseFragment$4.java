package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class SecondBookCaseFragment$4 implements View.OnClickListener {
    // 刪除按鈕
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$4(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onClick(View v) {
        Log.d("SecondBookCase", "執行刪除功能");
        // Delete button: removes the currently selected books, called with false.
        bookCase.removeSelectedBooks(false);
    }
}
