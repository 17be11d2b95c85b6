package com.galmebex.ccstore;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class MainActivity$93 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$93(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    if (this.mainActivity.globalValue.loadingFlag.booleanValue()) {
      this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(false);
      if (this.mainActivity.globalValue.loginToken != null) {
        MyGlobalValue value = this.mainActivity.globalValue;
      }
      // Message tab: chatIcon gets the "on" icon, and bookcaseTab is the text set to orange.
      this.mainActivity.homeIcon.setImageResource(R.drawable.icon_store);
      this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcase);
      this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
      this.mainActivity.chatIcon.setImageResource(R.drawable.icon_messageon);
      this.mainActivity.appLogo.setImageResource(R.drawable.icon_mine);
      this.mainActivity.homeIconText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookIconText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTab.setTextColor(this.mainActivity.orangeColor);
      this.mainActivity.bookcaseTabLabel.setTextColor(this.mainActivity.blackColor);
      // Unlike the create tab, icons change before the network check, so they update even when
      // offline.
      if (this.mainActivity.globalValue.isNetworkAvailable(this.mainActivity)) {
        if (this.mainActivity.globalValue.getReaderType() != PageTypes.PageType.MessageFragment) {
          FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), MessageFragment.newInstance(), MessageFragment.getPageType());
        } else {
          // Already on messages, so there is no switch; the loading view is hidden and the gate
          // reopens here.
          Log.d("取消換頁動作", "當前頁面已是 : MessageFragment");
          this.mainActivity.globalValue.loadingView.setVisibility(8);
          this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
        }
      } else {
        // Handles the retry message (1001) sent by the refresh button.
        this.mainActivity.globalValue.handler = new Handler() {
          @Override
          public final void handleMessage(Message message) {
            if (message.what == 1001) {
              mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
              if (mainActivity.globalValue.isNetworkAvailable(mainActivity)) {
                // The loading view is hidden before switching to messages once the network is
                // back.
                mainActivity.globalValue.loadingView.setVisibility(8);
                FragmentUtils.FragmentSwitcher.switchPage(mainActivity, mainActivity.globalValue.getReaderType(), MessageFragment.newInstance(), MessageFragment.getPageType());
              } else {
                mainActivity.globalValue.noticeView.setVisibility(0);
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                    mainActivity.globalValue.noticeView.setVisibility(8);
                  }
                }, 300L);
              }
            }
          }
        };
        // Shown until a successful retry hides it.
        this.mainActivity.globalValue.loadingView.setVisibility(0);
      }
      new Handler().postDelayed(new Runnable() {
        @Override
        public final void run() {
          mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
        }
      }, 300L);
    }
  }
}
