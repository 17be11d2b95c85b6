package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one row per entry of the application's useRecordsJson, which must be non-null before
 * construction.
 */
public final class UseDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    private final String a = "UserInformation_v1_ConsumerRecords_UseDetails_adapter";
    private final int f = 0;

    private Activity d;
    private Context e;
    private MyGlobalValue b;

    //接收字串使用
    private String[] i;  //測試資料 書名
    private String[] j;  //測試資料 章節名稱
    private JSONArray k; //使用詳情資料
    private String[] l;  //使用詳情資料 id
    private String[] m;  //使用詳情資料 書名
    private Long[] q;    //使用詳情資料 時間
    private String[] n;  //使用詳情資料 點數/虛擬幣
    private String[] o;  //使用詳情資料 章節id
    private String[] p;  //使用詳情資料 章節名稱

    private List<String> g = new ArrayList<>();
    private Map<Integer, String> h = new HashMap<>();//UI 上被滑掉的Item欄位

    private View c;
    public interface UseDetailsClickListener {}//介面監聽動作
    private UseDetailsClickListener r = null;

    public UseDetailsAdapter(Activity activity, Context context) {
        this.d = activity;
        this.e = context;
        this.b = (MyGlobalValue) this.d.getApplication();

        this.i = new String[7];
        this.j = new String[7];
        this.i[0] = "三生三世十里桃花";
        this.i[1] = "藍色玫瑰";
        this.i[2] = "藍色玫瑰";
        this.i[3] = "藍色玫瑰";
        this.i[4] = "藍色玫瑰";
        this.i[5] = "魔王的生命是用來消耗勇者的存檔次數嗎";
        this.i[6] = "筆尖的軌跡";
        this.j[0] = "第六章 煉藥師柳席，只要還能見到你";
        this.j[1] = "第一章 一切緣由，只要還能見到你，只要還能見到你，只要還能見到你，只要還能見到你";
        this.j[2] = "第二章 決戰之前，只要還能見到你，只要還能見到你";
        this.j[3] = "第三章 九重天，只要還能見到你，只要還能見到你，只要還能見到你";
        this.j[4] = "第三章 九重天，只要還能見到你";
        this.j[5] = "第兩百五十章 被誤會也沒關係，只要還能見到你";
        this.j[6] = "第八章 援助，只要還能見到你";

        //接收使用詳情資料
        this.k = this.b.useRecordsJson;
        this.l = new String[this.k.length()];  //使用詳情 id
        this.m = new String[this.k.length()];  //使用詳情 書名
        this.q = new Long[this.k.length()];    //使用詳情 時間
        this.n = new String[this.k.length()];  //使用詳情 點數/虛擬幣
        this.o = new String[this.k.length()];  //使用詳情 章節id
        this.p = new String[this.k.length()];  //使用詳情 章節名稱
        for (int s = 0; s < this.k.length(); s++) {
            try {
                //消費資訊id
                this.l[s] = this.k.getJSONObject(s).getString("id");

                //書名
                this.m[s] = this.k.getJSONObject(s).getString("title");

                //時間處理
                if((this.k.getJSONObject(s).getString("create_date")).equals("")){
                    // An empty create_date becomes 0, which onBindViewHolder shows as a blank
                    // date.
                    this.q[s] = Long.parseLong("0");
                }else {
                    this.q[s] = Long.parseLong(this.k.getJSONObject(s).getString("create_date"));
                }

                //虛擬幣/點數 處理
                if((this.k.getJSONObject(s).getString("u_point")).equals("")){
                    // An empty u_point is stored as "0" so the row never shows an empty amount.
                    this.n[s] = "0";
                }else {
                    this.n[s] = this.k.getJSONObject(s).getString("u_point");
                }

                //章節id 處理
                this.o[s] = this.k.getJSONObject(s).getString("chapter_id");

                //章節名稱 處理
                this.p[s] = this.k.getJSONObject(s).getString("chapter_title");

            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    final class UseDetailsViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mainLayout;
        TextView bookChaptersText;
        TextView dateText;
        TextView pointText;
        TextView lineView;
        RelativeLayout pointLayout;

        public UseDetailsViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_main_layout);
            bookChaptersText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_BookChapters);
            dateText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime);
            pointText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point);
            pointLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point_layout);

            // Reassigns the same application object on every holder creation.
            b = (MyGlobalValue) d.getApplication();
            WindowManager windowManager = (WindowManager) d.getSystemService(Context.WINDOW_SERVICE);
            int x = windowManager.getDefaultDisplay().getWidth();//螢幕寬
            int y = windowManager.getDefaultDisplay().getHeight();//螢幕高
            Log.d(a,"螢幕寬X高 : "+x+" : "+y);
            //點數部分計算寬度
            pointLayout.measure(0, 0);
            int point_width = pointLayout.getMeasuredWidth();
            int pointLayoutWidth = (point_width + Math.round(b.dpToPx(18, e)));
            // The main column gets the screen width minus the point column plus 18dp and minus
            // 25dp on each side. Example: a 1080px screen, a 150px point column, and dpToPx giving
            // 54 for 18dp and 75 for 25dp: 1080 - (204 + 150) = 726px.
            int mainLayoutWidth = x - (pointLayoutWidth+(Math.round(b.dpToPx(25, e))*2));
            //設定主要框架寬度
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            lineView = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_line);
            // On tablets the divider is 1.5dp high. These are LinearLayout params, so no bottom
            // rule is added here.
            if (b.isTablet) {
                int square_68dp = Math.round(b.dpToPx(1.5f, e));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, square_68dp);
                lineView.setLayoutParams(params);
            }
        }
    }



    @Override
    public int getItemCount() {
        return this.k.length();
    }

    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // Every row has the single type f, so onCreateViewHolder only handles that type.
        result = f;
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof UseDetailsViewHolder){
            holder.itemView.setTag(position);
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    // Binding hops through a new thread but runs back on the UI thread, so views
                    // are always touched on the UI thread and may fill in after onBindViewHolder
                    // returns.
                    d.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!Integer.valueOf(position).equals(holder.itemView.getTag())) {
                                return;
                            }
                            ((UseDetailsViewHolder)holder).pointText.setText("-"+n[position]+"點");//點數
                            ((UseDetailsViewHolder)holder).bookChaptersText.setText("《"+m[position]+"》 "+p[position]);//消費明細
                            //時間轉換
                            String gmtTime = b.formatTimestamp(q[position]);
                            if((q[position]+"").equals("0")) {
                                ((UseDetailsViewHolder)holder).dateText.setText("");
                            }
                            else {
                                ((UseDetailsViewHolder)holder).dateText.setText(gmtTime);
                            }

                            ((UseDetailsViewHolder)holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(a,"按下 "+l[position]+" "+o[position]);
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

        if (viewType == f) {
            this.c = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_consumerrecords_userdetails, parent, false);
            result = new UseDetailsViewHolder(this.c);
            this.c.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != r) {
                        UseDetailsClickListener listener = r;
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
        h.remove(position);
        notifyItemRemoved(position);
        // Turns off swiping on the shared application object after one swipe.
        b.swipeEnabled = false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + fromPosition);
        Log.d("EditorBookInChapterAda", "toPosition : " + toPosition);
        // Reorders only g, which is not the data the rows are bound from.
        Collections.swap(g, fromPosition, toPosition);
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
