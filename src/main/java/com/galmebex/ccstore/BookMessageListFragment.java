/*
 * Shows the sent messages for one target. newInstance puts id and title into the arguments,
 * onCreateView inflates the layout and fetches the application-wide MyGlobalValue, and
 * onActivityCreated sets the title, wires the close button to back navigation and fills the list.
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
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

import org.json.JSONArray;

/**
 * The messages already sent for one target of MessageReaderSendFragment ("type1" = 關注我的讀者, or
 * a work id), taken from globalValue.messageMap into globalValue.meBookMessages and shown by
 * MessageBookAdapter; work messages show the work's cover, "type1" messages none.
 */
public final class BookMessageListFragment extends Fragment {
    private View rootView;
    /**
     * Assigned in onCreateView, which runs before onActivityCreated reads it.
     */
    private MyGlobalValue globalValue;

    public static BookMessageListFragment newInstance(String id, String title) {
        BookMessageListFragment fragment = new BookMessageListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same page type is written to MyGlobalValue.readerType when the screen is set up.
     */
    public static PageType getPageType() {
        return PageType.MessageReaderSend_MeBook_List;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagereadersend_mebook_list, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyGlobalValue.readerType = PageType.MessageReaderSend_MeBook_List;
        // getArguments is null unless arguments were set, as newInstance does, so a fragment
        // created any other way throws on this line.
        String id = getArguments().getString("id");
        ((TextView) rootView.findViewById(R.id.MessageReaderSend_MeBook_List_title)).setText(getArguments().getString("title"));
        rootView.findViewById(R.id.x_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling instead of removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });

        // A missing map or an id with no entry gives an empty array, so meBookMessages is never
        // null after this line.
        JSONArray messages = globalValue.messageMap == null ? null : globalValue.messageMap.get(id);
        globalValue.meBookMessages = messages != null ? messages : new JSONArray();
        // The last argument is "type1" only for the id "type1"; every work id selects "type2".
        MessageBookAdapter adapter = new MessageBookAdapter(getActivity(), getContext(), "PHONE_TYPE",
                "type1".equals(id) ? "type1" : "type2");
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.MessageReaderSend_MeBook_List_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // 996: 全部載入
        adapter.setFooterState(996);
    }
}
