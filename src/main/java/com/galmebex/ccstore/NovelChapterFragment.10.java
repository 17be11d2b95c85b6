package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.net.ApiRequestTask;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelChapterFragment extends Fragment {

	View[] pageViews;
	View[] novelPageViews;
	MyGlobalValue globalValue;
	String novelId;
	NoScrollViewPager pager;
	String[] chapterIds2;
	private int mediaIndex;
	private Runnable pendingTask;
	private String[] imageUrls;
	private String[] imageTags;
	NoScrollViewPager pager2;
	TouchyWebView[] webViews;
	TouchyWebView[] webViews2;
	RelativeLayout contentLayout;
	File cacheFile;
	Boolean process = false;
	String backgroundTheme = "white";

	/**
	 * Applies a keep-on value sent with the NovelChapterContent_updata action. Any exception
	 * inside is passed to globalValue.handleError rather than thrown out of onReceive.
	 */
	public final class ChapterUpdateReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				Log.i("NovelChapterContent", "20180803 onReceive 1");
				if (intent.getAction().equals("NovelChapterContent_updata")) {
					String sharedPreferences_Novelchaptercontent_KeepOn = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
					Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn);
					// A broadcast without this extra is ignored.
					if (sharedPreferences_Novelchaptercontent_KeepOn != null){
						applyKeepOnState(sharedPreferences_Novelchaptercontent_KeepOn);
					}
				}
			} catch (Exception e) {
				globalValue.handleError();
			}
		}
	}

	/**
	 * fragments and titles are parallel lists: addFragment appends to both so position i maps to
	 * the same page and title.
	 */
	final class ChapterPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public ChapterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public final void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public final Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public final int getCount() {
			return fragments.size();
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		//不銷毀頁面，保留已建立的內容
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	//依主題設定目前頁面及前後頁面的背景顏色
	public final void applyBackgroundToPage(int position){
		Log.d("NovelChapterContent", "20190211 處理背景顏色的 position : " + position);
		// 背景顏色 start
		if (pageViews[position] != null) {
			// A theme other than white, orange or black leaves every colour unchanged.
			switch (backgroundTheme) {
				case "white":
					webViews[position].setBackgroundColor(Color.parseColor("#FFFFFF"));
					// The javascript: URL runs in the page already loaded, so it relies on that
					// page defining $. The native background is set as well, so the colour shows
					// even before the page applies it.
					webViews[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
					pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Log.d("NovelChapterContent","20190211 white");
					break;
				case "orange":
					webViews[position].setBackgroundColor(Color.parseColor("#FFFADC"));
					webViews[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
					pager.setBackgroundColor(Color.parseColor("#FFFADC"));
					Log.d("NovelChapterContent","20190211 orange");
					break;
				case "black":
					webViews[position].setBackgroundColor(Color.parseColor("#000000"));
					webViews[position].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
					pager.setBackgroundColor(Color.parseColor("#000000"));
					Log.d("NovelChapterContent","20190211 black");
					break;
			}
		}
		if (position > 0){
			if (pageViews[position - 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews[position - 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews[position - 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews[position - 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews[position - 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
		if (position < pageViews.length - 1){
			if (pageViews[position + 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews[position + 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews[position + 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews[position + 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews[position + 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
	}
	//依主題設定第二組頁面及前後頁面的背景顏色
	public final void applyBackgroundToSecondaryPage(int position){
		Log.d("NovelChapterContent", "20190211 處理背景顏色的 position : " + position);
		// 背景顏色 start
		if (novelPageViews[position] != null) {
			switch (backgroundTheme) {
				case "white":
					webViews2[position].setBackgroundColor(Color.parseColor("#FFFFFF"));
					webViews2[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
					pager2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Log.d("NovelChapterContent","20190211 white");
					break;
				case "orange":
					webViews2[position].setBackgroundColor(Color.parseColor("#FFFADC"));
					webViews2[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
					pager2.setBackgroundColor(Color.parseColor("#FFFADC"));
					Log.d("NovelChapterContent","20190211 orange");
					break;
				case "black":
					webViews2[position].setBackgroundColor(Color.parseColor("#000000"));
					webViews2[position].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
					pager2.setBackgroundColor(Color.parseColor("#000000"));
					Log.d("NovelChapterContent","20190211 black");
					break;
			}
		}
		if (position > 0){
			if (pageViews[position - 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews2[position - 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews2[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews2[position - 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews2[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews2[position - 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews2[position - 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager2.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
		if (position < pageViews.length - 1){
			if (pageViews[position + 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews2[position + 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews2[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews2[position + 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews2[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews2[position + 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews2[position + 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager2.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
	}
	/**
	 * Requests one chapter by index into chapterIds2 and, on success, stores it in
	 * globalValue.chapterContent and starts fetching its media one item at a time.
	 */
	public final void loadChapterContent(final Context context, final int chapterIndex) {
		ApiRequestTask apiRequest = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
			@Override
			public final String[] getKeys() {
				String[] subscriberVariable = {"id", "chapter_id", "account", "ver"};
				return subscriberVariable;
			}

			@Override
			public final String[] getValues() {
				String[] postFields;
				// A null or empty login token means the request is sent as GUEST. The values must
				// stay in the same order as the keys from getKeys.
				if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
					postFields = new String[]{
							novelId,
							chapterIds2[chapterIndex],
							globalValue.userAccount,
							""
					};
				} else {
					postFields = new String[]{
							novelId,
							chapterIds2[chapterIndex],
							"GUEST",
							""
					};
				}
				return postFields;
			}
		});
		apiRequest.responseListener = new ApiRequestTask.ResponseListener() {
			@Override
			public final void onResponse(String json) {
				try {
					String line = "";
					// Any contenttype other than "1" or "2" leaves line empty, so the JSONObject
					// parse below throws and the catch swallows it without loading anything.
					if (globalValue.productInfo.get("contenttype").toString().equals("1")) {
						// replaceAll takes a regex and matches a real CR LF pair, while replace on
						// the next line matches the escaped four-character form, so both spellings
						// are covered.
						line = json.replaceAll("\\r\\n", "<BR>");
						line = line.replace("\\r\\n", "<BR>");
					} else if (globalValue.productInfo.get("contenttype").toString().equals("2")) {
						line = json.replaceAll("\\r\\n", "");
						line = line.replace("\\r\\n", "");
					}
					// These replacements run on the raw JSON text, before parsing, so "\\n" here
					// matches the two-character escape inside string values, not a newline; after
					// parsing they would already be real characters. Example for contenttype 1:
					// the escaped text a\r\nb\nc becomes a<BR>b<p>c.
					String linebreak = line.replaceAll("\\n\\n\\n", "</p>");
					linebreak = linebreak.replace("\\n", "<p>");
					linebreak = linebreak.replaceAll("\\r\\n", "");
					JSONObject object = new JSONObject(linebreak);
					if (object.get("status").toString().equals("200")) {
						// The content value is swapped for its processed form before the object is
						// stored as the current chapter.
						String cContent = MyGlobalValue.processContent(object.get("content").toString());
						object.remove("content");
						object.put("content", cContent);
						globalValue.chapterContent = object;
						Log.d("NovelChapterContent", "status : " + globalValue.chapterContent.get("status").toString());
						Log.d("NovelChapterContent", "content : " + globalValue.chapterContent.get("content").toString());
						String account = "";
						if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
							account = globalValue.userAccount;
						} else {
							account = "GUEST";
						}
						JSONArray mediaArray = object.getJSONArray("media");
						if (mediaArray.length() > 0) {
							imageTags = new String[mediaArray.length()];
							imageUrls = new String[mediaArray.length()];
							Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.productInfo.getString("contenttype"));
							Log.d("NovelChapterContent", "20180625 main_category : " + globalValue.productInfo.getString("main_category"));
							Log.d("NovelChapterContent", "20180625 sub_category : " + globalValue.productInfo.getString("sub_category"));
							if (globalValue.productInfo.getString("contenttype").equals("2") && globalValue.productInfo.getString("main_category").equals("圖文")) {
								globalValue.productInfo.getString("sub_category").equals("漫畫");
							}
							Log.d("NovelChapterContent", "20180625 漫畫下載內文圖片方式，總下載次數 " + mediaArray.length());
							for (int i = 0; i < mediaArray.length(); i++) {
								imageTags[i] = mediaArray.getJSONObject(i).getString("media_uid");
								//非http開頭且不在dcstore/下的相對路徑，補上完整網址
								imageUrls[i] = mediaArray.getJSONObject(i).getString("media_url");
								String text = imageUrls[i].substring(0, imageUrls[i].length());
								int keyword = text.indexOf("work_articles_img/");
								if (keyword != -1) {
									// 8 is the length of "dcstore/". A URL gets the prefix only
									// when it contains work_articles_img/, is not already under
									// dcstore/, and does not start with http. Example:
									// upload/work_articles_img/a.jpg gets the prefix.
									String result = text.substring(keyword - 8, keyword);
									if (!result.equals("dcstore/") && !imageUrls[i].substring(0, 4).equals("http")) {
										imageUrls[i] = "https://books.example/dcstore/" + imageUrls[i];
									}
								}
							}
							((MainActivity) getActivity()).startImageDownload(novelId, chapterIds2[chapterIndex], account, mediaArray, imageTags, imageUrls);
							finishChapterLoad(chapterIndex);
							getMediaCount();
							final Handler handler = new Handler();
							final String finalAccount = account;
							//每700毫秒逐張下載一張圖片，直到最後一張
							pendingTask = new Runnable() {
								@Override
								public void run() {
									try {
										Log.d("NovelChapterContent", "20180625 下載 " + (mediaIndex + 1) + " / " + mediaArray.length());
										imageTags[mediaIndex] = mediaArray.getJSONObject(mediaIndex).getString("media_uid");
										//非http開頭且不在dcstore/下的相對路徑，補上完整網址
										imageUrls[mediaIndex] = mediaArray.getJSONObject(mediaIndex).getString("media_url");
										String text = imageUrls[mediaIndex].substring(0, imageUrls[mediaIndex].length());
										int keyword = text.indexOf("work_articles_img/");
										if (keyword != -1) {
											String result = text.substring(keyword - 8, keyword);
											if (!result.equals("dcstore/") && !imageUrls[mediaIndex].substring(0, 4).equals("http")) {
												imageUrls[mediaIndex] = "https://books.example/dcstore/" + imageUrls[mediaIndex];
											}
										}
										// Items whose media_uid is "0" or whose URL is empty are
										// skipped, but the index still advances so the chain
										// reaches the end.
										if (!imageTags[mediaIndex].equals("0") && imageUrls[mediaIndex].length() != 0) {
											downloadChapterMedia(novelId, chapterIds2[chapterIndex], finalAccount, imageTags[mediaIndex], imageUrls[mediaIndex]);
										}
										// On the last index the chain stops reposting and
										// finishChapterLoad runs again, after the call made right
										// after the download was started.
										if (mediaIndex == mediaArray.length() - 1) {
											Log.d("NovelChapterContent", "20180625 停止下載漫畫");
											handler.removeCallbacks(pendingTask);
											finishChapterLoad(chapterIndex);
										} else {
											mediaIndex++;
											handler.postDelayed(this, 700);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							handler.postDelayed(pendingTask, 100);
						} else {
							// With no media the arrays are nulled so later code does not see the
							// previous chapter's images.
							globalValue.loadingView.setVisibility(View.GONE);
							imageTags = null;
							imageUrls = null;
							finishChapterLoad(chapterIndex);
						}
					} else if (object.get("status").toString().equals("ShowStoreProductChapterContent_002")) {
						globalValue.loadingView.setVisibility(View.GONE);
						// Status ShowStoreProductChapterContent_002 is turned into an empty
						// chapter with status 200, so the reader still finishes loading and shows
						// no text or media.
						String setObject = "{\"status\":\"200\",\"message\":\"\",\"content\":\"\",\"ver\":\"\",\"media\":[]}";
						JSONObject cn = new JSONObject(setObject);
						globalValue.chapterContent = cn;
						finishChapterLoad(chapterIndex);
						imageTags = null;
						imageUrls = null;
					} else {
						// Any other status only hides the loading view and clears the media
						// arrays; finishChapterLoad is not called.
						globalValue.loadingView.setVisibility(View.GONE);
						Log.d("NovelChapterContent", "20180801 " + object.get("message").toString());
						imageTags = null;
						imageUrls = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ApiRequestTask request = apiRequest.setMessage("");
		//加入Token機制
		request.token = globalValue.loginToken;
		// Runs on the thread pool executor, so this request does not wait behind other AsyncTasks
		// queued on the default serial executor.
		request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://books.example/dcstore/ShowStoreProductChapterContent"});
	}

}
