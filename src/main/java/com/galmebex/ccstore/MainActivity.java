package com.galmebex.ccstore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.LocaleActivity;

import java.util.Locale;

/**
 * The launcher: one fragment slot (fragment_layout) under a top bar, five bottom tabs and the
 * overlays the pages share.
 */
public class MainActivity extends LocaleActivity {

    MyGlobalValue globalValue;
    FragmentManager fragmentManager;
    Context appContext;
    Handler handler;
    View backAction;

    // Bottom tabs: Store, Bookcase, Create, Messages, Mine.
    ImageView homeIcon, bookIcon, createTabIcon, chatIcon, appLogo;
    TextView homeIconText, bookIconText, createTabText, bookcaseTab, bookcaseTabLabel;
    int orangeColor, blackColor;

    @Override
    protected Locale getLocale() {
        return Locale.TAIWAN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalValue = (MyGlobalValue) getApplication();
        MyGlobalValue.activity = this;
        setContentView(R.layout.activity_main);
        appContext = createLocalizedContext();
        handler = new Handler();
        orangeColor = getResources().getColor(R.color.orange);
        blackColor = getResources().getColor(R.color.black);
        fragmentManager = getSupportFragmentManager();
        globalValue.fragmentManager = fragmentManager;
        globalValue.handler = handler;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        globalValue.isTablet = Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;

        backAction = findViewById(R.id.main_back);
        globalValue.loadingView = findViewById(R.id.main_loading);
        globalValue.bottomBar = findViewById(R.id.main_bottom_bar);
        globalValue.contentRoot = (LinearLayout) globalValue.bottomBar;

        homeIcon = (ImageView) findViewById(R.id.main_tab_store_icon);
        bookIcon = (ImageView) findViewById(R.id.main_tab_bookcase_icon);
        createTabIcon = (ImageView) findViewById(R.id.main_tab_create_icon);
        chatIcon = (ImageView) findViewById(R.id.main_tab_message_icon);
        appLogo = (ImageView) findViewById(R.id.main_tab_mine_icon);
        homeIconText = (TextView) findViewById(R.id.main_tab_store_text);
        bookIconText = (TextView) findViewById(R.id.main_tab_bookcase_text);
        createTabText = (TextView) findViewById(R.id.main_tab_create_text);
        bookcaseTab = (TextView) findViewById(R.id.main_tab_message_text);
        bookcaseTabLabel = (TextView) findViewById(R.id.main_tab_mine_text);
        globalValue.homeIcon = homeIcon;
        globalValue.bookcaseIcon = bookIcon;
        globalValue.createIcon = createTabIcon;
        globalValue.messageIcon = chatIcon;
        globalValue.mineIcon = appLogo;
        globalValue.homeText = homeIconText;
        globalValue.bookcaseText = bookIconText;
        globalValue.createText = createTabText;
        globalValue.messageText = bookcaseTab;
        globalValue.mineText = bookcaseTabLabel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
