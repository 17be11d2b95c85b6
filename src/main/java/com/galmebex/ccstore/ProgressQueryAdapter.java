/*
 * Fills a fixed three-row list in which each row shows a book name, a count text and an amount
 * text, all hard-coded per position. The type string given to the constructor picks one view type
 * for every row. Both types inflate the same layout, and the second holder type gets the same
 * texts with "1" appended to the names. getItemCount always reports three rows, so only positions
 * 0 to 2 are ever bound.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

public final class ProgressQueryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final String tagName = "userinformation_v1_progressquery_mydialog_adapter";
  private Context context;
  private Activity activity;
  /**
   * Set once by the constructor and read by getItemViewType. It is never reassigned here, so all
   * rows share one view type.
   */
  private String type = "";
  private MyGlobalValue globalValue;
  private final int viewTypeFirst=0, viewTypeSecond=1;
  private View itemView;
  private Boolean categoryTwoInit = false;
  private ProgressCallback listener = null;

  public  ProgressQueryAdapter(Activity activity, Context context, String type) {
    // 上層Activity
    this.activity = activity;
    // Fragment的context
    this.context = context;
    this.type = type;
    // 取得暫存的全域變數
    this.globalValue = ((MyGlobalValue) this.activity.getApplication());

  }

  /**
   * Depends only on type and never on position, so every row gets the same view type. A value
   * other than the two checked strings falls back to viewTypeFirst.
   */
  @Override
  public int getItemViewType(int position) {
    if(type == "PHONE_TYPE") {
      return viewTypeFirst;
    } else if (type == "PHONE_TYPE1") {
      return viewTypeSecond;
    } else{
      return  viewTypeFirst;
    }
  }

  /**
   * The holder's class decides which set of texts is used. Positions outside 0 to 2 hit the
   * default branch and keep whatever the inflated layout shows.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ProgressViewHolder) {
      switch (position){
        case 0:
          ((ProgressViewHolder) holder).bookNameView.setText("俠客行");
          ((ProgressViewHolder) holder).cumulativeView.setText("50次");
          ((ProgressViewHolder) holder).revenueView.setText("500元");
          break;
        case 1:
          ((ProgressViewHolder) holder).bookNameView.setText("\u746f\u72bd\u699c");
          ((ProgressViewHolder) holder).cumulativeView.setText("200次");
          ((ProgressViewHolder) holder).revenueView.setText("2000元");
          break;
        case 2:
          ((ProgressViewHolder) holder).bookNameView.setText("菲利斯多");
          ((ProgressViewHolder) holder).cumulativeView.setText("10次");
          ((ProgressViewHolder) holder).revenueView.setText("2400元");
          break;
        default:
          break;
      }


    }else if (holder instanceof ProgressAltViewHolder){
      switch (position){
        case 0:
          ((ProgressAltViewHolder) holder).bookNameView.setText("俠客行1");
          ((ProgressAltViewHolder) holder).cumulativeView.setText("50次");
          ((ProgressAltViewHolder) holder).revenueView.setText("500元");
          break;
        case 1:
          ((ProgressAltViewHolder) holder).bookNameView.setText("\u746f\u72bd\u699c1");
          ((ProgressAltViewHolder) holder).cumulativeView.setText("200次");
          ((ProgressAltViewHolder) holder).revenueView.setText("2000元");
          break;
        case 2:
          ((ProgressAltViewHolder) holder).bookNameView.setText("菲利斯多1");
          ((ProgressAltViewHolder) holder).cumulativeView.setText("10次");
          ((ProgressAltViewHolder) holder).revenueView.setText("2400元");
          break;
        default:
          break;
      }




    }
  }

  /**
   * Both view types inflate the same layout and differ only in the holder class returned, which is
   * what onBindViewHolder checks with instanceof. Any other type yields null.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == viewTypeFirst) {
      itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_userinformation_v1_progressquery_mydialog, parent, false);
      return new ProgressViewHolder(itemView);
    }
    else if(viewType == viewTypeSecond) {
      itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_userinformation_v1_progressquery_mydialog, parent, false);
      return new ProgressAltViewHolder(itemView);
    }

    return null;
  }

  /**
   * Always 3, whatever type holds, which matches the three cases handled in onBindViewHolder.
   */
  @Override public int getItemCount() {
    if(type == "PHONE_TYPE"){

    }
    return 3;
  }


  /**
   * Looks up the row's three text views once, so that binding only has to set text.
   */
  final class ProgressViewHolder extends RecyclerView.ViewHolder {
    TextView bookNameView, cumulativeView, revenueView;
    public ProgressViewHolder(View v) {
      super(v);
      bookNameView = (TextView) itemView.findViewById(R.id.UserInformation_v1_progressquery_mydialog_BookName);
      cumulativeView = (TextView) itemView.findViewById(R.id.UserInformation_v1_progressquery_mydialog_CumulativeConsumption);
      revenueView = (TextView) itemView.findViewById(R.id.UserInformation_v1_progressquery_mydialog_RevenueAmount);
    }
  }

  /**
   * Performs the same view lookups as ProgressViewHolder. Having a distinct class lets
   * onBindViewHolder tell the second view type apart with instanceof.
   */
  final class ProgressAltViewHolder extends RecyclerView.ViewHolder {
    TextView bookNameView, cumulativeView, revenueView;

    public ProgressAltViewHolder(View v) {
      super(v);
      bookNameView = (TextView) itemView.findViewById(R.id.UserInformation_v1_progressquery_mydialog_BookName);
      cumulativeView = (TextView) itemView.findViewById(R.id.UserInformation_v1_progressquery_mydialog_CumulativeConsumption);
      revenueView = (TextView) itemView.findViewById(R.id.UserInformation_v1_progressquery_mydialog_RevenueAmount);
    }
  }




  // interface
  public interface ProgressCallback {

  }


}
