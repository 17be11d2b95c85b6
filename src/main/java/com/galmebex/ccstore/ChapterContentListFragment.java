/*
 * Shows the current book's chapter list in a RecyclerView and wires two whole-book actions under
 * it: download every chapter, and delete the chapters stored on the device. All setup happens in
 * onActivityCreated, which relies on onCreateView having already inflated rootView and fetched the
 * MyGlobalValue application object. The adapter, layout manager, recycler view and the action
 * icons and labels are written into fields of that shared object, and the book id is read from its
 * bookInfoJson. Each action is bound to three views (layout, icon and label) with identical
 * handlers, which read the book's downloadingMap and completedMap entries to decide whether to
 * act. Download hands off to MainActivity.downloadBookChapters. Delete asks for confirmation,
 * checks MainActivity's notification builders for a running download, then clears the database
 * rows and the image folder and notifies the NovelChapterFragment in fragment_layout.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;

import java.io.File;

import org.json.JSONException;

public final class ChapterContentListFragment extends Fragment {
    /**
     * Set from bookInfoJson's "id" in onActivityCreated and read by every listener when it is
     * clicked, not when it is attached. The delete path passes it to Integer.parseInt, so it must
     * be a decimal int there.
     */
    String bookId;

	private View rootView;
	private RecyclerView recyclerView;
	private ChapterListAdapter adapter;
	private LinearLayoutManager layoutManager;

	private RelativeLayout downloadLayout;
	private ImageView downloadImage;
	private TextView downloadText;
	private ImageView downloadDotImage;

    private RelativeLayout deleteLayout;
	private ImageView deleteImage;
	private TextView deleteText;
	private TextView lineView;

	/**
	 * Application object cast in onCreateView. It carries all the shared state these handlers
	 * read: login token, account, book JSON, download maps and fragment manager.
	 */
	MyGlobalValue globalValue;

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the FragmentManager adds the returned view to the
		// container itself; passing true would add it twice.
		rootView = inflater.inflate(R.layout.fragment_novelchaptercontent_list, container, false);

		// Stored here so that onActivityCreated, which the fragment lifecycle always calls after
		// onCreateView, can use it. The cast throws ClassCastException unless the app's
		// Application class is MyGlobalValue.
		globalValue = (MyGlobalValue) getActivity().getApplication();

		return rootView;
	}

	@Override
	public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Any failure from here to the listener setup, such as a missing view id or a null
			// globalValue, jumps to the outer catch, which only logs a fixed message.
			recyclerView = rootView.findViewById(R.id.novelchaptercontentlist_recyclerView);

			// The adapter gets both the activity and the context. "PHONE_TYPE" is passed through
			// unchanged.
			adapter = new ChapterListAdapter(getActivity(), getContext(), "PHONE_TYPE");

			layoutManager = new LinearLayoutManager(getContext());

			// The same LinearLayoutManager instance is shared through globalValue, so
			// scroll-position calls made through savedLayoutManager act on this list.
			globalValue.savedLayoutManager = layoutManager;

			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);

			// Publishing the recycler view and adapter lets code holding globalValue refresh this
			// list without a reference to the fragment.
			globalValue.chapterRecyclerView = recyclerView;
			globalValue.chapterListAdapter = adapter;

			// These lookups are repeated inside the inner try below with the same ids, so the
			// fields end up pointing at the same views either way.
			downloadLayout = rootView.findViewById(R.id.novelchaptercontentlist_alldownload_layout);
			downloadImage = rootView.findViewById(R.id.novelchaptercontentlist_alldownload_image);
			downloadText = rootView.findViewById(R.id.novelchaptercontentlist_alldownload);

			deleteLayout = rootView.findViewById(R.id.novelchaptercontentlist_alldelete_layout);
			deleteImage = rootView.findViewById(R.id.novelchaptercontentlist_alldelete_image);
			deleteText = rootView.findViewById(R.id.novelchaptercontentlist_alldelete);

			lineView = rootView.findViewById(R.id.novelchaptercontentlist_line);
			// When lineVisible is false, the line keeps the size and position given by the layout
			// XML.
			if (globalValue.lineVisible) {
				float dpi = 1.5f;
				// The 1.5 dp height is converted to pixels, and Math.round makes it a whole pixel
				// count, so a converted value of 4.5 becomes 5. The ABOVE rule pins the line on
				// top of the action layout; replacing the LayoutParams drops any rules the XML had
				// set.
				RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(dpi, getContext())));
				lineParam.addRule(RelativeLayout.ABOVE, R.id.novelchaptercontentlist_actionLayout);
				lineView.setLayoutParams(lineParam);
			}

			try {
				// get("id") throws JSONException if bookInfoJson has no id. The catch at the end
				// of this block then runs, and none of the six listeners below are attached.
				bookId = globalValue.bookInfoJson.get("id").toString();
				downloadLayout = rootView.findViewById(R.id.novelchaptercontentlist_alldownload_layout);
				downloadImage = rootView.findViewById(R.id.novelchaptercontentlist_alldownload_image);
				// Exposes the download icon, label and orange dot through globalValue fields, so
				// their look can be changed without this fragment.
				globalValue.downloadIcon = downloadImage;
				downloadText = rootView.findViewById(R.id.novelchaptercontentlist_alldownload);
				globalValue.downloadLabel = downloadText;
				// The orange dot gets no click listener. It is only looked up and published.
				downloadDotImage = rootView.findViewById(R.id.novelchaptercontentlist_alldownload_image_dotorange);
				globalValue.downloadBadge = downloadDotImage;

				deleteLayout = rootView.findViewById(R.id.novelchaptercontentlist_alldelete_layout);
				deleteImage = rootView.findViewById(R.id.novelchaptercontentlist_alldelete_image);
				// The delete icon and label are published the same way. The delete layout itself
				// is not.
				globalValue.deleteIcon = deleteImage;
				deleteText = rootView.findViewById(R.id.novelchaptercontentlist_alldelete);
				globalValue.deleteLabel = deleteText;

				// The download action is attached separately to the layout, the icon and the
				// label, so a tap on any of them runs the same code. A change to the flow must be
				// made in all three copies.
				downloadLayout.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(View v) {
						// The log runs before the state check, so it also appears for taps that
						// end up doing nothing.
						Log.d("NovelChapterContentList", "全書下載功能 " + bookId);
						// The two alternatives differ only in downloadingMap, so the test reduces
						// to completedMap.get(bookId). For example, downloading=false and
						// completed=true starts the flow, while completed=false reaches the empty
						// branches and the tap does nothing. Both maps must hold a Boolean for
						// bookId: a missing entry unboxes null and throws NullPointerException
						// here, outside the try, so no catch in this handler covers it.
						if ((globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId)) ||
								(!globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId))) {
							try {
								Log.d("NovelChapterContentList", "全書下載功能 novelchaptercontentlist_alldownload_action ");

								// Only a non-null, non-empty loginToken goes on; otherwise the
								// toast below asks the user to log in and nothing is downloaded or
								// tracked.
								if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
									String memberId;

									if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
										// memberId becomes the logged-in account and is passed to
										// downloadBookChapters as the owner of the download.
										memberId = globalValue.account;
									} else {
										memberId = "GUEST";
									}

									String bookCategory = "";
									// Maps contenttype to the category segment of the tracking
									// path. Any other value, such as "4", matches no case and
									// leaves bookCategory empty.
									switch (globalValue.bookDetailJson.getString("contenttype")) {
										case "1": bookCategory = "讀小說"; break;
										case "2": bookCategory = "出版創作"; break;
										case "3": bookCategory = "有聲書"; break;
									}
									// The fragment in R.id.fragment_layout must be a
									// NovelChapterFragment with a view. Otherwise the cast or
									// findViewById throws, the generic catch swallows it, and the
									// download below never starts.
									FragmentManager fm = globalValue.fragmentManager;
									NovelChapterFragment chapterContentFragment = (NovelChapterFragment) fm.findFragmentById(R.id.fragment_layout);
									View bookInfoView = chapterContentFragment.getView();
									TextView chapterTitleText = bookInfoView.findViewById(R.id.fragment_novelchaptercontent_title);
									// The label is title plus "/" plus the chapter title shown in
									// the NovelChapterFragment. With title "A", chapter "B",
									// contenttype "1", main_category "M" and sub_category "S", the
									// path is 市集/讀小說/文章頁/M/S/A/B. An unmatched contenttype gives
									// 市集//文章頁/M/S/A/B.
									GaTracker.trackEvent(getContext(), "文章頁", "全書下載", globalValue.bookDetailJson.getString("title") + "/" + chapterTitleText.getText().toString(), "市集/" + bookCategory + "/文章頁/" + globalValue.bookDetailJson.getString("main_category") + "/" + globalValue.bookDetailJson.getString("sub_category") + "/" + globalValue.bookDetailJson.getString("title") + "/" + chapterTitleText.getText().toString());

									((MainActivity) getContext()).downloadBookChapters(bookId, memberId, globalValue.bookDetailJson.getString("title"), globalValue.bookDetailJson.getString("contenttype"));
								} else {
									// The fragment stays unchanged; the only feedback is the login
									// prompt.
									globalValue.showToast("請先登入會員");
								}
                            } catch (JSONException e) {
								// getString throws when bookDetailJson lacks contenttype, title,
								// main_category or sub_category. The trace is printed and the
								// download does not start.
								e.printStackTrace();
							} catch (Exception e) {
                                // Also catches the ClassCastException or NullPointerException from
                                // the fragment and activity casts, so a bad layout state shows up
                                // only in the log.
                                e.printStackTrace();
                            }
						} else if (globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

                        } else if (!globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

						}
					}
				});

				// Same handler as the layout's, bound to the icon so a tap on the image itself is
				// not lost. It keeps the same completedMap check and login rule.
				downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Log.d("NovelChapterContentList", "全書下載功能 " + bookId);
						if ((globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId)) ||
								(!globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId))) {
							try {
								Log.d("NovelChapterContentList", "全書下載功能 novelchaptercontentlist_alldownload_action ");

								// Same rule as the layout handler: no token means a toast and no
								// download.
								if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
									String memberId;

									if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
										memberId = globalValue.account;
									} else {
										memberId = "GUEST";
									}

									String bookCategory = "";
									switch (globalValue.bookDetailJson.getString("contenttype")) {
										case "1": bookCategory = "讀小說"; break;
										case "2": bookCategory = "出版創作"; break;
										case "3": bookCategory = "有聲書"; break;
									}
									FragmentManager fm = globalValue.fragmentManager;
									NovelChapterFragment chapterContentFragment = (NovelChapterFragment) fm.findFragmentById(R.id.fragment_layout);
									View bookInfoView = chapterContentFragment.getView();
									TextView chapterTitleText = bookInfoView.findViewById(R.id.fragment_novelchaptercontent_title);
									// Same tracking call as the layout handler, so a tap on the
									// icon records the same category, action and path.
									GaTracker.trackEvent(getContext(), "文章頁", "全書下載", globalValue.bookDetailJson.getString("title") + "/" + chapterTitleText.getText().toString(), "市集/" + bookCategory + "/文章頁/" + globalValue.bookDetailJson.getString("main_category") + "/" + globalValue.bookDetailJson.getString("sub_category") + "/" + globalValue.bookDetailJson.getString("title") + "/" + chapterTitleText.getText().toString());

									((MainActivity) getContext()).downloadBookChapters(bookId, memberId, globalValue.bookDetailJson.getString("title"), globalValue.bookDetailJson.getString("contenttype"));
								} else {
									globalValue.showToast("請先登入會員");
								}
                            } catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
                                e.printStackTrace();
                            }
						} else if (globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

                        } else if (!globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

						}
					}
				});

				// Third copy of the download handler, bound to the text label.
				downloadText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Log.d("NovelChapterContentList", "全書下載功能 " + bookId);
						if ((globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId)) ||
								(!globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId))) {
							// As in the other copies, only JSON or runtime failures inside this
							// try are caught; the map checks above it are not covered.
							try {
								Log.d("NovelChapterContentList", "全書下載功能 novelchaptercontentlist_alldownload_action ");

								if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
									String memberId;

									if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
										memberId = globalValue.account;
									} else {
										memberId = "GUEST";
									}

									String bookCategory = "";
									switch (globalValue.bookDetailJson.getString("contenttype")) {
										case "1": bookCategory = "讀小說"; break;
										case "2": bookCategory = "出版創作"; break;
										case "3": bookCategory = "有聲書"; break;
									}
									FragmentManager fm = globalValue.fragmentManager;
									NovelChapterFragment chapterContentFragment = (NovelChapterFragment) fm.findFragmentById(R.id.fragment_layout);
									View bookInfoView = chapterContentFragment.getView();
									TextView chapterTitleText = bookInfoView.findViewById(R.id.fragment_novelchaptercontent_title);
									GaTracker.trackEvent(getContext(), "文章頁", "全書下載", globalValue.bookDetailJson.getString("title") + "/" + chapterTitleText.getText().toString(), "市集/" + bookCategory + "/文章頁/" + globalValue.bookDetailJson.getString("main_category") + "/" + globalValue.bookDetailJson.getString("sub_category") + "/" + globalValue.bookDetailJson.getString("title") + "/" + chapterTitleText.getText().toString());

									((MainActivity) getContext()).downloadBookChapters(bookId, memberId, globalValue.bookDetailJson.getString("title"), globalValue.bookDetailJson.getString("contenttype"));
								} else {
									globalValue.showToast("請先登入會員");
								}
                            } catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
                                e.printStackTrace();
                            }
						} else if (globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

                        } else if (!globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

						}
					}
				});

				// Delete has a different rule from download. The first two branches build the same
				// dialog, so the dialog appears only when downloadingMap holds true, and
				// completedMap does not change the outcome. downloading=false, completed=true
				// matches no branch, and the tap does nothing.
				deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Log.d("NovelChapterContentList", "全書刪除功能 " + bookId);
						if (globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId)) {
							// The builder uses getActivity() because an AlertDialog needs an
							// activity context to attach its window.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							//設定視窗標題
							builder.setTitle("");
							//設定要顯示的訊息
							builder.setMessage("是否清除儲存在本機的文章內容？");
							//設定確定按鈕
							builder
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, final int i) {
											// Runs only when the user confirms. JSON failures
											// before the busy check land in the outer catches;
											// failures during the check and deletion land in the
											// inner catch.
											try {
												String memberId;

												// memberId selects whose data is removed: the
												// logged-in account, or the literal GUEST folder and
												// rows when no token is set.
												if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
													memberId = globalValue.account;
												} else {
													memberId = "GUEST";
												}

												// getContext() is cast to MainActivity because the
												// busy check and the deletion use its fields;
												// another host activity makes the cast throw, and
												// the outer catch logs it.
												final MainActivity mainActivity = (MainActivity) getContext();

												// If title or contenttype is missing, getString
												// throws before MainActivity's fields are touched,
												// and nothing is deleted.
												final String bookName = globalValue.bookDetailJson.getString("title");
												final String contentType = globalValue.bookDetailJson.getString("contenttype");
												// downloadBookId and downloadStarted are set before the
												// busy check, so they stay changed even when
												// deletion is refused.
												mainActivity.downloadBookId = bookId;
												mainActivity.downloadStarted = true;

												// 檢查是否已經下載過此書
												try {
													Boolean canDownload = false;

													// When the shared map is still null it is pointed at
													// MainActivity.notificationCache, so both fields
													// refer to the same object from then on and later
													// lookups never see null.
													if (mainActivity.globalValue.notificationBuilders == null) {
														mainActivity.globalValue.notificationBuilders = mainActivity.notificationCache;
													}

													// The log repeats the lookup below; it only prints
													// whether an entry exists, and by itself changes no
													// state.
													Log.d("MainActivity", "20180417 此書本 ID 是否下載過：" + (mainActivity.globalValue.notificationBuilders.get(Integer.valueOf(Integer.parseInt(bookId))) != null));
													// No entry for the book means no download has been
													// recorded for it, so deletion is allowed. The int
													// id is also appended to mainActivity.bookIds.
													if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)) == null) {
														Log.d("MainActivity", "20180417 ID = " + bookId + " 全新可執行");

														canDownload = true;

														mainActivity.bookIds.add(Integer.parseInt(bookId));

													} else {
														// The inner key is the book id text with the entry's
														// size appended, then parsed. For book "123" with
														// size 2, it looks up 1232. A null there allows
														// deletion; a non-null entry counts as a running
														// download. If the joined digits exceed int range,
														// parseInt throws NumberFormatException, the inner
														// catch logs it and nothing is deleted.
														if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).get((Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size()))) == null) {
															Log.d("MainActivity", "20180417 此書本 ID = " + bookId + " 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 有這本書 但沒下載 或 已經下載完 可執行 " + (Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size())));
															canDownload = true;
														} else {
															Log.d("MainActivity", "20180417 此書本 ID 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 下載中 不可執行");

														}
													}

													if (canDownload) {
														// Database rows are removed before the files, so if
														// the folder step throws, the rows are already gone
														// while the images remain.
														mainActivity.globalValue.chapterContentDb.deleteByProductAndAccount(mainActivity.downloadBookId, memberId);

														// For member GUEST and book 123 the relative path is
														// GUEST/NovelContentImage/123/, under the app's
														// external files folder.
														String filePath = memberId + "/" + "NovelContentImage" + "/" + mainActivity.downloadBookId + "/";
														Log.d("MainActivity", "20180417 filePath : " + filePath);

														// getExternalFilesDir creates the folder if needed
														// and returns null when external storage is
														// unavailable. A null here throws
														// NullPointerException into the inner catch after
														// the rows are deleted.
														File dir = new File(mainActivity.getExternalFilesDir(filePath).getPath() + "/"); //找到目錄
														// The path passed to deleteDirectory is rebuilt with
														// the same trailing slash as dir's.
														mainActivity.globalValue.deleteDirectory(mainActivity.getExternalFilesDir(filePath).getPath() + "/");

														FragmentManager fm = mainActivity.fragmentManager;
														// The instanceof test keeps the cast safe, so
														// onDataChanged is sent only while a
														// NovelChapterFragment fills fragment_layout.
														// Otherwise the deletion still happens, but with no
														// UI callback.
														if (fm.findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment) {
															NovelChapterFragment chapterContentFragment = (NovelChapterFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
															// The "delete" action and a null payload are passed
															// with the book id so the chapter fragment can
															// refresh after the stored content is gone.
															chapterContentFragment.onDataChanged(mainActivity.downloadBookId, "delete", null);
														}

													} else {
														// Refusal shows the book title with a "can't delete
														// while downloading" toast; the database and files
														// stay as they were.
														mainActivity.globalValue.showToast(bookName + " 下載中不可刪除");

													}

												} catch (Exception e) {
													// Catches NumberFormatException from the id parsing
													// and NullPointerException from the storage or
													// fragment lookups, and prints the trace.
													e.printStackTrace();
												}
											} catch (JSONException e) {
												e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
										}
									});

							// Cancel only closes the dialog; AlertDialog dismisses itself after
							// any button click, so the listener needs no code.
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});

							// Dismissal by cancel, back or outside touch triggers no cleanup.
							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {

								}
							});

							AlertDialog dialog = builder.create();
							// show() must come before getButton, because the buttons exist only
							// after the dialog's content view is built.
							dialog.show();
							// The two set buttons are recolored with the orange color resource
							// after the dialog is showing.
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.orange));

						} else if (globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							//設定視窗標題
							builder.setTitle("");
							//設定要顯示的訊息
							builder.setMessage("是否清除儲存在本機的文章內容？");
							//設定確定按鈕
							builder
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, final int i) {
											try {
												String memberId;

												// The owner rule is the same as in the first dialog:
												// the account with a token, GUEST without.
												if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
													memberId = globalValue.account;
												} else {
													memberId = "GUEST";
												}

												final MainActivity mainActivity = (MainActivity) getContext();

												final String bookName = globalValue.bookDetailJson.getString("title");
												final String contentType = globalValue.bookDetailJson.getString("contenttype");
												mainActivity.downloadBookId = bookId;
												mainActivity.downloadStarted = true;

												// 檢查是否已經下載過此書
												try {
													Boolean canDownload = false;

													// The fallback is the same as in the first dialog: a
													// null shared map is pointed at notificationCache
													// before any lookup.
													if (mainActivity.globalValue.notificationBuilders == null) {
														mainActivity.globalValue.notificationBuilders = mainActivity.notificationCache;
													}

													Log.d("MainActivity", "20180417 此書本 ID 是否下載過：" + (mainActivity.globalValue.notificationBuilders.get(Integer.valueOf(Integer.parseInt(bookId))) != null));
													if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)) == null) {
														Log.d("MainActivity", "20180417 ID = " + bookId + " 全新可執行");

														canDownload = true;

														// bookIds grows on every confirmed delete for a book
														// with no builders entry.
														mainActivity.bookIds.add(Integer.parseInt(bookId));

													} else {
														// Same key rule. Book "9" with size 0 gives key 90,
														// and a missing 90 means no download is running, so
														// deletion proceeds.
														if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).get((Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size()))) == null) {
															Log.d("MainActivity", "20180417 此書本 ID = " + bookId + " 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 有這本書 但沒下載 或 已經下載完 可執行 " + (Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size())));
															canDownload = true;
														} else {
															Log.d("MainActivity", "20180417 此書本 ID 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 下載中 不可執行");

														}
													}

													if (canDownload) {
														// The rows are keyed by downloadBookId, which was
														// set to this fragment's bookId just above.
														mainActivity.globalValue.chapterContentDb.deleteByProductAndAccount(mainActivity.downloadBookId, memberId);

														String filePath = memberId + "/" + "NovelContentImage" + "/" + mainActivity.downloadBookId + "/";
														Log.d("MainActivity", "20180417 filePath : " + filePath);

														File dir = new File(mainActivity.getExternalFilesDir(filePath).getPath() + "/"); //找到目錄
														// The folder removed is the one this member's
														// chapter images are stored in.
														mainActivity.globalValue.deleteDirectory(mainActivity.getExternalFilesDir(filePath).getPath() + "/");

														FragmentManager fm = mainActivity.fragmentManager;
														if (fm.findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment) {
															NovelChapterFragment chapterContentFragment = (NovelChapterFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
															chapterContentFragment.onDataChanged(mainActivity.downloadBookId, "delete", null);
														}

													} else {
														// The refusal is only a toast; the dialog has
														// already closed, so the user must tap delete again
														// later.
														mainActivity.globalValue.showToast(bookName + " 下載中不可刪除");

													}

												} catch (Exception e) {
													e.printStackTrace();
												}
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
										}
									});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});

							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {

								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.orange));

						} else if (!globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

						}
					}
				});

				// Copy of the delete handler for the icon, with the same rule: a dialog only while
				// downloadingMap is true.
				deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Log.d("NovelChapterContentList", "全書刪除功能 " + bookId);
						if (globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId)) {
							// The first branch of this copy builds the same confirmation as the
							// layout's first branch.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							//設定視窗標題
							builder.setTitle("");
							//設定要顯示的訊息
							builder.setMessage("是否清除儲存在本機的文章內容？");
							//設定確定按鈕
							builder
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, final int i) {
                                            try {
                                                String memberId;

                                                if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                                                    memberId = globalValue.account;
                                                } else {
                                                    memberId = "GUEST";
                                                }

                                                // The MainActivity reference is final so the code
                                                // below can use it without changing which activity
                                                // it points to.
                                                final MainActivity mainActivity = (MainActivity) getContext();

                                                final String bookName = globalValue.bookDetailJson.getString("title");
                                                final String contentType = globalValue.bookDetailJson.getString("contenttype");
                                                mainActivity.downloadBookId = bookId;
                                                mainActivity.downloadStarted = true;

                                                // 檢查是否已經下載過此書
                                                try {
                                                    Boolean canDownload = false;

                                                    if (mainActivity.globalValue.notificationBuilders == null) {
                                                        mainActivity.globalValue.notificationBuilders = mainActivity.notificationCache;
                                                    }

                                                    Log.d("MainActivity", "20180417 此書本 ID 是否下載過：" + (mainActivity.globalValue.notificationBuilders.get(Integer.valueOf(Integer.parseInt(bookId))) != null));
                                                    // A null builders entry for the parsed id is the
                                                    // "never downloaded" case: deletion is allowed and
                                                    // the id is added to bookIds.
                                                    if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)) == null) {
                                                        Log.d("MainActivity", "20180417 ID = " + bookId + " 全新可執行");

                                                        canDownload = true;

                                                        mainActivity.bookIds.add(Integer.parseInt(bookId));

                                                    } else {
                                                        // With book "45" and size 3 the key is 453; only a
                                                        // null entry there lets the deletion run.
                                                        if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).get((Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size()))) == null) {
                                                            Log.d("MainActivity", "20180417 此書本 ID = " + bookId + " 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
                                                            Log.d("MainActivity", "20180417 有這本書 但沒下載 或 已經下載完 可執行 " + (Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size())));
                                                            canDownload = true;
                                                        } else {
                                                            Log.d("MainActivity", "20180417 此書本 ID 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
                                                            Log.d("MainActivity", "20180417 下載中 不可執行");

                                                        }
                                                    }

                                                    if (canDownload) {
                                                        // Deletion order stays database first, then files,
                                                        // then the fragment callback.
                                                        mainActivity.globalValue.chapterContentDb.deleteByProductAndAccount(mainActivity.downloadBookId, memberId);

                                                        String filePath = memberId + "/" + "NovelContentImage" + "/" + mainActivity.downloadBookId + "/";
                                                        Log.d("MainActivity", "20180417 filePath : " + filePath);

                                                        File dir = new File(mainActivity.getExternalFilesDir(filePath).getPath() + "/"); //找到目錄
                                                        mainActivity.globalValue.deleteDirectory(mainActivity.getExternalFilesDir(filePath).getPath() + "/");

                                                        FragmentManager fm = mainActivity.fragmentManager;
                                                        if (fm.findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment) {
                                                            NovelChapterFragment chapterContentFragment = (NovelChapterFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                                                            chapterContentFragment.onDataChanged(mainActivity.downloadBookId, "delete", null);
                                                        }

                                                    } else {
                                                        // Shown when the size-derived key already has an
                                                        // entry, meaning the book still counts as
                                                        // downloading.
                                                        mainActivity.globalValue.showToast(bookName + " 下載中不可刪除");

                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});

							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {

								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.orange));

						} else if (globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {
							// Second branch of the icon copy, for downloading but not complete;
							// its dialog is built the same way.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							//設定視窗標題
							builder.setTitle("");
							//設定要顯示的訊息
							builder.setMessage("是否清除儲存在本機的文章內容？");
							//設定確定按鈕
							builder
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, final int i) {
                                            try {
                                                String memberId;

                                                // memberId decides both the rows deleted and the
                                                // folder path, so guest and account data are cleared
                                                // separately.
                                                if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                                                    memberId = globalValue.account;
                                                } else {
                                                    memberId = "GUEST";
                                                }

                                                final MainActivity mainActivity = (MainActivity) getContext();

                                                final String bookName = globalValue.bookDetailJson.getString("title");
                                                final String contentType = globalValue.bookDetailJson.getString("contenttype");
                                                mainActivity.downloadBookId = bookId;
                                                mainActivity.downloadStarted = true;

                                                // 檢查是否已經下載過此書
                                                try {
                                                    Boolean canDownload = false;

                                                    if (mainActivity.globalValue.notificationBuilders == null) {
                                                        // After this assignment, notificationBuilders and
                                                        // notificationCache refer to the same object.
                                                        mainActivity.globalValue.notificationBuilders = mainActivity.notificationCache;
                                                    }

                                                    Log.d("MainActivity", "20180417 此書本 ID 是否下載過：" + (mainActivity.globalValue.notificationBuilders.get(Integer.valueOf(Integer.parseInt(bookId))) != null));
                                                    if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)) == null) {
                                                        Log.d("MainActivity", "20180417 ID = " + bookId + " 全新可執行");

                                                        canDownload = true;

                                                        mainActivity.bookIds.add(Integer.parseInt(bookId));

                                                    } else {
                                                        // A key whose digits exceed int range makes parseInt
                                                        // throw; the inner catch then skips the deletion.
                                                        if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).get((Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size()))) == null) {
                                                            Log.d("MainActivity", "20180417 此書本 ID = " + bookId + " 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
                                                            Log.d("MainActivity", "20180417 有這本書 但沒下載 或 已經下載完 可執行 " + (Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size())));
                                                            canDownload = true;
                                                        } else {
                                                            Log.d("MainActivity", "20180417 此書本 ID 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
                                                            Log.d("MainActivity", "20180417 下載中 不可執行");

                                                        }
                                                    }

                                                    if (canDownload) {
                                                        // If this database call throws, the inner catch
                                                        // skips the folder deletion and the fragment
                                                        // refresh.
                                                        mainActivity.globalValue.chapterContentDb.deleteByProductAndAccount(mainActivity.downloadBookId, memberId);

                                                        String filePath = memberId + "/" + "NovelContentImage" + "/" + mainActivity.downloadBookId + "/";
                                                        Log.d("MainActivity", "20180417 filePath : " + filePath);

                                                        File dir = new File(mainActivity.getExternalFilesDir(filePath).getPath() + "/"); //找到目錄
                                                        mainActivity.globalValue.deleteDirectory(mainActivity.getExternalFilesDir(filePath).getPath() + "/");

                                                        FragmentManager fm = mainActivity.fragmentManager;
                                                        // Without a NovelChapterFragment in fragment_layout,
                                                        // the data is still cleared, but no screen is told.
                                                        if (fm.findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment) {
                                                            NovelChapterFragment chapterContentFragment = (NovelChapterFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                                                            chapterContentFragment.onDataChanged(mainActivity.downloadBookId, "delete", null);
                                                        }

                                                    } else {
                                                        mainActivity.globalValue.showToast(bookName + " 下載中不可刪除");

                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});

							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {

								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.orange));

						} else if (!globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

						}
					}
				});

				// Third copy of the delete handler, bound to the text label.
				deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Log.d("NovelChapterContentList", "全書刪除功能 " + bookId);
						// First branch: downloading and complete both true.
						if (globalValue.downloadingMap.get(bookId) && globalValue.completedMap.get(bookId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							//設定視窗標題
							builder.setTitle("");
							//設定要顯示的訊息
							builder.setMessage("是否清除儲存在本機的文章內容？");
							//設定確定按鈕
							builder
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, final int i) {
											try {
												String memberId;

												// memberId comes from the login state at confirm
												// time, not at the time of the tap.
												if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
													memberId = globalValue.account;
												} else {
													memberId = "GUEST";
												}

												final MainActivity mainActivity = (MainActivity) getContext();

												final String bookName = globalValue.bookDetailJson.getString("title");
												final String contentType = globalValue.bookDetailJson.getString("contenttype");
												mainActivity.downloadBookId = bookId;
												mainActivity.downloadStarted = true;

												// 檢查是否已經下載過此書
												try {
													Boolean canDownload = false;

													if (mainActivity.globalValue.notificationBuilders == null) {
														mainActivity.globalValue.notificationBuilders = mainActivity.notificationCache;
													}

													// As in the other copies, the log line evaluates the
													// same map lookup as the test below it.
													Log.d("MainActivity", "20180417 此書本 ID 是否下載過：" + (mainActivity.globalValue.notificationBuilders.get(Integer.valueOf(Integer.parseInt(bookId))) != null));
													if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)) == null) {
														Log.d("MainActivity", "20180417 ID = " + bookId + " 全新可執行");

														canDownload = true;

														mainActivity.bookIds.add(Integer.parseInt(bookId));

													} else {
														// The size of the book's builders entry is appended
														// to the id digits to form the lookup key, as in the
														// icon and layout copies.
														if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).get((Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size()))) == null) {
															Log.d("MainActivity", "20180417 此書本 ID = " + bookId + " 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 有這本書 但沒下載 或 已經下載完 可執行 " + (Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size())));
															canDownload = true;
														} else {
															Log.d("MainActivity", "20180417 此書本 ID 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 下載中 不可執行");

														}
													}

													// Only the busy check controls this step;
													// completedMap was not consulted once the dialog was
													// shown.
													if (canDownload) {
														mainActivity.globalValue.chapterContentDb.deleteByProductAndAccount(mainActivity.downloadBookId, memberId);

														String filePath = memberId + "/" + "NovelContentImage" + "/" + mainActivity.downloadBookId + "/";
														Log.d("MainActivity", "20180417 filePath : " + filePath);

														File dir = new File(mainActivity.getExternalFilesDir(filePath).getPath() + "/"); //找到目錄
														mainActivity.globalValue.deleteDirectory(mainActivity.getExternalFilesDir(filePath).getPath() + "/");

														FragmentManager fm = mainActivity.fragmentManager;
														if (fm.findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment) {
															NovelChapterFragment chapterContentFragment = (NovelChapterFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
															chapterContentFragment.onDataChanged(mainActivity.downloadBookId, "delete", null);
														}

													} else {
														mainActivity.globalValue.showToast(bookName + " 下載中不可刪除");

													}

												} catch (Exception e) {
													e.printStackTrace();
												}
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
										}
									});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});

							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {

								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.orange));

						} else if (globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {
							// Last dialog copy, for downloading true and completed false.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							//設定視窗標題
							builder.setTitle("");
							//設定要顯示的訊息
							builder.setMessage("是否清除儲存在本機的文章內容？");
							//設定確定按鈕
							builder
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, final int i) {
											try {
												String memberId;

												if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
													memberId = globalValue.account;
												} else {
													memberId = "GUEST";
												}

												// The cast assumes the fragment is hosted by
												// MainActivity, like every other copy.
												final MainActivity mainActivity = (MainActivity) getContext();

												final String bookName = globalValue.bookDetailJson.getString("title");
												final String contentType = globalValue.bookDetailJson.getString("contenttype");
												mainActivity.downloadBookId = bookId;
												mainActivity.downloadStarted = true;

												// 檢查是否已經下載過此書
												try {
													Boolean canDownload = false;

													if (mainActivity.globalValue.notificationBuilders == null) {
														mainActivity.globalValue.notificationBuilders = mainActivity.notificationCache;
													}

													Log.d("MainActivity", "20180417 此書本 ID 是否下載過：" + (mainActivity.globalValue.notificationBuilders.get(Integer.valueOf(Integer.parseInt(bookId))) != null));
													if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)) == null) {
														Log.d("MainActivity", "20180417 ID = " + bookId + " 全新可執行");

														canDownload = true;

														mainActivity.bookIds.add(Integer.parseInt(bookId));

													} else {
														// Same derived-key check: a non-null entry refuses
														// deletion with a toast.
														if (mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).get((Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size()))) == null) {
															Log.d("MainActivity", "20180417 此書本 ID = " + bookId + " 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 有這本書 但沒下載 或 已經下載完 可執行 " + (Integer.parseInt(bookId + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size())));
															canDownload = true;
														} else {
															Log.d("MainActivity", "20180417 此書本 ID 下載次數：" + mainActivity.globalValue.notificationBuilders.get(Integer.parseInt(bookId)).size());
															Log.d("MainActivity", "20180417 下載中 不可執行");

														}
													}

													// Database rows go first, then the external folder,
													// then the onDataChanged callback.
													if (canDownload) {
														mainActivity.globalValue.chapterContentDb.deleteByProductAndAccount(mainActivity.downloadBookId, memberId);

														String filePath = memberId + "/" + "NovelContentImage" + "/" + mainActivity.downloadBookId + "/";
														Log.d("MainActivity", "20180417 filePath : " + filePath);

														File dir = new File(mainActivity.getExternalFilesDir(filePath).getPath() + "/"); //找到目錄
														mainActivity.globalValue.deleteDirectory(mainActivity.getExternalFilesDir(filePath).getPath() + "/");

														// The fragment is checked through
														// mainActivity.fragmentManager but fetched through
														// getSupportFragmentManager().
														FragmentManager fm = mainActivity.fragmentManager;
														if (fm.findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment) {
															NovelChapterFragment chapterContentFragment = (NovelChapterFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
															chapterContentFragment.onDataChanged(mainActivity.downloadBookId, "delete", null);
														}

													} else {
														mainActivity.globalValue.showToast(bookName + " 下載中不可刪除");

													}

												} catch (Exception e) {
													// Any failure in the check or deletion stops the
													// remaining steps here, with only a printed trace.
													e.printStackTrace();
												}
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
										}
									});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});

							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {

								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.orange));
							dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.orange));

						} else if (!globalValue.downloadingMap.get(bookId) && !globalValue.completedMap.get(bookId)) {

						}
					}
				});

			} catch (Exception e) {
				// Reached when bookInfoJson has no id or a lookup above throws. Listeners attached
				// before the failure stay, and later ones are never set.
				e.printStackTrace();
			}
        } catch (Exception e) {
            // Only a fixed message is logged, with no stack trace, so the failing step can't be
            // told from the log alone.
            Log.d("NovelChapterContentList", "onActivityCreated Exception");
        }
	}
}
