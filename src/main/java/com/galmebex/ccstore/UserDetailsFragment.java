/*
 * Shows the usage-details list. onCreateView inflates the layout and keeps its root.
 * onActivityCreated runs later, finds the RecyclerView in that root, gives it a one-column
 * vertical staggered grid and attaches a UseDetailsAdapter. The adapter reads its records from
 * MyGlobalValue when it is built, so that data must be present before this fragment's activity is
 * created.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.ccstore.gt.R;

// 使用詳情
public final class UserDetailsFragment extends Fragment {
    private View rootView;
    private MyGlobalValue globalValue;
    private RecyclerView recyclerView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception while building the list is only logged, and the RecyclerView is then left
        // without an adapter.
        try{
            //宣告RecyclerView
            recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_userinformation_v1_consumerrecords_userdetails_recycle);
            //宣告StaggeredGridLayoutManager
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            //設定RecyclerView佈局
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            //宣告RecyclerView預設Adapter
            UseDetailsAdapter mRecyclerAdapter = new UseDetailsAdapter(getActivity(), getContext());
            //設定RecyclerView預設Adapter
            recyclerView.setAdapter(mRecyclerAdapter);
        }
        catch(Exception e) {
            Log.d("UserInformation_v1_ConsumerRecords_UseDetails","onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_consumerrecords_userdetails, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }
}
