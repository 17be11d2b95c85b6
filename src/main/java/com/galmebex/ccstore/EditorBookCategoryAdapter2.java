/*
 * Shows one row per bookshelf category, each with a title, a nested three-column grid of that
 * category's books and a "more" button that opens a BookCategoryFragment for the category. The
 * constructor creates an array of nested grid adapters sized to the category list and puts that
 * same array on the application object, so other code can reach a row's grid adapter by its
 * position. Each slot is filled or replaced when its row is bound. Binding is handed to the UI
 * thread through runOnUiThread, so a row's views fill in shortly after onBindViewHolder returns.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseResponse;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;

public final class EditorBookCategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final String TAG = "EditorBookCategoryMAdapter";
  /**
   * The only view type. getItemViewType returns it for every row, and onCreateViewHolder inflates
   * a row only when asked for this value.
   */
  private final int itemViewType = 0;
  /**
   * Holds the most recently inflated row view and is overwritten on each onCreateViewHolder call.
   */
  private View currentView;
  private Activity activity;
  private Context context;
  private ArrayList<BookCaseResponse.BookShelfData> categories;
  private EditorBookCategoryAdapter[] gridAdapters;
  private MyGlobalValue globalValue;


  public EditorBookCategoryAdapter2(Activity activity, Context context, ArrayList<BookCaseResponse.BookShelfData> categories) {

    this.activity = activity;
    this.context = context;
    this.categories = categories;

    globalValue = (MyGlobalValue) this.activity.getApplication();
    // Sized once from the list given here, so bound positions must stay below this initial size.
    gridAdapters = new EditorBookCategoryAdapter[categories.size()];
    globalValue.gridAdapters = gridAdapters;
  }


  @Override
  public int getItemCount() {
    Log.d(TAG, "" + categories);
    return categories.size();
  }


  @Override
  public int getItemViewType(int position) {

    return this.itemViewType;
  }


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

    if (holder instanceof CategoryViewHolder) {

      // The row work is posted from a new thread back to the UI thread, so the views are updated
      // on the UI thread after this method returns.
      new Thread(new Runnable() {
        @Override
        public void run() {

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

              // Uses the position captured at bind time. The title view shows the category's cover
              // field, while its name field becomes the id handed to the "more" page.
              final BookCaseResponse.BookShelfData category = categories.get(position);
              ArrayList<BookCaseResponse.BookShelfData.BookItem> items = category.items;
              for (int i = 0; i < items.size(); i++) {
                items.get(i);
              }
              ((CategoryViewHolder) holder).titleView.setText(category.cover);

              int colNumber = 3;

              GridLayoutManager gridLayoutManager = new GridLayoutManager(context, colNumber);
              ((CategoryViewHolder) holder).gridRecycler.setLayoutManager(gridLayoutManager);

              // A new nested adapter is built on every bind and replaces whatever the shared array
              // held for this position.
              globalValue.gridAdapters[position] = new EditorBookCategoryAdapter(activity, context, "GRID", items, category.name, categories);

              ((CategoryViewHolder) holder).gridRecycler.setAdapter(globalValue.gridAdapters[position]);


              final String category_uid = "" + category.name;

              ((CategoryViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  Log.d(TAG, "按鈕事件：" + categories.get(position).name);

                  Log.e(TAG, "onClick --> 看更多 " + ((CategoryViewHolder) holder).titleView.getText() + " " + category_uid + " " + category.cover);
                  // The new page gets the category id, the title text currently shown in the row,
                  // and the cover value.
                  Fragment fr = BookCategoryFragment.newInstance("" + category_uid, "" + ((CategoryViewHolder) holder).titleView.getText(), "" + category.cover);
                  FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.BookCategoryMain, fr, BookCategoryFragment.getPageType());
                }
              });

            }
          });
        }
      }).start();
    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
    // Returns null for any type other than itemViewType, which getItemViewType never produces.
    RecyclerView.ViewHolder viewHolder = null;
    if (itemViewType == this.itemViewType) {
      this.currentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_editorbookcategorym, viewGroup, false);
      viewHolder = new CategoryViewHolder(currentView);
    }
    return viewHolder;
  }


  /**
   * Caches the row's title, "more" button and nested grid so that binding does not repeat the view
   * lookups.
   */
  final class CategoryViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView moreButton;
    RecyclerView gridRecycler;

    public CategoryViewHolder(View v) {
      super(v);
      titleView = v.findViewById(R.id.adapter_EditorBookCategoryM_textview1);
      moreButton = v.findViewById(R.id.adapter_EditorBookCategoryM_textview2);
      gridRecycler = v.findViewById(R.id.EditorBookCategoryM_recycler);
    }

  }
}
