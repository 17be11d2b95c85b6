package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

// 右上角搜尋
final class SecondBookCaseFragment$47 implements View.OnClickListener
{
    final SecondBookCaseFragment this$0;

    SecondBookCaseFragment$47(SecondBookCaseFragment secondbookcasefragment)
    {
        this.this$0 = secondbookcasefragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Only logs the tap; no search is started in this handler.
        Log.e("SecondBookCase", "onClick --> 右上角搜尋 ");
    }
}
