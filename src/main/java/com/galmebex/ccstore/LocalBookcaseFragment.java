/*
 * Drives the "local" bookcase tab: a horizontal reading-progress strip, a book shelf shown as a
 * list or grid, and an empty-state panel whose text and target depend on login and data.
 * onCreateView must run first because it sets globalValue, which onActivityCreated then fills with
 * this fragment's views and adapters so that other code, and the static updateEmptyState, can
 * reach them through the application object. A long press on either shelf goes through a
 * GestureDetector to longPressListener, which switches the shared state into edit mode and rebinds
 * the shelf. The static viewPager is set only by newInstance in this file, and the long-press and
 * empty-panel handlers depend on it.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.customclass.CustomScrollViewSecondBookCase;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

import java.util.ArrayList;

/**
 * Keeps no shelf data of its own: the book and progress JSON, the edit flags and the adapters all
 * live in MyGlobalValue, so changes made here are seen by every screen that reads them.
 */
public final class LocalBookcaseFragment extends Fragment {
    private View rootView;
    /**
     * Application object cast to MyGlobalValue in onCreateView; until then it is null and nothing
     * below may use it.
     */
    MyGlobalValue globalValue;

    /**
     * Screen width in pixels, read in onActivityCreated and passed to updateEmptyState to place
     * the empty-shelf image.
     */
    private int screenWidth;

    // 長按書櫃的Layout監聽
    OnLongPressListener longPressListener = new OnLongPressListener() {
        // Fires once per long press over a shelf item; the edit session it starts is shared state
        // that other code reads through globalValue.
        @Override
        public void onLongPress() {
            Log.d("SecondBookCaseLocal", "20180730 長按要關閉單擊功能");
            // A long press while already editing does nothing, so a repeat press cannot reset an
            // edit session that already has selections.
            if(!globalValue.editMode){ // 非編輯模式的情況，長按進入編輯模式
                globalValue.editMode = true;
                globalValue.editMode = true; // 進入編輯
                globalValue.bottomDeleteLayout.setVisibility(View.VISIBLE);
                // Each new edit session starts with no books selected, checkboxes hidden and
                // select-all off, and a fresh id list replaces any earlier selection.
                globalValue.selectedCount = 0;
                globalValue.showCheckbox = false;
                globalValue.selectAll = false;
                globalValue.showDeleteBar = true; // 是否要出現下方刪除欄
                globalValue.selectedBookIds = new ArrayList<>();
                // Locks pager swipes so the user cannot leave this tab in the middle of an edit
                // session.
                viewPager.setNoScroll(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any showType other than "list" is treated as grid. In grid mode the
                        // recycler on screen holds globalValue.gridAdapter, so that is the adapter
                        // that gets refreshed.
                        if (globalValue.showType.equals("list")) {
                            // 重設List書架使所有ViewHolder都可編輯
                            if (globalValue.localBookJson.length() > 0) {
                                // Rebinds every row, from 0 to the number of local books, so each
                                // ViewHolder reads the new editMode; the length check skips the
                                // call when the shelf is empty.
                                globalValue.listAdapter.notifyItemRangeChanged(0, globalValue.localBookJson.length());
                            }
                        } else {
                            if (globalValue.localBookJson.length() > 0) {
                                // 重設Grid書架使所有ViewHolder都可編輯
                                globalValue.gridAdapter.notifyItemRangeChanged(0, globalValue.localBookJson.length());
                            }
                        }

                        // Edit mode shows the top delete bar and hides the main content and the
                        // reading-progress section, so only the shelf stays visible.
                        globalValue.topDeleteLayout.setVisibility(View.VISIBLE);
                        globalValue.contentRoot.setVisibility(View.GONE);
                        readingRecycler.setVisibility(View.GONE);
                        readingTextView.setVisibility(View.GONE);
                        globalValue.deleteButton.setText("移除");
                    }
                });
            }
        }
    };
    /**
     * Single callback with no position argument, so a long press on any item leads to the same
     * edit-mode switch.
     */
    public interface OnLongPressListener{
        void onLongPress();
    }

    // 依登入狀態、閱讀進度與書籍資料切換空書架提示
    public static void updateEmptyState(Context _context, MyGlobalValue gv, int _screenwidth){
        // Static so it can run from any code that holds a filled MyGlobalValue; it needs the
        // empty-panel views that onActivityCreated stores in gv. When not logged in it only shows
        // the panel and leaves its content as it was. A null readingBookJson falls into the "has
        // progress" branch, and a null localBookJson hides the panel in both logged-in branches.
        if(gv.loginToken == null || gv.loginToken.equals("")){ // 未登入狀況
            gv.emptyLayout.setVisibility(View.VISIBLE);
        }else{ // 已登入狀況
            if(gv.readingBookJson != null && gv.readingBookJson.length() == 0){
                if(gv.localBookJson != null && gv.localBookJson.length() == 0){ // 無進度資料且無書籍資料(書架完全空空)
                    gv.emptyLayout.setVisibility(View.VISIBLE);

                    // Logged in with no progress and no books: a "go to market" panel. The image
                    // is measured with UNSPECIFIED so the drawable's natural size is known before
                    // its margins are set.
                    gv.emptyImage.setImageResource(R.drawable.pic_goindex);
                    gv.emptyImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int normalImageWidth = gv.emptyImage.getMeasuredWidth();
                    int normalImageHeight = gv.emptyImage.getMeasuredHeight();

                    // Example: width 1080 and image width 480 give (1080-480)/2 = 300, so left is
                    // 270 and right is 330. With WRAP_CONTENT and no centring rule, the image
                    // starts 30 px left of where a centred image would start.
                    int left = (_screenwidth-gv.emptyImage.getMeasuredWidth())/2 - 30;
                    int right = (_screenwidth-gv.emptyImage.getMeasuredWidth())/2 + 30;
                    Log.d("SecondBookCaseLocal", "width " + _screenwidth);
                    Log.d("SecondBookCaseLocal", "getWidth " + gv.emptyImage.getMeasuredWidth());
                    Log.d("SecondBookCaseLocal", "leftMargin " + left);
                    Log.d("SecondBookCaseLocal", "RightMargin " + right);

                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageParams.setMargins(left, Math.round(MyGlobalValue.dpToPx(100, _context)), right, 0);
                    gv.emptyImage.setLayoutParams(imageParams);

                    gv.emptyTitle.setText("書架空空的 ...");
                    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The title sits 10dp below the image; the link view is hidden in this branch,
                    // and the button keeps whatever layout it already had.
                    tvParams.addRule(RelativeLayout.BELOW, R.id.SecondBookCaseLocal_EmptyLayout_imageview);
                    tvParams.setMargins(0, Math.round(MyGlobalValue.dpToPx(10, _context)), 0, 0);
                    gv.emptyTitle.setLayoutParams(tvParams);

                    gv.emptySubtitle.setVisibility(View.VISIBLE);
                    gv.emptySubtitle.setText("到市集找本喜歡的作品吧！");
                    gv.emptyLinkView.setVisibility(View.GONE);
                    gv.emptyButton.setText("前往市集");
                }else{ // 無進度資料但有書籍資料(正常狀況)
                    gv.emptyLayout.setVisibility(View.GONE);
                }
            }else{ // 有進度資料
                if(gv.localBookJson != null && gv.localBookJson.length() == 0){ // 有進度資料但無書籍資料(「本地」書架空空)
                    gv.emptyLayout.setVisibility(View.VISIBLE);

                    // Logged in with progress but no local books: this panel leads to the other
                    // tab and is centred with CENTER_HORIZONTAL, not with computed margins.
                    gv.emptyImage.setImageResource(R.drawable.pic_add);

                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imageParams.setMargins(0, Math.round(MyGlobalValue.dpToPx(90, _context)), 0, 0);
                    gv.emptyImage.setLayoutParams(imageParams);

                    gv.emptyTitle.setText("「本地」書架空空的 ...");
                    gv.emptySubtitle.setText("瀏覽「全部」清單，把作品加到「本地」");
                    gv.emptySubtitle.setVisibility(View.VISIBLE);
                    gv.emptyLinkView.setText("離線也可以閱讀");
                    gv.emptyLinkView.setVisibility(View.VISIBLE);
                    gv.emptyButton.setText("瀏覽全部清單");
                    RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
                            Math.round(MyGlobalValue.dpToPx(145, _context)),
                            Math.round(MyGlobalValue.dpToPx(44, _context)));
                    btParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The button is laid out 30dp below the link view (tv3), which is visible only
                    // in this branch. Its fixed size is 145x44dp, converted to pixels.
                    btParams.addRule(RelativeLayout.BELOW, R.id.SecondBookCaseLocal_EmptyLayout_imageview_tv3);
                    btParams.setMargins(0,Math.round(MyGlobalValue.dpToPx(30, _context)), 0, 0);
                    gv.emptyButton.setLayoutParams(btParams);
                }else{ // 有進度資料和書籍資料(正常狀況)
                    gv.emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Static, so it is shared by every instance and stays set after a fragment is destroyed; the
     * long-press handler and the empty-panel clicks use it.
     */
    static BanViewPager viewPager;

    /**
     * Keeps the pager in the static field instead of in the fragment arguments.
     */
    public static LocalBookcaseFragment newInstance(BanViewPager _viewPager) {
        LocalBookcaseFragment fragment = new LocalBookcaseFragment();
        Bundle args = new Bundle();
        viewPager = _viewPager;

        return fragment;
    }

    // 內容區
    private CustomScrollViewSecondBookCase scrollView;
    private LinearLayout contentLayout;

    // 上方閱讀進度文字
    private TextView readingTextView;

    // 閱讀進度
    private RecyclerView readingRecycler;

    // 書架
    RecyclerView listRecycler; // List版型
    /**
     * These detectors are created after the touch listeners that use them are attached; they are
     * read only when a touch arrives, by which time they are set.
     */
    RecyclerView gridRecycler; // Grid版型
    GestureDetector listGestureDetector; // List版型長按偵測
    GestureDetector gridGestureDetector; // Grid版型長按偵測


    /**
     * Also stored in globalValue.emptyLayout so that updateEmptyState can change it from outside
     * this fragment.
     */
    public RelativeLayout emptyLayout;
    private ImageView emptyImageView;
    private TextView emptyTitleView, emptyHintView, emptyLinkView;

    private Button emptyButton;


    /**
     * Only inflates the layout and gets the global state; all wiring waits for onActivityCreated,
     * when getActivity() is sure to be available.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_secondbookcaselocal, container, false);
        globalValue = (MyGlobalValue)getActivity().getApplication(); // 取得全域變數

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception in setup is logged and the rest of the wiring is skipped, so views after
        // the failing line stay without adapters or listeners.
        try {
            // 取得螢幕大小
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // Pixel width of the default display; it feeds the margin arithmetic in
            // updateEmptyState.
            screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();

            // 上方閱讀進度文字
            readingTextView = (TextView)rootView.findViewById(R.id.SecondBookCaseLocal_ReadingTextView);
            // Published so that other code can hide or show the progress heading.
            globalValue.readingEmptyView = readingTextView;

            // 初始化畫面
            scrollView = (CustomScrollViewSecondBookCase)rootView.findViewById(R.id.SecondBookCaseLocal_ScrollView);
            contentLayout = (LinearLayout)rootView.findViewById(R.id.SecondBookCaseLocal_LinearLayout);

            emptyLayout = (RelativeLayout)rootView.findViewById(R.id.SecondBookCaseLocal_EmptyLayout);
            // Each empty-panel view is stored in globalValue before updateEmptyState runs at the
            // end of this block, because that method reads them only through gv.
            globalValue.emptyLayout = emptyLayout;
            emptyImageView = (ImageView)rootView.findViewById(R.id.SecondBookCaseLocal_EmptyLayout_imageview);
            globalValue.emptyImage = emptyImageView;
            emptyTitleView = (TextView)rootView.findViewById(R.id.SecondBookCaseLocal_EmptyLayout_imageview_tv1);
            globalValue.emptyTitle = emptyTitleView;
            emptyHintView = (TextView)rootView.findViewById(R.id.SecondBookCaseLocal_EmptyLayout_imageview_tv2);
            globalValue.emptySubtitle = emptyHintView;
            emptyLinkView = (TextView)rootView.findViewById(R.id.SecondBookCaseLocal_EmptyLayout_imageview_tv3);
            globalValue.emptyLinkView = emptyLinkView;
            emptyButton = (Button)rootView.findViewById(R.id.SecondBookCaseLocal_EmptyLayout_button);
            globalValue.emptyButton = emptyButton;
            updateEmptyState(getContext(), globalValue, screenWidth);

            // Three outcomes: not logged in leads to login and sets pendingPage so that
            // SecondBookCase opens afterwards; logged in with no progress switches to
            // HomeFragment; progress with no local books moves the pager to page 2. The first two
            // need a network connection and show a toast without one.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(globalValue.loginToken == null || globalValue.loginToken.equals("")){
                        Log.d("SecondBookCaseLocal", "未登入，導向登入頁面");
                        if(globalValue.isNetworkAvailable(getActivity())){
                            globalValue.pendingPage = PageType.SecondBookCase;
                            ((MainActivity)getActivity()).openLoginFragment();
                        }else{
                            Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(globalValue.readingBookJson.length() == 0){ // 前往市集
                            if(globalValue.isNetworkAvailable(getActivity())){
                                FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), new HomeFragment(),
                                        PageType.HomeFragment);
                            }else{
                                Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();
                            }
                        }else{ // 有進度資料
                            if(globalValue.localBookJson.length() == 0){ // 切換到「全部」頁
                                viewPager.setCurrentItem(2);
                            }
                        }
                    }
                }
            });
            // Same logic as the panel click above, so a tap on the panel or on its button behaves
            // the same; change both together.
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(globalValue.loginToken == null || globalValue.loginToken.equals("")){
                        Log.d("SecondBookCaseLocal", "未登入，導向登入頁面");
                        if(globalValue.isNetworkAvailable(getActivity())){
                            globalValue.pendingPage = PageType.SecondBookCase;
                            ((MainActivity)getActivity()).openLoginFragment();
                        }else{
                            Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(globalValue.readingBookJson.length() == 0){ // 前往市集
                            if(globalValue.isNetworkAvailable(getActivity())){
                                FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), new HomeFragment(),
                                        PageType.HomeFragment);
                            }else{
                                Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();
                            }
                        }else{ // 有進度資料
                            if(globalValue.localBookJson.length() == 0){ // 切換到「全部」頁
                                viewPager.setCurrentItem(2);
                            }
                        }
                    }
                }
            });


            // 閱讀文字長度為0時不顯示
            if(globalValue.readingBookJson.length() == 0){
                // With no reading progress, the "reading" heading is hidden from the start.
                readingTextView.setVisibility(View.GONE);
            }

            // 閱讀進度
            readingRecycler = (RecyclerView)rootView.findViewById(R.id.SecondBookCaseLocal_recyclerView_ReadingProgress);
            globalValue.readingRecycler = readingRecycler;
            // A horizontal layout makes the reading-progress entries a sideways-scrolling strip
            // above the shelf.
            LinearLayoutManager managerReading = new LinearLayoutManager(getContext());
            managerReading.setOrientation(LinearLayoutManager.HORIZONTAL);
            readingRecycler.setLayoutManager(managerReading);
            ReadingProgressAdapter readingAdapter = new ReadingProgressAdapter(getActivity(), getContext(), "PHONE_TYPE");
            globalValue.readingAdapter = readingAdapter;
            readingRecycler.setAdapter(readingAdapter);

            // 書籍清單
            listRecycler = (RecyclerView)rootView.findViewById(R.id.SecondBookCaseLocal_recyclerView_list);
            globalValue.listRecycler = listRecycler;
            LinearLayoutManager managerList = new LinearLayoutManager(getContext());
            listRecycler.setLayoutManager(managerList);
            SecondBookCaseLocalAdapter listAdapter = new SecondBookCaseLocalAdapter(getActivity(), getContext());
            globalValue.listAdapter = listAdapter;
            listRecycler.setAdapter(listAdapter);

            // 長按書架List，要通知長按
            listRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (listGestureDetector.onTouchEvent(e)) {
                        return true;
                    }
                    return false;
                }
            });
            listGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);

                    if (longPressListener != null) {
                        // The long press counts only when it lands on an item; a press on empty
                        // space under the last row is ignored.
                        View child = listRecycler.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            int position = listRecycler.getChildLayoutPosition(child);
                            longPressListener.onLongPress();
                        }
                    }
                }
            });



            // 書籍清單-方塊
            gridRecycler = (RecyclerView)rootView.findViewById(R.id.SecondBookCaseLocal_recyclerView_grid);
            globalValue.gridRecycler = gridRecycler;
            GridLayoutManager managerGrid;
            // Tablets get 5 columns and phones 3; the same choice is made again below for the list
            // recycler in grid mode.
            if(globalValue.isTablet){
                managerGrid = new GridLayoutManager(getContext(), 5);
            }else{
                managerGrid = new GridLayoutManager(getContext(), 3);
            }
            gridRecycler.setLayoutManager(managerGrid);
            SecondBookCaseGridAdapter gridAdapter = new SecondBookCaseGridAdapter(getActivity(), getContext());
            globalValue.gridAdapter = gridAdapter;
            gridRecycler.setAdapter(gridAdapter);


            // 加空白
            int spacingInPixels = Math.round(MyGlobalValue.dpToPx(25, getContext()));
            // Only gridRecycler gets this decoration; the list recycler keeps no extra spacing
            // even when it shows a grid.
            gridRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));


            // 長按書架grid，要通知長按
            gridRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (gridGestureDetector.onTouchEvent(e)) {
                        return true;
                    }
                    return false;
                }
            });
            // Same long-press path as the list shelf, so both layouts start edit mode the same
            // way.
            gridGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);

                    if (longPressListener != null) {
                        View child = gridRecycler.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            int position = gridRecycler.getChildLayoutPosition(child);
                            longPressListener.onLongPress();
                        }
                    }
                }
            });


            // In grid mode listRecycler gets a grid layout and a second grid adapter, as the
            // show-type toggle does, so globalValue.gridAdapter drives the recycler on screen.
            if (globalValue.showType.equals("grid")) {
                GridLayoutManager managerListAsGrid;
                if(globalValue.isTablet){
                    managerListAsGrid = new GridLayoutManager(getContext(), 5);
                }else{
                    managerListAsGrid = new GridLayoutManager(getContext(), 3);
                }
                globalValue.listRecycler.setLayoutManager(managerListAsGrid);
                // Replaces the adapter stored at globalValue.gridAdapter, so gridRecycler keeps
                // the earlier adapter while the shared reference now points to the one in
                // listRecycler.
                gridAdapter = new SecondBookCaseGridAdapter(getActivity(), getContext());
                globalValue.gridAdapter = gridAdapter;
                globalValue.listRecycler.setAdapter(gridAdapter);
            }


        }catch (Exception e){
            // Only a fixed message is logged; the exception and its stack trace are dropped.
            Log.d("SecondBookCaseLocal", "onActivityCreated Exception");
        }
    }





    /**
     * Sets each grid cell's horizontal offsets by its column, position modulo 3, using fixed dp
     * values converted with the fragment's context, not the spacing passed in.
     */
    public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
            // Example: position 3 gives 0, the first column, left 25dp; position 4 gives 1, the
            // middle, left 13dp and right 7dp; position 5 gives 2, the last, left 5dp and right
            // 15dp. Top and bottom stay 0.
            if(parent.getChildLayoutPosition(view)%3 == 0){
                outRect.left = Math.round(MyGlobalValue.dpToPx(25, getContext()));
            }else if(parent.getChildLayoutPosition(view)%3 == 2){
                outRect.left = Math.round(MyGlobalValue.dpToPx(5, getContext()));
                outRect.right = Math.round(MyGlobalValue.dpToPx(15, getContext()));
            }else{
                outRect.left = Math.round(MyGlobalValue.dpToPx(13, getContext()));
                outRect.right = Math.round(MyGlobalValue.dpToPx(7, getContext()));
            }
        }
    }

}
