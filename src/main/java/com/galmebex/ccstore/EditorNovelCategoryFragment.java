/*
 * Shows the editor's novel category page as a single-column list of bookcase shelves. onCreateView
 * inflates the layout and clears the shared loadingFlag, and onActivityCreated sets up the status
 * bar area, the back button and the list at once. setupStatusBar must run before setupBackButton,
 * because it looks up the back button that setupBackButton wires, and setupBackButton ends by
 * building the list. After one loadingDelay the page marks itself ready, resets the shared click
 * counter and hides the loading views, hiding them again after a second delay. A handler placed in
 * the application object repeats the setup when it gets message 1001.
 */
package com.galmebex.ccstore;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmebex.ccstore.model.BookCaseData;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class EditorNovelCategoryFragment extends Fragment {


    //全域變數
    private MyGlobalValue globalValue;
    //全域變數 end



    //宣告
    private View rootView;
    /**
     * Spacer sized to the system status bar height so content starts below the transparent status
     * bar.
     */
    private FrameLayout statusBarView;
    private ImageView backButton;

    private RecyclerView recyclerView;
    //宣告 end


    //設定基本type
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.EditorNovelCategory;
    }




    /**
     * Takes no arguments; the page reads everything it needs from the application object.
     */
    public static EditorNovelCategoryFragment newInstance() {
        EditorNovelCategoryFragment fragment = new EditorNovelCategoryFragment();
        return fragment;
    }



    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {

        //關聯layout
        this.rootView = inflater.inflate( R.layout.fragment_editornovelcategory, container, false );



        //初始化 全域變數
        globalValue = ( MyGlobalValue ) getActivity().getApplication();
        // Cleared here so back taps are ignored until the delayed task in onActivityCreated sets
        // it again.
        globalValue.loadingFlag = false;

        return rootView;
    }




    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Any exception during this setup, including a failed shelf sort, is only logged and
        // leaves the rest of the setup undone.
        try {
            //用於接收loadsource 的結果
            this.globalValue.handler = new Handler() {
                @Override
                public void handleMessage( Message msg ) {

                    // Message 1001 runs the whole setup again, so the back listener and the list
                    // adapter are replaced by new ones; code run from here is outside the
                    // surrounding try.
                    if ( msg.what == 1001 ) {
                        //停止讀取動畫
                        globalValue.loadingView.setVisibility( View.GONE );
                        globalValue.loadingFlag = true;
                        setupStatusBar();
                        setupBackButton();
                        globalValue.hideLoadingViews();
                    }
                }
            };

            //分類頁直接顯示即可，不必等待
            setupStatusBar();
            setupBackButton();

            // After one loadingDelay the page counts as ready, and taps made before this point are
            // forgotten by resetting clickCount; the inner post hides the loading views once more
            // after another loadingDelay.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            // 再次隱藏
                            globalValue.hideLoadingViews();
                        }
                    }, globalValue.loadingDelay );
                }
            }, globalValue.loadingDelay );


        } catch ( Exception e ) {
            Log.d( "EditorNovelCategory" , "onActivityCreated Exception" );
        }

    }




    //使用底層色塊
    private void setupStatusBar() {
        MyGlobalValue.readerType = PageTypes.PageType.EditorNovelCategory;

        //隱藏 底層
        globalValue.contentRoot.setVisibility( View.GONE );

        // Reads the platform's status_bar_height dimension so the spacer matches the device's
        // status bar.
        int resourceId =  getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        statusBarView = ( FrameLayout ) rootView.findViewById( R.id.EditorNovelCategory_statusbar );
        RelativeLayout.LayoutParams currentParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT , statusBarHeight );
        statusBarView.setLayoutParams( currentParams );

        // From Lollipop the window draws a transparent status bar with content laid out beneath
        // it, which is why the spacer is needed; older versions skip this.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getActivity().getWindow();
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( Color.TRANSPARENT );
        }

        // Lets the page be closed with a swipe on the application's current activity.
        SwipeBackLayout_V1 mSwipeLayout = ( SwipeBackLayout_V1 ) rootView.findViewById( R.id.base_v1 );
        mSwipeLayout.attachActivity( MyGlobalValue.getActivity() );


        //使用返回鍵
        backButton = ( ImageView )rootView.findViewById( R.id.EditorNovelCategory_TopLayout_back );
        //變更使用範圍
        MyGlobalValue.expandTouchArea( backButton );
    }


    private void setupBackButton() {
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Log.e( "EditorNovelCategory" , "onClick --> 左上角返回 " );

                // Counts every tap, including those before the page is ready; since clickCount is
                // reset to 0 when ready, the first later tap makes it 1 and goes back, and a
                // second tap (2) does nothing.
                globalValue.clickCount = globalValue.clickCount + 1;

                // 只在頁面就緒後執行一次
                if ( globalValue.loadingFlag ) {
                    // Back runs only for the first counted tap after the page is ready.
                    if ( globalValue.clickCount == 1 ) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                }
            }
        } );

        //設定RecyclerView
        setupRecyclerView();
    }

    private void setupRecyclerView(){


        // This is the shared list inside bookCaseData, so the sort below reorders it for everyone
        // that reads it.
        ArrayList<BookCaseData.Shelf> shelves = globalValue.bookCaseData.shelves;


        //排序 shelves
        Collections.sort( shelves , new Comparator() {
            @Override
            public int compare( Object s1,  Object s2 ) {
                // Orders shelves by intro as an integer, largest first: intros "3", "10", "1" come
                // out as 10, 3, 1. A non-numeric intro makes Integer.parseInt throw
                // NumberFormatException.
                return ( Integer.parseInt(((BookCaseData.Shelf)s2).intro) - Integer.parseInt(((BookCaseData.Shelf)s1).intro) );
            }
        });





        //recycler
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorNovelCategoryM_recycler);

        // One vertical column, so the staggered grid lays the shelves out as a plain list.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager( 1 , StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setLayoutManager(layoutManager);


        // The adapter gets the sorted shelves list itself.
        NovelCategoryGroupAdapter novelCategoryGroupAdapter = new NovelCategoryGroupAdapter( getActivity() , getContext() , shelves );
        this.recyclerView.setAdapter( novelCategoryGroupAdapter );
    }

}
