package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class MainActivity$90 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$90(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // loadingFlag gates tab taps. It is cleared here and set again 300 ms later, so a second tap
    // in that window does nothing.
    if (this.mainActivity.globalValue.loadingFlag.booleanValue()) {
      this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(false);
      this.mainActivity.homeIcon.setImageResource(R.drawable.icon_storeon);
      this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcase);
      this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
      this.mainActivity.chatIcon.setImageResource(R.drawable.icon_message);
      this.mainActivity.appLogo.setImageResource(R.drawable.icon_mine);
      // Orange marks the selected tab and black marks the rest.
      this.mainActivity.homeIconText.setTextColor(this.mainActivity.orangeColor);
      this.mainActivity.bookIconText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTab.setTextColor(this.mainActivity.blackColor);
      this.mainActivity.bookcaseTabLabel.setTextColor(this.mainActivity.blackColor);
      // Already on Home, so no switch is made and the gate reopens at once; the delayed reset
      // below still runs.
      if (this.mainActivity.globalValue.getReaderType() == PageTypes.PageType.HomeFragment) {
        Log.d("取消換頁動作", "當前頁面已是 : HomeFragment");
        this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
      } else {
        FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), HomeFragment.newInstance(), HomeFragment.getPageId());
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
