/*
 * A fragment that shows the chapter list. It inflates the list layout in onCreateView and keeps
 * the root and application state. In onActivityCreated it builds a ChapterListAdapter2 with a
 * LinearLayoutManager. It then stores the RecyclerView, layout manager and adapter in fields of
 * MyGlobalValue, shared across the app.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.ccstore.gt.R;

public final class ChapterListFragment extends Fragment {

    private RecyclerView           recyclerView;
    private ChapterListAdapter2    adapter;
    private LinearLayoutManager    layoutManager;
    private View                   rootView;
    private MyGlobalValue appState;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView and appState are set here; Android runs onCreateView before onActivityCreated,
        // which reads both.
        rootView = inflater.inflate(R.layout.fragment_novelchaptercontentn_list, container, false);
        appState = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            recyclerView  = (RecyclerView)rootView.findViewById(R.id.novelchaptercontentlistn_recyclerView);
            // The adapter reads appState.offShelfChapterJson while it is constructed, so that data
            // must already be filled in; otherwise the adapter catches the parse error and lists
            // zero chapters.
            adapter       = new ChapterListAdapter2(getActivity(), getContext(), "PHONE_TYPE");
            layoutManager = new LinearLayoutManager(getContext());
            appState.chapterLayoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            appState.chapterRecyclerView = recyclerView;
            appState.novelChapterListAdapter = adapter;
        }catch(Exception e){
            Log.d("NovelChapterContentListN", "onActivityCreated Exception");
        }
    }
}
