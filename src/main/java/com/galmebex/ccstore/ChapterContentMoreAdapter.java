/*
 * Supplies a fixed two-row options list for a chapter page: row 0 is a per-book switch and row 1
 * is a report entry. Each bind goes through a new thread back onto the activity's UI thread, so
 * row content appears after onBindViewHolder returns. The switch state lives in a
 * SharedPreferences file named from "KeepOn" plus the account, keyed by bookId and holding the
 * strings "true" or "false". Every toggle rewrites that value, broadcasts it and sends a tracking
 * event. The report row checks the login token and either opens login with a pending page or
 * switches to the report fragment, while the swipe and drag callbacks report both gestures as
 * disallowed.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class ChapterContentMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {

    private final String logTag = "NovelChapterContentMoreAdapter";
    private final int itemType = 0;
    private List<String> items = new ArrayList<>();
    /**
     * Keyed by adapter position; onItemSwiped drops the entry for the swiped row.
     */
    private Map<Integer, String> positionMap = new HashMap<>();
    private View moreItemView;
    private Activity activity;
    private Context context;
    private MyGlobalValue globalValue;
    /**
     * bookId keys the switch preference, all four values go to the report fragment, and
     * chapterName ends the tracking path.
     */
    private String bookId = "", bookName = "", chapterId = "", chapterName = "";
    private ChapterMoreListener listener = null;

    public interface ChapterMoreListener {
    }

    @Override
    public void onItemSwiped(int position) {
        Log.d("position",String.valueOf(position));
        // The map entry is removed before notifying so the data already matches the removal
        // notice; the global pending-change flag is cleared afterwards.
        positionMap.remove(position);
        notifyItemRemoved(position);
        globalValue.itemChangePending = false;
    }


    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda","fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda","toPosition : " + String.valueOf(toPosition));
        // The backing list is swapped first so the order RecyclerView sees after notifyItemMoved
        // matches the data.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returning false from both gesture queries keeps the swipe callback from starting drags or
     * swipes on these rows.
     */
    @Override
    public boolean isLongDragAllowed() {
        return false;
    }

    @Override
    public boolean isSwipeAllowed() {
        return false;
    }

    /**
     * Always two rows: position 0 is the switch row and position 1 the report row, matching the
     * two cases in onBindViewHolder.
     */
    public int getItemCount() {
        return 2;
    }

    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    public int getItemViewType(int position) {
        return itemType;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A holder of any other type is left unbound.
        if (! (holder instanceof ChapterMoreViewHolder))
            return;
        // The binding work goes to a background thread that immediately posts it back to the UI
        // thread, so views are touched only on the UI thread and the row fills in slightly after
        // this call returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag records the bound position for later click handling.
                        holder.itemView.setTag(position);
                        switch (position) {
                            case 0:
                                ((ChapterMoreViewHolder) holder).primaryText.setText("之後扣點不再詢問");
                                ((ChapterMoreViewHolder) holder).arrowImage.setVisibility(View.GONE);
                                ((ChapterMoreViewHolder) holder).switchLayout.setVisibility(View.VISIBLE);

                                // A Switch is created in code on this bind, added to switchLayout,
                                // and aligned right and vertically centred through RelativeLayout
                                // rules.
                                final Switch ss = new Switch(context);
                                ((ChapterMoreViewHolder) holder).switchLayout.addView(ss);
                                RelativeLayout.LayoutParams sw = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                sw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                sw.addRule(RelativeLayout.CENTER_VERTICAL);
                                ss.setLayoutParams(sw);
                                // Lollipop or later, or any non-tablet, gets the standard track
                                // and thumb selectors; only a tablet below Lollipop takes the pad
                                // variants.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || !globalValue.isTablet) {
                                    ss.setTrackDrawable(context.getResources().getDrawable(R.drawable.selector_switch_track));
                                    ss.setThumbDrawable(context.getResources().getDrawable(R.drawable.selector_switch_thumb));
                                }
                                else {
                                    ss.setTrackDrawable(context.getResources().getDrawable(R.drawable.selector_switch_track_pad_lollipop));
                                    ss.setThumbDrawable(context.getResources().getDrawable(R.drawable.selector_switch_thumb_pad_lollipop));
                                }


                                // Preferences are split per account, so the same bookId can hold a
                                // different choice for each logged-in user; a missing key reads as
                                // "false".
                                final SharedPreferences ccKeepOnStatus = context.getSharedPreferences("KeepOn" + globalValue.account, Context.MODE_PRIVATE);
                                final SharedPreferences.Editor ccKeepOnStatus_editor = ccKeepOnStatus.edit();


                                Log.d(logTag,"20180705 紀錄是否自動購買 "+bookId+" : "+ccKeepOnStatus.getString(bookId,"false"));

                                // Only the exact string "true" checks the switch; any other stored
                                // value shows it unchecked.
                                if ((ccKeepOnStatus.getString(bookId,"false")).equals("true")){
                                    ss.setChecked(true);
                                } else {
                                    ss.setChecked(false);
                                }

                                // The touch listener only logs and returns false, so the Switch
                                // still receives the touch and toggles itself.
                                ss.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View v, MotionEvent event) {
                                        Log.d(logTag, "SW 點擊事件" + ss.isChecked());
                                        return false;
                                    }
                                });

                                ss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                                        Log.d(logTag,"20180705 SW 之後扣點不再詢問 : " + ss.isChecked());
                                        // The value is written with commit, which completes
                                        // synchronously, so the read for the broadcast extra just
                                        // below already sees the new "true" or "false".
                                        ccKeepOnStatus_editor.putString(bookId, ""+ ss.isChecked()).commit();

                                        Log.d(logTag,"20180803 01 ");
                                        // The broadcast uses the action
                                        // "NovelChapterContent_updata" and carries the saved
                                        // string, so receivers get the new state without reading
                                        // the preference.
                                        Intent intent = new Intent("NovelChapterContent_updata");
                                        intent.putExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor", ccKeepOnStatus.getString(bookId,"false"));
                                        context.sendBroadcast(intent);
                                        Log.d(logTag,"20180803 02 ");



                                        Log.d(logTag,"20180705 紀錄是否自動購買 : "+ccKeepOnStatus.getString(bookId,"false"));

                                        try {

                                            String categoryName = "";
                                            // Maps contenttype to a category label for the
                                            // tracking path. For example, "3" gives 有聲書, while any
                                            // value other than "1", "2" or "3" leaves the label
                                            // empty and produces a path starting 市集//文章頁/.
                                            String contentType = globalValue.bookDetailJson.get("contenttype").toString();

                                            switch (contentType) {
                                                case "1":
                                                    categoryName = "讀小說";
                                                    break;
                                                case "2":
                                                    categoryName = "出版創作";
                                                    break;
                                                case "3":
                                                    categoryName = "有聲書";
                                                    break;
                                            }

                                            String tStatus;

                                            tStatus = ss.isChecked() ? "ON" : "OFF" ;


                                            // The event label is ON or OFF from the switch, and
                                            // the path joins the book's main_category,
                                            // sub_category and title with the chapter name using
                                            // slashes. A JSONException from these lookups skips
                                            // only the tracking, because the preference and
                                            // broadcast have already happened.
                                            GaTracker.trackEvent(context, "文章頁", "之後扣點不再詢問", tStatus, "市集/"+categoryName+"/文章頁/"+globalValue.bookDetailJson.get("main_category").toString()+"/"+globalValue.bookDetailJson.get("sub_category").toString()+"/"+globalValue.bookDetailJson.get("title").toString()+"/"+ chapterName);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                ((ChapterMoreViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the whole row only logs; the switch itself must
                                        // be tapped to change the setting.
                                        Log.d(logTag,"ALLlayout 之後扣點不再詢問 : " + ss.isChecked());
                                    }
                                });

                                break;
                            case 1:
                                ((ChapterMoreViewHolder) holder).primaryText.setText("內文舉報");
                                ((ChapterMoreViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Log.d(logTag,"前往 內文舉報");
                                        // The loading overlay is shown before either branch, so
                                        // both the login path and the report path start with it
                                        // visible.
                                        globalValue.loadingView.setVisibility(View.VISIBLE);


                                        Log.d(logTag,"20180717 檢舉書 ID : "+ bookId + " , 書名 : " + bookName + " , 章節 ID : " + chapterId + " , 章節名稱 : " + chapterName);


                                       // A null or empty token counts as logged out; pendingPage
                                       // records this page so the app can return to it after
                                       // login.
                                       if  (globalValue.loginToken == null || "".equals(globalValue.loginToken)){


                                           Log.d(logTag,"舉報，但尚未登入，前往登入頁");
                                           globalValue.pendingPage = PageType.NovelChapterContentMore;
                                           MyGlobalValue.getActivity().openLoginFragment();

                                        } else { //已登入


                                           globalValue.loadingView.setVisibility(View.VISIBLE);
                                           // With a token present, the report fragment opens with
                                           // all four book and chapter identifiers, and this page
                                           // type is passed as the one being left.
                                           FragmentSwitcher.switchPage(activity, PageType.NovelChapterContentMore, BookInformationReportFragment.newInstance(bookId, bookName,chapterId, chapterName), BookInformationReportFragment.getPageType());
                                        }



                                    }
                                });
                                break;
                        }
                    }
                });
            }
        }).start();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns type 0, so the null return below is reached only for
        // other view types.
        switch (viewType) {
            case itemType:
                moreItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_novelchaptercontentmore, parent, false);
                ChapterMoreViewHolder vh = new ChapterMoreViewHolder(moreItemView);

                moreItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            v.getTag();
                        }
                    }
                });
                return vh;
        }
        return null;
    }

    final class ChapterMoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout allLayout;
        RelativeLayout layout;
        ImageView image;
        TextView primaryText;
        TextView secondaryText;
        ImageView arrowImage;
        TextView divider;
        RelativeLayout switchLayout;


        public ChapterMoreViewHolder(View view) {
            super(view);
            allLayout = (LinearLayout) view.findViewById(R.id.adapter_novelchaptercontentmore_ALLlayout);
            layout = (RelativeLayout) view.findViewById(R.id.adapter_novelchaptercontentmore_layout);
            image = (ImageView) view.findViewById(R.id.adapter_novelchaptercontentmore_img);
            primaryText = (TextView) view.findViewById(R.id.adapter_novelchaptercontentmore_textview1);
            secondaryText = (TextView) view.findViewById(R.id.adapter_novelchaptercontentmore_textview2);
            arrowImage = (ImageView) view.findViewById(R.id.adapter_novelchaptercontentmore_img2);
            divider = (TextView) view.findViewById(R.id.adapter_novelchaptercontentmore_line);

            switchLayout = (RelativeLayout) view.findViewById(R.id.adapter_novelchaptercontentmore_sw_layout);


            // On tablets the divider is rebuilt as a full-width bar 1.5dp tall, rounded to whole
            // pixels and pinned to the bottom. This reads globalValue and context from the
            // adapter, so the adapter constructor must have run first.
            if (globalValue.isTablet) {// 大尺寸定義
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        Math.round(MyGlobalValue.dpToPx(1.5f, context)));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                divider.setLayoutParams(params);
            }




        }
    }

    public ChapterContentMoreAdapter(Activity activityp, Context contextp, String bookIdp, String bookNamep, String chapterIdp, String chapterNamep) {
        activity = activityp;
        context = contextp;
        bookId = bookIdp;
        bookName = bookNamep;
        chapterId = chapterIdp;
        chapterName = chapterNamep;

        // The application object must be a MyGlobalValue or this cast throws ClassCastException;
        // every later use of globalValue depends on it.
        globalValue = (MyGlobalValue) activity.getApplication();
    }
}
