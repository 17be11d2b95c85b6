/*
 * Builds the messages screen: onCreateView marks loading as unfinished on the shared MyGlobalValue
 * application object, and onActivityCreated wires the bottom bar, status-bar spacing, mask and
 * login views. It also registers a handler there so that a message whose what is 1001 repeats that
 * setup. With a non-empty loginToken, loadAccountData chains three API requests, each started only
 * from the previous one's successful response. They store account info, the message list and the
 * type list on the shared object, and the last one builds a pager with one or two tabs. Without a
 * token, the top and login layouts are shown instead.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only view references and tab state itself; account, token, lists, handler, mask and
 * loading views all live on the application object, which this fragment both reads and overwrites.
 */
public final class MessageFragment extends Fragment {

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	private View rootView;
	/**
	 * Assigned in onCreateView from the activity's Application; every other method dereferences
	 * it, so none may run before onCreateView.
	 */
	MyGlobalValue globalValue;

	private Boolean firstTabSelected = true;

	ViewPager viewPager;
	TabLayout tabLayout;
	/**
	 * Last tab position seen. setupViews resets it to -999, meaning no page reported yet, so the
	 * first load reports page 0 once and onTabSelected's change check fires for any real position.
	 */
	int pageIndex;

	// 上方狀態列區塊
	private FrameLayout statusBarLayout;
	RelativeLayout topLayout;
	private RelativeLayout topLayoutAll;

	// 遮單灰色半透明版本
	private RelativeLayout maskLayout;
	private ProgressBar maskProgressBar;

	private String lastTitle;

	private RelativeLayout loginLayout;
	private Button emptyButton;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_messagefragment, container, false);
		globalValue = (MyGlobalValue) getActivity().getApplication();
		// Set back to true only by the delayed runnable or the 1001 handler in onActivityCreated.
		globalValue.loadingFlag = false;
		return rootView;
	}

	public static PageType getPageType(){
		return PageType.MessageFragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A Handler built without a Looper binds to the current thread's looper, here the main
			// thread, so handleMessage runs on the UI thread. On 1001 it reruns setupViews and
			// setupTabListener; if logged in, that restarts the whole request chain.
			Handler messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1001) {
						globalValue.loadingView.setVisibility(View.GONE);
						globalValue.loadingFlag = true;
						setupViews();
						setupTabListener();
						globalValue.hideLoadingViews();
					}
				}
			};
			// Replaces any handler stored earlier. The offline login buttons later overwrite it
			// too, after which a 1001 message no longer reruns this setup.
			globalValue.handler = messageHandler;

			setupViews();
			setupTabListener();
			// Loading views stay up for globalValue.loadingDelay ms. After that, clickCount is reset to
			// 0.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Becomes true when the delay ends even if the account requests have not
					// answered yet.
					globalValue.loadingFlag = true;
					globalValue.clickCount = 0;
					globalValue.hideLoadingViews();
				}
			}, globalValue.loadingDelay);
		} catch (Exception e) {
			Log.d("MessageFragment", "onActivityCreated Exception");
		}
	}

	private void setupViews() {

		// Marks this page as the current reader type on the shared object before the views are
		// built.
		globalValue.readerType = PageType.MessageFragment;

		// 設定底部圖片
		globalValue.homeIcon.setImageResource(R.drawable.icon_store);
		globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
		globalValue.createIcon.setImageResource(R.drawable.icon_create);
		globalValue.messageIcon.setImageResource(R.drawable.icon_messageon);
		globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
		// Only the message entry gets the orange text and the "on" icon; all five entries are
		// reset on each call because the bottom bar is shared.
		globalValue.homeText.setTextColor(getActivity().getResources().getColor(R.color.black));
		globalValue.bookcaseText.setTextColor(getActivity().getResources().getColor(R.color.black));
		globalValue.createText.setTextColor(getActivity().getResources().getColor(R.color.black));
		globalValue.messageText.setTextColor(getActivity().getResources().getColor(R.color.orange));
		globalValue.mineText.setTextColor(getActivity().getResources().getColor(R.color.black));

		// 主選單
		globalValue.contentRoot.setVisibility(View.VISIBLE);

		// Sizes the empty status-bar frame to the platform's "status_bar_height" dimension so
		// content starts below the status bar. If the identifier resolves to 0,
		// getDimensionPixelSize throws and onActivityCreated catches it.
		int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
		statusBarLayout = (FrameLayout) rootView.findViewById(R.id.MessageFragment_statusbar);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusBarLayout.setLayoutParams(layoutParams);

		// 狀態列區塊色彩
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			// On API 21+ translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
			// added, which setStatusBarColor needs in order to apply the transparent color.
			// LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the bar, which the
			// frame above pads for.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE |  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		SwipeBackLayout_V1 base_v1 = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
		base_v1.attachActivity(MyGlobalValue.getActivity());

		// 遮單半透明灰色版
		maskLayout = (RelativeLayout) rootView.findViewById(R.id.MessageFragment_Mask);
		// The application object keeps only the latest mask; each setupViews call replaces it with
		// this fragment's view.
		globalValue.maskView = maskLayout;
		maskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 攔截點擊，不往下傳
			}
		});

		// 遮單半透明灰色版
		maskProgressBar = (ProgressBar) rootView.findViewById(R.id.MessageFragment_Mask_progressbar);
		globalValue.maskProgressBar =maskProgressBar;

		// 上方狀態列區塊
		topLayoutAll = (RelativeLayout) rootView.findViewById(R.id.MessageFragment_TopLayout_all);
		topLayoutAll.setVisibility(View.VISIBLE);
		// Setting a click listener makes the layout clickable, so taps on the top area stop here
		// and only produce a log line.
		topLayoutAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MessageFragment", "點擊 MessageFragment_TopLayout_all");
			}
		});
		topLayout = (RelativeLayout) rootView.findViewById(R.id.MessageFragment_TopLayout);
		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MessageFragment", "點擊 MessageFMessageFragment");
			}
		});

		// 登入作者專區 按鈕
		loginLayout = (RelativeLayout) rootView.findViewById(R.id.MessageFragment_LoginLayout);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("MessageFragment", "點擊 MessageFragment_LoginLayout");
				// Recorded before the network check, so it is already set when the offline retry
				// later opens login.
				globalValue.pendingPage = PageType.MessageFragment;
				// 檢查網路，沒網路就提示
				if (globalValue.isNetworkAvailable(getActivity())) {
					MainActivity activity = (MainActivity) getActivity();
					activity.openLoginFragment();
				} else {
					// Offline path: a new handler on the shared object waits for a 1001 message
					// while loadingView is shown. It then rechecks the network, opening login if
					// now online, otherwise showing progressView for 300 ms. It repeats that check
					// on each later 1001 until another handler replaces it.
					Handler messageHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1001) {
								if(globalValue.isNetworkAvailable(getActivity())) {
									globalValue.loadingView.setVisibility(View.GONE);
									MainActivity activity = (MainActivity) getActivity();
									activity.openLoginFragment();
								} else {
									globalValue.progressView.setVisibility(View.VISIBLE);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											globalValue.progressView.setVisibility(View.GONE);
										}
									}, 300);
								}
							}
						}
					};
					globalValue.handler = messageHandler;
					globalValue.loadingView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Behaves like the login layout above, offline retry handler included, minus the log line.
		emptyButton = (Button) rootView.findViewById(R.id.MessageFragment_button_empty);
		emptyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				globalValue.pendingPage = PageType.MessageFragment;
				if (globalValue.isNetworkAvailable(getActivity())) {
					MainActivity activity = (MainActivity) getActivity();
					activity.openLoginFragment();
				} else {
					Handler messageHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1001) {
								if(globalValue.isNetworkAvailable(getActivity())) {
									globalValue.loadingView.setVisibility(View.GONE);
									MainActivity activity = (MainActivity) getActivity();
									activity.openLoginFragment();
								} else {
									globalValue.progressView.setVisibility(View.VISIBLE);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											globalValue.progressView.setVisibility(View.GONE);
										}
									}, 300);
								}
							}
						}
					};
					globalValue.handler = messageHandler;
					globalValue.loadingView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Cast to BanViewPager, but the field is typed ViewPager, so only ViewPager methods are
		// used here.
		viewPager = (BanViewPager) rootView.findViewById(R.id.container);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

		// Reset on every setupViews so a rebuilt pager reports its first page again.
		pageIndex = -999;

		// A non-empty loginToken counts as logged in. It is also sent as the request token.
		if(globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
			loadAccountData(getContext());
		} else {
			// Logged out: no request runs and the pager gets no adapter.
			topLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
		}

	}

	private void setupTabListener() {
		// This setter replaces the previous selection listener, so rerunning setupTabListener on a
		// 1001 message does not stack listeners.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Log.d("MessageFragment", "" + tab.getPosition());
				if (tab.getPosition() == 0) {
					if (firstTabSelected) {
					}
				}
				// Example: pageIndex -999, user taps tab 1: 1 differs from -999, so it is reported
				// and pageIndex becomes 1. Tapping tab 1 again goes to onTabReselected, which does
				// nothing, so it is not counted twice.
				if (pageIndex != tab.getPosition()) {
					trackPageView(tab.getPosition());
				}
				Log.d("MessageFragment", "頁籤 position : " + pageIndex);
				pageIndex = tab.getPosition();
				Log.d("MessageFragment", "頁籤 position : " + pageIndex);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				Log.d("MessageFragment", "" + tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Positions 0 and 1 map to the two message-tab titles; any other position leaves an empty
	 * title, which is still stored in pageTitle and sent to the tracker. Tracker exceptions are
	 * printed, not rethrown.
	 */
	private void trackPageView(int position) {
		try {
			String pageTitle = "";
			Log.d("MessageFragment", "GA PageView: " + position);
			switch (position) {
				case 0:
					pageTitle = "訊息/" + "動態消息/主頁";
					break;
				case 1:
					pageTitle = "訊息/" + "讀者留言/主頁";
					break;
				default:
					break;
			}
			globalValue.pageTitle = pageTitle;
			GaTracker.trackScreenView(getContext(), pageTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chain: account "select" stores the whole response as userInfo, then type 4 stores "list" as
	 * messageList, then type 5 stores "list" as typeList and builds the pager. At any step a
	 * non-200 status shows a generic toast, null content shows the connection toast, and the chain
	 * stops there.
	 */
	private void loadAccountData(Context context) {
		// Names and values are paired by index, so both arrays must keep the same length and
		// order.
		ApiRequestTask mApiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
			@Override
			public String[] getParamNames() {
				return new String[]{
						"account",
						"action",
				};
			}

			@Override
			public String[] getParamValues() {
				return new String[]{
						globalValue.account,
						"select",
				};
			}
		});

		mApiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
			@Override
			public void onResponse(String content) {
				try {
					if(content != null) {
						JSONObject jsonObj = new JSONObject(content);
						// Compared through toString, so a numeric 200 and the string "200" both
						// pass.
						if (jsonObj.get("status").toString().equals("200")) {
							Log.d("MessageFragment", "content : " + content);
							globalValue.userInfo = jsonObj;
							ApiRequestTask mApiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
								@Override
								public String[] getParamNames() {
									return new String[]{
											"type",
											"writer_account",
											"amount_per_page",
											"page",
									};
								}

								@Override
								public String[] getParamValues() {
									// Only the first page of up to 10 entries is requested; later
									// pages are never fetched here.
									return new String[]{
											"4",
											globalValue.account,
											"10",
											"1",
									};
								}
							});

							mApiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
								@Override
								public void onResponse(String content) {
									try {
										if(content != null) {
											JSONObject jsonObj;
											// An empty or whitespace-only body becomes a synthetic
											// success with an empty list, so messageList ends up
											// with length 0 instead of a parse error. Null content
											// still reaches the connection toast.
											if (content.trim().length() > 0) {
												jsonObj = new JSONObject(content);
											} else {
												jsonObj = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
											}
											if (jsonObj.get("status").toString().equals("200")) {
												Log.d("MessageFragment", "content : " + content);
												globalValue.messageList = jsonObj.getJSONArray("list");
												Log.d("MessageFragment", "20180504 共 " + globalValue.messageList.length() + " 個搜尋結果");
												ApiRequestTask mApiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
													@Override
													public String[] getParamNames() {
														return new String[]{
																"type",
																"reader_account",
														};
													}

													@Override
													public String[] getParamValues() {
														return new String[]{
																"5",
																globalValue.account,
														};
													}
												});

												mApiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
													@Override
													public void onResponse(String content) {
														try {
															if(content != null) {
																JSONObject jsonObj;
																if (content.trim().length() > 0) {
																	jsonObj = new JSONObject(content);
																} else {
																	jsonObj = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
																}
																if (jsonObj.get("status").toString().equals("200")) {
																	Log.d("MessageFragment", "content : " + content);
																	// Rebuilding from the list's string gives typeList
																	// its own JSONArray instance, separate from the
																	// parsed response.
																	globalValue.typeList = new JSONArray(jsonObj.getJSONArray("list").toString());

																	// The adapter needs the child fragment manager, so
																	// it is built only while attached. If detached, no
																	// adapter is set, but the tab layout is still linked
																	// to the pager below.
																	if(isAdded()){
																		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

																		try {
																			// Two tabs only when userInfo's agree_w_term_ver is
																			// neither "" nor "0" and Constants.TRUE is false;
																			// otherwise one tab plus the top layout. The value
																			// is compared with equals against strings, so a
																			// numeric 0 matches neither. A missing key throws
																			// JSONException, leaving the adapter with no pages.
																			if(!globalValue.userInfo.get("agree_w_term_ver").equals("") && !globalValue.userInfo.get("agree_w_term_ver").equals("0") && !Constants.TRUE) {
																				adapter.addFragment(new MessageDynamicFragment(), "動態消息");
																				adapter.addFragment(new MessageReaderFragment(), "讀者留言");
																			} else {
																				adapter.addFragment(new MessageDynamicFragment(), "動態消息");

																				topLayout.setVisibility(View.VISIBLE);
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		Log.d("MessageFragment", "頁籤 position : " + pageIndex);
																		viewPager.setCurrentItem(pageIndex);
																		// Setting pageIndex to 0 here means a later
																		// onTabSelected for tab 0 finds no change and does
																		// not report it again.
																		if (pageIndex == -999) {
																			pageIndex = 0;
																			trackPageView(pageIndex);
																		}
																		// progressView is hidden only on this success path;
																		// any failure above leaves it as it was.
																		viewPager.setAdapter(adapter);
																		globalValue.progressView.setVisibility(View.GONE);
																	}

																	// Builds the tabs from the adapter's page titles and
																	// links tab selection to pager swipes.
																	tabLayout.setupWithViewPager(viewPager);

																	// Posting defers the padding adjustment until after
																	// the current pass, once the new tab views exist.
																	tabLayout.post(new Runnable() {
																		@Override public void run() {
																			globalValue.adjustTabPadding(tabLayout);
																		}
																	});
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
												// All three requests use mode "1" and carry
												// loginToken as the token. They run in parallel on
												// the shared thread pool, not on the serial
												// executor.
												ApiRequestTask mAsyncTask = mApiRequestTask.setRequestType("1");
												mAsyncTask.cookie = globalValue.loginToken;
												mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Message");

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
							ApiRequestTask mAsyncTask = mApiRequestTask.setRequestType("1");
							mAsyncTask.cookie = globalValue.loginToken;
							mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Forum");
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

		// The chain starts here; its listener is assigned before execution, so no response can
		// arrive without it.
		ApiRequestTask mAsyncTask = mApiRequestTask.setRequestType("1");
		mAsyncTask.cookie = globalValue.loginToken;
		mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/AccountData");
	}

	/**
	 * Pages must be added before setAdapter; fragments and titles share indexes, so each page
	 * keeps the title it was added with.
	 */
	final class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances added earlier rather than creating new ones;
			// FragmentPagerAdapter asks for one only when no fragment is attached for that
			// position yet.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		/**
		 * Because super is skipped, pages swiped out of range keep their views attached instead of
		 * being detached by FragmentPagerAdapter.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 保留頁面，不呼叫 super
		}
	}

}
