/*
 * Shows an author's sales statistics: a count of listed books for a chosen period and a one-column
 * list of each book's title, author, charge, status, shelf and publish-time fields.
 * onActivityCreated runs initViews and bindListeners, and initViews starts loadStatistics.
 * loadStatistics sends the account and a period in days and, on a "200" reply, walks the returned
 * list with a self-reposting runnable. For each entry getSpecificBook fetches details, inserts or
 * updates the local BookRecord for that book and key, saves a cover on a worker thread and fills
 * the parallel arrays, while the shared ready flag makes the walk wait for each reply. When the
 * walk passes the end it hands the arrays to SalesStatisticsAdapter, and one Dialog is reused for
 * both the period picker and the help note.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SalesStatisticsFragment extends Fragment
{
    /**
     * Holds the most recent fragment made by newInstance; each call overwrites it with the new
     * one.
     */
    private static Fragment instance;
    /**
     * Builds a fragment with no arguments and records it in instance before returning it.
     */
    public static SalesStatisticsFragment newInstance()
    {
        SalesStatisticsFragment fm = new SalesStatisticsFragment();
        instance = fm;
        return fm;
    }

    /**
     * Inflated in onCreateView; initViews looks up every view from it, and the back button uses
     * its window token to hide the keyboard.
     */
    private View rootView;
	/**
	 * Application object cast in onCreateView; it carries state shared beyond this screen, such as
	 * loadingFlag, clickCount, the message handler, the mask and loading views, the product DAO,
	 * the account and the login token.
	 */
	MyGlobalValue globalValue;
    private FrameLayout statusBarLayout;
    private LinearLayout contentLayout;
    private RelativeLayout topLayout;

    private ImageView backButton;
    private ImageView questionMarkButton;
    private TextView countText;
    private RelativeLayout selectTypeLayout;
    private TextView selectTypeText;

    /**
     * Five period labels filled in initViews; position 0 to 4 stands for 7, 30, 90, 180 and 365
     * days, both in the radio pre-check and in the OK handler.
     */
    private ArrayList<String> periodOptions;
    /**
     * Days of the selected period, as a string that the statistics request sends; initViews
     * replaces the "0" with "7" before the first load.
     */
    private String period = "0";
    /**
     * Single dialog built in initViews and shared by the period picker and the help note; each
     * click handler rewrites the shared views it needs before showing it.
     */
    private Dialog dialog;
    private RadioGroup radioGroup;

    private Boolean enabled = true;

    private RecyclerView recyclerView;
    /**
     * Created on the first finished walk and reused afterwards through updateData, so later period
     * changes refill the same adapter.
     */
    SalesStatisticsAdapter adapter;
    /**
     * Rebuilt empty on each statistics reply; getSpecificBook appends one title per successful
     * detail reply, in reply order rather than by list position.
     */
    ArrayList<String> titleList;
    // 設定欲找尋的資料
    String[] titles;
    /**
     * With titles above, these are parallel arrays sized to the list length on each statistics
     * reply; getSpecificBook writes only slot position, and a slot stays null when its detail
     * request fails.
     */
    String[] authors;
    String[] charges;
    String[] statuses;
    String[] shelves;
    String[] publishTimes;

    /**
     * Gate between refreshTask and getSpecificBook: a tick sets it false when it sends a detail
     * request, and the detail reply handler sets it back to true.
     */
    Boolean ready = true;
    /**
     * List position of the next detail request; reset to 0 at the start of each statistics reply
     * and again when the walk ends.
     */
    private int index = 0;

    /**
     * Sets up the screen and starts the first load; it runs from onActivityCreated and again on
     * message 1001, so each call also builds a fresh dialog and sends a fresh request.
     */
    private void initViews()
    {
        // Records this page type in the shared readerType, the same value getPageType returns.
        MyGlobalValue.readerType = PageType.UserInformation_v1_SalesStatistics;

        globalValue.contentRoot.setVisibility(View.VISIBLE);

        int statusBarHeight = 0;
        // Reads the platform's status_bar_height dimension so the top spacer matches the status
        // bar exactly; the spacer keeps the top bar clear of the status bar once the window lays
        // out behind it.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarLayout = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_statusbar);
        RelativeLayout.LayoutParams statusBarParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(statusBarParam);
        // setStatusBarColor exists from Lollipop on; on older versions the window flags are left
        // alone while the spacer still takes the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //設定狀態列透明
            Window mWindow = getActivity().getWindow();
            // Translucent status must be cleared and system bar backgrounds enabled for
            // setStatusBarColor to take effect; the fullscreen and stable layout flags let content
            // draw behind the bar, which is why the spacer above is needed.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }

        // Attaches the swipe-back layout to the activity returned by MyGlobalValue.getActivity()
        // so the page can be dismissed by swiping.
        SwipeBackLayout_V1 mSwipeBackLayout_V1 = rootView.findViewById(R.id.base_v1);
        mSwipeBackLayout_V1.attachActivity(MyGlobalValue.getActivity());

        contentLayout = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_Content);

        contentLayout = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_Content);
        topLayout = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_TopLayout);
        backButton = rootView.findViewById(R.id.x_btn);
        // Enlarges the back button's tap area through the shared helper.
        MyGlobalValue.expandTouchArea(backButton);
        countText = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_Content_count);
        // Shows zero until a statistics reply sets the list length.
        countText.setText("0");

        selectTypeLayout = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_Content_selectType_layout);
        selectTypeText = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_Content_selectType);
        // The label is periodOptions position 0, which pairs with the "7" set below before the
        // first load.
        selectTypeText.setText("近七天");

        questionMarkButton = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_TopLayout_QuestionMark);

        recyclerView = rootView.findViewById(R.id.UserInformation_v1_SalesStatistics_RecyclerView);
        // A staggered grid with one vertical column lays items out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setAutoMeasureEnabled(true);
        // Fixed size tells RecyclerView that adapter changes do not resize it; nested scrolling
        // off stops it passing scroll deltas to a nested-scrolling parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Order matters: position i here pairs with the day values checked in the pre-check and
        // mapped in the OK handler.
        periodOptions = new ArrayList<String>(Arrays.asList("近七天", "近一個月", "近三個月", "近六個月", "近一年"));
        dialog = null;
        // The dialog uses the shared customerdialog layout, which holds the radio group, the help
        // text and the OK and cancel buttons.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.customerdialog);

        // First load passes loadingFlag false, which maps to request type "0" in loadStatistics;
        // later period changes pass true.
        period = "7";
        loadStatistics(getContext(), period, false);
    }

    /**
     * Wires the back button, the period picker and the help button; it must run after initViews
     * because it uses the views and the dialog that initViews looks up or creates.
     */
    private void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("UserInformation_v1_SalesStatistics", "onClick --> 左上角返回 ");
                // clickCount counts presses since the last reset (in this file only the delayed
                // step in onActivityCreated resets it to 0), and the back action runs only for the
                // first press while loadingFlag is true. A second tap before a reset sees
                // clickCount 2 and does nothing.
                globalValue.clickCount++;
                if (globalValue.loadingFlag && globalValue.clickCount == 1)
                {
                    // Clearing loadingFlag until the delayed step restores it keeps other code
                    // that checks the flag from acting during the exit.
                    globalValue.loadingFlag = false;
                    // 設定收合鍵盤
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before leaving in case an input on the window still
                    // has focus.
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // After backDelay, restores loadingFlag and asks the hosting MainActivity to
                    // go back; the null check skips that when the fragment was detached during the
                    // wait.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            globalValue.loadingFlag = true;

                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        selectTypeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Log.d("UserInformation_v1_SalesStatistics", "測試對話框功能");
                // One-element array so the anonymous listeners below can write the choice; it
                // starts as "" on each opening, so pressing OK without touching an option matches
                // no label and nothing reloads.
                final String[] selected = {""};
                ArrayList<String> radioList = new ArrayList<String>();
                // radioList refers to the same list as periodOptions.
                radioList = periodOptions;
                radioGroup = dialog.findViewById(R.id.radio_group);
                // The dialog is reused, so buttons from the previous opening, or an empty group
                // left by the help note, are cleared before rebuilding.
                radioGroup.removeAllViews();
                //動態添加RadioButton
                for (int i = 0; i < radioList.size(); i++)
                {
                    RadioButton radioButton = new RadioButton(getActivity());
                    radioButton.setButtonDrawable(R.drawable.radio);

                    radioButton.setPadding(40,20,0,20);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.H3));
                    radioButton.setText(radioList.get(i));
                    // The id equals the position, which lets onCheckedChanged use checkedId
                    // directly as the child index.
                    radioButton.setId(i);
                    radioGroup.addView(radioButton);

                    // Pre-checks the button for the current period, e.g. period "90" checks
                    // position 2, 近三個月. This happens before this opening's listener is attached
                    // below, so the pre-check does not write this opening's selected.
                    if ((period.equals("7") && i == 0) || (period.equals("30") && i == 1) ||
                            (period.equals("90") && i == 2) || (period.equals("180") && i == 3) ||
                            (period.equals("365") && i == 4))
                    {
                        radioButton.setChecked(true);
                    }
                }

                TextView dialogTextView = dialog.findViewById(R.id.dialog_tv);
                // The help text shares this dialog; hiding it and placing the button row directly
                // under the radio group with a 10 dp top margin undoes the help note's layout.
                dialogTextView.setVisibility(View.GONE);

                RelativeLayout radioButtonLayout = dialog.findViewById(R.id.radio_button_layout);
                RelativeLayout.LayoutParams radioButtonLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                radioButtonLayoutLp.setMargins(0, Math.round(MyGlobalValue.dpToPx(10, getContext())), 0, 0);
                radioButtonLayoutLp.addRule(RelativeLayout.BELOW, R.id.radio_group);
                radioButtonLayout.setLayoutParams(radioButtonLayoutLp);

                RelativeLayout mainLayout = dialog.findViewById(R.id.dialog_mainLayout);
                // Only below Lollipop and only when legacyMarginFlag is set, the main layout gets
                // 20 dp side margins and 30 dp top and bottom margins.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && globalValue.legacyMarginFlag)
                {
                    LinearLayout.LayoutParams mainLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    mainLayoutLp.setMargins(Math.round(MyGlobalValue.dpToPx(20, getContext())), Math.round(MyGlobalValue.dpToPx(30, getContext())), Math.round(MyGlobalValue.dpToPx(20, getContext())), Math.round(MyGlobalValue.dpToPx(30, getContext())));
                    mainLayout.setLayoutParams(mainLayoutLp);
                }
                // Shown before the listeners are attached, but they are set in the same click
                // handler, so they are in place before any tap can reach the dialog.
                dialog.show();
                RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener()
                {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        //將被選中項目ID設置為RadioGroup選中項目
                        int radioButtonId = group.getChildCount();
                        Log.e("UserInformation_v1_SalesStatistics", "A 狀態變更項目 : " + String.valueOf(checkedId));

                        // Works because ids were set to positions: the child at checkedId is the
                        // tapped button, and its label is kept for the OK handler.
                        RadioButton rb = (RadioButton) group.getChildAt(checkedId);
                        selected[0] = rb.getText().toString();
                        rb.setChecked(true);
                    }
                };
                //給RadioGroup添加監聽器
                radioGroup.setOnCheckedChangeListener(listener);

                // Made visible here because the help path hides it on the same dialog.
                TextView cancle = dialog.findViewById(R.id.radio_group_cancle);
                cancle.setVisibility(View.VISIBLE);
                cancle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.e("selected RadioButton->", "取消 " + (selected[0]));
                        // Closes the dialog without changing period or reloading.
                        dialog.dismiss();
                    }
                });

                TextView ok = dialog.findViewById(R.id.radio_group_ok);
                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.e("selected RadioButton->", "確定 " + (selected[0]));
                        // Dismisses first; then, when the stored label is one of the five options,
                        // sets the matching period, shows the label and reloads. Example: picking
                        // 近一年 at position 4 sets "365".
                        dialog.dismiss();

                        if(selected[0] == periodOptions.get(0))
                        {
                            period = "7";
                            selectTypeText.setText(selected[0]);
                            // Passing true makes loadStatistics use request type "1" instead of
                            // the "0" of the first load.
                            loadStatistics(getContext(), period, true);
                        }
                        else if(selected[0] == periodOptions.get(1))
                        {
                            period = "30";
                            selectTypeText.setText(selected[0]);
                            loadStatistics(getContext(), period, true);
                        }
                        else if(selected[0] == periodOptions.get(2))
                        {
                            period = "90";
                            selectTypeText.setText(selected[0]);
                            loadStatistics(getContext(), period, true);
                        }
                        else if(selected[0] == periodOptions.get(3))
                        {
                            period = "180";
                            selectTypeText.setText(selected[0]);
                            loadStatistics(getContext(), period, true);
                        }
                        else if(selected[0] == periodOptions.get(4))
                        {
                            period = "365";
                            selectTypeText.setText(selected[0]);
                            loadStatistics(getContext(), period, true);
                        }
                    }
                });
            }
        });

        // Turns the shared dialog into a note: shows the help text, places the buttons 20 dp below
        // it, empties the radio group and hides cancel, so OK, which only closes, is the one
        // button left.
        questionMarkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("UserInformation_v1_SalesStatistics", "onClick --> 右上角問號 ");
                TextView d = dialog.findViewById(R.id.dialog_tv);
                d.setVisibility(View.VISIBLE);
                d.setText("此表扣點數僅供參考，實際營收仍以作品營收顯示為準。");

                RelativeLayout radioButtonLayout = dialog.findViewById(R.id.radio_button_layout);
                RelativeLayout.LayoutParams radioButtonLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                radioButtonLayoutLp.setMargins(0, Math.round(MyGlobalValue.dpToPx(20, getContext())), 0, 0);
                radioButtonLayoutLp.addRule(RelativeLayout.BELOW, R.id.dialog_tv);
                radioButtonLayout.setLayoutParams(radioButtonLayoutLp);

                radioGroup = dialog.findViewById(R.id.radio_group);
                // Emptying the group leaves no options in the note; the period picker rebuilds
                // them on its next opening.
                radioGroup.removeAllViews();
                dialog.show();

                TextView cancle = dialog.findViewById(R.id.radio_group_cancle);
                // Cancel is hidden here though a listener is still set for it.
                cancle.setVisibility(View.GONE);
                cancle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.e("selected RadioButton->", "取消 ");
                        dialog.dismiss();
                    }
                });

                TextView ok = dialog.findViewById(R.id.radio_group_ok);
                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.e("selected RadioButton->", "確定 ");
                        // Only closes the note; no period or data changes.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Static so callers can learn this screen's page type without an instance.
     */
    public static PageType getPageType()
    {
        return PageType.UserInformation_v1_SalesStatistics;
    }


    /**
     * This override and onStart, onResume, onPause and onStop only log and call through to
     * Fragment; setup lives in onCreateView and onActivityCreated.
     */
    @Override
    public void onAttach(Activity activity)
    {
        Log.i("UserInformation_v1_SalesStatistics", "onAttach()............");
        super.onAttach(activity);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i("UserInformation_v1_SalesStatistics", "onStart()............");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("UserInformation_v1_SalesStatistics", "onResume()............");

    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i("UserInformation_v1_SalesStatistics", "onPause()............");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i("UserInformation_v1_SalesStatistics", "onStop()............");
    }

    /**
     * Setup runs here, after onCreateView has set rootView and globalValue, both of which
     * initViews needs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // Stored in globalValue.handler so message 1001 can run setup again. It hides the
            // login prompt, rebuilds views and listeners (including a new dialog and a new load),
            // and hides the loading views.
            Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Only message 1001 is handled; any other message is ignored.
                    if(msg.what == 1001)
                    {
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        bindListeners();
                        globalValue.hideLoadingViews();
                    }
                }
            };
            // Registered before setup so a 1001 sent while the first load is running reaches this
            // fragment.
            globalValue.handler = handler;

            initViews();
            bindListeners();
            // After fadeOutView come two chained delays of loadingDelay each: the first re-enables
            // loadingFlag and resets clickCount so the back button works, the second hides the
            // loading views. With loadingDelay 500 ms, back works after 500 ms and the loading
            // views go after 1000 ms.
            globalValue.fadeOutView();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.hideLoadingViews();
                        }
                    }, globalValue.loadingDelay);
                }
            }, globalValue.loadingDelay);
        }
        catch (Exception e)
        {
            // Any exception from setup is only logged, which can leave the screen partly set up.
            Log.d("UserInformation_v1_SalesStatistics", "onActivityCreated Exception");
        }
    }

    /**
     * Like the earlier lifecycle overrides, onDetach, onDestroyView and onDestroy only log and
     * call through.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.i("UserInformation_v1_SalesStatistics", "onDetach()............");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.i("UserInformation_v1_SalesStatistics", "onDestroyView()............");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("UserInformation_v1_SalesStatistics", "onDestroy()............");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_salesstatistics, container, false);
        // The application object must be a MyGlobalValue; the cast throws otherwise.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Stays false until onActivityCreated's first delay, so back presses before then are
        // ignored.
        globalValue.loadingFlag = false;

        // Records a screen view for this page with the analytics tracker.
        GaTracker.trackScreenView(getContext(), "我的/作者/銷售統計");
        return  rootView;
    }

    /**
     * Walk runnable of the latest statistics reply; each new reply replaces it, and an older
     * runnable that finds itself no longer stored here stops on its next tick, so one walk runs at
     * a time.
     */
    private Runnable refreshTask;

    /**
     * Used from the cover worker thread; it posts to the main looper because views may only be
     * touched on the UI thread.
     */
    private void hideMaskOnMainThread()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                globalValue.maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the statistics list for the shared account and the given period; loadingFlag picks
     * request type "1" or "0". The parameter period, not the field, is what the params provider
     * sends.
     */
    private void loadStatistics(Context context, final String period, Boolean loadingFlag) {

        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "period"};
            }

            @Override
            public String[] getParamValues() {
                // The account comes from shared state at the moment the task asks for values.
                return new String[]{globalValue.account, period};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // A null reply means no response came back; a toast asks the user to check the
                    // network.
                    if (response != null)
                    {
                        JSONObject obj = new JSONObject(response);
                        // Only status "200" proceeds; any other value shows a generic toast and
                        // leaves the earlier list on screen.
                        String status = obj.getString("status");
                        if(status.equals("200"))
                        {
                            try
                            {
                                JSONArray jsonList = obj.getJSONArray("list");
                                // The raw list is also kept in globalValue.salesData.
                                globalValue.salesData = jsonList;
                                // The count shows the list length right away, before any detail
                                // reply arrives.
                                countText.setText(jsonList.length() + "");
                                titleList = new ArrayList<String>();
                                // Replacing the arrays makes a pending detail reply from an older
                                // walk see a different titles and drop itself.
                                titles = new String[jsonList.length()];
                                authors = new String[jsonList.length()];
                                charges = new String[jsonList.length()];
                                statuses = new String[jsonList.length()];
                                shelves = new String[jsonList.length()];
                                publishTimes = new String[jsonList.length()];
                                // Records are keyed by the account when a non-empty login token
                                // exists, otherwise by "GUEST".
                                String key = globalValue.loginToken != null && !globalValue.loginToken.equals("") ?
                                        globalValue.account : "GUEST";
                                String timeStamp = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                                // Drops the last three characters; a 13-digit value keeps its
                                // first 10 digits, which Integer.parseInt below accepts as long as
                                // it stays under 2147483647.
                                String timeStampStr = timeStamp.substring(0, timeStamp.length()-3);
                                // The walk's ticks post to this handler, which belongs to the
                                // thread running onResponse.
                                Handler handler = new Handler();
                                final int totalCount = jsonList.length();
                                // Reset so the first tick starts at position 0 with the gate open.
                                index = 0;   // 紀錄現在指向第幾本書
                                ready = true;
                                // Walks the list one book at a time. Each tick starts one detail
                                // request for position index and then waits. ready is the gate:
                                // only getSpecificBook sets it back to true, once its response has
                                // been handled. Until then this runnable re-posts itself
                                // every 100 ms.
                                refreshTask = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // An older walk ends here once a later reply has replaced
                                        // refreshTask.
                                        if (refreshTask != this)
                                        {
                                            return;
                                        }
                                        Log.d("UserInformation_v1_SalesStatistics", "計時器迴圈:" + String.valueOf(ready) + " \\ 總數:" + totalCount + " \\ 第幾筆:" + index);

                                        if (ready)
                                        {
                                            // Closing the gate first means the next tick after a
                                            // sent request only re-posts, without sending another,
                                            // until getSpecificBook opens it.
                                            ready = false;

                                            try
                                            {
                                                // Example with totalCount 3: ticks send positions 0,
                                                // 1 and 2, each waiting for its reply; the next open
                                                // tick sees index 3 and finishes the walk.
                                                if (index < totalCount)
                                                {
                                                    Log.d("UserInformation_v1_SalesStatistics", "計時器運作中:" + String.valueOf(ready) + " \\ 總數:" + totalCount + " \\ 第幾筆:" + index);

                                                    // Looks up the local record by book id and key; the
                                                    // size picks the branch, and both branches fetch the
                                                    // book.
                                                    List<BookRecord> queryList = globalValue.productDao.findByProductAndAccount(jsonList.getJSONObject(index).getString("id"), key);
                                                    Log.d("size", String.valueOf(queryList.size()));
                                                    if (queryList.size() == 0)
                                                    {
                                                        // No local record yet: the detail reply will insert
                                                        // one.
                                                        getSpecificBook(context, jsonList.getJSONObject(index).getString("id"), index, key);
                                                    }
                                                    else
                                                    {
                                                        // stored times must parse as numbers before the book is fetched again
                                                        Integer.parseInt(timeStampStr);
                                                        // When a stored value is not numeric,
                                                        // NumberFormatException goes to the catch below,
                                                        // which only prints it; index does not advance and
                                                        // nothing re-posts, so the walk stops there with
                                                        // ready false.
                                                        Integer.parseInt(queryList.get(0).publishTime);
                                                        Integer.parseInt(timeStampStr);
                                                        Integer.parseInt(queryList.get(0).lastTime);
                                                        getSpecificBook(context, jsonList.getJSONObject(index).getString("id"), index, key);
                                                    }

                                                    // Advancing right after sending is fine because
                                                    // getSpecificBook received its own copy of the
                                                    // position.
                                                    index += 1; //移動指標
                                                    // Runs again in 100 ms and keeps waiting there while
                                                    // ready stays false.
                                                    handler.postDelayed(this, 100);
                                                }
                                                else    // 抓完資料了
                                                {
                                                    // Walk finished. An empty list lands here on the
                                                    // first tick and yields an adapter with zero items.
                                                    index = 0;
                                                    //把資料塞進畫面
                                                    if (adapter == null)
                                                    {
                                                        Log.d("UserInformation_v1_SalesStatistics", "new adapter");
                                                        // The adapter is made once per fragment; later walks
                                                        // hand in their new arrays through updateData.
                                                        adapter = new SalesStatisticsAdapter(getActivity(), getContext(), titles, authors, charges, statuses, shelves, publishTimes);
                                                    }
                                                    else
                                                    {
                                                        Log.d("UserInformation_v1_SalesStatistics", "notifyData adapter");
                                                        adapter.updateData(titles, authors, charges, statuses, shelves, publishTimes);
                                                    }
                                                    // Set each time the walk finishes, whether the
                                                    // adapter is new or refilled.
                                                    recyclerView.setAdapter(adapter);

                                                    // Hides the mask view once the list is in place.
                                                    globalValue.maskView.setVisibility(View.GONE);
                                                    //移除計時器
                                                    Log.d("UserInformation_v1_SalesStatistics", "停止計時器:" + String.valueOf(ready) + " \\ 總數:" + totalCount + " \\ 第幾筆:" + index);
                                                    Log.d("UserInformation_v1_SalesStatistics", "停止計時器 資料筆數 :" +titles.length);
                                                    // This branch does not re-post, and removeCallbacks
                                                    // also clears any pending post of the runnable.
                                                    handler.removeCallbacks(refreshTask);
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                // An error here comes after ready was set false and
                                                // nothing re-posts, so the walk ends at this
                                                // position.
                                                e.printStackTrace();
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            // Gate still closed: a detail reply is pending, so
                                            // check again in 100 ms.
                                            handler.postDelayed(this, 100);
                                        }
                                    }
                                };
                                // First tick runs 100 ms after the reply is handled.
                                handler.postDelayed(refreshTask, 100);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                        else
                        {
                            // Non-"200" status: only a toast; the old list and count text stay as
                            // they were.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }


                }
                catch (JSONException e)
                {
                    // A reply that is not valid JSON is only printed; no walk starts and the
                    // screen keeps its earlier state.
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // setRequestType returns the task that is configured and run next.
        task = task.setRequestType(loadingFlag ? "1":"0");
        // The login token travels as the request cookie.
        task.cookie = globalValue.loginToken;
        // Runs on the shared thread pool, so it is not queued behind other AsyncTasks on the
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ProductStatistics");

    }

        /**
         * Fetches one book's details, then inserts or updates its local record under (id, key). It
         * saves the cover on a background thread and writes the book's fields into the arrays at
         * position. Once the response is handled it sets ready so refreshTask moves on.
         */
        private void getSpecificBook(Context context, String id, int position, String key)
        {
            // Captures the arrays current when the request is sent; if a later statistics reply
            // has replaced titles when this reply arrives, the check below drops it.
            final String[] requestTitles = titles;
            ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                @Override
                public String[] getParamNames() {
                    return new String[]{"id"};
                }
                @Override
                public String[] getParamValues() {
                    return new String[]{id};
                }
            });
            task.responseListener = new ApiRequestTask.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // This return sits before the try, so the finally below does not run and the
                    // current walk's ready is left alone.
                    if (requestTitles != titles)
                    {
                        return;
                    }
                    try
                    {
                        if (response != null)
                        {
                            JSONObject obj = new JSONObject(response);
                            // Status is compared as text, so either the number 200 or the string
                            // "200" passes.
                            if (obj.get("status").toString().equals("200"))
                            {
                                Log.d("UserInformation_v1_SalesStatistics", "content : " + response);
                                // Stored in the shared bookDetailJson, which is the same object as
                                // obj; the insert and update below read their fields from it.
                                globalValue.bookDetailJson = obj;

                                // Queried again at reply time instead of reusing the timer's
                                // lookup, since the record may have changed meanwhile.
                                List<BookRecord> queryOutputList = globalValue.productDao.findByProductAndAccount(id, key);
                                Log.d("size", String.valueOf(queryOutputList.size()));

                                String timeStamp = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                                // Same three-character truncation as in loadStatistics; the result
                                // becomes the record's last update time.
                                String timeStampStr = timeStamp.substring(0, timeStamp.length()-3);

                                // 前次沒有建表格，新建表格
                                if(queryOutputList.size() == 0)
                                {
                                    // Arguments are positional and must follow insertProduct's
                                    // parameter order. Each get() throws JSONException when its
                                    // key is absent; then nothing is stored and the position stays empty.
                                    globalValue.productDao.insertProduct(
                                            id,		// 書本編號
                                            key,		// Account
                                            "false",
                                            "0",
                                            "0",
                                            "0",
                                            globalValue.bookDetailJson.get("title").toString(),     // title
                                            globalValue.bookDetailJson.get("imgcover").toString(),  // imgurl
                                            key + "/BookCover/", // 封面儲存路徑
                                            globalValue.bookDetailJson.get("author").toString(),
                                            globalValue.bookDetailJson.get("status_status").toString(),
                                            globalValue.bookDetailJson.get("publish_article").toString(),
                                            globalValue.bookDetailJson.get("words").toString(),
                                            globalValue.bookDetailJson.get("view").toString(),
                                            globalValue.bookDetailJson.get("collection").toString(),
                                            globalValue.bookDetailJson.get("share").toString(),
                                            globalValue.bookDetailJson.get("main_category").toString(),
                                            globalValue.bookDetailJson.get("sub_category").toString(),
                                            globalValue.bookDetailJson.get("authorize").toString(),
                                            globalValue.bookDetailJson.get("contenttype").toString(),
                                            globalValue.bookDetailJson.get("contentrating").toString(),
                                            globalValue.bookDetailJson.get("publishtime").toString(),
                                            globalValue.bookDetailJson.get("summary").toString(),
                                            globalValue.bookDetailJson.get("buy_point").toString(),
                                            globalValue.bookDetailJson.get("promotag").toString(),
                                            globalValue.bookDetailJson.get("is_charge").toString(),
                                            globalValue.bookDetailJson.get("is_shelf").toString(), // is_shelf
                                            "N",
                                            globalValue.bookDetailJson.get("read_prohibition").toString(), // read_prohibition
                                            "",
                                            timeStampStr,  // 最後更新時間
                                            globalValue.bookDetailJson.toString()
                                    );

                                }
                                else	// 查到表格了，更新就好
                                {
                                    // Updates the first matching record in place; fields not
                                    // assigned here keep their stored values, and the cover path
                                    // matches the one used on insert.
                                    queryOutputList.get(0).title = globalValue.bookDetailJson.get("title").toString();
                                    queryOutputList.get(0).imgcover = globalValue.bookDetailJson.get("imgcover").toString();
                                    queryOutputList.get(0).imgcoverPath = key + "/BookCover/";
                                    queryOutputList.get(0).author = globalValue.bookDetailJson.get("author").toString();
                                    queryOutputList.get(0).statusStatus = globalValue.bookDetailJson.get("status_status").toString();
                                    queryOutputList.get(0).publishArticle = globalValue.bookDetailJson.get("publish_article").toString();
                                    queryOutputList.get(0).words = globalValue.bookDetailJson.get("words").toString();
                                    queryOutputList.get(0).view = globalValue.bookDetailJson.get("view").toString();
                                    queryOutputList.get(0).collection = globalValue.bookDetailJson.get("collection").toString();
                                    queryOutputList.get(0).share = globalValue.bookDetailJson.get("share").toString();
                                    queryOutputList.get(0).mainCategory = globalValue.bookDetailJson.get("main_category").toString();
                                    queryOutputList.get(0).subCategory = globalValue.bookDetailJson.get("sub_category").toString();
                                    queryOutputList.get(0).authorize = globalValue.bookDetailJson.get("authorize").toString();
                                    queryOutputList.get(0).contentType = globalValue.bookDetailJson.get("contenttype").toString();
                                    queryOutputList.get(0).contentRating = globalValue.bookDetailJson.get("contentrating").toString();
                                    queryOutputList.get(0).publishTime = globalValue.bookDetailJson.get("publishtime").toString();
                                    queryOutputList.get(0).summary = globalValue.bookDetailJson.get("summary").toString();
                                    queryOutputList.get(0).buyPoint = globalValue.bookDetailJson.get("buy_point").toString();
                                    queryOutputList.get(0).promoTag = globalValue.bookDetailJson.get("promotag").toString();
                                    queryOutputList.get(0).isCharge = globalValue.bookDetailJson.get("is_charge").toString();
                                    queryOutputList.get(0).isShelf = globalValue.bookDetailJson.get("is_shelf").toString(); // is_shelf
                                    queryOutputList.get(0).readProhibition = globalValue.bookDetailJson.get("read_prohibition").toString(); // read_prohibition
                                    queryOutputList.get(0).jsonObjectString = globalValue.bookDetailJson.toString();
                                    queryOutputList.get(0).lastTime = timeStampStr;

                                    // Writes the changed record back through the DAO.
                                    globalValue.productDao.updateProduct(queryOutputList.get(0));
                                }

                                queryOutputList = globalValue.productDao.findByProductAndAccount(id, key);
                                Log.d("size", String.valueOf(queryOutputList.size()));
                                String urlcover = globalValue.bookDetailJson.get("imgcover").toString();
                                urlcover = "" + urlcover;
                                // Final copies so the worker thread's Runnable can use them.
                                final String finalUrlcover = urlcover;//儲存封面處理
                                final String webID = id;
                                // Cover saving runs off the main thread so download and
                                // compression do not block the UI; its outcome does not touch
                                // ready or the list arrays.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // 獲取網絡資源並封装成bmp
                                            Bitmap bitmap = globalValue.downloadBitmapWithTimeout(finalUrlcover);

                                            // The cover ends up under the external files directory
                                            // at key/BookCover/id/BookCover.jpg, e.g.
                                            // GUEST/BookCover/123/BookCover.jpg for a guest.
                                            String path = key + "/BookCover/"
                                                    + webID + "/";
                                            //setting locate
                                            String fileLocate = getActivity()
                                                    .getExternalFilesDir(path).getPath() + "/";
                                            // getActivity() above returns null once the fragment
                                            // is detached; the NullPointerException then reaches
                                            // the outer catch, which retries through Picasso, and
                                            // that path returns early when detached.
                                            File folderLocate = new File(fileLocate);
                                            // mkdir creates only the last directory level of the
                                            // path.
                                            if (!folderLocate.exists())
                                            {// check exists
                                                folderLocate.mkdir();// create folder
                                            }
                                            //setting file
                                            File imgFile = new File(getActivity()
                                                    .getExternalFilesDir(path).getPath() + "/", "BookCover.jpg");// 获取文件名和路径
                                            try
                                            {
                                                // The file is opened before the null check, so a
                                                // null bitmap still leaves an empty BookCover.jpg,
                                                // created or truncated.
                                                FileOutputStream fileOutputStream = new FileOutputStream(imgFile);// 实例化文件流，参数是上面定下的路径
                                                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                                                if (bitmap != null)
                                                {
                                                    //縮小圖片大小 0.8
                                                    Matrix matrix = new Matrix();
                                                    // Each pass multiplies width and height by 0.8, so
                                                    // the byte count falls to about 0.64 of its value.
                                                    matrix.setScale(0.8f, 0.8f);

                                                    Log.d("UserInformation_v1_SalesStatistics", "20180615 result.getByteCount(): " + bitmap.getByteCount());
                                                    // The condition holds above 4,194,304 bytes.
                                                    // Example: 4,800,000 bytes gives 585, so one pass
                                                    // scales to about 3,072,000 bytes, which gives 375
                                                    // and ends the loop.
                                                    while (bitmap.getByteCount() / 8 / 1024 > 512)
                                                    {
                                                        // 如果byteSize大于512K，继续壓縮
                                                        Log.d("UserInformation_v1_SalesStatistics", "20180615 result.getByteCount(): " + bitmap.getByteCount());
                                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                    }

                                                    // Starts at full JPEG quality; the loop below lowers
                                                    // it only while the encoded size stays above 512 KB.
                                                    int quality = 100;
                                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                                                    Log.d("UserInformation_v1_SalesStatistics", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                                                    // Each pass re-encodes at the current quality and
                                                    // then lowers it by 10; the first pass repeats 100,
                                                    // and the last possible pass uses 20, because
                                                    // quality then drops to 10 and the loop stops.
                                                    while (bytes.toByteArray().length/1024 > 512 && quality > 10)
                                                    {
                                                        bytes.reset();
                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                                                        quality -= 10;
                                                    }
                                                    // Decodes the reduced JPEG and writes that image
                                                    // again at quality 100, so the saved file is a
                                                    // re-encode of the reduced version.
                                                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes.toByteArray());
                                                    //復原成bitmap
                                                    Bitmap afterLessenBitmap = BitmapFactory.decodeStream(bais, null, null);
                                                    afterLessenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);

                                                    bufferedOutputStream.flush();
                                                    bufferedOutputStream.hashCode();
                                                }
                                            }
                                            catch (FileNotFoundException e)
                                            {
                                                // This runs on the worker thread, so the mask is
                                                // hidden through a post to the main looper.
                                                hideMaskOnMainThread();
                                                e.printStackTrace();
                                            }
                                            catch (Exception e)
                                            {
                                                hideMaskOnMainThread();
                                                e.printStackTrace();
                                            }
                                            try
                                            {
                                                Bitmap newBitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile));
                                                Log.d("UserInformation_v1_SalesStatistics", "end");
                                            }
                                            catch (FileNotFoundException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            // 抓取失敗，使用picasso套件
                                            new Handler(Looper.getMainLooper()).post(new Runnable()
                                            {
                                            @Override
                                            public void run()
                                            {
                                            // Picasso is given the application object as its
                                            // context.
                                            Picasso.with(globalValue)
                                                    .load(finalUrlcover)
                                                    .into(new Target()
                                                    {
                                                        @Override
                                                        public void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from)
                                                        {
                                                            // Same key/BookCover/id/ location as the first
                                                            // attempt, so either path produces the same
                                                            // BookCover.jpg.
                                                            String path = key + "/BookCover/"
                                                                    + id + "/";
                                                            // Skips saving when the fragment is detached or the
                                                            // external files directory is unavailable.
                                                            if (getActivity() == null || getActivity().getExternalFilesDir(path) == null)
                                                            {
                                                                return;
                                                            }
                                                            //setting locate
                                                            String fileLocate = getActivity()
                                                                    .getExternalFilesDir(path).getPath() + "/";
                                                            File folderLocate = new File(fileLocate);
                                                            if (!folderLocate.exists())
                                                            {// check exists
                                                                folderLocate.mkdir();// create folder
                                                            }
                                                            //setting file
                                                            File imgFile = new File(getActivity()
                                                                    .getExternalFilesDir(path).getPath() + "/", "BookCover.jpg");// 获取文件名和路径
                                                            try
                                                            {
                                                                FileOutputStream fileOutputStream = new FileOutputStream(imgFile);// 实例化文件流，参数是上面定下的路径
                                                                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                                                                if (result != null)
                                                                {
                                                                    // Saved at quality 100 without the size-reduction
                                                                    // loops of the first attempt.
                                                                    result.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);

                                                                    bufferedOutputStream.flush();
                                                                    bufferedOutputStream.hashCode();
                                                                }
                                                            }
                                                            catch (FileNotFoundException e)
                                                            {
                                                                // This callback runs on the main thread, so the mask
                                                                // can be hidden directly.
                                                                globalValue.maskView.setVisibility(View.GONE);
                                                                e.printStackTrace();
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                globalValue.maskView.setVisibility(View.GONE);
                                                                e.printStackTrace();
                                                            }
                                                            try
                                                            {
                                                                Bitmap newBitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile));
                                                                Log.d("UserInformation_v1_SalesStatistics", "end");
                                                            }
                                                            catch (FileNotFoundException e)
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        // On a failed load no file is written and the mask
                                                        // is left as it is.
                                                        @Override
                                                        public void onBitmapFailed(Drawable errorDrawable)
                                                        {
                                                        }

                                                        @Override
                                                        public void onPrepareLoad(Drawable placeHolderDrawable)
                                                        {
                                                        }
                                                    });
                                            }
                                            });
                                        }
                                    }
                                }).start();

                                // After the record work and the cover thread start, the list
                                // arrays get this reply's fields at position.
                                titleList.add(obj.get("title").toString());
                                titles[position] = obj.get("title").toString();
                                authors[position] = obj.get("author").toString();
                                charges[position] = obj.get("is_charge").toString();
                                statuses[position] = obj.get("status_status").toString();
                                shelves[position] = obj.get("is_shelf").toString();
                                publishTimes[position] = obj.get("publishtime").toString();
                                Log.d("UserInformation_v1_SalesStatistics", "計時器迴圈 重新撈取書本資料 :  \\ 第幾筆:" + position);
                                // Must stay after the array writes so the timer moves on only once
                                // this position is filled. The not-found, null-response and
                                // exception paths release it in finally, leaving the position empty.
                                ready = true;		// 放行計時器
                            }
                            else
                            {
                                // Hides the mask and loading views; finally still releases the timer.
                                Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                                // Also hides the mask so the screen is not left blocked on a
                                // missing book.
                                globalValue.maskView.setVisibility(View.GONE);
                                globalValue.hideLoadingViews();
                            }
                        }
                        else
                        {
                            // A null reply means no response; toast and hide the loading views,
                            // and finally still opens the gate.
                            Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                            globalValue.hideLoadingViews();
                        }
                    }
                    catch (JSONException e)
                    {
                        // Errors are only printed; finally still opens the gate, leaving this
                        // position empty in the arrays.
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs after every path through the try, so any reply that passed the
                        // stale check, good or failed, reopens the gate.
                        ready = true;		// 放行計時器
                    }
                }
            };
            // Detail requests use an empty request type.
            task = task.setRequestType("");
            task.cookie = globalValue.loginToken;
            // Like the statistics request, runs on the shared thread pool.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProduct");
        }
}
