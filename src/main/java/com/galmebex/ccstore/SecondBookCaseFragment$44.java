package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

// 左上角返回
final class SecondBookCaseFragment$44 implements View.OnClickListener
{
    final SecondBookCaseFragment this$0;

    SecondBookCaseFragment$44(SecondBookCaseFragment secondbookcasefragment)
    {
        this.this$0 = secondbookcasefragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Only logs the tap; no navigation happens in this handler.
        Log.e("SecondBookCase", "onClick --> 左上角返回 ");
    }
}
