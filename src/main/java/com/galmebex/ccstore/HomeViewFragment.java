/*
 * Uses the contenttype argument given to newInstance to choose which pair of globals JSON objects
 * must be present and which tab type to pass to HomeAdapter, then attaches the adapter to a
 * vertical list. For 10 it checks indexLayoutData and featuredTopicData, for 1 weeklyRecommendData
 * and serialRecommendData, and for any other value bookInfo and planInfo.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.ccstore.gt.R;

import org.json.JSONObject;

/**
 * One page of the store home pager: the sections of one contenttype (10 = home, 1 = novel,
 * 2 = book), listed by HomeAdapter from the IndexDiv data HomeFragment loaded.
 */
public class HomeViewFragment extends Fragment {
    private MyGlobalValue globals;
    private RecyclerView recycler;

    public static HomeViewFragment newInstance(int contenttype) {
        HomeViewFragment fragment = new HomeViewFragment();
        Bundle args = new Bundle();
        args.putInt("contenttype", contenttype);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homeview, container, false);
        globals = (MyGlobalValue) getActivity().getApplication();
        recycler = (RecyclerView) rootView.findViewById(R.id.HomeView_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        int contenttype = getArguments().getInt("contenttype");
        // HomeAdapter's tab type is the IndexDiv contenttype: "0" for the home page.
        String tabType = contenttype == 10 ? "0" : String.valueOf(contenttype);
        // Any contenttype other than 10 or 1 falls through to the book data; e.g. 2 selects
        // bookInfo and planInfo with tab type "2".
        JSONObject primary = contenttype == 10 ? globals.indexLayoutData : contenttype == 1 ? globals.weeklyRecommendData : globals.bookInfo;
        JSONObject secondary = contenttype == 10 ? globals.featuredTopicData : contenttype == 1 ? globals.serialRecommendData : globals.planInfo;
        // A page whose sections were not loaded stays empty.
        if (primary != null && secondary != null) {
            // HomeAdapter is not given the two objects checked here, so the check only decides
            // whether an adapter is set at all.
            recycler.setAdapter(new HomeAdapter(getActivity(), getContext(), tabType));
        }
        return rootView;
    }
}
