/*
 * Implements load-more for the author's book list by watching the NestedScrollView. When the view
 * is scrolled exactly to the bottom and loading is allowed, it appends up to 15 more entries from
 * allBooks to visibleBooks and refreshes the adapter. Once every entry is shown, it sets load
 * state 996, which blocks later attempts. canLoadMore blocks repeated loads until
 * ScrollResetRunnable restores it 200 ms later.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;

import org.json.JSONException;

final class ScrollLoadListener implements NestedScrollView.OnScrollChangeListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    ScrollLoadListener(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bottom test needs exact equality. For example, content 2400 px tall in a 1600 px
        // view reaches the bottom only at scrollY 800.
        if(scrollY == v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()){
            Log.d("BookInformationAuthorDataBookViewPager" , "20180515 到底了 ");
            if(fragment.canLoadMore){
                if(fragment.adapter.loadState != 996){
                    Log.d("search","監聽到移動準備載入");
                    fragment.canLoadMore = false;

                    //首先切loadView
                    fragment.adapter.setLoadState(998);
                    // Example with 40 books: with 15 visible, 25 remain, so indexes 15 to 29 are
                    // appended. Next time 10 remain and the else branch appends 30 to 39. After
                    // that the two lengths match and the state becomes 996.
                    try{
                        //資料足夠
                        if((fragment.appState.allBooks.length() - fragment.appState.visibleBooks.length())>=15){
                            //直接塞15個進visibleBooks
                            int next = fragment.appState.visibleBooks.length() + 15 ;
                            for(int i = fragment.appState.visibleBooks.length() ; i< next ; i++){
                                fragment.appState.visibleBooks.put(fragment.appState.allBooks.getJSONObject(i));
                            }
                            Log.d("BookInformationAuthorDataBookViewPager" , "20180515 跑完迴圈 ");
                            fragment.refreshLayout.setRefreshing(false);
                            fragment.adapter.refreshData(true);
                        }else{
                            //資料不足
                            if((fragment.appState.allBooks.length() - fragment.appState.visibleBooks.length())<15 && fragment.appState.allBooks.length() != fragment.appState.visibleBooks.length()){
                                for(int i = fragment.appState.visibleBooks.length() ; i< fragment.appState.allBooks.length() ; i++){
                                    fragment.appState.visibleBooks.put(fragment.appState.allBooks.getJSONObject(i));
                                }
                                Log.d("BookInformationAuthorDataBookViewPager" , "20180515 跑完迴圈 ");
                                fragment.refreshLayout.setRefreshing(false);
                                fragment.adapter.refreshData(true);
                            }else{
                                // This overwrites the 998 set above, so the adapter ends in 996
                                // when nothing was left to add.
                                fragment.adapter.setLoadState(996);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    // The Handler is bound to the calling thread's Looper, and the flag is
                    // restored even when the append threw.
                    new Handler().postDelayed(new ScrollResetRunnable(this),200);
                }
            }
        }
    }
}
