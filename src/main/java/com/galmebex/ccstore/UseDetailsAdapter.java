/*
 * Lists point-usage records. The constructor copies each JSON object in
 * MyGlobalValue.useRecordsJson into parallel arrays by index. Each row then shows the points
 * spent, the book and chapter titles, and the date for one record. All rows share one view type.
 * onBindViewHolder fills views through a worker thread that posts to the UI thread, guarded by a
 * position tag. The holder sizes the text area from the screen width so the point column keeps its
 * room.
 */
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
 * Like TransactionRecordsAdapter, it implements the swipe actions but reports both swipe and drag
 * as not allowed.
 */
public final class UseDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    private final String logTag = "UserInformation_v1_ConsumerRecords_UseDetails_adapter";
    private final int useDetailViewType = 0;

    private Activity activity;
    private Context context;
    private MyGlobalValue globalValue;

    //接收字串使用
    private String[] testBookTitles;  //測試資料 書名
    private String[] testChapterTitles;  //測試資料 章節名稱
    /**
     * The arrays below are parallel to useRecords, with one slot per record at the same index as
     * the adapter position.
     */
    private JSONArray useRecords; //使用詳情資料
    private String[] recordIds;  //使用詳情資料 id
    private String[] bookTitles;  //使用詳情資料 書名
    private Long[] recordTimes;    //使用詳情資料 時間
    private String[] points;  //使用詳情資料 點數/虛擬幣
    private String[] chapterIds;  //使用詳情資料 章節id
    private String[] chapterTitles;  //使用詳情資料 章節名稱

    private List<String> items = new ArrayList<>();
    private Map<Integer, String> swipedItems = new HashMap<>();//UI 上被滑掉的Item欄位

    private View rowView;
    public interface UseDetailsClickListener {}//介面監聽動作
    private UseDetailsClickListener clickListener = null;

    /**
     * globalValue.useRecordsJson must be set before construction, since its length sizes every
     * record array.
     */
    public UseDetailsAdapter(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();

        this.testBookTitles = new String[7];
        this.testChapterTitles = new String[7];
        this.testBookTitles[0] = "三生三世十里桃花";
        this.testBookTitles[1] = "藍色玫瑰";
        this.testBookTitles[2] = "藍色玫瑰";
        this.testBookTitles[3] = "藍色玫瑰";
        this.testBookTitles[4] = "藍色玫瑰";
        this.testBookTitles[5] = "魔王的生命是用來消耗勇者的存檔次數嗎";
        this.testBookTitles[6] = "筆尖的軌跡";
        this.testChapterTitles[0] = "第六章 煉藥師柳席，只要還能見到你";
        this.testChapterTitles[1] = "第一章 一切緣由，只要還能見到你，只要還能見到你，只要還能見到你，只要還能見到你";
        this.testChapterTitles[2] = "第二章 決戰之前，只要還能見到你，只要還能見到你";
        this.testChapterTitles[3] = "第三章 九重天，只要還能見到你，只要還能見到你，只要還能見到你";
        this.testChapterTitles[4] = "第三章 九重天，只要還能見到你";
        this.testChapterTitles[5] = "第兩百五十章 被誤會也沒關係，只要還能見到你";
        this.testChapterTitles[6] = "第八章 援助，只要還能見到你";

        //接收使用詳情資料
        this.useRecords = this.globalValue.useRecordsJson;
        this.recordIds = new String[this.useRecords.length()];  //使用詳情 id
        this.bookTitles = new String[this.useRecords.length()];  //使用詳情 書名
        this.recordTimes = new Long[this.useRecords.length()];    //使用詳情 時間
        this.points = new String[this.useRecords.length()];  //使用詳情 點數/虛擬幣
        this.chapterIds = new String[this.useRecords.length()];  //使用詳情 章節id
        this.chapterTitles = new String[this.useRecords.length()];  //使用詳情 章節名稱
        for (int s = 0; s < this.useRecords.length(); s++) {
            // Each record has its own try, so a missing key or a bad create_date leaves that
            // record's later fields null and the loop moves on.
            try {
                //消費資訊id
                this.recordIds[s] = this.useRecords.getJSONObject(s).getString("id");

                //書名
                this.bookTitles[s] = this.useRecords.getJSONObject(s).getString("title");

                //時間處理
                if((this.useRecords.getJSONObject(s).getString("create_date")).equals("")){
                    // An empty create_date is stored as 0, which binding shows as a blank date.
                    this.recordTimes[s] = Long.parseLong("0");
                }else {
                    this.recordTimes[s] = Long.parseLong(this.useRecords.getJSONObject(s).getString("create_date"));
                }

                //虛擬幣/點數 處理
                if((this.useRecords.getJSONObject(s).getString("u_point")).equals("")){
                    // An empty u_point is stored as "0".
                    this.points[s] = "0";
                }else {
                    this.points[s] = this.useRecords.getJSONObject(s).getString("u_point");
                }

                //章節id 處理
                this.chapterIds[s] = this.useRecords.getJSONObject(s).getString("chapter_id");

                //章節名稱 處理
                this.chapterTitles[s] = this.useRecords.getJSONObject(s).getString("chapter_title");

            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Its constructor sets the width of mainLayout from the screen width minus the measured point
     * column and fixed margins.
     */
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

            // Reassigns the adapter's globalValue from the activity's application, the same object
            // the constructor used.
            globalValue = (MyGlobalValue) activity.getApplication();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int x = windowManager.getDefaultDisplay().getWidth();//螢幕寬
            int y = windowManager.getDefaultDisplay().getHeight();//螢幕高
            Log.d(logTag,"螢幕寬X高 : "+x+" : "+y);
            //點數部分計算寬度
            pointLayout.measure(0, 0);
            int point_width = pointLayout.getMeasuredWidth();
            int pointLayoutWidth = (point_width + Math.round(globalValue.dpToPx(18, context)));
            // Screen width minus the point column minus two 25dp margins; e.g. at 1080px wide, a
            // measured width of 150 and 3px per dp: 150+54=204, then 1080-(204+150)=726px for the
            // text area.
            int mainLayoutWidth = x - (pointLayoutWidth+(Math.round(globalValue.dpToPx(25, context))*2));
            //設定主要框架寬度
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            lineView = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_line);
            if (globalValue.isTablet) {
                int square_68dp = Math.round(globalValue.dpToPx(1.5f, context));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, square_68dp);
                lineView.setLayoutParams(params);
            }
        }
    }



    @Override
    public int getItemCount() {
        // One row per usage record.
        return this.useRecords.length();
    }

    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // Every row has the single type useDetailViewType, so onCreateViewHolder only handles that type.
        result = useDetailViewType;
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof UseDetailsViewHolder){
            // The position tag is compared by value in the posted runnable, so a holder rebound to
            // another position before it runs skips the stale update.
            holder.itemView.setTag(position);
            final Runnable task = new Runnable()
            {
                public void run()
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!Integer.valueOf(position).equals(holder.itemView.getTag())) {
                                return;
                            }
                            ((UseDetailsViewHolder)holder).pointText.setText("-"+points[position]+"點");//點數
                            ((UseDetailsViewHolder)holder).bookChaptersText.setText("《"+bookTitles[position]+"》 "+chapterTitles[position]);//消費明細
                            //時間轉換
                            String gmtTime = globalValue.formatTimestamp(recordTimes[position]);
                            // A time of 0 leaves the date blank; any other value is shown as the
                            // full formatted text.
                            if((recordTimes[position]+"").equals("0")) {
                                ((UseDetailsViewHolder)holder).dateText.setText("");
                            }
                            else {
                                ((UseDetailsViewHolder)holder).dateText.setText(gmtTime);
                            }

                            ((UseDetailsViewHolder)holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clicking the text area only logs the record id and chapter
                                    // id.
                                    Log.d(logTag,"按下 "+recordIds[position]+" "+chapterIds[position]);
                                }
                            });
                        }
                    });
                }
            };
            new Thread(task).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null, and null is returned, for any view type other than useDetailViewType.
        RecyclerView.ViewHolder result = null;

        if (viewType == useDetailViewType) {
            this.rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_consumerrecords_userdetails, parent, false);
            result = new UseDetailsViewHolder(this.rowView);
            this.rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != clickListener) {
                        UseDetailsClickListener listener = clickListener;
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
        // position is boxed to an Integer, so this removes by key; a missing key is ignored.
        swipedItems.remove(position);
        notifyItemRemoved(position);
        globalValue.swipeEnabled = false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + fromPosition);
        Log.d("EditorBookInChapterAda", "toPosition : " + toPosition);
        // Reorders only items, which is not the data the rows are bound from.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean isSwipeAllowed() {
        // Always false, so rows here report that they cannot be swiped.
        return false;
    }

    @Override
    public boolean isLongDragAllowed() {
        // Always false, so rows here report that they cannot be dragged by long press.
        return false;
    }
}
