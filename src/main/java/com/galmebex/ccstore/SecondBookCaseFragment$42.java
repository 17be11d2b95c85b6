package com.galmebex.ccstore;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.galmebex.ccstore.myutil.FragmentUtils;

// 設定 ViewPager 監聽器
final class SecondBookCaseFragment$42 implements ViewPager.OnPageChangeListener
{
    final SecondBookCaseFragment this$0;

    SecondBookCaseFragment$42(SecondBookCaseFragment secondbookcasefragment)
    {
        this.this$0 = secondbookcasefragment;
    }

    @Override
    public final void onPageScrollStateChanged(int i)
    {
        Log.d("SecondBookCase", "");
    }

    @Override
    public final void onPageScrolled(int i, float f, int j)
    {
        Log.d("SecondBookCase", "");
    }

    @Override
    public final void onPageSelected(int i)
    {
        // Once a connection has been recorded, later page changes do nothing. The check below runs
        // only while the fragment last recorded no network.
        if (this.this$0.isNetworkAvailable)
        {
            return;
        }
        else if (this.this$0.globalValue.isNetworkAvailable(this.this$0.getActivity())){
            // Storing true here stops later page selections from rebuilding the page again.
            this.this$0.isNetworkAvailable = this.this$0.globalValue.isNetworkAvailable(this.this$0.getActivity());
            // 網路恢復後重新切換至書櫃頁
            FragmentUtils.FragmentSwitcher.switchPage(this.this$0.getActivity(), MyGlobalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
            return;
        } else {

            Log.d("SecondBookCase", "20181225 沒網路");
        }

    }


}
