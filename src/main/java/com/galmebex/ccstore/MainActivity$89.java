package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class MainActivity$89 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$89(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Falls back to the bookcase when the network fails. It does not check the loadingFlag gate
    // that the tab listeners use; it reopens it instead.
    Log.d("MainActivity", "前往書櫃");
    this.mainActivity.globalValue.networkWarningShown = Boolean.valueOf(true);
    this.mainActivity.globalValue.loadingFlag = Boolean.valueOf(true);
    Log.d("MainActivity", "網路異常時導向書櫃");
    // Bookcase is the only highlighted tab. These are globalValue's views, not the MainActivity
    // fields the tab listeners use.
    this.mainActivity.globalValue.homeIcon.setImageResource(R.drawable.icon_store);
    this.mainActivity.globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcaseon);
    this.mainActivity.globalValue.createIcon.setImageResource(R.drawable.icon_create);
    this.mainActivity.globalValue.messageIcon.setImageResource(R.drawable.icon_message);
    this.mainActivity.globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
    this.mainActivity.globalValue.homeText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
    this.mainActivity.globalValue.bookcaseText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.orange));
    this.mainActivity.globalValue.createText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
    this.mainActivity.globalValue.messageText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
    this.mainActivity.globalValue.mineText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
    this.mainActivity.globalValue.readerType = PageTypes.PageType.SecondBookCase;
    FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), PageTypes.PageType.SecondBookCase, SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
  }
}
