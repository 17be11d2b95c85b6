/*
 * Hosts the editor screen for one project. It has three tabs (information, chapter list and
 * creative tools) in a ViewPager, plus a preset cover picker panel and header close, cancel and OK
 * buttons. onCreateView stores the project uid and the application object, and onActivityCreated
 * then runs initViews. After 500 ms it runs initPresetCovers, which fetches the default cover
 * list. The tab adapter and tab links are built only when that request returns status 200. Views,
 * flags and the tab index are shared with other screens through the application object, whose
 * handler can rerun the whole setup. Matching activity results are forwarded to the first tab's
 * fragment.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditorBookInformationFragment extends Fragment {

  View rootView;
  TabLayout tabLayout;
  TabPagerAdapter pagerAdapter;
  ViewPager viewPager;
  MyGlobalValue globalValue;
  /**
   * Stays true until the first selection of tab 0 has been handled. That first selection jumps to
   * the saved editorTabIndex instead of staying on tab 0.
   */
  Boolean initialTabPending = true;
  private RelativeLayout maskLayout; // Mask panel for preventing user interaction.
  private ProgressBar maskProgress;
  private TextView titleText;
  private ImageView closeButton;
  private TextView cancelButton;
  private TextView okButton;
  private FrameLayout statusBarFrame;
  /**
   * One of the request codes that onActivityResult forwards to the first tab.
   */
  private static int galleryRequestCode = 5;
  private ImageView presetBackButton;
  private TextView presetUploadButton;
  private RecyclerView presetRecycler;
  private int projectUid;
  private RelativeLayout presetMainLayout;
  private FrameLayout presetStatusBar;

  /**
   * Filled in by initPresetCovers and used only to build the tracked screen names. They stay null
   * until then.
   */
  String sectionName, bookTitle;

  /**
   * Use this factory method: onCreateView reads "project_uid" from the arguments without a null
   * check, so a fragment built without arguments fails there.
   */
  public static EditorBookInformationFragment newInstance(int projectUid) {

    EditorBookInformationFragment fragment = new EditorBookInformationFragment();
    Bundle data = new Bundle();
    data.putInt("project_uid", projectUid);
    fragment.setArguments(data);

    return fragment;
  }

  public EditorBookInformationFragment() {
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    Log.d("EditorBookInformation", "20180716 1");
    // Only request codes 8, 9, galleryRequestCode or the fixed code shown, combined with
    // RESULT_OK, go to tab 0. For example, code 5 with RESULT_OK is forwarded, while code 5 with
    // RESULT_CANCELED goes to super. Forwarding needs pagerAdapter, which exists only after a
    // successful cover list response.
    if ((requestCode == 8 || requestCode == 9 || requestCode == galleryRequestCode || requestCode == 20180717) && resultCode == Activity.RESULT_OK) {
      Log.d("EditorBookInformation", "20180716 2");
      pagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
      Log.d("EditorBookInformation", "20180716 3");
    } else {
      Log.d("EditorBookInformation", "20180716 4");
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public static PageTypes.PageType getPageType() {

    return PageTypes.PageType.EditorBookInformation;
  }


  /**
   * Needs rootView and globalValue from onCreateView. It hides the shared content root and bottom
   * buttons, and sizes the status bar spacer. It also wires the mask and publishes the mask,
   * progress bar and header views to the application object for other screens to use.
   */
  private void initViews() {

    globalValue.bottomButtonsVisible = false;
    globalValue.readerType = PageTypes.PageType.EditorBookInformation;
    globalValue.contentRoot.setVisibility(View.GONE);

    // Setup the size of status bar frame.
    // 取得系統內的狀態列
    int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
    // 取得狀態列的高度
    int statusBarHeight = getActivity().getResources().getDimensionPixelSize(
        resourceId);

    statusBarFrame = (FrameLayout) rootView
        .findViewById(R.id.fragment_editor_bookinformation_statusbar);
    LinearLayout.LayoutParams statusBarFrameParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight);
    statusBarFrame.setLayoutParams(statusBarFrameParams);

    // On Lollipop and newer, content is laid out behind a transparent status bar, so the sized
    // spacer frame keeps the fragment's content below it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getActivity().getWindow();
      // clear FLAG_TRANSLUCENT_STATUS flag:
      window
          .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
      window
          .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // finally change the color
      window.setStatusBarColor(Color.TRANSPARENT);
    }

    // Resizes the window for the soft keyboard instead of panning, so the focused fields stay
    // visible.
    getActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    );

    SwipeBackLayout_V1 swipeBackLayout = (SwipeBackLayout_V1) rootView
        .findViewById(R.id.base_v1);
    swipeBackLayout.attachActivity(MyGlobalValue.getActivity());



    maskLayout = (RelativeLayout) rootView.findViewById(R.id.EdirorBookInformation_Mask);
    globalValue.maskView = maskLayout;
    // The empty listener consumes taps, so views beneath the mask get no clicks while it is shown.
    maskLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Do nothing!!! for preventing user interaction.
      }
    });
    maskProgress = (ProgressBar) rootView.findViewById(R.id.EdirorBookInformation_Mask_progressbar);
    globalValue.maskProgressBar = maskProgress;


    // Both preset flags are reset every time initViews runs, including the rerun triggered by the
    // handler.
    globalValue.presetDirty = false;
    globalValue.presetSaved = false;



    // The header views are looked up in the activity's layout, not in rootView, so the activity
    // must contain these ids.
    titleText = (TextView) getActivity().findViewById(R.id.title_bookname);
    globalValue.headerTitleView = titleText;

    closeButton = (ImageView) getActivity().findViewById(R.id.editorBookin_x_btn);
    globalValue.closeButtonView = closeButton;
    MyGlobalValue.expandTouchArea(closeButton);

    cancelButton = (TextView) getActivity().findViewById(R.id.editorBookin_cancel_btn);
    globalValue.cancelButtonView = cancelButton;

    okButton = (TextView) getActivity().findViewById(R.id.editorBookin_ok_btn);
    globalValue.okButtonView = okButton;


    // Only looked up here. The pager receives its adapter later, in setupTabAdapter, after the
    // cover list arrives.
    viewPager = (ViewPager) rootView.findViewById(R.id.EditorBookInformation_container);
    tabLayout = (TabLayout) rootView.findViewById(R.id.EditorBookInformation_tabs);




  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    try {

      // Stored on the application object so other code can trigger a full re-setup. Message 1001
      // hides the loading view, marks loading done, reruns initViews and initPresetCovers, then
      // hides the loading views.
      Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

          if (msg.what == 1001) {
            globalValue.loadingView.setVisibility(View.GONE);
            globalValue.loadingFlag = true;
            initViews();
            initPresetCovers(EditorBookInformationFragment.this);
            globalValue.hideLoadingViews();
          }
        }
      };
      globalValue.handler = resultHandler;


      // Runs first so that the views initPresetCovers dereferences (tabLayout, closeButton,
      // cancelButton, okButton) are already set when the delayed call fires.
      initViews();

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          initPresetCovers(EditorBookInformationFragment.this);
        }
      }, 500);


      // Resetting clickCount here lets the close button accept its next click once loading has
      // finished.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          globalValue.loadingFlag = true;
          globalValue.clickCount = 0;
          globalValue.hideLoadingViews();
        }
      }, globalValue.loadingDelay);


    } catch (Exception e) {
      Log.d("EditorBookInformation", "onActivityCreated Exception");
    }
  }

  @Override
  public void onAttach(Activity activity) {
    Log.i("EditorBookInformation", "onAttach()............");

    super.onAttach(activity);
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_editor_bookinformation, container, false);

    // The first assignment of globalValue. initViews and initPresetCovers depend on it, so both
    // must run after this method.
    globalValue = (MyGlobalValue) getActivity().getApplication();
    // The close button ignores taps while this is false. It becomes true in the delayed runnable
    // or after a successful cover response.
    globalValue.loadingFlag = false;


    Bundle data = this.getArguments();
    this.projectUid = data.getInt("project_uid");
    globalValue.projectUid = projectUid;


    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i("EditorBookInformation", "onDestroy()............");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.i("EditorBookInformation", "onDestroyView()............");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Log.i("EditorBookInformation", "onDetach()............");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.i("EditorBookInformation", "onPause()............");
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.i("EditorBookInformation", "onResume()............");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.i("EditorBookInformation", "onStart()............");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.i("EditorBookInformation", "onStop()............");
  }



  /**
   * Needs the fragment to be added, because getChildFragmentManager requires an attached fragment.
   * Each call makes fresh tab fragments. Their insertion order fixes positions 0 to 2, which
   * onActivityResult, the upload button and trackTabPage rely on.
   */
  static void setupTabAdapter(EditorBookInformationFragment fragment, ViewPager viewPager) {

    if(fragment.isAdded()) {
      fragment.pagerAdapter = fragment.new TabPagerAdapter(fragment.getChildFragmentManager());
      fragment.pagerAdapter.addFragment(new EditorBookInformationFragment2(), "作品資訊");
      fragment.pagerAdapter.addFragment(new EditorBookInformationChapterFragment(), "作品目錄");
      fragment.pagerAdapter.addFragment(new CreativeToolsFragment(), "創作工具");

      viewPager.setAdapter(fragment.pagerAdapter);
    }
  }


  /**
   * Holds one fragment instance per tab, replaced by any instance the fragment manager reattaches;
   * getItem returns them as stored instead of creating new ones.
   */
  final class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel lists: index i holds the fragment and title of tab i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public void addFragment(Fragment fragment, String title) {

      this.fragments.add(fragment);
      this.titles.add(title);
    }

    public TabPagerAdapter(FragmentManager fm) {

      super(fm);
    }

    @Override
    public Fragment getItem(int position) {

      return this.fragments.get(position);
    }

    @Override
    public int getCount() {

      return this.fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      // super returns the fragment the manager already holds for this position, or calls getItem
      // to create one. Storing the result back keeps getItem pointing at the live instance that
      // receives forwarded results.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      this.fragments.set(position, fragment);
      return fragment;
    }

    /**
     * Does nothing and skips super, so the adapter never detaches pages that scroll away.
     */
    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object obj) {

    }

    @Override
    public CharSequence getPageTitle(int position) {

      return this.titles.get(position);
    }
  }


  /**
   * Builds the screen name from editorTabIndex. Indexes 0 and 1 include sectionName and bookTitle,
   * index 2 uses only bookTitle, and any other index sends nothing. For example, index 1 with
   * section "讀小說" and title "A" sends "創作/作品目錄/讀小說/A".
   */
  static void trackTabPage(EditorBookInformationFragment fragment) {

    switch (fragment.globalValue.editorTabIndex) {
      case 0:
        GaTracker.trackScreenView(fragment.getContext(), "創作/作品資訊/" + fragment.sectionName + "/" + fragment.bookTitle);
        break;
      case 1:
        GaTracker.trackScreenView(fragment.getContext(), "創作/作品目錄/" + fragment.sectionName + "/" + fragment.bookTitle);
        break;
      case 2:
        GaTracker.trackScreenView(fragment.getContext(), "創作/創作工具/主頁/" + fragment.bookTitle);
        break;
      default:
        break;
    }

  }


  /**
   * Gives every item the same inset on all four sides, so neighbouring items end up two insets
   * apart.
   */
  final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
      outRect.top = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing;
    }
  }


  /**
   * Static and driven by the passed fragment. contenttype "1", "2" or "3" picks sectionName, and
   * any other value leaves it unchanged. bookTitle comes from the first entry of the "ver" array
   * after sortJsonByIntKey orders it by ver_no. A missing key throws, skips the rest of this try
   * block, and jumps to the tab and button wiring below.
   */
  static void initPresetCovers(EditorBookInformationFragment fragment) {

    final Context context = fragment.getContext();
    try {
      String ctype = fragment.globalValue.projectJson.get("contenttype").toString();

      switch (ctype) {

        case "1": {
          fragment.sectionName = "讀小說";
          break;
        }

        case "2": {
          fragment.sectionName = "出版創作";
          break;
        }

        case "3": {
          fragment.sectionName = "有聲書";
          break;
        }

        default: {
          break;
        }
      }

      fragment.bookTitle = MyGlobalValue.sortJsonByIntKey(fragment.globalValue.projectJson.getJSONArray("ver"), "ver_no", true).getJSONObject(0).getString("title").toString();


      // Clears any cover chosen in an earlier run.
      fragment.globalValue.selectedCoverUrl = null;

      // Setup the size of status bar frame.
      // 取得系統內的狀態列
      int resourceId = fragment.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
      // 取得狀態列的高度
      int statusBarHeight = fragment.getActivity().getResources().getDimensionPixelSize(resourceId);

      fragment.presetStatusBar = (FrameLayout) fragment.rootView.findViewById(R.id.EditorBookInformation_PresetCover_statusbar);
      // Same height as the spacer in initViews, but built with RelativeLayout params for this
      // frame.
      RelativeLayout.LayoutParams statusBarFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight);
      fragment.presetStatusBar.setLayoutParams(statusBarFrameParams);



      fragment.presetMainLayout = fragment.getActivity().findViewById(R.id.EditorBookInformation_PresetCover_mainLayout);
      fragment.globalValue.presetCoverPanel = fragment.presetMainLayout;
      // Consumes taps so views behind the open cover panel do not react.
      fragment.presetMainLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Do nothing!!! for preventing user interaction.
          Log.d("EditorBookInformation", "擋住所有背景事件");
        }
      });


      fragment.presetBackButton = fragment.getActivity().findViewById(R.id.EditorBookInformation_PresetCover_TopLayout_back);
      fragment.presetBackButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fragment.globalValue.slideCoverPage("hide");
        }
      });

      fragment.presetUploadButton = fragment.getActivity().findViewById(R.id.EditorBookInformation_PresetCover_TopLayout_uploadImage);
      fragment.presetUploadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.d("EditorBookInformation", "確定選擇圖片 移到視窗外 並上傳");
          // Acts only when a cover view is selected. It shows progress and hands tab 0 a fixed
          // request code, result -1 (the value of RESULT_OK) and null data, so tab 0 receives no
          // Intent for this code.
          if (fragment.globalValue.selectedCoverView != null) {
            fragment.globalValue.progressView.setVisibility(View.VISIBLE);
            fragment.pagerAdapter.getItem(0).onActivityResult(20180716, -1, null);
          } else {
            fragment.globalValue.showToast("請選擇預設封面");
          }

        }
      });


      fragment.presetRecycler =  fragment.getActivity().findViewById(R.id.EditorBookInformation_PresetCover_recyclerView);

      // Runs on the thread pool executor, and onResponse then builds the screen from the result. A
      // null response means no reply was received.
      ApiRequestTask getCoverListRequest = new ApiRequestTask(context, MyGlobalValue.getActivity());
      getCoverListRequest.responseListener = new ApiRequestTask.ResponseListener() {
        @Override
        public void onResponse(String response) {

          try {

            if (response != null) {

              JSONObject responseJsonObj = new JSONObject(response);

              // Compares the status as a string, so a numeric 200 and a string "200" both match.
              if (responseJsonObj.get("status").toString().equals("200")) {

                try {

                  // Order matters: the cover JSON is stored before the grid adapter is built, and
                  // the pager gets its adapter before setupWithViewPager links the tabs. Any other
                  // status leaves the pager without tabs and pagerAdapter null.
                  fragment.globalValue.coverListJson = responseJsonObj;

                  fragment.setupPresetGrid();
                  fragment.globalValue.slideCoverPage("reset");
                  fragment.setupTabAdapter(fragment, fragment.viewPager);
                  fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                  fragment.globalValue.loadingFlag = true;

                } catch (Exception e) {
                  e.printStackTrace();
                }
              } else {
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      getCoverListRequest
              .setRequestType("")
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/GetDefaultCover.jsp");



    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }


    // Registered whether or not the setup above succeeded, and before the tabs exist, because the
    // async response calls setupWithViewPager later.
    fragment.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        Log.d("EditorBookInformation", "" + tab.getPosition());

        // While choosing a preset, any tab selection forces page 1 and records index 1.
        if(fragment.globalValue.presetSelectMode) {
          fragment.viewPager.setCurrentItem(1);
          fragment.globalValue.editorTabIndex = 1;
          return;
        }

        // The first tab-0 event jumps to the saved index and tracks it once. Later events track
        // only a real change. For example, with a saved index of 2, the first event opens page 2
        // and tracks it. A tap on tab 1 then sets index 1 and tracks it, and another selection of
        // tab 1 tracks nothing.
        if(tab.getPosition() == 0 && fragment.initialTabPending) {

          fragment.viewPager.setCurrentItem(fragment.globalValue.editorTabIndex);
          fragment.globalValue.editorTabIndex = fragment.globalValue.editorTabIndex;
          fragment.initialTabPending = false;
          trackTabPage(fragment);

          return;

        } else {
          fragment.viewPager.setCurrentItem(tab.getPosition());
          Log.d("EditorBookInformation", "tab.getPosition() : " + tab.getPosition());
          Log.d("EditorBookInformation", "EditorBookInformationPosition : " + fragment.globalValue.editorTabIndex);
          if(tab.getPosition() != fragment.globalValue.editorTabIndex) {
            fragment.globalValue.editorTabIndex = tab.getPosition();
            Log.d("EditorBookInformation", "true : true");

            trackTabPage(fragment);
          }
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        Log.d("EditorBookInformation", "" + tab.getPosition());
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });


    // Cleared after the listener is registered, so a later rerun of this method also leaves preset
    // mode.
    fragment.globalValue.presetSelectMode = false;
    Log.d("EditorBookInformation", "" + fragment.globalValue.editorTabIndex);

    // Acts only on the first click since clickCount was last reset, and only while loadingFlag is
    // true. For example, if clickCount is 0, the first tap makes it 1 and goes back, and a second
    // tap makes it 2 and is ignored. Going back hides the keyboard, waits backDelay, and needs the
    // host to be MainActivity.
    fragment.closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragment.globalValue.clickCount++;

        if (fragment.globalValue.loadingFlag && (fragment.globalValue.clickCount == 1)) {
          fragment.globalValue.loadingFlag = false;

          InputMethodManager im = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          im.hideSoftInputFromWindow(fragment.rootView.getWindowToken(), 0);

          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              fragment.globalValue.loadingFlag = true;
              ((MainActivity) fragment.getActivity()).onBackPressed();
            }
          }, fragment.globalValue.backDelay);

        }

      }
    });

    // In preset mode this leaves the mode, restores the close button, hides cancel and OK, and
    // marks the bottom buttons visible. Otherwise it switches to the editor home page.
    fragment.cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fragment.globalValue.presetSelectMode) {
          fragment.globalValue.presetSelectMode = false;
          fragment.globalValue.closeButtonView.setVisibility(View.VISIBLE);
          fragment.globalValue.cancelButtonView.setVisibility(View.GONE);
          fragment.globalValue.okButtonView.setVisibility(View.GONE);
          fragment.globalValue.bottomButtonsVisible = true;
        } else {
          FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.EditorBookInformation, EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
        }


      }
    });

    // Same as cancel, except it leaves bottomButtonsVisible unchanged when ending preset mode.
    fragment.okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fragment.globalValue.presetSelectMode) {
          fragment.globalValue.presetSelectMode = false;
          fragment.globalValue.closeButtonView.setVisibility(View.VISIBLE);
          fragment.globalValue.cancelButtonView.setVisibility(View.GONE);
          fragment.globalValue.okButtonView.setVisibility(View.GONE);

        } else {
          FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.EditorBookInformation, EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
        }
      }
    });

  }


  /**
   * Only records a tracking screen named from sectionName and bookTitle, which are null until
   * initPresetCovers has set them.
   */
  public void openNewArticleEditor() {
    GaTracker.trackScreenView(getContext(), "創作/新增文章/" + sectionName + "/" + bookTitle);
  }


  /**
   * Clears the cover selection before attaching a new four-column adapter, so no stale view or URL
   * survives a rebuild. Each call also adds another spacing decoration to the same recycler.
   */
  public void setupPresetGrid() {

    globalValue.selectedCoverUrl = null;
    globalValue.selectedCoverView = null;

    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
    presetRecycler.setLayoutManager(gridLayoutManager);

    EditorBookInformationPresetCoverAdapter gridAdapter = new EditorBookInformationPresetCoverAdapter(getActivity(), getContext(), "GRID");
    presetRecycler.setAdapter(gridAdapter);


    int spacingInPixels = Math.round(MyGlobalValue.dpToPx(0, getContext()));
    presetRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
  }


}
