package com.galmebex.ccstore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

// 右上角改變顯示樣式
final class SecondBookCaseFragment$48 implements View.OnClickListener
{
    final SecondBookCaseFragment this$0;

    SecondBookCaseFragment$48(SecondBookCaseFragment secondbookcasefragment)
    {
        this.this$0 = secondbookcasefragment;
    }

    @Override
    public final void onClick(View view)
    {
        Log.e("SecondBookCase", "onClick --> 右上角改變顯示樣式 ");

        // showType flips between "list" and "grid" on each tap. Any value other than "list" takes
        // the else branch and ends in list mode.
        if (this$0.globalValue.showType.equals("list")) {

            // The icon shows the mode the next tap switches to, so grid view shows icon_list.
            Picasso.with(this$0.getContext()).load(R.drawable.icon_list).into(this$0.showTypeButton);

            // 計算圖片高度
            int showTypeButton_height = Math.round(MyGlobalValue.dpToPx(23, this$0.getContext()));
            int showTypeButton_width = Math.round(MyGlobalValue.dpToPx(17, this$0.getContext()));
            // 設定圖片大小
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(showTypeButton_height, showTypeButton_width);
            lParams.addRule(RelativeLayout.CENTER_VERTICAL);
            lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // 顯示圖片
            this$0.showTypeButton.setLayoutParams(lParams);
            this$0.globalValue.showType = "grid";

            GridLayoutManager layoutManager;
            // Grid uses 5 columns on large screens and 3 otherwise.
            if (this$0.globalValue.isLargeScreen) // 判斷是否為大尺吋
                layoutManager = new GridLayoutManager(this$0.getContext(), 5);
            else
                layoutManager = new GridLayoutManager(this$0.getContext(), 3);

            this$0.globalValue.bookRecyclerView.setLayoutManager(layoutManager);

            // A new adapter is built on every toggle and stored in globalValue, so other code
            // reaches the one now attached to bookRecyclerView.
            SecondBookCaseGridAdapter adapter = new SecondBookCaseGridAdapter(this$0.getActivity(), this$0.getContext());
            this$0.globalValue.gridAdapter = adapter;

            // Adapter --> RecyclerView
            this$0.globalValue.bookRecyclerView.setAdapter(adapter);

            // Entering grid mode clears loadingFlag, and entering list mode clears refreshFlag.
            // Neither branch touches the other flag.
            if (this$0.loadingFlag)
            {
                this$0.loadingFlag = false;
            }

        } else {
            Picasso.with(this$0.getContext()).load(R.drawable.icon_grid).into(this$0.showTypeButton);

            int showTypeButton_height;
            int showTypeButton_width;
            // 計算圖片高度
            if (this$0.globalValue.isLargeScreen) // 判斷是否為大尺吋
            {
                // The grid icon is 22x22 dp on large screens and 17x17 dp otherwise. The list icon
                // is 23 by 17 dp on every screen.
                showTypeButton_height = Math.round(MyGlobalValue.dpToPx(22, this$0.getContext()));
                showTypeButton_width = Math.round(MyGlobalValue.dpToPx(22, this$0.getContext()));
            }
            else
            {
                showTypeButton_height = Math.round(MyGlobalValue.dpToPx(17, this$0.getContext()));
                showTypeButton_width = Math.round(MyGlobalValue.dpToPx(17, this$0.getContext()));
            }
            // 設定圖片大小
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(showTypeButton_height, showTypeButton_width);
            lParams.addRule(RelativeLayout.CENTER_VERTICAL);
            lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // 顯示圖片
            this$0.showTypeButton.setLayoutParams(lParams);
            this$0.globalValue.showType = "list";

            this$0.refreshFlag = false;

            LinearLayoutManager layoutManager = new LinearLayoutManager(this$0.getContext());
            this$0.globalValue.bookRecyclerView.setLayoutManager(layoutManager);

            SecondBookCaseLocalAdapter adapter = new SecondBookCaseLocalAdapter(this$0.getActivity(), this$0.getContext());

            this$0.globalValue.listAdapter = adapter;
            // Adapter --> RecyclerView
            this$0.globalValue.bookRecyclerView.setAdapter(adapter);
        }
    }
}
