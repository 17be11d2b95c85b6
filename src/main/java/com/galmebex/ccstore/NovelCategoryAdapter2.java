/*
 * Shows one row per shelf in categories, each with a title and a nested three-column grid of that
 * shelf's books served by NovelCategoryMainAdapter. On every bind, onBindViewHolder builds a new
 * grid layout manager and adapter, adds SpacingDecoration once per holder, and sets the nested
 * list's height from its number of grid rows. The binding work is started on a new thread and
 * immediately posted back to the activity's UI thread, so it runs after the current bind call
 * returns.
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
import com.galmebex.ccstore.model.BookCaseData;

import java.util.ArrayList;

public final class NovelCategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final String logTag = "NovelCategoryMAdapter";

    /**
     * The only view type, so every row inflates the same category layout.
     */
    private final int defaultType = 0;

    private View rowView;
    /**
     * Held by reference, so later changes to the caller's list change the row count.
     */
    private ArrayList<BookCaseData.Shelf> categories;
    private Context context;
    private Activity activity;
    private MyGlobalValue app;

    final class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView descriptionText;
        RecyclerView booksRecycler;
        /**
         * Holders are recycled, and this flag stops each rebind from adding another decoration,
         * which would stack the offsets.
         */
        boolean hasSpacingDecoration;

        public CategoryViewHolder(View v) {
            super(v);

            titleText = (TextView) v.findViewById(R.id.adapter_novelcategorymainm_textview1);
            descriptionText = (TextView) v.findViewById(R.id.adapter_novelcategorymainm_textview2);
            booksRecycler = (RecyclerView) v.findViewById(R.id.NovelCategoryMainm_recycler);

        }
    }

    //初始設定, 初始化
    public NovelCategoryAdapter2(Activity activity, Context context, ArrayList<BookCaseData.Shelf> categories) {


        this.activity = activity;
        this.context = context;
        this.categories = categories;

        // The application object must be a MyGlobalValue or this cast throws ClassCastException.
        app = (MyGlobalValue) this.activity.getApplication();

    }

    @Override
    public final int getItemCount() {

        Log.d(logTag, categories +"");

        return  categories.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return defaultType;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof CategoryViewHolder) {

            /**
             * Runnable也是一個類別，只是它的結構被設計成
             * 執行緒，我們通常會把需要執行緒作的事情寫在
             * Runnable中的run()方法。
             * */
            new Thread(new Runnable() {

                @Override
                public final void run() {

                    // Views may only be changed on the main thread, so the worker thread does
                    // nothing but post this block there.
                    activity.runOnUiThread(new Runnable() {  //回到主線程修改UI
                        @Override
                        public final void run() {

                            // position was captured when bind was called, so this reads the shelf
                            // that was at that index at the time.
                            BookCaseData.Shelf category = categories.get(position);
                            ArrayList<BookCaseData.Shelf.Book> books = category.books;

                            for(int j = 0; j<books.size(); j++){
                                books.get(j);
                            }

                            ((CategoryViewHolder) holder).titleText.setText(category.cover);

                            //設定各分類的書籍列表
                            int gridColumnCount = 3;

                            // A new manager and adapter replace the previous ones on each bind, so
                            // a recycled row shows only the current shelf's books.
                            final GridLayoutManager layoutGridManager = new GridLayoutManager(context, gridColumnCount);
                            ((CategoryViewHolder) holder).booksRecycler.setLayoutManager(layoutGridManager);

                            //新增資料給adapter===>NovelCategoryMainAdapter
                            NovelCategoryMainAdapter adapter = new NovelCategoryMainAdapter(activity, context,  "GRID", books, category.cover);
                            ((CategoryViewHolder) holder).booksRecycler.setAdapter(adapter);

                            //項目間距
                            int eyesForDecoration = Math.round(MyGlobalValue.dpToPx(5, context));
                            // The decoration is added only on a holder's first bind; a recycled
                            // holder keeps it across later shelves.
                            if (!((CategoryViewHolder) holder).hasSpacingDecoration) {
                                ((CategoryViewHolder) holder).booksRecycler.addItemDecoration(new SpacingDecoration(eyesForDecoration));
                                ((CategoryViewHolder) holder).hasSpacingDecoration = true;
                            }

                            //依列數計算recycler高度
                            int RecyclerViewHeight = 0;

                            //item 的最低高
                            int OneItemVerticalHeigh = 70;
                            // The float cast avoids integer division; for example, 7 books give
                            // ceil(7/3.0) = 3 grid rows, so 3 × 70 = 210 dp, and 0 books give a
                            // height of 0.
                            double num = Math.ceil((float)books.size()/gridColumnCount);
                            //recycler
                            RecyclerViewHeight = (int) (RecyclerViewHeight + num*OneItemVerticalHeigh);

                            //set recycler height
                            ((CategoryViewHolder)holder).booksRecycler.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            Math.round(MyGlobalValue.dpToPx(RecyclerViewHeight, context))
                                    )
                            );

                            //按鈕事件
                            ((CategoryViewHolder)holder).descriptionText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public final void onClick(View v) {

                                    // Logs only the title of the shelf at the bound position; no
                                    // other action is taken.
                                    Log.d(logTag, "按鈕事件：" + categories.get(position).title);
                                }
                            });
                        }
                    });
                }
            }).start();
        }



    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than defaultType leaves viewHolder null, but getItemViewType never
        // returns another value.
        if (type == defaultType) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_novelcategorymainm, parent, false);
            viewHolder = new CategoryViewHolder(rowView);
        }

        return viewHolder;

    }

    //抓grid屬性設定
    final class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Bottom gap in pixels, already converted from 5 dp by the caller.
         */
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 每個item下方間隔 spacing 像素
            outRect.bottom = spacing;
            // 第一列, 不需要往左側位移
            if (parent.getChildLayoutPosition(view) % 3 == 0) {

                outRect.left = 0;
                outRect.right = Math.round(MyGlobalValue.dpToPx(3, context));
            } else if (parent.getChildLayoutPosition(view) % 3 == 2) {  //3列中的最後一列

                outRect.left = Math.round(MyGlobalValue.dpToPx(3, context));
                outRect.right = 0;
            } else {

                outRect.left = Math.round(MyGlobalValue.dpToPx(3, context));
                outRect.right = Math.round(MyGlobalValue.dpToPx(3, context));
            }
        }
    }
}
