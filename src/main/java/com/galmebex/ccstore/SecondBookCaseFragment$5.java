package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

// 全部 書架 搜尋 功能
final class SecondBookCaseFragment$5 implements View.OnClickListener
{
    final SecondBookCaseFragment this$0;

    SecondBookCaseFragment$5(SecondBookCaseFragment secondbookcasefragment)
    {
        this.this$0 = secondbookcasefragment;
    }

    @Override
    public final void onClick(View view)
    {
        Log.d("SecondBookCase","全部 搜尋 功能");
        // 判斷網路
        if (this$0.globalValue.isNetworkAvailable(this$0.getActivity()))
        {
            // Both branches flip enabledFlag, so each tap while online toggles it. Offline taps
            // only show the toast and leave it unchanged.
            if (!this$0.enabledFlag.booleanValue())
            {
                this$0.enabledFlag = Boolean.valueOf(!this$0.enabledFlag.booleanValue());
            } else {
                this$0.enabledFlag = Boolean.valueOf(!this$0.enabledFlag.booleanValue());
            }

            // The drawer state is reapplied only when it is "show". The cast requires the host
            // activity to be MainActivity.
            if (this$0.globalValue.drawerState.equals("show"))
            {
                ((MainActivity) this$0.getActivity()).setDrawerState(this$0.globalValue.drawerState);
            }
        } else {
            Toast.makeText(this$0.getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();

        }
    }
}
