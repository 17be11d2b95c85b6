/*
 * Binds a list of book items into selectable rows, each showing an item's url and cover fields in
 * two text views, and keeps a parallel list of Boolean flags so that at most one row is drawn as
 * selected in orange. Tapping a row moves the selection flag to that row and refreshes the old and
 * new rows. After a 300 ms delay it shows the loading and progress views held by the application
 * object. It then asks the BookCategoryMainFragment currently in fragment_layout to load products
 * for the tapped item's name, position and url, plus this adapter's sourceName.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 書城主頁-分類瀏覽 adapter
 */
public final class BookCategoryMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String LogTag = "BookCategoryMainAdapter";

    /**
     * The only view type; getItemViewType always returns it, so onCreateViewHolder always takes
     * its inflating branch.
     */
    private final int DEFAULT = 0;
    Activity activity;
    Context context;
    String categoryType, sourceName;
    View currentView;
    ArrayList<BookCaseResponse.BookShelfData.BookItem> items;
    /**
     * One flag per position, where true marks the selected row; onBindViewHolder reads it to pick
     * colours and only the click handler changes it.
     */
    List<Boolean> selectedFlags = new ArrayList<>();
    MyGlobalValue globalValue;

    public BookCategoryMainAdapter(Activity activity, Context context, String categoryType, ArrayList<BookCaseResponse.BookShelfData.BookItem> items, String sourceName) {
        super();
        this.activity = activity;
        this.context = context;
        this.categoryType = categoryType;
        this.items = items;
        this.sourceName = sourceName;
        // The cast requires the application to be MyGlobalValue; it supplies the loading views and
        // fragment manager used when a row is tapped.
        globalValue = ((MyGlobalValue)activity.getApplication());
        // The loop runs up to and including items.size(), so the flags list starts with
        // items.size() + 1 false entries and no row selected; for example, 3 items give 4 flags.
        for(int i=0; i<=items.size(); i++) {
            selectedFlags.add(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == DEFAULT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_novelcategorymain, parent, false);
            holder = new CategoryViewHolder(view);
            // Holds the most recently inflated row view; each new holder overwrites it.
            currentView = view;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            // The worker thread only posts the binding back to the UI thread, so the views are
            // filled on a later main-loop pass rather than before onBindViewHolder returns, using
            // the position captured at bind time.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CategoryViewHolder) holder).titleView.setText(items.get(position).url);
                            ((CategoryViewHolder) holder).subtitleView.setText(items.get(position).cover);
                            // Both branches set the text colour and the background because holders
                            // are recycled; without the else branch a row would keep a previous
                            // row's selected look.
                            if(selectedFlags.get(position)) {
                                ((CategoryViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.orange));
                                ((CategoryViewHolder) holder).container.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_orange);
                            }
                            else {
                                ((CategoryViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.black));
                                ((CategoryViewHolder) holder).container.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);
                            }

                            ((CategoryViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(LogTag, "按鈕事件：" + items.get(position).name);

                                    // Example: with flags [false, true, false], a tap on row 2
                                    // clears index 1 and refreshes it, then sets index 2 and
                                    // refreshes it, giving [false, false, true]. Tapping the
                                    // already-selected row skips this step but still schedules the
                                    // load below.
                                    if(! selectedFlags.get(position)) {
                                        for(int i=0; i<selectedFlags.size(); i++) {
                                            if(selectedFlags.get(i) == true) {
                                                selectedFlags.set(i, false);
                                                notifyItemRangeChanged(i, 1);
                                            }
                                        }

                                        selectedFlags.set(position, true);
                                        notifyItemRangeChanged(position, 1);
                                    }

                                    // The Handler is created inside a click callback on the UI
                                    // thread, so it binds to the main looper and the delayed
                                    // runnable runs there.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            globalValue.loadingView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);

                                            // The load starts only when the fragment in
                                            // fragment_layout is a BookCategoryMainFragment;
                                            // otherwise the loading views are shown and no load
                                            // begins.
                                            if(globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof BookCategoryMainFragment) {
                                                ((BookCategoryMainFragment)globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).loadProductList(context, items.get(position).name, position, items.get(position).url, sourceName);
                                            }
                                        }
                                    }, 300L);
                                }
                            });
                        }
                    });
                }
            });
            thread.start();
        }
    }

    @Override
    public int getItemCount() {
        // Logs the whole list on every count query; an empty list yields zero rows.
        Log.d(LogTag, "" + items);
        return items.size();
    }

    /**
     * Looks up the row container and both text views once per holder, so binding does not search
     * the view tree again.
     */
    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView, subtitleView;

        public CategoryViewHolder(View view) {
            super(view);
            container = (LinearLayout)view.findViewById(R.id.adapter_novelcategorymain_all);
            titleView = (TextView)view.findViewById(R.id.adapter_novelcategorymain_textview1);
            subtitleView = (TextView)view.findViewById(R.id.adapter_novelcategorymain_textview2);
        }
    }
}
