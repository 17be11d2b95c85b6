/*
 * Builds the bookcase screen and keeps its book lists in the shared MyGlobalValue application
 * object, which the tab fragments and adapters read. On activity creation it fills the local lists
 * from the database. When online, it then chains three server calls: reading records, then novels,
 * then magazines, whose reply merges both into accountBooks and either builds the tabs or, after a
 * delete, refreshes them. Any failed, empty or timed-out reply drops to switchToOffline, which
 * shows the notice and still builds the tabs once. Removing selected books runs through
 * deleteRunnable and the collect listener one request at a time, ending in a reload through the
 * same chain.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.net.ApiRequestTask.OnNoDataListener;
import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;
import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;
import com.galmebex.ccstore.net.ApiRequestTask.TimeoutCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bookcase page: tabs (reading record,) local and all, over a BanViewPager; the edit bars
 * for selecting and removing books; opening a book from any tab.
 */
public class SecondBookCaseFragment extends Fragment {

    /**
     * The application object cast in onCreateView; every book list, shared adapter and edit-mode
     * view used here lives on it, so the tab fragments and adapters see the same data, and no
     * method may run before onCreateView has set it.
     */
    MyGlobalValue globalValue;
    View rootView;
    BanViewPager viewPager;
    TabLayout tabLayout;
    ImageView showTypeButton;
    View showTypeLayout;
    ImageView searchImage;
    View searchLayout;
    View networkAbnormalLayout;
    Boolean enabledFlag = false;
    /**
     * Last network state seen: set in onActivityCreated, cleared by switchToOffline, and set again
     * by onPageSelected once the network returns, at which point the page is rebuilt. While it is
     * true, page selection does nothing.
     */
    boolean isNetworkAvailable = true;
    Boolean loadingFlag = true;
    Boolean refreshFlag = true;
    /**
     * Starts empty and is only read, never assigned, in this class: handleOnShelfBook compares it
     * with the record's last_reading_chapter_id to decide whether the reading position must be
     * looked up.
     */
    String lastReadChapterId = "";
    /**
     * Cursor and total of a sequential delete run. removeSelectedBooks resets both, each
     * successful CollectManager reply advances the cursor, and deleteRunnable reads
     * selectedBookIds at the cursor, so the selection list must not shrink while a run is in
     * progress.
     */
    int deleteIndex = 0;
    int deleteCount = 0;
    /**
     * Built when the fragment is created, so it posts to that thread's looper; delete requests are
     * started from it one after another.
     */
    Handler handler = new Handler();
    Runnable deleteRunnable;
    /**
     * Both tab fragments are assigned in setupViewPager and stay null until the tabs exist; the
     * delete refresh in syncMagazines calls updateEmptyState on each.
     */
    SecondBookCaseFragment2 allBooksFragment;
    LocalBookcaseFragment localFragment;

    public static SecondBookCaseFragment newInstance() {
        return new SecondBookCaseFragment();
    }

    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.SecondBookCase;
    }

    /**
     * Builds and wires the views but starts no loading; data arrives from onActivityCreated.
     * Several views (filter icon, edit bars, counters, delete button) are stored in globalValue,
     * where code outside this class can reach them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_secondbookcase, container, false);
        // getApplication must return a MyGlobalValue; otherwise this cast throws
        // ClassCastException and the page cannot be built.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Hidden at once when the bookcase opens the reader; the reader shows it again once loaded.
        globalValue.bookCaseView = rootView;
        // readerType is static, so it outlives this instance; the reload paths below pass
        // MyGlobalValue.getReaderType() as the page they switch away from.
        MyGlobalValue.readerType = PageTypes.PageType.SecondBookCase;
        // Anonymous listeners and the static helpers reach the fragment through this alias.
        final SecondBookCaseFragment bookCase = this;

        // The pager is a BanViewPager so exitEditMode can call setNoScroll on it; the tabs are
        // attached to it later in setupViewPager.
        viewPager = (BanViewPager) rootView.findViewById(R.id.SecondBookCase_viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.SecondBookCase_tabLayout);
        rootView.findViewById(R.id.SecondBookCase_TopLayout_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // Only logs the tap; no navigation happens in this handler.
                Log.e("SecondBookCase", "onClick --> 左上角返回 ");
            }
        });
        rootView.findViewById(R.id.SecondBookCase_TopLayout_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // Only logs the tap; no search is started in this handler.
                Log.e("SecondBookCase", "onClick --> 右上角搜尋 ");
            }
        });
        showTypeLayout = rootView.findViewById(R.id.SecondBookCase_showType_layout);
        showTypeButton = (ImageView) rootView.findViewById(R.id.SecondBookCase_showType);
        showTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                Log.e("SecondBookCase", "onClick --> 右上角改變顯示樣式 ");

                // showType flips between "list" and "grid" on each tap. Any value other than "list" takes
                // the else branch and ends in list mode.
                if (bookCase.globalValue.showType.equals("list")) {

                    // The icon shows the mode the next tap switches to, so grid view shows icon_list.
                    Picasso.with(bookCase.getContext()).load(R.drawable.icon_list).into(bookCase.showTypeButton);

                    // 計算圖片高度
                    int showTypeButton_height = Math.round(MyGlobalValue.dpToPx(23, bookCase.getContext()));
                    int showTypeButton_width = Math.round(MyGlobalValue.dpToPx(17, bookCase.getContext()));
                    // 設定圖片大小
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(showTypeButton_height, showTypeButton_width);
                    lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // 顯示圖片
                    bookCase.showTypeButton.setLayoutParams(lParams);
                    // showType is the value the select-all handler checks to choose between
                    // listAdapter and gridAdapter, so it must change in step with the adapter
                    // attached below.
                    bookCase.globalValue.showType = "grid";

                    GridLayoutManager layoutManager;
                    // Grid uses 5 columns on large screens and 3 otherwise.
                    if (bookCase.globalValue.isTablet) // 判斷是否為大尺吋
                        layoutManager = new GridLayoutManager(bookCase.getContext(), 5);
                    else
                        layoutManager = new GridLayoutManager(bookCase.getContext(), 3);

                    // One shared RecyclerView, listRecycler, serves both modes; only its layout
                    // manager and adapter are swapped, so it must already be set in globalValue
                    // before the first tap.
                    bookCase.globalValue.listRecycler.setLayoutManager(layoutManager);

                    // A new adapter is built on every toggle and stored in globalValue, so other code
                    // reaches the one now attached to bookRecyclerView.
                    SecondBookCaseGridAdapter adapter = new SecondBookCaseGridAdapter(bookCase.getActivity(), bookCase.getContext());
                    bookCase.globalValue.gridAdapter = adapter;

                    // Adapter --> RecyclerView
                    bookCase.globalValue.listRecycler.setAdapter(adapter);

                    // Entering grid mode clears loadingFlag, and entering list mode clears refreshFlag.
                    // Neither branch touches the other flag.
                    if (bookCase.loadingFlag)
                    {
                        bookCase.loadingFlag = false;
                    }

                } else {
                    Picasso.with(bookCase.getContext()).load(R.drawable.icon_grid).into(bookCase.showTypeButton);

                    int showTypeButton_height;
                    int showTypeButton_width;
                    // 計算圖片高度
                    if (bookCase.globalValue.isTablet) // 判斷是否為大尺吋
                    {
                        // The grid icon is 22x22 dp on large screens and 17x17 dp otherwise. The list icon
                        // is 23 by 17 dp on every screen.
                        showTypeButton_height = Math.round(MyGlobalValue.dpToPx(22, bookCase.getContext()));
                        showTypeButton_width = Math.round(MyGlobalValue.dpToPx(22, bookCase.getContext()));
                    }
                    else
                    {
                        showTypeButton_height = Math.round(MyGlobalValue.dpToPx(17, bookCase.getContext()));
                        showTypeButton_width = Math.round(MyGlobalValue.dpToPx(17, bookCase.getContext()));
                    }
                    // 設定圖片大小
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(showTypeButton_height, showTypeButton_width);
                    lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // 顯示圖片
                    bookCase.showTypeButton.setLayoutParams(lParams);
                    bookCase.globalValue.showType = "list";

                    bookCase.refreshFlag = false;

                    LinearLayoutManager layoutManager = new LinearLayoutManager(bookCase.getContext());
                    bookCase.globalValue.listRecycler.setLayoutManager(layoutManager);

                    // The adapter is stored as listAdapter, the field the select-all handler
                    // reattaches in list mode, just as the grid branch stores gridAdapter.
                    SecondBookCaseLocalAdapter adapter = new SecondBookCaseLocalAdapter(bookCase.getActivity(), bookCase.getContext());

                    bookCase.globalValue.listAdapter = adapter;
                    // Adapter --> RecyclerView
                    bookCase.globalValue.listRecycler.setAdapter(adapter);
                }
            }
        });
        searchLayout = rootView.findViewById(R.id.SecondBookCase_search_layout);
        searchImage = (ImageView) rootView.findViewById(R.id.SecondBookCase_search);
        // The icon and the drawer's keyword field are kept in globalValue; findViewById on the
        // activity returns null when its layout has no main_drawer_search, and the cast lets that
        // null through.
        globalValue.filterIcon = searchImage;
        // The shelf filter's keyword field lives in MainActivity's filter drawer.
        globalValue.filterText = (TextView) getActivity().findViewById(R.id.main_drawer_search);
        searchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                Log.d("SecondBookCase","全部 搜尋 功能");
                // 判斷網路
                if (bookCase.globalValue.isNetworkAvailable(bookCase.getActivity()))
                {
                    // Both branches flip enabledFlag, so each tap while online toggles it. Offline taps
                    // only show the toast and leave it unchanged.
                    if (!bookCase.enabledFlag.booleanValue())
                    {
                        bookCase.enabledFlag = Boolean.valueOf(!bookCase.enabledFlag.booleanValue());
                    } else {
                        bookCase.enabledFlag = Boolean.valueOf(!bookCase.enabledFlag.booleanValue());
                    }

                    // The drawer state is reapplied only when it is "show". The cast requires the host
                    // activity to be MainActivity.
                    if (bookCase.globalValue.drawerState.equals("show"))
                    {
                        ((MainActivity) bookCase.getActivity()).setDrawerState(bookCase.globalValue.drawerState);
                    }
                } else {
                    Toast.makeText(bookCase.getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Edit mode: the top bar counts the selection and ends editing, the bottom bar removes.
        globalValue.topDeleteLayout = rootView.findViewById(R.id.SecondBookCase_EditTop_layout);
        globalValue.topDeleteLayout.setOnClickListener(new View.OnClickListener() {

            /**
             * An empty listener still consumes clicks on the view it is set on.
             */
            @Override
            public final void onClick(View v) {
                // 點擊時不做任何事
            }
        });
        // Top and bottom counters are both published in globalValue; this class never sets their
        // text, and only exitEditMode resets selectedCount.
        globalValue.selectedCountTop = (TextView) rootView.findViewById(R.id.SecondBookCase_EditTop_count);
        rootView.findViewById(R.id.SecondBookCase_EditTop_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Log.d("SecondBookCase", "右上方完成按鈕，上下縮回去，並隱藏勾選功能");
                // The same exit is used after a delete leaves the current tab empty.
                bookCase.exitEditMode();
            }
        });
        // The bottom bar holds the select-all and delete controls.
        globalValue.bottomDeleteLayout = rootView.findViewById(R.id.SecondBookCase_EditBottom_layout);
        globalValue.bottomDeleteLayout.setOnClickListener(new View.OnClickListener() {

        	/**
        	 * A tap on the view this listener is attached to does nothing.
        	 */
        	@Override
        	public final void onClick(View view)
        	{
        	}
        });
        globalValue.selectedCountBottom = (TextView) rootView.findViewById(R.id.SecondBookCase_EditBottom_count);
        rootView.findViewById(R.id.SecondBookCase_EditBottom_selectAll).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // refreshSelection is raised before any redraw, and selectAll flips on each tap,
                // so one tap sets it true and a second sets it false.
                bookCase.globalValue.refreshSelection = true;
                bookCase.globalValue.selectAll = bookCase.globalValue.selectAll ? false : true;

                // In filter mode only shelfAdapter is refreshed. With no shelfBooks, a fixed range of 5
                // items is still notified.
                if (bookCase.globalValue.isFilterMode) {
                    if (bookCase.globalValue.shelfBooks.length() > 0) {
                        bookCase.globalValue.shelfAdapter.notifyItemRangeChanged(0, bookCase.globalValue.shelfBooks.length());
                    } else {
                        bookCase.globalValue.shelfAdapter.notifyItemRangeChanged(0, 5);
                    }
                } else {
                    // Rebinding a new layout manager and adapter forces every item to redraw with the new
                    // flag. A layoutType other than "list" or "grid" redraws nothing.
                    if (bookCase.globalValue.showType.equals("list")) {
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(bookCase.getContext());
                        bookCase.globalValue.listRecycler.setLayoutManager(mLayoutManager);
                        bookCase.globalValue.listRecycler.setAdapter(bookCase.globalValue.listAdapter);
                    } else if (bookCase.globalValue.showType.equals("grid")) {
                        GridLayoutManager gridLayoutManager;
                        // Wide screens use 5 grid columns, others 3.
                        if (bookCase.globalValue.isTablet) {
                            gridLayoutManager = new GridLayoutManager(bookCase.getContext(), 5);
                        } else {
                            gridLayoutManager = new GridLayoutManager(bookCase.getContext(), 3);
                        }
                        bookCase.globalValue.listRecycler.setLayoutManager(gridLayoutManager);
                        bookCase.globalValue.listRecycler.setAdapter(bookCase.globalValue.gridAdapter);
                    }
                }


            }
        });
        globalValue.deleteButton = (TextView) rootView.findViewById(R.id.SecondBookCase_EditBottom_delete);
        globalValue.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Log.d("SecondBookCase", "執行刪除功能");
                // Delete button: removes the currently selected books, called with false.
                bookCase.removeSelectedBooks(false);
            }
        });

        // Shown by switchToOffline. Its reload button rebuilds the page only when the network is
        // back; its bookcase button just hides the notice and moves to the local tab.
        networkAbnormalLayout = rootView.findViewById(R.id.SecondBookCase_NetworkAbnormal_layout);
        rootView.findViewById(R.id.SecondBookCase_NetworkAbnormal_layout_button_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalValue.isNetworkAvailable(getActivity())) {
                    // A new SecondBookCaseFragment replaces this one, so all loading restarts from
                    // its onActivityCreated.
                    FragmentUtils.FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
                } else {
                    Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rootView.findViewById(R.id.SecondBookCase_NetworkAbnormal_layout_button_BookCase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkAbnormalLayout.setVisibility(View.GONE);
                // The local tab is position 1 when the reading-record tab exists (three tabs) and
                // 0 when there are two.
                viewPager.setCurrentItem(tabLayout.getTabCount() == 3 ? 1 : 0);
            }
        });

        // Positions here must match the order setupViewPager adds pages: reading record, local,
        // all with three tabs; local, all with two. Each branch sets all four views, so none keeps
        // a visibility from the previous tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                if (bookCase.tabLayout.getTabCount() == 3) { // 書櫃有三個分頁時
                    if (tab.getPosition() == 0) { // 在"閱讀紀錄"
                        // The records tab hides both the layout toggle and the search bar.
                        bookCase.showTypeButton.setVisibility(View.GONE);
                        bookCase.showTypeLayout.setVisibility(View.GONE);
                        bookCase.searchImage.setVisibility(View.GONE);
                        bookCase.searchLayout.setVisibility(View.GONE);
                        GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "閱讀紀錄/" + "主頁");
                    } else if (tab.getPosition() == 1) { // 在"本地"
                        bookCase.showTypeButton.setVisibility(View.VISIBLE);
                        bookCase.showTypeLayout.setVisibility(View.VISIBLE);
                        bookCase.searchImage.setVisibility(View.GONE);
                        bookCase.searchLayout.setVisibility(View.GONE);
                        // The touch area is expanded each time the local tab is selected. Only the local
                        // tab shows the layout toggle.
                        MyGlobalValue.expandTouchArea(bookCase.showTypeButton);

                        GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "本地/" + "主頁");
                    } else { // 在"全部"
                        bookCase.showTypeButton.setVisibility(View.GONE);
                        bookCase.showTypeLayout.setVisibility(View.GONE);
                        bookCase.searchImage.setVisibility(View.VISIBLE);
                        bookCase.searchLayout.setVisibility(View.VISIBLE);
                        GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "全部/" + "主頁");
                    }
                } else { // 書櫃只有兩個分頁時
                    if (tab.getPosition() == 0) { // 在"本地"
                        bookCase.showTypeButton.setVisibility(View.VISIBLE);
                        bookCase.showTypeLayout.setVisibility(View.VISIBLE);
                        bookCase.searchImage.setVisibility(View.GONE);
                        bookCase.searchLayout.setVisibility(View.GONE);
                        MyGlobalValue.expandTouchArea(bookCase.showTypeButton);
                        GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "本地/" + "主頁");
                    } else { // 在"全部"
                        bookCase.showTypeButton.setVisibility(View.GONE);
                        bookCase.showTypeLayout.setVisibility(View.GONE);
                        bookCase.searchImage.setVisibility(View.VISIBLE);
                        bookCase.searchLayout.setVisibility(View.VISIBLE);
                        GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "全部/" + "主頁");
                    }
                }
            }


            /**
             * Unselecting and reselecting do nothing, so reselecting sends no extra screen view.
             */
            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }


            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only onPageSelected acts; the two scroll callbacks just log an empty message each time
        // they are called.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrollStateChanged(int i)
            {
                Log.d("SecondBookCase", "");
            }


            @Override
            public final void onPageScrolled(int i, float f, int j)
            {
                Log.d("SecondBookCase", "");
            }


            @Override
            public final void onPageSelected(int i)
            {
                // Once a connection has been recorded, later page changes do nothing. The check below runs
                // only while the fragment last recorded no network.
                if (bookCase.isNetworkAvailable)
                {
                    return;
                }
                else if (bookCase.globalValue.isNetworkAvailable(bookCase.getActivity())){
                    // Storing true here stops later page selections from rebuilding the page again.
                    bookCase.isNetworkAvailable = bookCase.globalValue.isNetworkAvailable(bookCase.getActivity());
                    // 網路恢復後重新切換至書櫃頁
                    FragmentUtils.FragmentSwitcher.switchPage(bookCase.getActivity(), MyGlobalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
                    return;
                } else {

                    Log.d("SecondBookCase", "20181225 沒網路");
                }

            }
        });

        // Removes the selected books one by one, 100 ms apart (the reply to each posts the next).
        deleteRunnable = new Runnable() {
            @Override
            public void run() {
                // removeSelectedBooks posts only when deleteCount is above 0, and replies stop
                // posting once deleteIndex reaches deleteCount, so the index stays in range as
                // long as selectedBookIds keeps its size during the run.
                String id = globalValue.selectedBookIds.get(deleteIndex);
                // The params carry action "delete" with this id, and the listener gets the same id
                // so it can update that book's local record after the server confirms.
                ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), newCollectParams(bookCase, "delete", id));
                task.responseListener = newCollectListener(bookCase, id);
                // The login token goes as the request cookie, as in every request this class
                // builds.
                task.cookie = globalValue.loginToken;
                // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/CollectManager");
            }
        };
        return rootView;
    }

    /**
     * Builds the parameter set for one CollectManager call. The account is read from globalValue
     * when getParamValues is called, while action and id are fixed here.
     */
    private static ApiRequestTask.ParamsProvider newCollectParams(final SecondBookCaseFragment bookCase, final String action, final String id) {
        return new ApiRequestTask.ParamsProvider() {

            @Override
            public final String[] getParamNames()
            {
                // Keys and values are parallel arrays, so index i of getValues belongs to key i here.
                return (new String[] {
                        "account", "action", "id"
                });
            }


            @Override
            public final String[] getParamValues()
            {
                // Concatenation turns a null account into the text "null" rather than failing.
                return (new String[] { String.valueOf("" + bookCase.globalValue.account), action, id });
            }
        };
    }

    /**
     * Handles one CollectManager reply. On status 200 it marks the book's first local record
     * uncollected, logs an analytics event when a record exists, and either posts the next delete
     * or, after the last one, reloads through showBookList; a book with no local record still
     * advances the run.
     */
    private static ApiRequestTask.ResponseListener newCollectListener(final SecondBookCaseFragment bookCase, final String bookId) {
        return new ApiRequestTask.ResponseListener() {

            @Override
            public final void onResponse(String response)
            {
                try {
                    if (response != null) {
                        JSONObject json;

                        Log.d("SecondBookCase", "content : " + response);
                        // A reply that is not JSON or has no status throws into the catch below,
                        // which, like a non-200 status, ends the run without reloading the lists.
                        json = new JSONObject(response);
                        // status is compared as text, so a numeric 200 and the string "200" both pass. Any
                        // other status leaves deleteIndex unchanged and the delete sequence stops.
                        if (json.get("status").toString().equals("200"))
                        {
                            String userId;
                            // Local records are looked up by account for a member with a non-empty
                            // memberId, and by "GUEST" otherwise.
                            if (bookCase.globalValue.memberId != null && !bookCase.globalValue.memberId.equals(""))
                                userId = bookCase.globalValue.account;
                            else
                                userId = "GUEST";
                            List<BookRecord> records = bookCase.globalValue.productDao.findByProductAndAccount(bookId,userId);
                            Log.d("size",""+ records.size());
                            // Only the first matching record is marked uncollected.
                            if (records.size() > 0) {
                                // localStatus holds text, so the uncollected state is stored as
                                // the string "false".
                                records.get(0).localStatus = "false";
                                bookCase.globalValue.productDao.updateProduct(records.get(0));
                            }

                            // Queried again after the update, so the event below reads the record
                            // as stored.
                            List<BookRecord> records1 = bookCase.globalValue.productDao.findByProductAndAccount(bookId,userId);
                            if (records1.size() > 0) {
                                // Every case does nothing. Only the analytics event below runs, labelled
                                // with avatarUrl.
                                switch (records1.get(0).contentType) {
                                    case "1":
                                        break;
                                    case "2":
                                        break;
                                    case "3":
                                        break;
                                    default:
                                        break;
                                }
                                GaTracker.trackEvent(bookCase.getContext(), "書架",
                                        "取消收藏", records1.get(0).title, "書架/" + "全部");
                            }

                            // Deletes run one at a time. Each success posts the next after 100 ms until
                            // deleteCount is reached, then the list is redrawn once.
                            bookCase.deleteIndex++;
                            // Example: with three selected ids, the first two replies raise
                            // deleteIndex to 1 and 2 and each posts the next request; the third
                            // makes it 3, equal to deleteCount, and calls showBookList.
                            if (bookCase.deleteIndex < bookCase.deleteCount)
                            {
                                bookCase.handler.postDelayed(bookCase.deleteRunnable, 100);
                            } else {
                                bookCase.showBookList();
                            }
                        }
                    } else {
                        // On a null response only the toast is shown, and the remaining deletes are not
                        // posted.
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs after onCreateView, so globalValue and every view exist. Local lists load from the
     * database first, whatever the network state; only then does the server chain start, or
     * offline mode takes over and builds the tabs from local data.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        globalValue.contentRoot.setVisibility(View.VISIBLE); // the switch hid the tab bar; only edit mode hides it here
        loadLocalBooks();
        isNetworkAvailable = globalValue.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            // An empty action makes syncMagazines end by building the tabs, not by the post-delete
            // refresh.
            loadReadingRecords(getContext(), "");
        } else {
            switchToOffline();
        }
    }

    /** The local tab's lists from the database: books kept locally, and the ones read lately. */
    void loadLocalBooks() {
        // A null or empty login token reads the GUEST rows, the same rule openLocalBook and
        // handleOnShelfBook use.
        String account = (globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.account;
        List<BookRecord> local = globalValue.productDao.findLocalByAccount(account);
        List<BookRecord> reading = globalValue.productDao.findRecentlyRead(account);
        // Every list and id array is replaced rather than appended, so calling this twice never
        // duplicates books.
        globalValue.localBookJson = new JSONArray();
        // The id arrays are sized from the query results and filled by the same index as the JSON
        // lists. A record whose jsonObjectString fails to parse ends both loops, leaving later id
        // slots null and the JSON lists shorter than the arrays.
        globalValue.localBookIds = new String[local.size()];
        globalValue.chapterTypeOneJson = new JSONArray();
        globalValue.chapterTypeTwoJson = new JSONArray();
        globalValue.chapterTypeThreeJson = new JSONArray();
        globalValue.readingBookJson = new JSONArray();
        globalValue.readingBookIds = new String[reading.size()];
        try {
            for (int i = 0; i < local.size(); i++) {
                JSONObject book = new JSONObject(local.get(i).jsonObjectString);
                globalValue.localBookJson.put(book);
                // Each slot holds the record's isPurchase value, at the same index as the book in
                // localBookJson.
                globalValue.localBookIds[i] = local.get(i).isPurchase;
                // contentType sorts local books into three lists; a book of any other type appears
                // only in localBookJson.
                if (local.get(i).contentType.equals("1")) {
                    globalValue.chapterTypeOneJson.put(book);
                } else if (local.get(i).contentType.equals("2")) {
                    globalValue.chapterTypeTwoJson.put(book);
                } else if (local.get(i).contentType.equals("3")) {
                    globalValue.chapterTypeThreeJson.put(book);
                }
            }
            // Recently read rows fill readingBookJson and readingBookIds in the order the query
            // returns them, with the same index pairing.
            for (int i = 0; i < reading.size(); i++) {
                globalValue.readingBookJson.put(new JSONObject(reading.get(i).jsonObjectString));
                globalValue.readingBookIds[i] = reading.get(i).isPurchase;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** MyShelf reading records (datatype 1), then the purchased magazines (syncShelfFromServer). */
    void loadReadingRecords(final Context context, final String action) {
        // First step of the server chain: requests MyShelf with datatype 1, rebuilds allRecords
        // and visibleRecords from a 200 reply, refreshes the record adapter, then calls
        // syncShelfFromServer. A reply that fails to parse stops the chain; no data or a timeout
        // switches to offline instead.
        final SecondBookCaseFragment bookCase = this;
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ParamsProvider() {

            @Override
            public final String[] getParamNames() {
                // Names pair with getParamValues by index.
                return new String[]{"account", "datatype"};
            }


            @Override
            public final String[] getParamValues() {
                String accountId;
                // Only a null userToken counts as a guest. An empty token still sends accountId.
                if (bookCase.globalValue.loginToken != null) {
                    accountId = bookCase.globalValue.account;
                    return new String[]{accountId, "1"};
                } else {
                    return new String[]{"GUEST", "1"};
                }
            }
        });
        task.responseListener = new ResponseListener() {

            @Override
            public final void onResponse(String response) {
                JSONObject message = null;
                try {
                    // A null or non-JSON response throws here, so nothing below runs, including
                    // the shelf sync.
                    message = new JSONObject(response);
                    // responseJson is shared: syncMagazines later overwrites it with its own
                    // reply.
                    bookCase.globalValue.responseJson = message;
                    Log.d("SecondBookCase", "status : " + bookCase.globalValue.responseJson.get("status").toString());

                    if (bookCase.globalValue.responseJson.get("status").toString().equals("200")) {

                        // getJSONArray throws when the reply has no list, ending handling before
                        // the shelf sync.
                        JSONArray tempArray = message.getJSONArray("list");

                        // Both lists are replaced rather than appended, so each 200 response discards
                        // earlier records.
                        bookCase.globalValue.allRecords = new JSONArray();
                        bookCase.globalValue.visibleRecords = new JSONArray();

                        for (int i = 0; i < tempArray.length(); i++) {
                            // Entries are kept only when userToken is non-null and non-empty, so a guest
                            // ends up with empty lists.
                            if (bookCase.globalValue.loginToken != null && !bookCase.globalValue.loginToken.equals("")) {
                                bookCase.globalValue.allRecords.put(tempArray.getJSONObject(i));
                            }
                        }

                        // 依 last_reading_date 排序後複製一份
                        bookCase.globalValue.allRecords = MyGlobalValue.sortJsonByIntKey(bookCase.globalValue.allRecords, "last_reading_date", true);
                        // The sorted result is copied into a new array one entry at a time before
                        // it replaces allRecords.
                        JSONArray sortedRecords = new JSONArray();

                        for (int i = 0; i < bookCase.globalValue.allRecords.length(); i++) {
                            sortedRecords.put(bookCase.globalValue.allRecords.getJSONObject(i));
                        }

                        bookCase.globalValue.allRecords = sortedRecords;

                        //只取前30筆書籤紀錄
                        JSONArray temp = new JSONArray();

                        // The cap applies after sorting. For example, 45 records keep the first 30 in
                        // sorted order, and 30 or fewer pass through unchanged.
                        if (bookCase.globalValue.allRecords.length() > 30) {
                            for (int i = 0; i < 30; i++) {
                                temp.put(bookCase.globalValue.allRecords.getJSONObject(i));
                            }
                            bookCase.globalValue.allRecords = temp;
                        }

                        // visibleRecords starts as a copy of the capped list, so at most 30
                        // records are shown.
                        for (int i = 0; i < bookCase.globalValue.allRecords.length(); i++) {
                            bookCase.globalValue.visibleRecords.put(bookCase.globalValue.allRecords.getJSONObject(i));
                        }

                        // This is globalValue's loadingFlag, not the fragment's own field of the
                        // same name.
                        bookCase.globalValue.loadingFlag = true;

                    } else {
                        // There is no early return, so on a non-200 status the sort and sync below still
                        // run on the previous recentList.
                        SecondBookCaseFragment fragment = (SecondBookCaseFragment) bookCase.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                        fragment.switchToOffline();
                    }

                    bookCase.globalValue.visibleRecords = MyGlobalValue.sortJsonByIntKey(bookCase.globalValue.visibleRecords, "last_reading_date", true);


                    // Inside the reader page the adapter reloads its records. Elsewhere it only redraws
                    // the existing range. Both are skipped when recentList is empty or the adapter is
                    // null.
                    if (bookCase.globalValue.visibleRecords.length() > 0 && bookCase.globalValue.readingRecordAdapter != null) {
                        if (MyGlobalValue.getReaderType() == PageTypes.PageType.NovelChapterContent) {
                            Log.d("SecondBookCase", "20181204 在閱讀頁時更新書櫃閱讀紀錄");
                            ((ReadingRecordAdapter) bookCase.globalValue.readingRecordAdapter).loadRecords(true);
                        }

                    }

                    if (bookCase.globalValue.visibleRecords.length() > 0 && bookCase.globalValue.readingRecordAdapter != null) {
                        if (MyGlobalValue.getReaderType() != PageTypes.PageType.NovelChapterContent) {
                            bookCase.globalValue.readingRecordAdapter.notifyItemRangeChanged(0, bookCase.globalValue.visibleRecords.length());
                        }

                    }




                    // Action "0" passes "delectAction" so the shelf response takes its delete path. Any
                    // other action passes an empty string.
                    if (action.equals("0")) {
                        SecondBookCaseFragment.syncShelfFromServer(bookCase, context, "delectAction");
                    } else {
                        SecondBookCaseFragment.syncShelfFromServer(bookCase, context, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // No data and timeout both end the chain in offline mode; neither calls
        // syncShelfFromServer.
        task.noDataListener = new OnNoDataListener() {

            @Override
            public final void onNoData() {
                Log.d("SecondBookCase", "取不到資料或回傳是 null 要做的事情");
                bookCase.switchToOffline();
            }
        };
        task.timeoutCallback = new TimeoutCallback() {

            @Override
            public final void onTimeout() {
                Log.d("SecondBookCase", "timeout 要做的事情，按確定後要做的事情");
                bookCase.switchToOffline();
            }
        };
        // The cookie is set on, and the request started from, the task that setRequestType
        // returns.
        ApiRequestTask typedTask = task.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/MyShelf");
    }

    /** MyShelf novels (contenttype 1) that are collected or bought, then the magazines. */
    static void syncShelfFromServer(final SecondBookCaseFragment bookCase, final Context context, final String action) {
        // Second step: fetches the account's novels (contenttype 1) and keeps entries marked
        // collected or purchased. Unlike the other two MyShelf requests, it sends GUEST for an
        // empty token as well as a null one. It returns early to offline mode on a non-200 status,
        // before calling syncMagazines with the same action.
        final MyGlobalValue gv = bookCase.globalValue;
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "contenttype"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{(gv.loginToken == null || gv.loginToken.equals("")) ? "GUEST" : gv.account, "1"};
            }
        });
        task.responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject message = new JSONObject(response);
                    if (!message.get("status").toString().equals("200")) {
                        bookCase.switchToOffline();
                        return;
                    }
                    JSONArray list = message.getJSONArray("list");
                    // Both arrays are reset here. syncMagazines appends magazines to accountBooks,
                    // so it must run after this reset, or accountBooks may be null or still hold
                    // an earlier load.
                    gv.novelBooks = new JSONArray();
                    gv.accountBooks = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        // getString throws when either flag is missing, which ends handling with
                        // no magazine sync and no offline switch.
                        if (list.getJSONObject(i).getString("is_collection").equals("Y") || list.getJSONObject(i).getString("is_purchase").equals("Y")) {
                            gv.novelBooks.put(list.getJSONObject(i));
                            gv.accountBooks.put(list.getJSONObject(i));
                        }
                    }
                    // The action is passed through unchanged, so a delete marker set by
                    // loadReadingRecords reaches syncMagazines.
                    syncMagazines(bookCase, context, action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        task.noDataListener = new OnNoDataListener() {
            @Override
            public void onNoData() {
                bookCase.switchToOffline();
            }
        };
        task.timeoutCallback = new TimeoutCallback() {
            @Override
            public void onTimeout() {
                bookCase.switchToOffline();
            }
        };
        task.cookie = gv.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/MyShelf");
    }

    /**
     * Third step: fetches MyShelf contenttype 2, appends kept magazines to accountBooks, redraws
     * the adapters and rebuilds accountBooks from both sources; then it either refreshes after a
     * delete or builds the tabs.
     */
    static void syncMagazines(final SecondBookCaseFragment bookCase, final Context context, final String action) {
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ParamsProvider() {

            @Override
            public final String[] getParamNames() {
                // Names pair with getParamValues by index.
                return new String[]{"account", "contenttype"};
            }


            @Override
            public final String[] getParamValues() {
                String accountId;
                // Only a null userToken counts as a guest. Contenttype "2" matches the filter applied to
                // this response.
                if (bookCase.globalValue.loginToken != null) {
                    accountId = bookCase.globalValue.account;
                    return new String[]{accountId, "2"};
                } else {
                    return new String[]{"GUEST", "2"};
                }
            }
        });
        task.responseListener = new ResponseListener() {

            @Override
            public final void onResponse(String response) {
                JSONObject message = null;
                try {
                    message = new JSONObject(response);
                    bookCase.globalValue.responseJson = message;
                    Log.d("SecondBookCase", "status : " + bookCase.globalValue.responseJson.get("status").toString());

                    if (bookCase.globalValue.responseJson.get("status").toString().equals("200")) {

                        JSONArray tempArray = message.getJSONArray("list");

                        // purchaseList is not reset here, so the loop appends to whatever it already
                        // holds.
                        bookCase.globalValue.magazineBooks = new JSONArray();
                        bookCase.globalValue.magazineCache = new JSONArray();

                        for (int i = 0; i < tempArray.length(); i++) {
                            // Only contenttype "2" entries that are collected or purchased are kept. A
                            // missing field throws JSONException and ends handling.
                            if (tempArray.getJSONObject(i).getString("contenttype").equals("2")) {
                                // 判斷購買、收藏標籤
                                if (tempArray.getJSONObject(i).getString("is_collection").equals("Y") || tempArray.getJSONObject(i).getString("is_purchase").equals("Y")) {
                                    bookCase.globalValue.magazineBooks.put(tempArray.getJSONObject(i));
                                    // accountBooks must already hold the array built by
                                    // syncShelfFromServer; a null one throws here into the catch
                                    // below.
                                    bookCase.globalValue.accountBooks.put(tempArray.getJSONObject(i));
                                }
                            }
                        }

                        // Adapters are notified here, before shelfBooks is reassigned and
                        // accountBooks is rebuilt below.
                        SecondBookCaseFragment.notifyAdaptersChanged(bookCase);
                        // shelfBooks now refers to the same array as accountBooks until it is reassigned
                        // by the sort below.
                        bookCase.globalValue.shelfBooks = bookCase.globalValue.accountBooks;
                        // buildAllBooksJson gives accountBooks a new sorted array, so from here on
                        // shelfBooks keeps the merged unsorted one. Example: two novels and one
                        // magazine leave shelfBooks in that order and accountBooks ordered by
                        // create_date.
                        bookCase.buildAllBooksJson();
                        // globalValue's loadingFlag is raised on every 200 reply, whichever branch
                        // follows.
                        bookCase.globalValue.loadingFlag = true;

                        // "delectAction" arrives from the reading-record response when its action was "0".
                        if (action.equals("delectAction")) {
                            // In the reader on the first tab, jumps to the last tab to refresh it, then
                            // returns to tab 0 after 500 ms.
                            if (bookCase.viewPager.getCurrentItem() == 0 && MyGlobalValue.getReaderType() == PageTypes.PageType.NovelChapterContent) {
                                Log.d("SecondBookCase", "20180828 mTabLayout.getTabCount()-1 : " + (bookCase.tabLayout.getTabCount() - 1));
                                bookCase.viewPager.setCurrentItem(bookCase.tabLayout.getTabCount() - 1);

                                // 直接刷新列表
                                if (bookCase.globalValue.shelfBooks.length() > 0)
                                    bookCase.globalValue.shelfAdapter.notifyItemRangeChanged(0, bookCase.globalValue.shelfBooks.length());

                                Handler hand = new Handler();
                                // 延遲後切回第一個分頁
                                hand.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // The switch back runs 500 ms later, whatever tab is
                                        // showing by then.
                                        bookCase.viewPager.setCurrentItem(0);
                                    }
                                }, 500);
                            } else {
                                bookCase.globalValue.shelfBooks = MyGlobalValue.sortJsonByIntKey(bookCase.globalValue.shelfBooks, "create_date", true);
                                ((SecondBookCaseCloudAdapter) bookCase.globalValue.shelfAdapter).markAllLoaded();
                                ((SecondBookCaseCloudAdapter) bookCase.globalValue.shelfAdapter).reloadBooks(true, false);
                            }
                            Log.d("SecondBookCase", "20180828 A ");

                            // With three tabs, local is tab 1 and all is tab 2. With two tabs they are 0
                            // and 1. Edit mode ends when the current tab's list is empty.
                            if (bookCase.tabLayout.getTabCount() == 3) { // 書櫃有三個分頁時
                                // Example: with three tabs, on tab 2 with no shelf books left
                                // after the delete, edit mode ends; on tab 0 it never ends here.
                                if ((bookCase.viewPager.getCurrentItem() == 1 && bookCase.globalValue.localBookJson.length() == 0) || (bookCase.viewPager.getCurrentItem() == 2 && bookCase.globalValue.shelfBooks.length() == 0)) {
                                    Log.d("SecondBookCase", "20180828 B ");
                                    bookCase.exitEditMode();
                                }
                            } else { // 書櫃有兩個分頁時
                                if ((bookCase.viewPager.getCurrentItem() == 0 && bookCase.globalValue.localBookJson.length() == 0) || (bookCase.viewPager.getCurrentItem() == 1 && bookCase.globalValue.shelfBooks.length() == 0)) {
                                    Log.d("SecondBookCase", "20180828 C ");
                                    bookCase.exitEditMode();
                                }
                            }

                            // Both tab fragments must exist by this point; they were set by
                            // setupViewPager on the first load or through switchToOffline.
                            WindowManager wm = (WindowManager) bookCase.getActivity().getSystemService(Context.WINDOW_SERVICE);
                            int width = wm.getDefaultDisplay().getWidth();
                            int height = wm.getDefaultDisplay().getHeight();
                            // Empty-state views are laid out using the default display width.
                            bookCase.allBooksFragment.updateEmptyState(context, bookCase.globalValue, width);
                            bookCase.localFragment.updateEmptyState(context, bookCase.globalValue, width);
                        } else {
                            // Without the delete marker the pager gets a new adapter and new tab
                            // fragments on every call.
                            SecondBookCaseFragment.setupViewPager(bookCase, bookCase.viewPager);
                        }
                    } else {
                        // A non-200 status switches to offline mode.
                        bookCase.switchToOffline();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.noDataListener = new OnNoDataListener() {

            @Override
            public final void onNoData() {
                Log.d("SecondBookCase", "取不到資料或回傳是 null 要做的事情");
                // Only a bookcase still shown switches to offline; another page in fragment_layout is left as is.
                Fragment fragment = bookCase.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                if (fragment instanceof SecondBookCaseFragment) {
                    ((SecondBookCaseFragment) fragment).switchToOffline();
                }
            }
        };
        task.timeoutCallback = new TimeoutCallback() {

            @Override
            public final void onTimeout() {
                Log.d("SecondBookCase", "timeout 要做的事情，按確定後要做的事情");
                // Only a bookcase still shown switches to offline; another page in fragment_layout is left as is.
                Fragment fragment = bookCase.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                if (fragment instanceof SecondBookCaseFragment) {
                    ((SecondBookCaseFragment) fragment).switchToOffline();
                }
            }
        };
        ApiRequestTask typedTask = task.setRequestType("0");
        typedTask.cookie = bookCase.globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/MyShelf");
    }

    /** Builds the tabs: reading record (unless Constants.TRUE), local, all. */
    static void setupViewPager(SecondBookCaseFragment bookCase, ViewPager pager) {
        // The tab order set here is what the tab listener, the offline notice and the delete
        // refresh assume. The reading-record tab is added only when Constants.TRUE is false,
        // giving three tabs; otherwise there are two.
        BookCasePagerAdapter adapter = new BookCasePagerAdapter(bookCase.getChildFragmentManager());
        if (!Constants.TRUE) {
            adapter.addFragment(SecondBookCaseReadingRecordFragment.newInstance(bookCase.viewPager), "閱讀紀錄");
        }
        bookCase.localFragment = LocalBookcaseFragment.newInstance(bookCase.viewPager);
        adapter.addFragment(bookCase.localFragment, "本地");
        // The fragments are stored on the bookcase so the delete refresh can update their empty
        // states.
        bookCase.allBooksFragment = SecondBookCaseFragment2.newInstance(bookCase.viewPager);
        adapter.addFragment(bookCase.allBooksFragment, "全部");
        // All pages are added before setAdapter, since the adapter never calls
        // notifyDataSetChanged after addFragment.
        pager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so styleTabs runs
        // afterwards on the tabs just created.
        bookCase.tabLayout.setupWithViewPager(pager);
        bookCase.globalValue.styleTabs(bookCase.tabLayout);
    }

    /**
     * Redraws each of the four shared adapters that exists; null ones are skipped, so this can be
     * called before the tabs or the layout toggle have created them.
     */
    static void notifyAdaptersChanged(SecondBookCaseFragment bookCase) {
        MyGlobalValue gv = bookCase.globalValue;
        if (gv.shelfAdapter != null) gv.shelfAdapter.notifyDataSetChanged();
        if (gv.listAdapter != null) gv.listAdapter.notifyDataSetChanged();
        if (gv.gridAdapter != null) gv.gridAdapter.notifyDataSetChanged();
        if (gv.readingRecordAdapter != null) gv.readingRecordAdapter.notifyDataSetChanged();
    }

    /** The server did not answer: shows the offline notice; the local tab still works. */
    void switchToOffline() {
        // Clearing the flag lets onPageSelected check the network on the next page change and
        // reload the page once a connection returns.
        isNetworkAvailable = false;
        globalValue.loadingFlag = true;
        globalValue.hideLoadingViews();
        networkAbnormalLayout.setVisibility(View.VISIBLE);
        // Tabs are built only when the pager has no adapter yet, so offline calls after the first
        // keep the current pages.
        if (viewPager.getAdapter() == null) {
            setupViewPager(this, viewPager);
        }
    }

    /**
     * Resets edit mode: clears the selection values in globalValue, hides both edit bars, shows
     * the content root, unlocks swiping and redraws the adapters so items redraw with an empty
     * selection.
     */
    void exitEditMode() {
        globalValue.editMode = false;
        globalValue.selectAll = false;
        globalValue.selectedCount = 0;
        // A new list is assigned rather than clearing the old one, so any code still holding the
        // old list keeps its entries.
        globalValue.selectedBookIds = new ArrayList<>();
        globalValue.topDeleteLayout.setVisibility(View.GONE);
        globalValue.bottomDeleteLayout.setVisibility(View.GONE);
        globalValue.contentRoot.setVisibility(View.VISIBLE);
        viewPager.setNoScroll(false);
        notifyAdaptersChanged(this);
    }

    /** Removes gv.selectedBookIds from the shelf (CollectManager), one request after another. */
    void removeSelectedBooks(boolean fromDialog) {
        // Starts a delete run at the first selected id. A null or empty selection posts nothing,
        // so no reply ever calls showBookList and the lists stay as they are.
        deleteIndex = 0;
        deleteCount = globalValue.selectedBookIds == null ? 0 : globalValue.selectedBookIds.size();
        if (deleteCount > 0) {
            // Only the first request is posted here; each later one is posted by the previous
            // reply, 100 ms after it.
            handler.post(deleteRunnable);
        }
    }

    /** After a removal: reloads records and shelf, then leaves edit mode (the "delectAction" path). */
    void showBookList() {
        // Action "0" makes syncMagazines take the delete path, which refreshes the all tab and
        // leaves edit mode only when the current tab's list has become empty.
        loadReadingRecords(getContext(), "0");
    }

    /** The reader changed the local reading state: the lists are reloaded. */
    void resetSecondBookCase() {
        // Uses MyGlobalValue's app context rather than the fragment's own, so the reload does not
        // depend on this fragment being attached.
        loadReadingRecords(MyGlobalValue.getAppContext(), "0");
    }

    /** All cloud books (novels, then magazines), newest first. */
    void buildAllBooksJson() {
        // Merges novels, then magazines, into one array. A null part contributes nothing, so this
        // works before either sync has filled its list.
        JSONArray all = new JSONArray();
        JSONArray[] parts = {globalValue.novelBooks, globalValue.magazineBooks};
        for (JSONArray part : parts) {
            for (int i = 0; part != null && i < part.length(); i++) {
                all.put(part.optJSONObject(i));
            }
        }
        // The unsorted merge is discarded; accountBooks becomes the array sorted by create_date.
        globalValue.accountBooks = MyGlobalValue.sortJsonByIntKey(all, "create_date", true);
    }

    /** Opens the reader at the book's saved chapter (Product.position). */
    void openLocalBook() {
        // A null or empty token reads the GUEST rows.
        String account = (globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.account;
        List<BookRecord> books = globalValue.productDao.findByProductAndAccount(globalValue.bookId, account);
        // position is stored as text; with no record the reader opens at 0, and a non-numeric
        // value throws NumberFormatException.
        int position = books.isEmpty() ? 0 : Integer.parseInt(books.get(0).position);
        globalValue.pendingPage = PageTypes.PageType.SecondBookCase; // the reader shows the bookcase again behind it
        FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageTypes.PageType.SecondBookCase,
                NovelChapterFragment.newInstance(globalValue.bookId, position), NovelChapterFragment.getPageType());
    }

    /**
     * Opens gv.bookId: online, the chapter list (to find the last read chapter) and the first
     * chapter's content are fetched first; offline, the saved book opens directly when its chapter
     * list is stored (全書下載 or an earlier online open), else the incomplete-data message shows.
     */
    void handleOnShelfBook(final Context context, String isPurchase, String readProhibition) {
        final SecondBookCaseFragment bookCase = this;
        final String account = (globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.account;
        // The local record decides the offline path and, online, the last read chapter, whether
        // the cover is fetched, and the insert or update mode.
        List<BookRecord> books = globalValue.productDao.findByProductAndAccount(globalValue.bookId, account);
        if (!globalValue.isNetworkAvailable(context)) {
            // Opening offline needs both a product record and stored chapters for this account; if
            // either is missing, the incomplete-data toast shows and nothing opens.
            if (!books.isEmpty() && !globalValue.chapterStore.findByProductAndAccount(globalValue.bookId, account).isEmpty()) {
                openLocalBook();
            } else {
                Toast.makeText(context, "書籍資料不完整，請連接網路後再行操作", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String lastReadingChapterId = "";
        if (!books.isEmpty()) {
            try {
                // optString yields an empty string when the saved JSON has no
                // last_reading_chapter_id.
                lastReadingChapterId = new JSONObject(books.get(0).jsonObjectString).optString("last_reading_chapter_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cover is downloaded only when BookCover.jpg is missing from the directory
            // downloadBookCover writes to.
            if (!new File(getActivity().getExternalFilesDir(account + "/BookCover/" + globalValue.bookId + "/").getPath(), "BookCover.jpg").exists()) {
                downloadBookCover(books.get(0).imgcover, account, globalValue.bookId);
            }
        }
        final String last_reading_chapter_id = lastReadingChapterId;
        final String mode = books.isEmpty() ? "insert" : "update";
        final String flag = "";
        // Shown now; in this class it is hidden again only by a non-200 reply or a failed cover
        // write.
        globalValue.loadingView.setVisibility(View.VISIBLE);
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ParamsProvider() {

            @Override
            public final String[] getParamNames() {
                // Names pair with getParamValues by index; order_by "chapter" is sent with every
                // request.
                return new String[]{"id", "order_by", "account"};
            }


            @Override
            public final String[] getParamValues() {
                Log.d("SecondBookCase", "" + (bookCase.globalValue.account == null));
                // Account comes from the constructor, not globalValue. bookId is read when the request is
                // built.
                return new String[]{bookCase.globalValue.bookId, "chapter", account};
            }
        });
        task.responseListener = new ResponseListener() {

            @Override
            public final void onResponse(String response) {
                JSONObject message = null;
                try {
                    message = new JSONObject(response);
                    bookCase.globalValue.setBookInfo(message);
                    Log.d("SecondBookCase", "status : " + bookCase.globalValue.bookInfoJson.get("status").toString());

                    // Status is read from bookInfoJson as set by setBookInfo, not from message.
                    if (bookCase.globalValue.bookInfoJson.get("status").toString().equals("200")) {

                        // Unlike getParamValues, which uses the captured account, this check reads
                        // the token again when the reply arrives.
                        String accountId = "GUEST";

                        // A null or empty token both fall back to "GUEST".
                        if (bookCase.globalValue.loginToken != null && !bookCase.globalValue.loginToken.equals("")) {
                            accountId = bookCase.globalValue.account;
                        }

                        bookCase.globalValue.chapterStore.deleteByProductAndAccount(bookCase.globalValue.bookId, accountId);

                        // The chapter list comes from bookInfoJson, the copy setBookInfo stored.
                        JSONArray tempArray = bookCase.globalValue.bookInfoJson.getJSONArray("list");

                        // The loop runs exactly once. Only entry 0 is stored, together with the raw
                        // response. An empty list throws and ends handling.
                        for (int i = 0; i <= 0; i++) {
                            bookCase.globalValue.chapterStore.insertChapter(bookCase.globalValue.bookId, tempArray.getJSONObject(0).getString("chapter_id"), accountId, tempArray.getJSONObject(0).getString("title"),
                                    tempArray.getJSONObject(0).getString("isfree"), tempArray.getJSONObject(0).getString("point"), tempArray.getJSONObject(0).getString("publishtime"),
                                    tempArray.getJSONObject(0).getString("order"), tempArray.getJSONObject(0).getString("ver"), tempArray.getJSONObject(0).getString("right"),
                                    response);
                        }

                        // 查詢並更新閱讀記錄的position欄位
                        List<BookRecord> list = bookCase.globalValue.productDao.findByProductAndAccount(bookCase.globalValue.bookId, accountId);
                        // An empty findRecords result throws here, and the catch below ends handling.
                        Log.d("SecondBookCase", "20181204 原 position : " + list.get(0).position);

                        // Position is recomputed only on tab 0. This happens when the chapter differs from
                        // lastReadChapterId, or in insert mode with flag "0" and the same chapter.
                        if ((!bookCase.lastReadChapterId.equals(last_reading_chapter_id) && bookCase.viewPager.getCurrentItem() == 0 && last_reading_chapter_id != "") || (mode.equals("insert") && flag.equals("0") && bookCase.viewPager.getCurrentItem() == 0
                                && bookCase.lastReadChapterId.equals(last_reading_chapter_id))) {
                            Log.d("SecondBookCase", "20181204 不一樣，需比對出 position");

                            // Position is the list index of the first matching chapter. A match at index 4
                            // stores "4".
                            for (int i = 0; i < tempArray.length(); i++) {
                                if (tempArray.getJSONObject(i).getString("chapter_id").equals(last_reading_chapter_id)) {
                                    Log.d("SecondBookCase", "20181204 比對到 position : " + i + " / last_reading_chapter_id : " + last_reading_chapter_id);
                                    // With a non-empty list, the first chapter whose id matches is
                                    // written as the position and the loop stops; no match keeps
                                    // the stored position.
                                    if (list.size() > 0) {
                                        list.get(0).position = String.valueOf(i);
                                        Log.d("SecondBookCase", "20181204 更新 position : " + bookCase.globalValue.productDao.updateProduct(list.get(0)));
                                        break;
                                    }
                                }
                            }
                        }

                        Log.d("SecondBookCase", "20181204 判斷後 position : " + list.get(0).position);
                        // The chapter sent to updateReadingRecord is always entry 0 of the reply,
                        // not the last read chapter matched above.
                        String last_chapter_id = bookCase.globalValue.bookInfoJson.getJSONArray("list").getJSONObject(0).getString("chapter_id");
                        SecondBookCaseFragment.updateReadingRecord(bookCase, context, last_chapter_id);

                    } else {
                        // A non-200 status shows a toast and clears both loading indicators.
                        Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                        bookCase.globalValue.loadingView.setVisibility(View.GONE);
                        bookCase.globalValue.hideLoadingViews();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProductChapter");
    }

    /** An off-shelf book: a licence-withdrawn book (read_prohibition "Y") cannot be opened. */
    void handleOffShelfBook(String title, String isPurchase, String readProhibition, int source) {
        // Only the exact text "Y" blocks the book; any other value opens it through
        // handleOnShelfBook, and a null value throws here.
        if (readProhibition.equals("Y")) {
            // The dialog's button has no listener, so tapping it only closes the dialog.
            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage("此作品已被內容授權方下架，《" + title + "》無法閱讀。")
                    .setPositiveButton("確定", null)
                    .show();
        } else {
            handleOnShelfBook(getContext(), isPurchase, readProhibition);
        }
    }

    static void updateReadingRecord(final SecondBookCaseFragment bookCase, Context context, final String chapter_id) {
        // Last step of opening a book: posts bookId and the chosen chapter to
        // ShowStoreProductChapterContent. A 200 reply opens the reader through openLocalBook,
        // which reads the position handleOnShelfBook may have just saved.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ParamsProvider() {

            @Override
            public final String[] getParamNames() {
                // Names pair with getParamValues by index.
                return new String[]{"id", "chapter_id", "account", "ver"};
            }


            @Override
            public final String[] getParamValues() {
                String accountId;
                // Only a null userToken sends "GUEST". ver is always empty, and chapter_id is fixed at
                // construction.
                if (bookCase.globalValue.loginToken != null) {
                    accountId = bookCase.globalValue.account;
                    return new String[]{bookCase.globalValue.bookId, chapter_id, accountId, ""};
                } else {
                    return new String[]{bookCase.globalValue.bookId, chapter_id, "GUEST", ""};
                }
            }
        });
        task.responseListener = new ResponseListener() {

            @Override
            public final void onResponse(String response) {
                JSONObject message = null;
                try {
                    message = new JSONObject(response);
                    bookCase.globalValue.updateResponse = message;

                    Log.d("SecondBookCase", "status : " + bookCase.globalValue.updateResponse.get("status").toString());

                    // Only status 200 opens the local book. Any other status, or a parse failure, leaves
                    // the screen unchanged.
                    if (bookCase.globalValue.updateResponse.get("status").toString().equals("200")) {
                        bookCase.openLocalBook();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.cookie = bookCase.globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProductChapterContent");
    }

    private void hideLoadingView() {
        // Posting to the view runs the change on the main thread, which the cover thread needs
        // before it may touch a view.
        globalValue.loadingView.post(new Runnable() {
            @Override
            public void run() {
                globalValue.loadingView.setVisibility(View.GONE);
            }
        });
    }

    // Saves the cover at bookId(url) to <customName>/BookCover/<title>/BookCover.jpg.
    void downloadBookCover(final String coverUrl, final String account, final String bookId) {
        // The work runs on a new thread. The inner Runnable is invoked with run() directly, not
        // posted, so it executes on that same thread.
        final SecondBookCaseFragment bookCase = this;
        new Thread(new Runnable() {

            @Override
            public final void run()
            {
                // The download, scaling and file write run on this background thread; only the Picasso
                // fallback is handed to the main thread.
                new Runnable() {

                    @Override
                    public final void run()
                    {
                        // Any exception that escapes this block, including a failed download, goes to the
                        // Picasso fallback below, which loads coverUrl as the image source.
                        try {
                            Bitmap bm = bookCase.globalValue.downloadBitmapWithTimeout(coverUrl);
                            File sdFile;
                            String key;
                            // The cover is stored at <external
                            // files>/<account>/BookCover/<bookId>/BookCover.jpg. There is one file per
                            // account and bookId, and a later run overwrites it.
                            key = account + "/BookCover/"+ bookId + "/";
                            // getExternalFilesDir returns null when external storage is
                            // unavailable; the call on it then throws into the outer catch, which
                            // takes the Picasso fallback.
                            sdFile = new File(bookCase.getActivity().getExternalFilesDir(key).getPath() + "/");
                            if (!sdFile.exists()) {
                                // mkdir creates only the last level and reports failure by
                                // returning false, not by throwing.
                                sdFile.mkdir();
                            }
                            // The same directory is looked up again to build the file path.
                            sdFile = new File(bookCase.getActivity().getExternalFilesDir(key).getPath() + "/","BookCover.jpg");


                            try {
                                FileOutputStream stream = new FileOutputStream(sdFile);
                                BufferedOutputStream filter_stream = new BufferedOutputStream(stream);

                                try {
                                    // With a null bitmap nothing is written, but the stream is already
                                    // open, so BookCover.jpg may be left empty.
                                    if (bm != null) {
                                        float ratio = 0.8f;
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(ratio, ratio);


                                        // Each pass scales both sides by 0.8, which cuts getByteCount to
                                        // 64%. At 4 bytes per pixel, 1000x1500 gives 6,000,000 bytes, or
                                        // 732 by the /8/1024 test. One pass to 800x1200 (3,840,000 bytes,
                                        // 468) ends the loop.
                                        Log.d("SecondBookCase", "20180615 result.getByteCount(): " + bm.getByteCount());
                                        // 逐步縮小 bm 直到大小符合

                                        while (bm.getByteCount()/8/1024 > 512)
                                        {
                                            Log.d("SecondBookCase", "20180615 result.getByteCount(): " + bm.getByteCount());
                                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),  matrix, true);
                                        }
                                        // The first pass repeats quality 100, then q steps down by 10. The
                                        // lowest quality tried is 20, and the loop stops there even if the
                                        // output is still over 512 KB.
                                        int q = 100;
                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                        //压缩bitmap到输出流中
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                        Log.d("SecondBookCase", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                                        // 逐步降低品質直到大小符合
                                        while ( (bytes.toByteArray().length / 1024) > 512 && q > 10)
                                        {
                                            // Example: if quality 70 is the first encode under 512
                                            // KB, the loop encodes at 100, 90, 80 and 70 and ends
                                            // with q at 60.
                                            bytes.reset();
                                            bm.compress(Bitmap.CompressFormat.JPEG, q, bytes);
                                            q -= 10;
                                        }
                                        // The file gets a fresh quality-100 encode of the decoded bytes,
                                        // so its size is not the size the loop above measured.
                                        ByteArrayInputStream stream2 = new ByteArrayInputStream(bytes.toByteArray());
                                        // decodeStream returns null for bytes it cannot decode;
                                        // the compress call then throws NullPointerException into
                                        // the catch below.
                                        Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, null);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filter_stream);

                                        filter_stream.flush();
                                        filter_stream.hashCode();
                                    }
                                } catch (Exception e) {
                                    // loadingView is hidden only on these failure paths; success leaves it
                                    // as it was.
                                    bookCase.hideLoadingView();
                                    e.printStackTrace();
                                }
                            }catch(FileNotFoundException e) {
                                bookCase.hideLoadingView();
                                e.printStackTrace();
                            }catch (IOException e) {
                                bookCase.hideLoadingView();
                                e.printStackTrace();
                            }catch (Exception e) {
                                bookCase.hideLoadingView();
                                e.printStackTrace();
                            }
                            try
                            {
                                // The file is read back only so the log line runs. The decoded bitmap is
                                // discarded, and a missing file is only printed.
                                BitmapFactory.decodeStream(new FileInputStream(sdFile));
                                Log.d("SecondBookCase", "end");
                            }
                            catch (FileNotFoundException e2)
                            {
                                e2.printStackTrace();
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            // The fallback uses the same path and file name as above. The Picasso bitmap
                            // is written at quality 100 with no scaling or size limit.
                            final Target target = new Target()
                            {

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {}

                                // Picasso delivers onBitmapLoaded on the main thread, so this file
                                // write runs there.
                                @Override
                                public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from)
                                {
                                    String key;
                                    key = account + "/BookCover/"+ bookId + "/";
                                    File sdFile = new File(bookCase.getActivity().getExternalFilesDir(key).getPath() + "/");
                                    if (!sdFile.exists()) {
                                        sdFile.mkdir();
                                    }
                                    sdFile = new File(bookCase.getActivity().getExternalFilesDir(key).getPath() + "/","BookCover.jpg");


                                    try {
                                        FileOutputStream stream = new FileOutputStream(sdFile);
                                        BufferedOutputStream filter_stream = new BufferedOutputStream(stream);

                                        try {
                                            if (bm != null) {
                                                bm.compress(Bitmap.CompressFormat.JPEG, 100, filter_stream);
                                                filter_stream.flush();
                                                filter_stream.hashCode();
                                            }
                                        } catch (Exception e) {
                                            // This code is already on the main thread, so
                                            // loadingView is changed directly instead of through
                                            // hideLoadingView.
                                            bookCase.globalValue.loadingView.setVisibility(View.GONE);
                                            e.printStackTrace();
                                        }
                                    }catch(FileNotFoundException e) {
                                        bookCase.globalValue.loadingView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }catch (IOException e) {
                                        bookCase.globalValue.loadingView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }catch (Exception e) {
                                        bookCase.globalValue.loadingView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        BitmapFactory.decodeStream(new FileInputStream(sdFile));
                                        Log.d("SecondBookCase", "end");
                                    }
                                    catch (FileNotFoundException e2)
                                    {
                                        e2.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {}
                            };

                            // Picasso's into must be called from the main thread, so the load is
                            // handed over with runOnUiThread.
                            bookCase.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(bookCase.getContext()).load(coverUrl).into(target);
                                }
                            });
                        }
                    }
                }.run();
            }
        }).start();
    }

    /**
     * Holds tab fragments and titles in two parallel lists filled by addFragment, so position i
     * yields both the page and its tab title; the count is the number of pages added.
     */
    static final class BookCasePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        BookCasePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating a new one.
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
    }
}
