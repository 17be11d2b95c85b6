/*
 * Builds the list page from the arguments packed by newInstance and from state held in the
 * MyGlobalValue application object. The title and subtitle come from the arguments, while the
 * items and the tab type come from globals.selectedItem and globals.selectedTabType, which must be
 * set before the page is created. HorizontalCoverAdapter shows the items three per row. A tap
 * stores the book id in globals and starts the detail request through
 * HomeAdapter.requestBookDetail.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

/**
 * "更多" page of a home section: every item of the section the user picked (globals.selectedItem).
 * A tap opens the book through the home's book-detail chain.
 */
public class HomeSeeMoreFragment extends Fragment {
    private MyGlobalValue globals;

    public static HomeSeeMoreFragment newInstance(String title, String subTitle, String contenttype, String divType, String divId, String dataSize) {
        HomeSeeMoreFragment fragment = new HomeSeeMoreFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        args.putString("contenttype", contenttype);
        args.putString("divType", divType);
        args.putString("divId", divId);
        args.putString("dataSize", dataSize);
        fragment.setArguments(args);
        return fragment;
    }

    public static PageType getPageType() {
        return PageType.HomeSeeMore;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homeseemore, container, false);
        // The application object is cast to MyGlobalValue, which holds the shared state this page
        // reads and writes.
        globals = (MyGlobalValue) getActivity().getApplication();
        ((TextView) rootView.findViewById(R.id.HomeSeeMore_title)).setText(getArguments().getString("title"));
        ((TextView) rootView.findViewById(R.id.HomeSeeMore_subtitle)).setText(getArguments().getString("subTitle"));
        rootView.findViewById(R.id.HomeSeeMore_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through the activity's normal back handling rather than
                // removing this fragment directly.
                getActivity().onBackPressed();
            }
        });
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.HomeSeeMore_recycler);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Captured once as a final string, so the click listener below uses the tab type from page
        // creation even if selectedTabType changes later.
        final String tabType = String.valueOf(globals.selectedTabType);
        HorizontalCoverAdapter adapter = new HorizontalCoverAdapter(getActivity(), getContext(), tabType, globals.selectedItem);
        adapter.listener = new HorizontalCoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                // The id is written to globals.bookId before requestBookDetail runs, and the mask
                // and loading views are shown so the screen stays covered while the detail loads.
                globals.bookId = id;
                globals.maskView.setVisibility(View.VISIBLE);
                globals.loadingView.setVisibility(View.VISIBLE);
                // A new HomeAdapter carrying the captured tab type is passed to the static
                // requestBookDetail.
                HomeAdapter.requestBookDetail(new HomeAdapter(getActivity(), getContext(), tabType), getContext());
            }
        };
        recycler.setAdapter(adapter);
        // The mask and loading overlay shown by the "更多" tap are cleared once the page is built.
        globals.hideLoadingViews();
        return rootView;
    }
}
