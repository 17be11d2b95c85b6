/*
 * Builds the novel category store screen: it reads the category id, name and main category from
 * the arguments, copies them into the shared MyGlobalValue application state, then in
 * onActivityCreated sets up the status bar spacer, the click-blocking mask, the header and a
 * ViewPager of three NovelCategoryStoreFragment pages linked to a TabLayout. Shared fields on
 * appState decide when the back button responds and whether tabs are rebuilt at once or restored
 * after returning from the book information page. These fields include loadingFlag, clickCount,
 * selectedTab, selectedTabPosition and lastReaderType. Each tab change records a screen path
 * through GaTracker. A handler published as refreshHandler rebuilds the views when it receives
 * message 1001.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.myutil.GaTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NovelCategoryFragment extends Fragment
{
	private MyGlobalValue appState;
	private View rootView;
	private String categoryId;
	private String categoryName;
	private String mainCategory;
	private FrameLayout statusBarView;
	private RelativeLayout maskLayout;
	private ProgressBar maskProgressBar;
	private ImageView backButton;
	private ImageView searchButton;
	private TextView titleView;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private String marketName;
	/**
	 * Maps tab position to page number; initViews gives this map to appState and sets positions 0,
	 * 1 and 2 to page 1, unless the user is returning from the book information page.
	 */
	private Map<Integer, Integer> pageNumbers = new HashMap<Integer, Integer>();

	public NovelCategoryFragment()
	{
	}

	/**
	 * The three bundle keys must match the keys that onCreateView reads back.
	 */
	public static NovelCategoryFragment newInstance(String categoryId, String categoryName, String MainCategory)
	{
		NovelCategoryFragment fragment = new NovelCategoryFragment();
		Bundle args = new Bundle();
		args.putString("category_id", categoryId);
		args.putString("category_name", categoryName);
		args.putString("MainCategory", MainCategory);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * This is the same value that initViews writes to MyGlobalValue.readerType.
	 */
	public static PageType getPageType()
	{
		return PageType.NovelCategoryStore;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_novelcategorystore, container, false);

		//Retrieve params from arguments
		categoryId = getArguments().getString("category_id");
		categoryName = getArguments().getString("category_name");
		mainCategory = getArguments().getString("MainCategory");

		//用MyGlobalValue.java
		appState = (MyGlobalValue) getActivity().getApplication();
		// Clearing loadingFlag blocks the back button until the delayed runnable in
		// onActivityCreated sets it again.
		appState.loadingFlag = false;

		// The arguments are copied into the shared categoryArgs map so that code outside this
		// fragment can read the current category.
		appState.categoryArgs.put("category_id", categoryId);
		appState.categoryArgs.put("category_name", categoryName);
		appState.categoryArgs.put("MainCategory", mainCategory);

		// Used as the market segment of the screen path that loadPage builds.
		marketName = "讀小說";

		return rootView;
	}

	//執行來自fragment的activity
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			// The handler is bound to the looper of the thread that creates it, here the UI
			// thread, so a 1001 message hides the loading view, re-enables clicks and rebuilds the
			// views on that thread.
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == 1001)
					{
						appState.loadingView.setVisibility(View.GONE);

						appState.loadingFlag = true;

						initViews();

						bindClickListeners();

						//隱藏Mask
						appState.hideLoadingViews();
					}
				}
			};

			appState.refreshHandler = handler;

			// initViews must run before bindClickListeners, because the listeners are attached to
			// backButton and searchButton, which initViews looks up.
			initViews();

			bindClickListeners();

			// After appState.loadingDelay ms, clicks are allowed again and clickCount is reset, so
			// the next back tap counts as the first; the loading views are hidden 500 ms after the
			// fade starts.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					//重新允許點擊
					appState.loadingFlag = true;

					appState.clickCount = 0;

					appState.fadeOutView();

					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							appState.hideLoadingViews();
						}
					}, 500);

				}
			}, appState.loadingDelay);

		}
		catch (Exception ex)
		{
			// Any failure here is only logged, so the screen can stay partly built.
			Log.d("NovelCategoryStore", "onActivityCreated Exception");
		}

	}

	private void initViews()
	{

		//標示目前撥放的fragment
		MyGlobalValue.readerType = PageType.NovelCategoryStore;

		//顯示 Primaryfragment
		appState.contentRoot.setVisibility(View.VISIBLE);

		//拿到手機預設狀況列高
		int resId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The system status bar height sets the height of a spacer view, so the header is not
		// drawn under the transparent status bar.
		final int statusHeight = getActivity().getResources().getDimensionPixelSize(resId);

		//狀況列
		statusBarView = (FrameLayout) rootView.findViewById(R.id.NovelCategoryStore_statusbar);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				statusHeight
		);

		statusBarView.setLayoutParams(lp);

		// From Lollipop on, the window is laid out full screen with a transparent status bar, and
		// the spacer above fills the space the bar covers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			final Window window = getActivity().getWindow();

			//取消半透明狀態列
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//設定選項欄位
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			//新增旗標
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//狀態列設定顏色
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		//使用 SwipeBackLayout_V1

		SwipeBackLayout_V1 swipeBackLayout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
		swipeBackLayout.attachActivity(MyGlobalValue.getActivity());

		final int fragmentCount = appState.fragmentManager.getBackStackEntryCount();
		Log.d("NovelCategoryStore", "20180730 " + String.valueOf(fragmentCount));

		// When the user returns from the book information page and the back stack has entries,
		// each entry is popped by its id, including the entry itself.
		if (appState.lastReaderType == PageType.BookInformation && fragmentCount > 0)
		{
			for (int i = 0; i < fragmentCount; i++)
			{
				FragmentManager.BackStackEntry backStackEntry = appState.fragmentManager.getBackStackEntryAt(i);
				int id = backStackEntry.getId();

				//清除 BackStack
				appState.fragmentManager.popBackStack(id,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

		//若mask被按下，點擊會無效
		maskLayout = (RelativeLayout) rootView.findViewById(R.id.NovelCategoryStore_Mask);
		appState.maskView = maskLayout;

		// The empty listener consumes taps, so views under the mask get no clicks while it is
		// shown.
		maskLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		//mask progressbar
		maskProgressBar = (ProgressBar) rootView.findViewById(R.id.NovelCategoryStore_Mask_progressbar);
		appState.maskProgressBar = maskProgressBar;

		//上方button布置
		backButton = (ImageView) rootView.findViewById(R.id.NovelCategoryStore_TopLayout_back);
		MyGlobalValue.expandTouchArea(backButton);
		searchButton = (ImageView) rootView.findViewById(R.id.NovelCategoryStore_TopLayout_search);

		//上方Title布置
		titleView = (TextView) rootView.findViewById(R.id.NovelCategoryStore_TopLayout_title);
		titleView.setText(categoryName);

		//從書籍資訊頁返回時延遲建立tabs
		if (appState.lastReaderType == PageType.BookInformation)
		{
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					setupTabs();
				}
			}, 700);

		}
		else
		{
			//排行tabs
			appState.selectedTab = -999;

			if (appState.lastReaderType != PageType.BookInformation)
			{
				// This fragment's map is shared with appState, and each of the three tabs starts
				// again at page 1.
				appState.pageNumbers = pageNumbers;
				appState.pageNumbers.put(0, 1);
				appState.pageNumbers.put(1, 1);
				appState.pageNumbers.put(2, 1);
			}

			setupTabs();
		}
	}

	private void bindClickListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.e("NovelCategoryStore", "onClick --> 左上角返回 ");

				// clickCount goes up on every tap, but the back action runs only on the first tap
				// while loadingFlag is true. For example, two quick taps give counts 1 and 2, and
				// the second is ignored until onActivityCreated's delayed runnable resets the
				// count to 0.
				appState.clickCount++;

				if (appState.loadingFlag && appState.clickCount == 1)
				{
					appState.loadingFlag = false;

					// Hides the soft keyboard before leaving the page.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

					//延遲返回上一頁
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							appState.loadingFlag = true;
							if (getActivity() != null) {
								((MainActivity) getActivity()).onBackPressed();
							}
						}
					}, appState.backDelay);
				}
			}
		});

		// The search button only logs the tap.
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.e("NovelCategoryStore", "onClick --> 右上角搜尋 ");
			}
		});
	}

	private void setupTabs()
	{
		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) rootView.findViewById(R.id.NovelCategoryStore_container);
		// The pages and adapter are set up first, so setupWithViewPager builds its tabs from the
		// adapter's page titles.
		setupPages(viewPager);

		tabLayout = (TabLayout) rootView.findViewById(R.id.NovelCategoryStore_tabs);
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{

				// A screen view is tracked only when the chosen tab differs from the stored one.
				// For example, with selectedTab 1, choosing tab 1 tracks nothing, while choosing
				// tab 2 tracks it and stores 2.
				if (appState.selectedTab != tab.getPosition())
				{
					loadPage(marketName, tab.getPosition());
				}

				Log.d("NovelCategoryStore", "頁籤 position : " + String.valueOf(appState.selectedTab));

				appState.selectedTab = tab.getPosition();

				Log.d("NovelCategoryStore", "頁籤 position : " + String.valueOf(appState.selectedTab));

				// selectedTabPosition is remembered so that the block at the end of this method
				// can reopen the same tab when the user returns from book information.
				appState.selectedTabPosition = tab.getPosition();

				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		// post delays the padding adjustment until the tab views queued by setupWithViewPager have
		// been handled on the UI thread.
		tabLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				appState.adjustTabPadding(tabLayout);
			}
		});

		if (appState.lastReaderType == PageType.BookInformation)
		{
			//回到先前選取的頁籤
			viewPager.setCurrentItem(appState.selectedTabPosition);
		}
	}

	private void setupPages(ViewPager viewPager)
	{
		// getChildFragmentManager needs an attached fragment, and the call delayed by 700 ms can
		// arrive after the fragment is detached.
		if (!isAdded())
		{
			return;
		}

		CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager());

		if (adapter.getCount() > 0)
		{
			FragmentTransaction ft = adapter.fragmentManager.beginTransaction();
			List<Fragment> fragments = adapter.fragmentManager.getFragments();
			Log.d("NovelCategoryStore", String.valueOf(fragments.size()));

			if (fragments != null && fragments.size() > 0)
			{
				for (int i = 0; i < fragments.size(); i++)
				{
					ft.remove(fragments.get(i));
				}
			}
			ft.commit();
			adapter.fragments.clear();
			adapter.titles.clear();
			adapter.notifyDataSetChanged();

			adapter.addPage(NovelCategoryStoreFragment.newInstance(0, categoryId), "最新");
			adapter.addPage(NovelCategoryStoreFragment.newInstance(1, categoryId), "熱門");
			adapter.addPage(NovelCategoryStoreFragment.newInstance(2, categoryId), "暢銷");

			adapter.notifyDataSetChanged();
		}
		else
		{
			// Pages are added in positions 0, 1 and 2, which match the cases in loadPage and the
			// keys in pageNumbers; each page gets its position and the category id.
			adapter.addPage(NovelCategoryStoreFragment.newInstance(0, categoryId), "最新");
			adapter.addPage(NovelCategoryStoreFragment.newInstance(1, categoryId), "熱門");
			adapter.addPage(NovelCategoryStoreFragment.newInstance(2, categoryId), "暢銷");
		}

		Log.d("NovelCategoryStore", "排行頁籤 position : " + String.valueOf(appState.selectedTab));

		viewPager.setCurrentItem(appState.selectedTab);

		// The -999 value set by initViews marks a fresh entry. Here it becomes tab 0, and that
		// screen is tracked once.
		if (appState.selectedTab == -999)
		{
			appState.selectedTab = 0;
			loadPage(marketName, 0);
		}

		viewPager.setAdapter(adapter);
	}

	/**
	 * Builds a slash-separated path from the market, the tab label, the main category and the
	 * category name, stores it in gaScreenName and sends it to GaTracker. A position outside 0 to
	 * 2 leaves the path empty, and the empty path is still stored and sent.
	 */
	private void loadPage(String marketId, int position)
	{
		String tmp_uri = "";

		switch (position)
		{
			case 0:
				tmp_uri = "市集/" + marketId + "/分類/最新/" + mainCategory + "/" + categoryName;
				break;
			case 1:
				tmp_uri = "市集/" + marketId + "/分類/熱門/" + mainCategory + "/" + categoryName;
				break;
			case 2:
				tmp_uri = "市集/" + marketId + "/分類/暢銷/" + mainCategory + "/" + categoryName;
				break;
		}

		appState.gaScreenName = tmp_uri;
		GaTracker.trackScreenView(getContext(), tmp_uri);
	}

	/**
	 * Pages and their titles are kept in parallel lists indexed by position; addPage appends to
	 * both, which keeps getItem and getPageTitle aligned.
	 */
	final class CategoryPagerAdapter extends FragmentStatePagerAdapter
	{
		final List<Fragment> fragments = new ArrayList<>();
		final List<String> titles = new ArrayList<>();
		FragmentManager fragmentManager;

		public CategoryPagerAdapter(FragmentManager fm)
		{
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		public void addPage(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes the ViewPager treat every page as changed on
			// notifyDataSetChanged, so it recreates them.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}

		/**
		 * Without the superclass call, pages scrolled out of range are not removed from the child
		 * fragment manager and their state is not saved.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			//頁面不銷毀
		}
	}
}
