/*
 * Drives a points top-up screen that lists point products from the server and credits Google Play
 * in-app purchases to the user's account. onActivityCreated builds the screen at once, or first
 * fetches the balance through loadPointRecord when the shared remainPoint is null. initViews
 * requests the product list, and that response creates the billing helper, whose finished setup
 * queries the inventory. Each owned product is reported to the shipping endpoint; depending on the
 * reply the balance is reloaded and the purchase consumed, or it is consumed directly. Session
 * data, the balance, loading flags and the message handler live in the application object
 * MyGlobalValue, which is shared with other screens.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.myutil.PointsResponse;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.iab.udniablib.util.IabHelper;
import com.galmebex.iab.udniablib.util.IabResult;
import com.galmebex.iab.udniablib.util.Inventory;
import com.galmebex.iab.udniablib.util.Purchase;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInformationReserveValueFragment extends Fragment {

  private static final String TAG = "UserInformation_v1_ReserveValue";

  private ImageView questionMarkButton;
  private EditText cardNumberEdit;
  private TextView cardNumberHintText;
  private TextView cardNumberHintSubText;
  private EditText pinNumberEdit;
  private TextView pinHintText;
  private TextView pinHintSubText;

  /**
   * Help dialog explaining the point conversion; initViews rebuilds it on each call, and the
   * question-mark button shows it.
   */
  private Dialog myDialog;

  /**
   * Slide distance in pixels for collapsing the points-description banner, read from the banner's
   * laid-out height when its close button is tapped.
   */
  private int descriptionHeight;
  private RelativeLayout pointDescriptionLayout;
  private ImageView closeBlackButton;
  private FrameLayout statusBarLayout;
  private RelativeLayout topLayout;
  private ImageView backButton;
  private TextView logoutButton;
  private LinearLayout contentMainLayout;
  private LinearLayout contentLayout;
  private RelativeLayout contentRelativeLayout;
  private TextView confirmExchangeButton;
  private TextView precautionsText;
  private TextView performanceGuaranteeText;
  private TextView issuerInformationText;
  private TextView pointDescriptionText;
  /**
   * Package-visible balance labels, filled by initViews from globalValue.remainPoint and refreshed
   * by loadPointRecord after a purchase is credited.
   */
  TextView accountBalanceText;
  TextView accountBalanceSubText;
  private LinearLayout pointDescriptionMoveLayout;
  private RecyclerView pointsProgramRecycler;

  /**
   * Application object cast in onCreateView; every lifecycle method and listener below reads it,
   * so it must be assigned before onActivityCreated runs.
   */
  MyGlobalValue globalValue;

  private View rootView;

  private FrameLayout frameLayout;

  /**
   * Products from the last successful product response. The inventory listener indexes it
   * directly, and it is non-null there because iabHelper is only created after this field is
   * assigned in the same callback.
   */
  private ArrayList<PointsResponse.PointItem> productList;
  private int maxRetries = 10;

  String selectedProductId;

  /**
   * Asks the server for the point products of this app package in the Google store. The response
   * is JSON: status "200" fills productList and the recycler, and then sets up billing. Any other
   * status shows a generic toast, and null content shows a connection toast. Parse or runtime
   * errors are only printed, so the screen stays without products.
   */
  private void loadProducts(final Context ctx) {

    final ApiRequestTask req = new ApiRequestTask(ctx, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
      @Override
      public String[] getParamNames() {
        return new String[] { "appid", "store" };
      }

      @Override
      public String[] getParamValues() {
        return new String[] { getContext().getPackageName() + "", "google" };
      }
    });

    req.responseListener = new ApiRequestTask.ResponseListener() {
      @Override
      public void onResponse(String content) {
        try {

          if (null != content) {
            Log.d(TAG, "content : " + content);
            JSONObject json = new JSONObject(content);
            // Comparing the toString form accepts the status whether the JSON carries it as the
            // number 200 or as the string "200".
            if (json.get("status").toString().equals("200")) {
              PointsResponse res = PointsResponse.parse(content);
              productList = res.points;
              final PointsProgramAdapter adapter = new PointsProgramAdapter(
                  getActivity(), getContext(), productList
              );

              pointsProgramRecycler.setAdapter(adapter);

              // 解出 In-app Billing 的金鑰後初始化
              new XorCipher();
              // Constants.DEBUG picks one of two encoded license keys, and the same flag picks the
              // product endpoint below, so the key and the product list come from the same
              // variant; XorCipher.decrypt turns the chosen text into the key string passed to
              // IabHelper.
              String licenseKey = XorCipher.decrypt(Constants.DEBUG
                  ? "DAgIAwgrAA8DJiowKSooBng2cQMAEAQHAAAOAgAQeQAMCAgDAiYKAgAQBAAzEDUqdwswNDt4DA4l\nFw4gBycjAAIzCDRydW47LwM0BXcKIzQKMiNyG3YIcTVqNyxyeSlxCTIAeA1yIiQEdjUSNC9qJRIx\nBnFwEhQvJSkEdC1wMjIwcigPEwg1CRYqEi8OIxs1LHkWKg4iMhN2dTcgMBURCgAFaikFFzEpdAlw\nBC1xeTMAK2p0NBIoFRkNGSkEbm4RDA0KdgkEeHMqOSU3IBN0JAYLKC4nEiQHdAo0AzEFLTECIBkT\nKhIWOQhwMyU0OyY7CgMQcnAmDwkYKHZ3dzQwInl2B3IOJxd4ORYQNhE0F3MDEzIjcRIPEjNwIiII\nKjQXKSt3CxcNFhkJNhcOGCMPDxZzBQsxJjAuDnIQKRFqGwwRMyUSFjc0JBI4eSAObjU7CXASGwwH\nahEQIAISIyYubnMLczIPK3I7NHkNGAoLdAsgc3kiKyIJCgwAEisOKhc4DxAIBQAQAAM="
                  : "DAgIAwgrAA8DJiowKSooBng2cQMAEAQHAAAOAgAQeQAMCAgDAiYKAgAQBAA1OQ93EjZuLm4mKDRu\nNRYqMwADAjQbDmoDF3cbM3YwKiwGDSM5bhYoEQ8SI3UHBzYDJSQHCBh0CRMNBm44JnQ3FSUQOwZ1\nMThqEHksLHFyGW4oDndwcCgAJiQ4ERsiBih4CXR2NHAZLXExG3YkJjQbBxJ2MhATMHZweAUYDBcJ\nIGpqCiwOMDQkcjQNNgAJAHEjJC4qK3kPCgA0K3ILbigmDHMJFHQYLwstNwRzJwUOdw5qCjgMdCQk\nKhEWNyx3JSY5Mw1zCHR3LDQYKi8zMG45MTAwBigFdyl3MDcpCRIiGDF4NSoucQMlBRtxKBA4eHcV\nDiMpFDUKanJwEHU2Ey0nciBuICMyNzQMBS4AdjA7LSAGEiU3CigLdwAuOxEVeREvcA8mE3UZDHEj\neCkXDBBzCHEFJSsCahIlDxFwdjsmcQwKNyUZBgUiF3QNdy0NMWoiDCgLABAIBQAQAAM=",
                  "A");
              Log.d(TAG, "20180104 解密");
              // From here on a non-null iabHelper is what the billing listeners test to know the
              // fragment has not been destroyed; onDestroy sets it back to null.
              iabHelper = new IabHelper(getActivity(), licenseKey);
              iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                  Log.d(TAG, "20180104 Setup finished.");
                  // A failed setup is logged, and control still reaches the null check and the
                  // inventory query below.
                  if (!result.isSuccess()) {
                    Log.d(TAG, "20180104 Problem setting up In-app Billing: " + result);
                  }
                  // The helper is null here if onDestroy ran while setup was in progress, so no
                  // query is started for a destroyed fragment.
                  if (iabHelper == null){
                    return;
                  }

                  Log.d(TAG, "20180104 Setup successful. Querying inventory.");
                  // The inventory query picks up purchases that are still owned but not yet
                  // consumed, which is how earlier purchases get credited when the screen opens.
                  queryInventory();
                }
              });

            } else {
              Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
          }

        } catch (JSONException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    // Request type "0" is set, the login token travels as the cookie, and the request runs on the
    // shared thread-pool executor so it does not wait behind other AsyncTasks.
    ApiRequestTask task = req.setRequestType("0");
    task.cookie = globalValue.loginToken;

    // The endpoint follows the same Constants.DEBUG flag that chose the license key above.
    if (!Constants.DEBUG) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
          new String[] { "https://points-api.example/upt/GetIAPUPointProduct.jsp" });
    } else {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
          new String[] { "https://points-api.example/upt/GetGtIAPUPointProduct.jsp" });
    }
  }


  public UserInformationReserveValueFragment() {
    // Required empty public constructor
  }

  public static UserInformationReserveValueFragment newInstance() {
    UserInformationReserveValueFragment fragment = new UserInformationReserveValueFragment();
    return fragment;
  }

  public static PageTypes.PageType getPageType() {
    return PageTypes.PageType.UserInformation_v1_ReserveValue;
  }

  // Method to initialize views.
  final void initViews() {
    // Records this page as the current reader type. When the pending page is a chapter, the shared
    // content root and this fragment's frame are hidden; otherwise the content root is shown.
    MyGlobalValue.readerType = PageTypes.PageType.UserInformation_v1_ReserveValue;
    if (globalValue.pendingPage == PageTypes.PageType.NovelChapterContent) {
      globalValue.contentRoot.setVisibility(View.GONE);
      frameLayout = rootView.findViewById(R.id.userinformation_v1_ReserveValue_FrameLayout);
      frameLayout.setVisibility(View.GONE);
    } else {
      globalValue.contentRoot.setVisibility(View.VISIBLE);
    }

    // 設置 UI 高度
    int resId = getActivity().getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    // The system status-bar height is looked up by resource name, and the placeholder view gets
    // that exact height so the top bar sits below the status bar.
    int StatusBarHeight = getActivity().getResources()
        .getDimensionPixelSize(resId);
    statusBarLayout = (FrameLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_statusbar);
    RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarHeight);
    statusBarLayout.setLayoutParams(statusBarParams);
    // On API 21 and later the window draws behind a transparent status bar (translucent flag
    // cleared, fullscreen-stable layout, system bar backgrounds on), and the placeholder sized
    // above fills the space it covers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getActivity().getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 滑動返回
    SwipeBackLayout_V1 mSwipeBackLayout = (SwipeBackLayout_V1) rootView.findViewById(
        R.id.base_v1);
    mSwipeBackLayout.attachActivity(MyGlobalValue.getActivity());

    // 綁定按鈕
    contentLayout = (LinearLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_Content);
    contentRelativeLayout = (RelativeLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_Content_relative);
    contentMainLayout = (LinearLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_Content_main);
    topLayout = (RelativeLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_TopLayout);
    backButton = rootView.findViewById(R.id.x_btn);
    MyGlobalValue.expandTouchArea(backButton);
    questionMarkButton = rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_TopLayout_QuestionMark);
    // When Constants.DEBUG is true the help button is hidden, and so is the converted balance line
    // below.
    if (Constants.DEBUG == true) {
      questionMarkButton.setVisibility(View.GONE);
    } else {
      questionMarkButton.setVisibility(View.VISIBLE);
    }
    pointDescriptionLayout = (RelativeLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_PointDescription_layout);
    pointDescriptionMoveLayout = (LinearLayout) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_PointDescription_layout_move);
    // The banner is shown only when DEBUG is false and the shared flag is set; the flag is cleared
    // right away, so later visits in the same app session do not show it again.
    if (Constants.DEBUG == false && globalValue.showPointDescription == true) {
      pointDescriptionLayout.setVisibility(View.VISIBLE);
      globalValue.showPointDescription = false;
    }
    closeBlackButton = rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_CloseBlack);
    pointDescriptionText = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_PointDescription);
    pointDescriptionText.setText("為擴大使用與提升服務品質，即日起，原「讀小說點數」將升級並更名為「U利點數」。您目前持有的「讀小說點數」將自動換算為「U利點數」，所有點數價值與使用權益皆不受影響，請您放心。【原 讀小說點數 5 點＝U利點數 1 點】");

    // Linear_layout_myreservevalue_accountbalance --------------------------------------------------------------------------------------
    accountBalanceText = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_AccountBalance_Layout_tv2);
    accountBalanceText.setText(globalValue.remainPoint + " U利點數");

    accountBalanceSubText = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_AccountBalance_Layout_tv3);

    int UPOINT_TO_BOOKPOINT_RATIO = 5;
    // Converts the stored balance string to the old point unit at five to one, truncating toward
    // zero. For example, "12.5" gives 62.5 and then 62.
    int openPoint = (int) (Float.valueOf(globalValue.remainPoint) * UPOINT_TO_BOOKPOINT_RATIO);

    if (Constants.DEBUG == true) {
      accountBalanceSubText.setVisibility(View.GONE);
    } else {
      accountBalanceSubText.setText("(讀小說點數 " + openPoint + "點)");
    }

    // Linear_layout_myreservevalue_pointsprogram --------------------------------------------------------------
    pointsProgramRecycler = (RecyclerView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_PointsProgram_RecyclerView);

    // The list uses a vertical linear layout with auto-measure, a fixed size and nested scrolling
    // turned off, so it does not scroll on its own inside a scrolling parent.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setSmoothScrollbarEnabled(true);
    layoutManager.setAutoMeasureEnabled(true);

    pointsProgramRecycler.setHasFixedSize(true);
    pointsProgramRecycler.setNestedScrollingEnabled(false);

    pointsProgramRecycler.setLayoutManager(layoutManager);

    String pageName = getContext().getPackageName();
    Log.d(TAG, "pageName : " + pageName);
    // Started only after the recycler has its layout manager, because the response callback
    // attaches the adapter to this recycler.
    loadProducts(getContext());


    // Linear_layout_myreservevalue_cardPin --------------------------------------------------------------------------------------
    cardNumberEdit = (EditText) rootView.findViewById(R.id.CardNumber_et);
    cardNumberHintText = (TextView) rootView.findViewById(R.id.CardNumber_tv1);
    cardNumberHintSubText = (TextView) rootView.findViewById(R.id.CardNumber_tv2);
    pinNumberEdit = (EditText) rootView.findViewById(R.id.PinNumber_et);
    pinHintText = (TextView) rootView.findViewById(R.id.PinNumber_tv1);
    pinHintSubText = (TextView) rootView.findViewById(R.id.PinNumber_tv2);
    confirmExchangeButton = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_ConfirmExchange);
    logoutButton = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_TopLayout_logout);
    precautionsText = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_Precautions);
    precautionsText.setText("。提醒您，本服務所提供之數位商品皆受智慧財產權相關法令規範保護，並提供免費閱讀內容。「U利點數」購買後一經使用，無論剩餘多少，恕無法申請退費。\n。若您有其他疑問或建議，歡迎來信support@mail.example。");
    performanceGuaranteeText = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_Performance_guarantee);
    performanceGuaranteeText.setText(
        "U 利點數內容表彰之金額，已經國泰世華銀行提供足額履約保證，前開保證期間自中華民國 107 年 12 月 20 日 至中華民國 112 年 12 月 20 日止。");
    issuerInformationText = (TextView) rootView.findViewById(
        R.id.UserInformation_v1_ReserveValue_Issuer_information);
    issuerInformationText.setText(
        "發行人：範例數位股份有限公司\n負責人：王小明\n地址：台北市範例區測試路 1 號 1 樓\n網站：https://points-api.example/upt/index.jsp\n客服信箱：support@mail.example\n客服專線：(02)0000-0000 #0000\n統一編號：00000000");

    // Rebuilt on every initViews call; its OK button dismisses it, and the question-mark button
    // shows it.
    myDialog = new Dialog(getContext());
    myDialog.setContentView(R.layout.userinformation_v1_reservevalue_mydialog);
    TextView txtclose = (TextView) myDialog.findViewById(R.id.textView1);
    txtclose.setText(
        "「讀小說點數」升級「U利點數」說明：\n\n為擴大使用與提升服務品質，即日起，原「讀小說點數」將升級並更名為「U利點數」。您目前持有的「讀小說點數」將自動換算為「U利點數」，所有點數價值與使用權益皆不受影響，請您放心。【原 讀小說點數 5 點＝U利點數 1 點】\n\n舉例：\n\n。購買「U利點數」200 點方案，等同購買原「讀小說點數」1,000 點方案，以此類推。\n。閱讀讀小說 VIP 章節，1,500 字以內，需使用「U利點數」0.2 點 (等於原 讀小說 1 點)，爾後每增加閱讀 1,000 字需再使用「U利點數」0.2 點，以此類推。");

    TextView dialogButton = (TextView) myDialog.findViewById(
        R.id.UserInformation_v1_ReserveValue_mydialog_ok);
    dialogButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        myDialog.dismiss();
      }
    });
  }


  // Method to bind View Listeners for the same.
  final void bindListeners() {

    // Right logout Button
    logoutButton.setOnClickListener(new View.OnClickListener() {
      // bindListeners must run after initViews, because each listener here is attached to a view
      // that initViews looked up; the logout handler only logs.
      @Override
      public void onClick(View view) {
        Log.e(TAG, "onClick --> 右上角登出 ");
      }
    });


    // Left back Button
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e(TAG, "onClick --> 左上角返回 ");
        // clickCount is reset to 0 by the delayed runnable in onActivityCreated. Only the first
        // tap after that reset, while loadingFlag is true, navigates: tap one makes the count 1
        // and passes, and tap two makes it 2 and is ignored.
        globalValue.clickCount++;
        if (globalValue.loadingFlag == true && globalValue.clickCount == 1) {
          // loadingFlag is cleared at once so taps during the delay are rejected, and the keyboard
          // is hidden before leaving.
          globalValue.loadingFlag = false;
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
              Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // After backDelay, loadingFlag is restored and the host, which must be MainActivity
              // for this cast, handles the back press.
              globalValue.loadingFlag = true;
              MainActivity mActivity = (MainActivity) getActivity();
              mActivity.onBackPressed();
            }
          }, globalValue.backDelay);
        }
      }
    });

    // Question mark Button
    questionMarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e(TAG, "20180104 onClick --> 右上角問號 ");
        myDialog.show();
      }
    });

    // Close description Button：收起點數說明
    closeBlackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e(TAG, "onClick --> 內容右上角 X ");
        pointDescriptionLayout.measure(0, 0);
        pointDescriptionLayout.getMeasuredWidth();
        pointDescriptionLayout.getMeasuredHeight();
        // The slide uses the laid-out height from getHeight, not the value from measure(0, 0);
        // that measured value is only logged for comparison.
        descriptionHeight = pointDescriptionLayout.getHeight();
        Log.d(TAG, "高度 (錯誤)" + pointDescriptionLayout.getMeasuredHeight());
        Log.d(TAG, "高度 (正確)" + pointDescriptionLayout.getHeight());
        // translationYBy is relative, so the banner and the main content both move up by the
        // stored height over 300 ms; for a 180 px banner each moves up 180 px. The content then
        // gets a top margin of that height and an equal negative bottom margin.
        pointDescriptionMoveLayout.animate().translationYBy(-descriptionHeight).setDuration(300);
        contentMainLayout.animate().translationYBy(-descriptionHeight).setDuration(300);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, descriptionHeight, 0, -descriptionHeight);
        contentMainLayout.setLayoutParams(params);
      }
    });


    // 輸入框 cardNumberEdit
    cardNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only hardware Enter key events; IME actions arrive with a null event, return
        // false, and get the default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          return true;
        }
        return false;
      }
    });

    cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The hint animations run only when the field is empty after trimming, so a field holding
        // text keeps its current labels as focus changes.
        if (cardNumberEdit.getText().toString().trim().length() == 0) {
          // On focus the main hint fades in over 500 ms. The sub-hint fades out, shrinks to half
          // size from its top-left corner and moves up by its own height, and fillAfter keeps that
          // end state.
          if (hasFocus) {
            Log.d("FocusChangeListener: ", "選取");
            AlphaAnimation alphafadeinHint = new AlphaAnimation(0f, 1f);
            AnimationSet animSet1 = new AnimationSet(true);
            animSet1.addAnimation(alphafadeinHint);
            animSet1.setDuration(500);
            animSet1.setFillAfter(true);
            cardNumberHintText.startAnimation(animSet1);


            // 會使得EditText往上移動動畫
            AlphaAnimation alphafadeoutNormal = new AlphaAnimation(1f, 0f);
            ScaleAnimation scalesmall = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            TranslateAnimation translateUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            AnimationSet animSet2 = new AnimationSet(true);
            animSet2.addAnimation(alphafadeoutNormal);
            animSet2.addAnimation(scalesmall);
            animSet2.addAnimation(translateUp);
            animSet2.setDuration(500);
            animSet2.setFillAfter(true);
            animSet2.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation arg0) {
              }

              @Override
              public void onAnimationRepeat(Animation arg0) {
              }

              @Override
              public void onAnimationEnd(Animation arg0) {
                Log.d("onAnimationEnd ", "onAnimationEnd ");
                cardNumberHintSubText.animate().translationYBy(0).
                    setDuration(10);

                // A 10 ms set with zero alpha and zero offset replaces the filled end state,
                // leaving the sub-hint invisible at its original position instead of scaled and
                // shifted.
                AlphaAnimation alphafadeoutNormal = new AlphaAnimation(0f, 0f);
                TranslateAnimation translateUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                AnimationSet animSet3 = new AnimationSet(true);
                animSet3.addAnimation(translateUp);
                animSet3.addAnimation(alphafadeoutNormal);
                animSet3.setDuration(10);
                animSet3.setFillAfter(true);
                cardNumberHintSubText.startAnimation(animSet3);
              }
            });

            cardNumberHintSubText.startAnimation(animSet2);
          } else {
            // On losing focus the roles swap: the sub-hint fades back in, while the main hint
            // fades out, grows to 1.5 times its size and drops by 0.7 of its height, then is reset
            // invisible in place.
            Log.d("FocusChangeListener: ", "離開");
            AlphaAnimation alphafadeinHint = new AlphaAnimation(0f, 1f);
            AnimationSet animSet1 = new AnimationSet(true);
            animSet1.addAnimation(alphafadeinHint);
            animSet1.setDuration(500);
            animSet1.setFillAfter(true);
            cardNumberHintSubText.startAnimation(animSet1);

            AlphaAnimation alphafadeoutNormal = new AlphaAnimation(1f, 0f);
            ScaleAnimation scalebig = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            TranslateAnimation translateDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f);
            AnimationSet animSet2 = new AnimationSet(true);
            animSet2.addAnimation(alphafadeoutNormal);
            animSet2.addAnimation(scalebig);
            animSet2.addAnimation(translateDown);
            animSet2.setDuration(500);
            animSet2.setFillAfter(true);
            animSet2.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation arg0) {
              }

              @Override
              public void onAnimationRepeat(Animation arg0) {
              }

              @Override
              public void onAnimationEnd(Animation arg0) {
                Log.d("onAnimationEnd ", "onAnimationEnd ");

                AlphaAnimation alphafadeoutNormal = new AlphaAnimation(0f, 0f);
                TranslateAnimation translateUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f);
                AnimationSet animSet3 = new AnimationSet(true);
                animSet3.addAnimation(translateUp);
                animSet3.addAnimation(alphafadeoutNormal);
                animSet3.setDuration(10);
                animSet3.setFillAfter(true);
                cardNumberHintText.startAnimation(animSet3);
              }
            });

            cardNumberHintText.startAnimation(animSet2);
          }
        }
      }
    });


    // 輸入框 pinNumberEdit
    pinNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          return true;
        }
        return false;
      }
    });

    pinNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Same focus behaviour as the card-number field, applied to the PIN field and its two hint
        // labels.
        if (pinNumberEdit.getText().toString().trim().length() == 0) {
          if (hasFocus) {
            Log.d("FocusChangeListener: ", "選取");
            AlphaAnimation alphafadeinHint = new AlphaAnimation(0f, 1f);
            AnimationSet animSet1 = new AnimationSet(true);
            animSet1.addAnimation(alphafadeinHint);
            animSet1.setDuration(500);
            animSet1.setFillAfter(true);
            pinHintText.startAnimation(animSet1);


            // 會使得EditText往上移動動畫
            AlphaAnimation alphafadeoutNormal = new AlphaAnimation(1f, 0f);
            ScaleAnimation scalesmall = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            TranslateAnimation translateUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            AnimationSet animSet2 = new AnimationSet(true);
            animSet2.addAnimation(alphafadeoutNormal);
            animSet2.addAnimation(scalesmall);
            animSet2.addAnimation(translateUp);
            animSet2.setDuration(500);
            animSet2.setFillAfter(true);
            animSet2.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation arg0) {
              }

              @Override
              public void onAnimationRepeat(Animation arg0) {
              }

              @Override
              public void onAnimationEnd(Animation arg0) {
                Log.d("onAnimationEnd ", "onAnimationEnd ");
                pinHintSubText.animate().translationYBy(0).
                    setDuration(10);

                AlphaAnimation alphafadeoutNormal = new AlphaAnimation(0f, 0f);
                TranslateAnimation translateUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                AnimationSet animSet3 = new AnimationSet(true);
                animSet3.addAnimation(translateUp);
                animSet3.addAnimation(alphafadeoutNormal);
                animSet3.setDuration(10);
                animSet3.setFillAfter(true);
                pinHintSubText.startAnimation(animSet3);
              }
            });

            pinHintSubText.startAnimation(animSet2);
          } else {
            Log.d("FocusChangeListener: ", "離開");
            AlphaAnimation alphafadeinHint = new AlphaAnimation(0f, 1f);
            AnimationSet animSet1 = new AnimationSet(true);
            animSet1.addAnimation(alphafadeinHint);
            animSet1.setDuration(500);
            animSet1.setFillAfter(true);
            pinHintSubText.startAnimation(animSet1);

            AlphaAnimation alphafadeoutNormal = new AlphaAnimation(1f, 0f);
            ScaleAnimation scalebig = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            TranslateAnimation translateDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f);
            AnimationSet animSet2 = new AnimationSet(true);
            animSet2.addAnimation(alphafadeoutNormal);
            animSet2.addAnimation(scalebig);
            animSet2.addAnimation(translateDown);
            animSet2.setDuration(500);
            animSet2.setFillAfter(true);
            animSet2.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation arg0) {
              }

              @Override
              public void onAnimationRepeat(Animation arg0) {
              }

              @Override
              public void onAnimationEnd(Animation arg0) {
                Log.d("onAnimationEnd ", "onAnimationEnd ");

                AlphaAnimation alphafadeoutNormal = new AlphaAnimation(0f, 0f);
                TranslateAnimation translateUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f);
                AnimationSet animSet3 = new AnimationSet(true);
                animSet3.addAnimation(translateUp);
                animSet3.addAnimation(alphafadeoutNormal);
                animSet3.setDuration(10);
                animSet3.setFillAfter(true);
                pinHintText.startAnimation(animSet3);
              }
            });

            pinHintText.startAnimation(animSet2);
          }
        }
      }
    });


    // 確認兌換
    confirmExchangeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Confirming an exchange currently only writes a log line.
        Log.d(TAG, "確認兌換");
      }
    });

  }


  IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
      // Stops if the fragment was destroyed. A successful purchase is not credited here; crediting
      // starts from onActivityResult, which queries the inventory again.
      if (iabHelper == null) return;

      if (result.isFailure()) {
        Log.d(TAG, "20180104 Error purchasing: " + result);
      }
    }
  };

  /**
   * One slot per product, in productList order, filled by the inventory listener; a slot is null
   * when that product is not owned.
   */
  Purchase[] purchases;

  // 查詢已購買的商品，逐項向伺服器發放點數
  private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inv) {
      // A null helper means onDestroy already ran, and a failed query is logged and ends the pass
      // with nothing credited.
      if (iabHelper == null) return;

      if (iabResult.isFailure()) {
        Log.d(TAG, "20180104 Failed to query inventory: " + iabResult);
        return;
      }
      purchases = new Purchase[productList.size()];

      for(int i = 0; i < productList.size(); i++) {
        Log.d(TAG, "20180104 getProductId : " + productList.get(i).productId);
        // The helper's inventory returns null for a product that is not owned; info is
        // dereferenced only after hasPurchase has confirmed ownership.
        final Purchase info = inv.getPurchase(productList.get(i).productId);
        purchases[i] = info;

        boolean trueornot = inv.hasPurchase(productList.get(i).productId);
        Log.d(TAG, "20180104 truefalse : " + trueornot);
        if (trueornot == true) {
          Log.d(TAG, "20180104 購買項目 title：" + productList.get(i).title);
          Log.d(TAG, "20180104 購買項目 price：" + productList.get(i).price);
          Log.d(TAG, "20180104 購買項目 productId：" + productList.get(i).productId);
          Log.d(TAG, "20180104 購買項目 getPointId：" + productList.get(i).pointId);
          Log.d(TAG, "20180104 getOrderId：" + info);
          Log.d(TAG, "20180104 getToken：" + info.getToken());

          final Context context = getContext();
          // Values are copied into finals for the async callback. Each owned product sends its own
          // shipping request on the thread pool with the account, the point ID, the order ID, the
          // package name, the store and the purchase token as receipt data, so several requests
          // may run at once.
          final String pointIdcal = "" + productList.get(i).pointId;
          final String orderIdcal = info.getOrderId();
          final String tokencal = info.getToken();
          ApiRequestTask req = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                @Override
                public String[] getParamNames() {
                  return new String[]{"account", "udnpointid", "transactionid", "appid", "store", "receiptdata"};
                }

                @Override
                public String[] getParamValues() {
                  return new String[]{globalValue.account, pointIdcal, orderIdcal, getContext().getPackageName(), "google", tokencal};
                }
              }
          );
          req.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(final String content) {
              try {
                if (null != content) {
                  Log.d("UserInformation_v1_ReserveValue", "20180104 content : " + content);
                  JSONObject json = new JSONObject(content);

                  // Status "200" means points were granted: the balance is reloaded with this
                  // purchase, and that reload then consumes it. A status equal to the shipping-003
                  // string is consumed directly. Any other reply shows a toast and leaves the
                  // purchase owned, so the next inventory query finds it again.
                  if (json != null && json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_ReserveValue", "20180104 成功取得點數 ");
                    loadPointRecord(context, info);
                  } else if (json != null && json.get("status").toString().equals(" IAPUPointShipping_003")) {
                    Log.d("UserInformation_v1_ReserveValue", "20180104 已經兌換過點數，要消耗");
                    consumePurchase(info);
                  } else {
                    Toast.makeText(MyGlobalValue.getActivity(), "資料異常，請洽客服人員。", Toast.LENGTH_SHORT).show();
                  }
                } else {
                  Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          };
          ApiRequestTask task = req.setRequestType("");
          task.cookie = globalValue.loginToken;
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                  new String[]{"https://points-api.example/upt/IAPUPointShipping"});
        }
      }
    }
  };

  // 查詢點數餘額；purchase 不為 null 時更新餘額後消耗該筆購買，否則初始化畫面
  private void loadPointRecord(Context context, final Purchase purchase) {
    // Fetches the balance for the account with type "P" and an empty period. A non-null purchase
    // marks the post-shipping path, which updates the labels, refreshes the other screen's adapter
    // and consumes; a null purchase marks the first-load path, which builds the screen.
    ApiRequestTask req = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
      @Override
      public String[] getParamNames() {
        return new String[]{"account", "type", "period"};
      }

      @Override
      public String[] getParamValues() {
        return new String[]{globalValue.account, "P", ""};
      }
    });
    req.responseListener = new ApiRequestTask.ResponseListener() {
      @Override
      public void onResponse(final String content) {
        try {
          if (null != content) {
            JSONObject json = new JSONObject(content);
            if (json.getString("status").equals("200")) {
              try {
                double bookPoint3 = Double.parseDouble(json.getString("remain_u_point").toString());

                // Formats to one decimal with the US locale, so the separator is a dot on any
                // device, then parses back to restore a leading zero. For example, 12.34 becomes
                // "12.3" and then 12.3, and 0.2 becomes ".2" and then 0.2, stored as "0.2".
                DecimalFormat decimalFormatter = new DecimalFormat("##.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));
                double displayBookPoint = Double.parseDouble(decimalFormatter.format(bookPoint3));

                globalValue.remainPoint = String.valueOf(displayBookPoint);

                if (purchase != null) {
                  accountBalanceText.setText(globalValue.remainPoint + " U利點數");
                  int UPOINT_TO_BOOKPOINT_RATIO = 5;
                  int openPoint = (int) (Float.valueOf(globalValue.remainPoint) * UPOINT_TO_BOOKPOINT_RATIO);

                  if (Constants.DEBUG == true) {
                    accountBalanceSubText.setVisibility(View.GONE);
                  } else {
                    accountBalanceSubText.setText("(讀小說點數 " + openPoint + "點)");
                  }

                  // 刷新
                  Log.d(TAG, "20180730 UserInformation_v1.class.getName() : " + UserInformationFragment2.class.getName());
                  // findFragmentByTag returns null when no such fragment is registered, and
                  // instanceof is false for null, so the shared adapter is refreshed only while
                  // that fragment exists.
                  if (globalValue.fragmentManager.findFragmentByTag(UserInformationFragment2.class.getName()) instanceof UserInformationFragment2) {
                    globalValue.itemAdapter.notifyDataSetChanged();
                  }
                  consumePurchase(purchase);
                } else {
                  // First-load path from onActivityCreated or the 1001 message: the views are
                  // built only once a balance is known.
                  initViews();
                  bindListeners();
                }
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    req.cookieEnabled = true;
    req.cookie = globalValue.loginToken;
    req.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            new String[]{"https://store-api.example/dcstore/PointRecord"});
  }

  /**
   * Consumes the purchase so the same product can be bought again. If another helper operation is
   * still running, the exception is printed and the purchase stays owned until a later inventory
   * query sends it through shipping again.
   */
  private void consumePurchase(Purchase purchase) {
    try {
      Log.e(TAG, "20180104 onClick --> 右上角問號2 ");
      iabHelper.consumeAsync(purchase, consumeFinishedListener);
    } catch (IabHelper.IabAsyncInProgressException e) {
      e.printStackTrace();
    }
  }

  /**
   * Called after billing setup and after a successful purchase result; if a helper operation is
   * already in progress, the exception is printed and no query starts.
   */
  final void queryInventory() {

      try {
          iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
      } catch (IabHelper.IabAsyncInProgressException e) {
          e.printStackTrace();
      }
  }

  IabHelper.QueryInventoryFinishedListener skuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
      if (result.isFailure()) {
        return;
      }

      final String title = inv.getSkuDetails("com.galmebex.ccstore.iap.cs.u150").getTitle();
      final String currencyCode = inv.getSkuDetails("com.galmebex.ccstore.iap.cs.u150").getPriceCurrencyCode();
      final String price = inv.getSkuDetails("com.galmebex.ccstore.iap.cs.u150").getPrice();
    }
  };

  /**
   * Null until the product list has loaded and again after onDestroy; the billing listeners check
   * it before doing any work.
   */
  IabHelper iabHelper;

  IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase sku, IabResult result) {
      // The helper is null once onDestroy has run, so a late result is only logged.
      if (iabHelper == null) {
        Log.e(TAG, "20180104 onClick --> 右上角問號3 ");
        return;
      }

      if (result.isFailure()) {
        Log.d(TAG, "20180104 Failed to consume: " + result);
        Log.e(TAG, "20180104 onClick --> 右上角問號4 ");
      }
      else {
        Log.d(TAG, "20180104 Consumption successful. Provisioning.");
        Log.e(TAG, "20180104 onClick --> 右上角問號5 ");
      }
    }
  };


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    try {
      // Installs the shared handler. When message 1001 arrives it hides the loading view,
      // re-enables loadingFlag and then either fetches the balance or builds the screen, the same
      // choice made directly below.
      globalValue.handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 1001) {
            globalValue.loadingView.setVisibility(View.GONE);
            globalValue.loadingFlag = true;

            if (globalValue.remainPoint == null) {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  globalValue.remainPoint = "0";
                  loadPointRecord(getContext(), null);
                }
              }, 300);
            } else {
              initViews();
              bindListeners();
            }
            globalValue.hideLoadingViews();
          }
        }
      };

      // A null balance means it was never fetched. After 300 ms it is set to "0" and fetched, and
      // loadPointRecord builds the views once it has a reply; a later 1001 message then finds "0"
      // and builds the views directly.
      if (globalValue.remainPoint == null) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            globalValue.remainPoint = "0";
            loadPointRecord(getContext(), null);
          }
        }, 300);
      } else {
        initViews();
        bindListeners();
      }

      // After loadingDelay, loadingFlag and clickCount are reset, which arms the back button's
      // first-tap check. The overlay fades out when the pending page is UserInformation_v1 or
      // HomeFragment, and the loading views are hidden 500 ms later.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          globalValue.loadingFlag = true;
          globalValue.clickCount = 0;

          if (globalValue.pendingPage == PageTypes.PageType.UserInformation_v1
              || globalValue.pendingPage == PageTypes.PageType.HomeFragment) {
            globalValue.fadeOutView();
          }

          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              globalValue.hideLoadingViews();
            }
          }, 500);
        }
      }, globalValue.loadingDelay);
    } catch (Exception e) {
      // Any exception in this setup is only logged, so a failure here leaves the screen partly
      // built.
      Log.d(TAG, "onActivityCreated Exception");
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "20180104 onActivityResult(" + requestCode + "," + resultCode + "," + data);

    Log.d(TAG, "20180104 go to onActivityResult~");

    if (iabHelper == null) return;

    // The helper returns true when it recognises the result of its own purchase flow; otherwise
    // the result goes to the fragment's default handling.
    if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
    else {
      Log.d(TAG, "20180104 onActivityResult handled by IABUtil.");
      // Request code 10001 is the one PurchaseLaunchTask uses. On RESULT_OK the purchase JSON is
      // logged, and the inventory is queried again so the new purchase is shipped and consumed.
      if (requestCode == 10001) {
        Log.d(TAG, "20180104 requestCode is correct!~");
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0); // ResponseCode 是否成功取得
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"); // 所購買商品資訊的 JSON 格式
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE"); // 所購買商品資訊的簽名

        Log.d(TAG, "20180104 resultCode: " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
          Log.d(TAG, "20180104 resultCode is ok!~");
          try {
            JSONObject jo = new JSONObject(purchaseData);
            // Throws JSONException when productId is missing, which is caught and logged; the
            // inventory query after the try still runs.
            jo.getString("productId");
            String er = "onActivityResult \n responseCode : " + responseCode + "\n json: \n" + jo.toString() + "\n dataSignature: " + dataSignature;
            Log.d(TAG, "20180104 " + String.valueOf(er));
          } catch (JSONException e) {
            Log.d(TAG, "20180104 " + String.valueOf("onActivityResult is fail"));
            e.printStackTrace();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          queryInventory();
        }
      }
      else if (requestCode == 10002) { // SUBSCRIPTION
        Log.d(TAG, "20180104 SUBSCRIPTION udnPointData: " + data.toString());
      }
      else if (requestCode == 10003) { // SUBSCRIPTION_WEEK
        Log.d(TAG, "20180104 SUBSCRIPTION_WEEK udnPointData: " + data.toString());
      }
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_userinformation_v1_reservevalue, container
        , false);

    // Sets the shared application object and clears loadingFlag, so the back button does nothing
    // until onActivityCreated's delayed reset turns the flag back on.
    globalValue = (MyGlobalValue)getActivity().getApplication();

    globalValue.loadingFlag = false;
    GaTracker.trackScreenView(getContext(), "我的/讀者/我要儲值");

    return rootView;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "20180104 onDestroy()............");
    if (iabHelper != null) {
      try {
        // Disposes the billing helper and then nulls it, which is the signal every billing
        // listener checks. If dispose throws because an operation is in progress, the field keeps
        // its value.
        iabHelper.dispose();
        iabHelper = null;
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Decodes Base64 text with Base64.DEFAULT, which also accepts the embedded line breaks, then
   * XORs each byte with the key's bytes and builds a string from the result with the default
   * charset.
   */
  public static final class XorCipher {
    public static String decrypt(String encryptedString, String key) {
      byte[] decrypted = xor(Base64.decode(encryptedString, Base64.DEFAULT), key.getBytes());
      return new String(decrypted);
    }

    private static byte[] xor(final byte[] input, final byte[] secret) {
      final byte[] output = new byte[input.length];
      for (int i = 0; i < input.length; ++i) {
        // The key repeats cyclically: a 5-byte input with a 2-byte key uses key indices 0, 1, 0,
        // 1, 0. With the one-byte key "A" every byte is XORed with that same byte, and applying
        // the same XOR twice returns the input.
        output[i] = (byte) (input[i] ^ secret[i % secret.length]);
      }
      return output;
    }
  }

}
