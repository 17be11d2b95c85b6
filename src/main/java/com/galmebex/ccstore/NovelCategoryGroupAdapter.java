/*
 * Binds each shelf to a row with the shelf's cover text and a nested three-column grid of its
 * categories. The constructor sizes a slot array by the shelf count and hands it to globalValue;
 * each row bind fills its slot with a new NovelCategoryAdapter that gets that shelf's books plus
 * the full shelf list. Binding is posted to the UI thread, and a token stored on the holder per
 * bind drops runs for a holder that has since been rebound.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseData;

import java.util.ArrayList;

/**
 * One row per shelf, each with its own three-column NovelCategoryAdapter. The adapters are shared
 * through globalValue.gridAdapters so a cell can redraw cells in other shelves by group
 * index.
 */
public final class NovelCategoryGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "EditorNovelCategoryMAdapter";
    private final int viewType;

    private View rootView;

    private Context context;
    private Activity activity;

    private MyGlobalValue globalValue;
    private NovelCategoryAdapter[] adapters;
    private ArrayList<BookCaseData.Shelf> groups;

    public NovelCategoryGroupAdapter(Activity activity, Context context, ArrayList<BookCaseData.Shelf> ordersList) {
        this.viewType = 0;
        this.activity = activity;
        this.context = context;
        this.groups = ordersList;

        this.globalValue = (MyGlobalValue) this.activity.getApplication();
        // Slots start null and fill as rows are bound; the length is fixed at the shelf count seen
        // at construction.
        this.adapters = new NovelCategoryAdapter[groups.size()];
        // The same array object is shared, so slot writes in onBindViewHolder are seen through
        // globalValue at once.
        globalValue.gridAdapters = adapters;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rootView = inflater.inflate(R.layout.adapter_editornovelcategorymainm, parent, false);
            GroupViewHolder post = new GroupViewHolder(rootView);
            return post;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof GroupViewHolder) {
            // A fresh object per bind, compared by identity: if a holder is bound to position 2
            // and then to 5 before the first Runnable runs, the first finds a different token and
            // returns.
            final Object bindToken = new Object();
            ((GroupViewHolder) holder).bindToken = bindToken;
            Thread myThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (((GroupViewHolder) holder).bindToken != bindToken) {
                                return;
                            }
                            BookCaseData.Shelf shelf = groups.get(position);
                            ArrayList<BookCaseData.Shelf.Book> mbooks = shelf.books;
                            for (int i = 0; i < mbooks.size(); i++) {
                                mbooks.get(i);
                            }

                            ((GroupViewHolder) holder).nameView.setText(shelf.cover);

                            // Each bind makes a new layout manager and grid adapter, so the cells
                            // are drawn again from the current globalValue.mainCategory.
                            android.support.v7.widget.GridLayoutManager gridLayoutManager = new android.support.v7.widget.GridLayoutManager(context, 3);
                            ((GroupViewHolder) holder).recyclerView.setLayoutManager(gridLayoutManager);

                            // Replacing the slot means later notify calls from a click reach the
                            // adapter now attached to this row.
                            globalValue.gridAdapters[position] = new NovelCategoryAdapter(activity, context, "GRID", mbooks, groups);
                            ((GroupViewHolder) holder).recyclerView.setAdapter(globalValue.gridAdapters[position]);

                            ((GroupViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The more button only logs the shelf title.
                                    Log.d(logTag, "按鈕事件：" + groups.get(position).title);
                                }
                            });

                        }
                    });
                }
            });
            myThread.start();
        }
    }

    @Override
    public int getItemCount() {
        // Logs the whole shelf list each time the count is requested.
        Log.d(logTag, "" + this.groups);
        return this.groups.size();
    }


    /**
     * bindToken stays null until the first bind.
     */
    final class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView moreView;
        RecyclerView recyclerView;
        Object bindToken;

        public GroupViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.adapter_editornovelcategorymainm_textview1);
            moreView = (TextView) v.findViewById(R.id.adapter_editornovelcategorymainm_textview2);
            recyclerView = (RecyclerView) v.findViewById(R.id.editornovelcategorymainm_recycler);
        }
    }
}
