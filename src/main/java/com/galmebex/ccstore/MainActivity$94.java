package com.galmebex.ccstore;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class MainActivity$94 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$94(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Mine tab, under the same 300 ms tap gate; its icon and bookcaseTabLabel are highlighted.
    if (this.mainActivity.globalValue.loadingFlag.booleanValue())
    {
      this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(false);
      this.mainActivity.homeIcon.setImageResource(R.drawable.icon_store);
      this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcase);
      this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
      this.mainActivity.chatIcon.setImageResource(R.drawable.icon_message);
      this.mainActivity.appLogo.setImageResource(R.drawable.icon_mineon);
      this.mainActivity.homeIconText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookIconText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTab.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTabLabel.setTextColor(this.mainActivity.orangeColor);
      // Logged in: opens user info with no network check and no check for already being on this
      // page.
      if ((this.mainActivity.globalValue.loginToken != null) && (!this.mainActivity.globalValue.loginToken.isEmpty()))
      {
        FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), this.mainActivity.globalValue.getReaderType(), UserInfoFragment.newInstance(), UserInfoFragment.getPageType());
      }
      else if (this.mainActivity.globalValue.isNetworkAvailable(this.mainActivity))
      {
        // Login opens with UserInformation_v1 as the pending page. The offline retry below calls
        // openLoginFragment without setting it.
        this.mainActivity.globalValue.pendingPage = PageTypes.PageType.UserInformation_v1;
        this.mainActivity.openLoginFragment();
      }
      else
      {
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
                        mainActivity.globalValue.loadingView.setVisibility(8);
                        mainActivity.openLoginFragment();
                        return;
                    }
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
        // Shown until a successful retry hides it.
        this.mainActivity.globalValue.loadingView.setVisibility(0);
      }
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
