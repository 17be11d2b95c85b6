/*
 * Renders one row per book shelf category, and each row holds a title, a "more" link and a nested
 * three-column grid of that category's products. Binding defers all view work: a background thread
 * only posts a job to the UI thread, and the job drops itself if the holder was rebound in the
 * meantime. The job filters the category's items, builds a new inner adapter and grid manager, and
 * sizes the inner list from its row count. It also wires the "more" click to the current
 * BookCategoryMainFragment's loadProductList through the shared MyGlobalValue application.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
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

public final class BookCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final String tagName = "BookCategoryMainMAdapter";
  private Context context;
  private Activity activity;
  private MyGlobalValue globalValue;
  private ArrayList<BookCaseResponse.BookShelfData> bookCategories;
  /**
   * The single view type: getItemViewType returns it for every position, and onCreateViewHolder
   * builds a holder only for 0.
   */
  private final int viewType = 0;
  /**
   * Holds the most recently inflated row, and each onCreateViewHolder call overwrites it.
   */
  private View itemView;

  public BookCategoryAdapter(Activity activity, Context context, ArrayList<BookCaseResponse.BookShelfData> bookCategories) {
    // 上層Activity
    this.activity = activity;
    // Fragment的context
    this.context = context;
    // 清單資料
    this.bookCategories = bookCategories;
    // 取得暫存的全域變數
    this.globalValue = ((MyGlobalValue) this.activity.getApplication());
  }

  @Override public int getItemViewType(int position) {
    return viewType;
  }

  /**
   * The position is stored on the holder before the job is posted, so that the deferred job can
   * tell whether it still belongs to this holder when it finally runs.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof CategoryViewHolder) {
      ((CategoryViewHolder) holder).boundPosition = position;
      (new Thread(new Runnable() {
        @Override public void run() {
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              // The holder has been rebound to another position since this job was posted.
              if (((CategoryViewHolder) holder).boundPosition != position) return;
              // 取得目前這一排的分類資料
              final BookCaseResponse.BookShelfData bookCategory = bookCategories.get(position);

              // productList 為新的ArrayList用來存放 資料與原來一致，去除c = 0 的DATA
              final ArrayList<BookCaseResponse.BookShelfData.BookItem> productList = new ArrayList<>();

              // 書籍分類列表中每一排currentBookCategory ，從 index = 0 開始走訪。
              for(int j = 0; j < bookCategory.items.size(); j++) {
                // Products whose cover (item count) equals "0" are excluded; a null cover throws here.
                if(!bookCategory.items.get(j).cover.equals("0")) {
                  productList.add(bookCategory.items.get(j));
                }
              }
              for(int j = 0; j < productList.size(); j++) {
                productList.get(j);
              }

              // 設定分類標題文字
              ((CategoryViewHolder) holder).titleView.setText(bookCategory.cover);

              // A fresh three-column manager and a fresh adapter are created on every bind,
              // replacing whatever the recycled holder showed before. The span of 3 matches the
              // mod-3 column logic in SpacingItemDecoration and the row count used for the height
              // below.
              RecyclerView.LayoutManager gridLayoutManagerTwo = new GridLayoutManager(context, 3);

              // CategoryViewHolder畫面中的 BookCategory_recycler 設定
              ((CategoryViewHolder) holder).booksRecycler.setLayoutManager(gridLayoutManagerTwo);
              // CategoryViewHolder畫面中的 BookCategory_recycler 設定Adapter
              BookCategoryMainAdapter adapter =
                  new BookCategoryMainAdapter(activity, context, "GRID", productList, bookCategory.cover);
              //BookCategory_recycler 繫結新的Adapter
              ((CategoryViewHolder) holder).booksRecycler.setAdapter(adapter);

              // 設定BookCategory_recycler單個項目間隔
              int itemDecorationSpacing = Math.round(MyGlobalValue.dpToPx(5.0f, context));
              // addItemDecoration adds to a list. Without this per-holder flag, each rebind would
              // stack another decoration and the gaps would keep growing.
              if (!((CategoryViewHolder) holder).spacingAdded) {
                ((CategoryViewHolder) holder).booksRecycler
                    .addItemDecoration(new SpacingItemDecoration(itemDecorationSpacing));
                ((CategoryViewHolder) holder).spacingAdded = true;
              }

              // 設定BookCategory_recycler高度
              double tempHeight = 0;
              // One 70 dp row is reserved per started group of three products. For example, 7
              // products give ceil(7/3F) = 3 rows, which is 210 dp before the conversion to
              // pixels. An empty productList gives a height of 0.
              double finalHeight = tempHeight + Math.ceil(productList.size() / 3F) * 70;

              ((CategoryViewHolder) holder).booksRecycler.setLayoutParams(
                  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                      Math.round(MyGlobalValue.dpToPx((int) finalHeight, context))));

              // 分類名稱
              final String id = "" + bookCategory.name;

              // 點看更多時 Listener
              ((CategoryViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                // position, holder and bookCategory are captured by the latest bind job. id was
                // built with "" + name, so a null name is passed on as the text "null".
                @Override public void onClick(View v) {
                  Log.d(tagName, "按鈕事件：" + bookCategories.get(position).name);
                  Log.e(tagName, "onClick --> 看更多 "+((CategoryViewHolder) holder).titleView.getText()+" "+
                      id +" "+bookCategory.cover );
                  globalValue.maskView.setVisibility(View.VISIBLE);
                  globalValue.loadingView.setVisibility(View.VISIBLE);
                  // loadProductList is called only when the fragment in fragment_layout is a
                  // BookCategoryMainFragment. It receives the category name, the bound position,
                  // the shown title and the cover text, and the mask and loading views are already
                  // made visible before this check.
                  if(globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof BookCategoryMainFragment) {
                    BookCategoryMainFragment mFragment =
                        ((BookCategoryMainFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout));
                    mFragment.loadProductList(context,
                        ""+id, position,
                        "" +((CategoryViewHolder)holder).titleView.getText(),
                        "" +bookCategory.cover);
                  }

                }
              });
            }
          });

        }
      })).start();

    }
  }

  /**
   * Returns null for any type other than 0. Because getItemViewType always returns 0, this adapter
   * does not reach that branch.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == 0) {
      itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_bookcategorymainm, parent, false);
      return new CategoryViewHolder(itemView);
    }

    return null;

  }

  /**
   * Logs the whole list on every call and returns its size. A null list throws here.
   */
  @Override public int getItemCount() {
    Log.d(tagName, ""+bookCategories);
    return bookCategories.size();
  }

  /**
   * Keeps per-holder state for the deferred bind. boundPosition starts at -1, so no job matches
   * before the first bind, and spacingAdded guards the one-time decoration.
   */
  final class CategoryViewHolder extends RecyclerView.ViewHolder {
    TextView titleView, moreView;
    RecyclerView booksRecycler;
    int boundPosition = -1;
    boolean spacingAdded;

    public CategoryViewHolder(View v) {
      super(v);
      // itemView here is the inherited ViewHolder field that super sets from v, not the adapter's
      // field of the same name.
      titleView = (TextView) itemView.findViewById(R.id.adapter_BookCategoryMainm_textview1);
      moreView = (TextView) itemView.findViewById(R.id.adapter_BookCategoryMainm_textview2);
      booksRecycler = (RecyclerView) v.findViewById(R.id.BookCategoryMainm_recycler);
    }
  }

  /**
   * Gives every grid cell a bottom gap of the given pixel spacing and splits a 3 dp side gap
   * according to the cell's column.
   */
  final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
        RecyclerView.State state) {
      outRect.bottom = spacing;
      // The column is the layout position mod 3. Position 3 is the left column, with no left gap
      // and 3 dp on the right. Position 5 is the right column, with 3 dp on the left and none on
      // the right. Position 4 is the middle column, with 3 dp on both sides.
      if(parent.getChildLayoutPosition(view) % 3 == 0) {
        outRect.left = 0;
        outRect.right = Math.round(MyGlobalValue.dpToPx(3.0f, context));
      } else if(parent.getChildLayoutPosition(view) % 3 == 2) {
        outRect.left = Math.round(MyGlobalValue.dpToPx(3.0f, context));
        outRect.right = 0;
      } else {
        outRect.left = Math.round(MyGlobalValue.dpToPx(3.0f, context));
        outRect.right = Math.round(MyGlobalValue.dpToPx(3.0f, context));
      }
    }
  }
}
