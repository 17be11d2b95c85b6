package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

// 設定 SecondBookCase 鍵值 與 Value 值
final class SecondBookCaseFragment$8 implements ApiRequestTask.ParamsProvider
{
    final SecondBookCaseFragment this$0;
    final String val$action;
    final String val$id;

    SecondBookCaseFragment$8(SecondBookCaseFragment secondbookcasefragment, String s, String s2)
    {
        this.this$0 = secondbookcasefragment;
        this.val$action = s;
        this.val$id = s2;
    }

    @Override
    public final String[] getParamNames()
    {
        // Keys and values are parallel arrays, so index i of getValues belongs to key i here.
        return (new String[] {
                "account", "action", "id"
        });
    }

    @Override
    public final String[] getParamValues()
    {
        // Concatenation turns a null account into the text "null" rather than failing.
        return (new String[] { String.valueOf("" + this$0.globalValue.account), val$action, val$id });
    }
}
