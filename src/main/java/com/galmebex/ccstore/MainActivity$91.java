package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class MainActivity$91 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$91(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Same 300 ms tap gate as the Home tab, but here the bookcase icon and text are highlighted.
    if (this.mainActivity.globalValue.loadingFlag.booleanValue()) {
      this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(false);
      this.mainActivity.homeIcon.setImageResource(R.drawable.icon_store);
      this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcaseon);
      this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
      this.mainActivity.chatIcon.setImageResource(R.drawable.icon_message);
      this.mainActivity.appLogo.setImageResource(R.drawable.icon_mine);
      this.mainActivity.homeIconText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookIconText.setTextColor(this.mainActivity.orangeColor);
      this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTab.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTabLabel.setTextColor(this.mainActivity.blackColor);
      if (this.mainActivity.globalValue.getReaderType() == PageTypes.PageType.SecondBookCase) {
        Log.d("取消換頁動作", "當前頁面已是 : SecondBookCase");
        // Already on the bookcase, so no switch follows. The loading view is hidden (8 is
        // View.GONE) and the gate reopens at once.
        this.mainActivity.globalValue.loadingView.setVisibility(8);
        this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
      } else {
        FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
      }
      // Re-enable tab clicks shortly after the switch.
      new Handler().postDelayed(new Runnable() {
        @Override
        public final void run() {
          mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
        }
      }, 300L);
    }
  }
}
