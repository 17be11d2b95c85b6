/*
 * Shows the about-us page. onCreateView inflates the layout, stores the application's
 * MyGlobalValue and clears globals.loadingFlag. onActivityCreated, which the fragment lifecycle
 * runs afterwards, installs a Handler as globals.handler and builds the views and listeners. After
 * globals.loadingDelay it sets loadingFlag back to true and clickCount to 0. initViews hides
 * globals.contentRoot, sizes a placeholder to the system status bar height and loads a rounded
 * image. bindListeners wires the back button to a single delayed onBackPressed guarded by
 * loadingFlag and clickCount.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.myutil.RoundedCornersTransformation;

public final class UserInformationAboutUsFragment extends Fragment {
    private View rootView;
    private MyGlobalValue globals;

    private ImageView backButton;
    private ImageView searchButton;
    private TextView termsText;
    private ImageView coverImage;
    private FrameLayout statusBar;

    public static UserInformationAboutUsFragment newInstance() {
        return new UserInformationAboutUsFragment();
    }

    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.UserInformationAboutUs;
    }

    private void initViews() {
        // Records this page as the current reader type in a static field that other pages can
        // read.
        MyGlobalValue.readerType = PageTypes.PageType.UserInformationAboutUs;
        globals.contentRoot.setVisibility(View.GONE);

        // The height comes from the platform's "status_bar_height" dimen; if it is not found the
        // lookup throws, which the catch in onActivityCreated absorbs on the first call.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        statusBar = (FrameLayout) rootView.findViewById(R.id.UserInformationAboutUs_statusbar);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        // LinearLayout.LayoutParams requires the placeholder's parent to be a LinearLayout.
        statusBar.setLayoutParams(params1);

        // From Lollipop on, content is laid out behind a transparent status bar, and the sized
        // placeholder keeps the page's top clear of it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }

        backButton = (ImageView) rootView.findViewById(R.id.UserInformationAboutUs_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);
        searchButton = (ImageView) rootView.findViewById(R.id.UserInformationAboutUs_TopLayout_search);
        termsText = (TextView) rootView.findViewById(R.id.UserInformationAboutUs_TermsOfService_Text);
        coverImage = (ImageView) rootView.findViewById(R.id.UserInformationAboutUs_Image);

        Picasso.with(getContext())
                .load(R.drawable.email)
                .transform(new RoundedCornersTransformation(20))
                .into(coverImage);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformationAboutUs", "onClick --> 左上角返回 ");
                // Every tap raises clickCount, but only the tap that makes it exactly 1 while
                // loadingFlag is true goes back. Starting from 0, the first tap gives 1 and
                // proceeds, and a second gives 2 and is ignored. Only the delayed reset in
                // onActivityCreated sets clickCount back to 0.
                globals.clickCount = globals.clickCount + 1;
                // do once for multiple clicks
                if(globals.loadingFlag && globals.clickCount == 1) {
                    // loadingFlag stays false for the whole backDelay wait and is restored just
                    // before onBackPressed runs.
                    globals.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globals.loadingFlag = true;
                            MainActivity mainActivity = (MainActivity) getActivity();
                            // getActivity() returns null once the fragment is detached, and the
                            // back press is then skipped; otherwise the host must be a
                            // MainActivity for the cast to succeed.
                            if (mainActivity != null) {
                                mainActivity.onBackPressed();
                            }
                        }
                    }, globals.backDelay);
                }
            }
        });

        // The search and terms taps only log.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformationAboutUs", "onClick --> 右上角搜尋 ");
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("UserInformationAboutUs", "onClick --> 服務條款 ");
            }
        });
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Message 1001 hides the shared loading view, sets loadingFlag and rebuilds the views
            // and listeners; any other what value is ignored. The no-argument Handler binds to the
            // looper of the thread running this callback.
            Handler loadingHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1001:
                            // 關閉Loading
                            globals.loadingView.setVisibility(View.GONE);
                            globals.loadingFlag = true;
                            initViews();
                            bindListeners();
                    }
                }
            };
            // Stored in globals so other code can send it message 1001.
            globals.handler = loadingHandler;
            initViews();
            bindListeners();

            // 再次恢復
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Until this runs, loadingFlag is still false from onCreateView, so back taps
                    // only raise clickCount, and this reset clears them.
                    globals.loadingFlag = true;
                    globals.clickCount = 0;
                }
            }, globals.loadingDelay);
        }catch(Exception e) {
            // Any exception from the setup above is logged with a fixed message and otherwise
            // swallowed.
            Log.d("UserInformationAboutUs", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_userinformationaboutus, container, false);
        // globals is set here because initViews and bindListeners, which run later in
        // onActivityCreated, depend on it.
        globals = (MyGlobalValue) (getActivity()).getApplication();
        globals.loadingFlag = false;
        return rootView;
    }
}
