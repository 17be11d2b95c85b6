/*
 * Shows one page of an author's published books inside a pager, with pull-to-refresh and
 * load-more. onCreateView inflates the layout and reads the arguments, and onActivityCreated,
 * which the framework calls afterwards, binds the RecyclerView and wires the listeners. The
 * fragment shares state with those listeners through package-visible fields. The application
 * object appState holds allBooks and visibleBooks, while RefreshListener, ScrollLoadListener and
 * the response listeners read the adapter, the refresh layout and canLoadMore. allBooks must
 * already be set in app state before this page is built.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

public final class BookInformationAuthorDataBookViewPagerFragment extends Fragment{
    /**
     * This is the Application object cast to MyGlobalValue; the request chains read and write
     * their data here.
     */
    MyGlobalValue appState;
    //在產生view時儲存rootView，後續將藉此做findViewById
    private View rootView;
    //position ， 在取得fragment時 setArguments
    private int position;
    //書籍分類
    private String categoryId;
    //每個Fragment會有的Recycleview
    private RecyclerView recyclerView;
    //recycleview的adapter
    BookInformationAdapter adapter;

    private NestedScrollView scrollView;
    //SwipeRefreshLayout
    SwipeRefreshLayout refreshLayout;

    private int pageOffset = 0;

    /**
     * ScrollLoadListener clears this when it starts a load, and ScrollResetRunnable sets it back
     * 200 ms later, so one scroll to the bottom triggers at most one append.
     */
    Boolean canLoadMore = true;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{

            recyclerView = rootView.findViewById(R.id.BookInformationAuthorDataBookViewPager_recycler);

            //將position綁在tag中
            recyclerView.setTag(position);

            //SwipeRefreshLayout (取得及設定)
            refreshLayout = rootView.findViewById(R.id.BookInformationAuthorDataBookViewPager_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

            scrollView = rootView.findViewById(R.id.BookInformationAuthorDataBookViewPager_NestedScrollView);



            try {
                //先放入前15筆
                appState.visibleBooks = new JSONArray();
                // Example: 40 books in allBooks give 15 visible entries, and 12 books give all 12.
                // A null allBooks throws a NullPointerException, which lands in the outer catch
                // and is only logged.
                if(appState.allBooks.length()>15){
                    for (int i = 0 ; i< 15 ; i++ ){
                        appState.visibleBooks.put(appState.allBooks.getJSONObject(i));
                    }
                }else{
                    for (int i = 0 ; i< appState.allBooks.length() ; i++ ){
                        appState.visibleBooks.put(appState.allBooks.getJSONObject(i));
                    }
                }
                //Create BookInformationAdapter
                adapter = new BookInformationAdapter(getActivity(), getActivity(), "Search_Type");

                // LayoutManager recycler
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setSmoothScrollbarEnabled(true);
                layoutManager.setAutoMeasureEnabled(true);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                // setting recyclerView (bind adapter)
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // Nested scrolling is turned off so the list scrolls as part of the
                // NestedScrollView, which is why the load-more check listens on scrollView and not
                // on the RecyclerView.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                //如果資料不到 15 筆就是底了
                if(adapter.getItemCount()<15){
                    // ScrollLoadListener skips loading while the load state is 996, until
                    // RefreshListener resets it.
                    adapter.setLoadState(996);
                }

                scrollView.setOnScrollChangeListener(new ScrollLoadListener(this));

                //listener(轉頁)
                adapter.onItemClickListener = new AdapterItemClickListener(this);

                //SwipeRefreshLayout (工具)
                refreshLayout.setOnRefreshListener(new RefreshListener(this));


            }catch (JSONException e){
                e.printStackTrace();
            }
        }catch (Exception e){
            // Any other failure, such as a missing view, is only logged, which leaves the page
            // partly set up.
            Log.d("BookInformationAuthorDataBookViewPager" , "onActivityCreated Exception");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookinformationauthordatabookviewpager, container, false);
        // onActivityCreated depends on appState and rootView being set here. getArguments() must
        // return a bundle, since a missing one throws outside any try before position and
        // category_id are read.
        appState = ((MyGlobalValue) getActivity().getApplication());

        //使用getArguments取得書籍position
        position = getArguments().getInt("myposition"); //index 第一個0 第二個1 依此類推
        categoryId = getArguments().getString("category_id");

        return rootView;
    }


}
