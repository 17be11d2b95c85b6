package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PointsResponse;
import com.galmebex.iab.udniablib.util.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves two row kinds from one list: purchase rows first, then point-record rows. The hosting
 * Activity's Application must be a MyGlobalValue, and its pointRecordsJson must be non-null before
 * construction.
 */
public final class TransactionRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    private final String b = "UserInformation_v1_ConsumerRecords_TransactionRecords_adapter";
    private final int g = 0;
    private final int h = 1;

    private Activity e;
    private Context f;
    private MyGlobalValue c;

    //接收字串使用
    private ArrayList<PointsResponse.PointItem> i;
    private String[] k;  //消費儲值資料 Prod 商品名稱
    private String[] l;  //消費儲值資料 Prod 商品名稱id
    private Long[] m;    //消費儲值資料 Prod 購買時間

    private JSONArray p; //儲值記錄資料
    private String[] q;  //儲值記錄資料 訂單id
    private String[] r;  //儲值記錄資料 虛擬幣/點數
    private String[] s;  //儲值記錄資料 購買內容
    private Long[] t;    //儲值記錄資料 購買日期

    int a = 0;

    private List<String> n = new ArrayList<>();
    private Map<Integer, String> o = new HashMap<>();//UI 上被滑掉的Item欄位

    private ArrayList<Purchase> j;   //購買資料列表

    private View d;
    public interface TransactionClickListener {}//介面監聽動作
    private TransactionClickListener u = null;

    public TransactionRecordsAdapter(Activity activity, Context context, ArrayList<PointsResponse.PointItem> pointItems, ArrayList<Purchase> purchases) {
        this.e = activity;
        this.f = context;
        this.i = pointItems;
        this.j = purchases;
        this.c = (MyGlobalValue) this.e.getApplication();

        k = new String[pointItems.size()];  //消費儲值資料 Prod 商品名稱
        l = new String[pointItems.size()];  //消費儲值資料 Prod 商品名稱id
        m = new Long[pointItems.size()];   //消費儲值資料 Prod 購買時間

        // pointItems and purchases are read at the same index, so purchases needs at least
        // pointItems.size() entries.
        for (int i = 0; i < pointItems.size(); i++) {
            k[i] = pointItems.get(i).title;
            l[i] = pointItems.get(i).pointId;
            //購買時間去掉末三位數字
            if((purchases.get(i).getPurchaseTime()+"").equals("")){
                m[i] = Long.parseLong("0");
            }else {
                // Drops the last three digits of the purchase time. Example: 1545868800123 becomes
                // 1545868800. A value with fewer than four digits makes substring throw.
                m[i] = Long.parseLong((purchases.get(i).getPurchaseTime()+"").substring(0,(purchases.get(i).getPurchaseTime()+"").length()-3));
            }
        }

        //接收儲值資料
        this.p = this.c.pointRecords;
        this.q = new String[p.length()];  //儲值記錄資料 訂單id
        this.r = new String[p.length()];  //儲值記錄資料 虛擬幣/點數
        this.s = new String[p.length()];  //儲值記錄資料 購買內容
        this.t = new Long[p.length()];    //儲值記錄資料 購買日期
        for (int j = 0; j < p.length(); j++) {
            try {
                this.q[j] = this.p.getJSONObject(j).getString("ec_id");//消費記錄訂單
                //點數處理
                if((this.p.getJSONObject(j).getString("u_point")).equals("")){
                    this.r[j] = "0";
                }else {
                    this.r[j] = this.p.getJSONObject(j).getString("u_point");
                }

                this.s[j] = this.p.getJSONObject(j).getString("memo");//明細
                //日期處理
                if((this.p.getJSONObject(j).getString("create_date")).equals("")){
                    this.t[j] = Long.parseLong("0");
                }else {
                    this.t[j] = Long.parseLong(this.p.getJSONObject(j).getString("create_date"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    final class PointViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout allLayout;
        TextView bookChaptersText;
        TextView invoiceNumberText;
        TextView orderNumberText;
        TextView dateText;
        TextView pointText;
        TextView lineView;

        public PointViewHolder(View itemView) {
            super(itemView);

            allLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_allLayout);
            bookChaptersText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_BookChapters);
            invoiceNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_InvoiceNumber);
            orderNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_OrderNumber);
            dateText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime);
            pointText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point);
            lineView = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_line);

            // On tablets the divider is 1.5dp high and pinned to the bottom of the row.
            if(c.isTablet){
                int square_68dp = Math.round(c.dpToPx(1.5f,f));
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , square_68dp);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(params);
            }
        }
    }

    final class PurchaseViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout allLayout;
        TextView bookChaptersText;
        TextView invoiceNumberText;
        TextView orderNumberText;
        TextView dateText;
        TextView pointText;
        TextView lineView;

        LinearLayout dateLayout;
        RelativeLayout pointLayout;

        Button errorButton;

        TextView orderNumberSubText;

        public PurchaseViewHolder(View itemView) {
            super(itemView);

            allLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_allLayout);
            bookChaptersText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_BookChapters);
            invoiceNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_InvoiceNumber);
            orderNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_OrderNumber);
            dateText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime);
            pointText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point);
            lineView = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_line);

            dateLayout = (LinearLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime_layou);
            dateLayout.setVisibility(View.VISIBLE);

            pointLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point_layout);
            // Purchase rows hide the point column and the order number, and show the date and the
            // error button instead. This has to be set here because the layout is shared with
            // point rows.
            pointLayout.setVisibility(View.GONE);

            //錯誤商品按鈕
            errorButton = (Button) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_ErrorDataType_Button);
            errorButton.setVisibility(View.VISIBLE);

            orderNumberSubText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_OrderNumber_);

            pointText.setVisibility(View.GONE);  //點數隱藏
            orderNumberText.setVisibility(View.GONE);  //點數訂單數字隱藏
            dateText.setVisibility(View.VISIBLE);  //日期顯示


            if(c.isTablet){
                int square_68dp = Math.round(c.dpToPx(1.5f,f));
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , square_68dp);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(params);
            }

        }
    }

    @Override
    public int getItemCount() {
        Log.d(b,"20181227 項目總數量 : "+(this.i.size()+this.p.length()));
        // The count is purchase rows plus point records. A record whose parsing threw still
        // counts, so its row shows whatever fields were filled before the exception.
        return this.i.size()+this.p.length();
    }

    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    /**
     * Positions below i.size() are purchase rows (type h); the rest are point records (type g).
     * Example: 3 purchases and 2 records give 5 rows; positions 0-2 are purchases and positions
     * 3-4 map to records 0-1.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        if (position < this.i.size()) {
            result = h;
        } else {
            result = g;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof PointViewHolder){
            final Object bindToken = new Object();
            holder.itemView.setTag(bindToken);
            final Runnable task = new Runnable()
            {
                public void run()
                {
                    // Binding hops through a new thread but runs back on the UI thread, so the
                    // view is always touched on the UI thread and may fill in after
                    // onBindViewHolder returns.
                    e.runOnUiThread(new Runnable() {
                        public void run() {
                            if (holder.itemView.getTag() != bindToken) {
                                return;
                            }
                            // Turns the adapter position into an index into the point-record
                            // arrays (q, r, s, t) by skipping the purchase rows.
                            a = position-i.size();
                            // Point rows are tagged with the record index, but purchase rows are
                            // tagged with the adapter position.
                            holder.itemView.setTag(a);
                            ((PointViewHolder)holder).pointText.setText(r[a]+"點");//點數
                            ((PointViewHolder)holder).bookChaptersText.setText(""+s[a]);//消費明細
                            ((PointViewHolder)holder).invoiceNumberText.setText("gf38746794 (API 缺) ");//發票號碼
                            ((PointViewHolder)holder).orderNumberText.setText(q[a]);//訂單號碼
                            //時間轉換
                            String gmtTime = c.formatTimestamp(t[a]);
                            if((t[a]+"").equals("0")) {
                                ((PointViewHolder)holder).dateText.setText("");
                            }
                            else {
                                ((PointViewHolder)holder).dateText.setText(gmtTime.substring(0,gmtTime.length()-3));
                            }

                            ((PointViewHolder)holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(b,"按下 "+q[a]);
                                }
                            });
                        }
                    });
                }
            };
            new Thread(task).start();
        }
        else if(holder instanceof PurchaseViewHolder) {
            holder.itemView.setTag(position);
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    e.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!Integer.valueOf(position).equals(holder.itemView.getTag())) {
                                return;
                            }
                            ((PurchaseViewHolder)holder).orderNumberSubText.setText(k[position]);

                            //時間轉換
                            String gmtTime = c.formatTimestamp(m[position]);
                            if((m[position]+"").equals("0")) {
                                ((PurchaseViewHolder)holder).dateText.setText("");
                            }
                            else {
                                ((PurchaseViewHolder)holder).dateText.setText(gmtTime);
                            }

                            //按鈕按下觸發事件
                            ((PurchaseViewHolder)holder).errorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(b,"按下 "+k[position]);

                                    FragmentManager fragmentManager = c.fragmentManager;
                                    Fragment rootFragment;
                                    rootFragment = fragmentManager.findFragmentById(R.id.fragment_layout);
                                    // Acts only when the fragment in R.id.fragment_layout is a
                                    // ConsumerRecordsFragment; otherwise the tap only logs.
                                    if(rootFragment instanceof ConsumerRecordsFragment){
                                        ConsumerRecordsFragment homePageFragment = (ConsumerRecordsFragment) fragmentManager.findFragmentById(R.id.fragment_layout);

                                        Bundle b = new Bundle();
                                        b.putInt("position", position);
                                        b.putString("pointId", l[position]);
                                        Intent intent = e.getIntent();
                                        // The extras are put on the Activity's own Intent, so they
                                        // stay on it for anyone who reads that Intent later.
                                        intent.putExtras(b);

                                        // Calls the fragment's result handler directly with
                                        // request code 20181227 and result -1
                                        // (Activity.RESULT_OK), passing this row's position and
                                        // pointId.
                                        homePageFragment.onActivityResult(20181227,-1,intent);
                                    }
                                }
                            });

                        }
                    });
                }
            };
            new Thread(r).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;

        // Both view types inflate the same layout; the holder classes differ only in which parts
        // they show or hide. Any other viewType returns null.
        if (viewType == g) {
            // d only holds the most recently inflated row view.
            this.d = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_consumerrecords_transactionrecords, parent, false);
            result = new PointViewHolder(this.d);
            this.d.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != u) {
                        TransactionClickListener listener = u;
                        v.getTag();
                    }
                }
            });
        }
        else if(viewType == h){
            this.d = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_consumerrecords_transactionrecords, parent, false);
            result = new PurchaseViewHolder(this.d);
            this.d.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != u) {
                        TransactionClickListener listener = u;
                        v.getTag();
                    }
                }
            });
        }

        return result;
    }

    @Override
    public void onItemSwiped(int position) {
        Log.d("position", String.valueOf(position));
        // The position is boxed to an Integer key, so this removes a map entry by key, not by list
        // index.
        o.remove(position);
        notifyItemRemoved(position);
        // Turns off swiping on the shared application object after one swipe.
        c.swipeEnabled = false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + fromPosition);
        Log.d("EditorBookInChapterAda", "toPosition : " + toPosition);
        // Reorders only n, which is not the data the rows are bound from.
        Collections.swap(n, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean isSwipeAllowed() {
        return false;
    }

    @Override
    public boolean isLongDragAllowed() {
        return false;
    }
}
