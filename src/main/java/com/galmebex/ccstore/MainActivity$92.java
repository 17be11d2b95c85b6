package com.galmebex.ccstore;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class MainActivity$92 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$92(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Create tab. Tab icons change only on the offline path; the online path does not touch them
    // here.
    if (this.mainActivity.globalValue.loadingFlag.booleanValue())
    {
      this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(false);
      if (this.mainActivity.globalValue.isNetworkAvailable(this.mainActivity))
      {
        // Already on the editor home, so there is no switch and the gate reopens at once.
        if (this.mainActivity.globalValue.getReaderType() == PageTypes.PageType.EditorHomeFragment)
        {
          Log.d("取消換頁動作", "當前頁面已是 : EditorHomeFragment");
          this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
        }
        else if ((this.mainActivity.globalValue.loginToken != null) && (!this.mainActivity.globalValue.loginToken.isEmpty()))
        {
          // A non-null, non-empty loginFlag counts as logged in and goes straight to the editor
          // page.
          MainActivity.openEditorPage(this.mainActivity, this.mainActivity.appContext);
        }
        else
        {
          FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
        }
      }
      else
      {
        // Offline: the gate reopens now, and the handler below replaces any earlier one that the
        // refresh button messages.
        this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
        // Handles the retry message (1001) sent by the refresh button.
        this.mainActivity.globalValue.handler = new Handler()
        {
            @Override
            public final void handleMessage(Message message)
            {
                if (message.what == 1001)
                {
                    mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
                    if (mainActivity.globalValue.isNetworkAvailable(mainActivity))
                    {
                        if ((mainActivity.globalValue.loginToken == null) || (mainActivity.globalValue.loginToken.isEmpty()))
                        {
                            // The retry passes HomeFragment's page id as the current page, not
                            // getReaderType().
                            FragmentUtils.FragmentSwitcher.switchPage(mainActivity, HomeFragment.getPageId(), EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
                            return;
                        }
                        MainActivity.openEditorPage(mainActivity, mainActivity.appContext);
                        return;
                    }
                    // Still offline: the notice view flashes for 300 ms (0 is VISIBLE, 8 is GONE)
                    // and the gate stays open.
                    mainActivity.globalValue.noticeView.setVisibility(0);
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            mainActivity.globalValue.noticeView.setVisibility(8);
                        }
                    }, 300L);
                }
            }
        };
        // Shown while waiting for the refresh button; the retry handler above does not hide it
        // again.
        this.mainActivity.globalValue.loadingView.setVisibility(0);
        this.mainActivity.globalValue.homeIcon.setImageResource(R.drawable.icon_store);
        this.mainActivity.globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
        this.mainActivity.globalValue.createIcon.setImageResource(R.drawable.icon_createon);
        this.mainActivity.globalValue.messageIcon.setImageResource(R.drawable.icon_message);
        this.mainActivity.globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
        this.mainActivity.globalValue.homeText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
        this.mainActivity.globalValue.bookcaseText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
        this.mainActivity.globalValue.createText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.orange));
        this.mainActivity.globalValue.messageText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
        this.mainActivity.globalValue.mineText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
      }
      // Runs on every accepted tap, including the offline path where the gate was already
      // reopened.
      new Handler().postDelayed(new Runnable()
      {
          @Override
          public final void run()
          {
              mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
          }
      }, 300L);
    }
  }
}
