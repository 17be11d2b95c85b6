package com.galmebex.ccstore;

import android.view.View;

final class SecondBookCaseFragment$23 implements View.OnClickListener {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$23(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    /**
     * An empty listener still consumes clicks on the view it is set on.
     */
    @Override
    public final void onClick(View v) {
        // 點擊時不做任何事
    }
}
