/*
 * Builds a fixed three-row list of member-page links for a RecyclerView, giving each row an icon,
 * a title and a click handler that opens content through the shared MyGlobalValue application
 * object. Rows 1 and 2 pass a page address straight to showNovelContent, choosing it by
 * AppFlavor.GT. Row 0 first fetches its text with an ApiRequestTask and shows it only when the
 * response status is "200". Every row click first makes the shared progress and loading overlays
 * visible. The overlays, loginToken, loadingFlag, swipeEnabled, isTablet and dpToPx all live on
 * MyGlobalValue, so this adapter reads and changes state that other screens share.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ReadingRecordSwipeCallback.SwipeActions, so a swipe callback can report swipes and
 * moves here, but the two permission checks below both answer false.
 */
public final class MemberLoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    private final String tag = "GT_MemberLoginAdapter";
    /**
     * The only view type: getItemViewType returns it for every position, and onCreateViewHolder
     * only builds a holder when it gets 0.
     */
    private final int viewType = 0;
    /**
     * The Application cast to MyGlobalValue in the constructor; every row handler uses it for
     * overlays, unit conversion, the login token and showNovelContent.
     */
    MyGlobalValue globals;
    private View memberView;
    private Activity activity;
    private Context context;

    /**
     * The Activity is needed for runOnUiThread and getApplication; if its Application is not a
     * MyGlobalValue, the cast throws ClassCastException. ctx is used for dp conversion, tracking,
     * toasts and the request task.
     */
    public MemberLoginAdapter(Activity act1, Context ctx){
        super();
        this.activity = act1;
        this.context = ctx;
        globals = (MyGlobalValue)this.activity.getApplication();
    }
    /**
     * Declares no methods, so the row click listener in onCreateViewHolder can read a listener but
     * has nothing to call on it.
     */
    public interface ItemClickListener {

    }
    /**
     * Reordered only by onItemMoved; the rows that are drawn come from the fixed switch in
     * onBindViewHolder, not from this list.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * Keyed by adapter position; onItemSwiped removes the key for the swiped position.
     */
    private Map<Integer,String> positions = new HashMap<Integer,String>();
    private ItemClickListener itemClickListener = null;


    @Override
    public void onItemSwiped(int position) {
        Log.d("position",String.valueOf(position));
        // The int argument is autoboxed to Integer, so Map.remove(Object) removes by key here, not
        // by index.
        positions.remove(position);
        notifyItemRemoved(position);
        // After a swipe the shared swipeEnabled flag is cleared, which other code reading it will
        // see.
        globals.swipeEnabled = Boolean.FALSE;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda","fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda","toPosition : " + String.valueOf(toPosition));
        // Collections.swap exchanges just the two entries (for 0 and 2 the middle item stays put)
        // and throws IndexOutOfBoundsException if either index is outside the list.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean isLongDragAllowed() {
        // Returning false tells a caller that checks this before dragging that long-press drag is
        // refused.
        return false;
    }

    @Override
    public boolean isSwipeAllowed() {
        return false;
    }


    @Override
    public int getItemCount() {
        // The count is fixed at 3 to match cases 0, 1 and 2 in onBindViewHolder, whatever items or
        // positions hold.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId","getItemId:" + String.valueOf(position));
        // Stable ids are not set up here, so the base class returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // The new thread only posts the binding back to the UI thread, because views may only
            // be changed there. The row is therefore filled after onBindViewHolder returns, which
            // is why holder and position are final captures.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The position tag is what the row click listener created in
                            // onCreateViewHolder reads back with getTag.
                            holder.itemView.setTag(position);
                            // There is no default case, so a position above 2 would leave the
                            // recycled row with whatever it showed before.
                            switch (position) {
                                case 0:
                                    // Row 0's icon is 18 by 22 dp with a 3 dp left margin; rows 1
                                    // and 2 use 23 by 26 dp with a 1 dp margin. Each dp value is
                                    // rounded to whole pixels because LayoutParams take ints.
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(18, context)),Math.round(globals.dpToPx(22, context)));
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    lp.setMargins(Math.round(globals.dpToPx(3, context)),0,0,0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(lp);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_terms);
                                    ((ItemViewHolder) holder).title.setText("服務條款");
                                    ((ItemViewHolder) holder).subtitle.setText("150點");
                                    ((ItemViewHolder) holder).subtitle.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d("GT_MemberLoginAdapter", "前往 服務條款");
                                            // The progress and loading overlays are shown before
                                            // the request starts; showNovelContent hides them once
                                            // the terms are on screen.
                                            globals.progressView.setVisibility(View.VISIBLE);
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            com.galmebex.ccstore.myutil.GaTracker.trackScreenView(context,"我的/" + "讀者/" + "服務條款");
                                            // The names and values arrays are paired by index, so
                                            // both must keep the same length and order:
                                            // action=select, type=GT, platform=2.
                                            final ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                @Override
                                                public String[] getParamNames() {

                                                    return new String[] { "action", "type", "platform" };
                                                }

                                                @Override
                                                public String[] getParamValues() {

                                                    return new String[] { "select", "GT", "2"};
                                                }
                                            });
                                            task.responseListener = new ApiRequestTask.ResponseListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    JSONObject jobj;
                                                    try {
                                                        // A null response is handled as a connection
                                                        // problem: the overlays are hidden and the toast
                                                        // asks the user to check the network connection.
                                                        if (response != null) {
                                                            jobj = new JSONObject(response);
                                                            // The status is compared as text, so a numeric 200
                                                            // and a string "200" in the JSON both match.
                                                            if (jobj.get("status").toString().equals("200")) {
                                                                Log.d("GT_MemberLoginAdapter", "content : " + String.valueOf(response));
                                                                Log.d("GT_MemberLoginAdapter", "同意之服務條款版本：" + "-1");
                                                                Log.d("GT_MemberLoginAdapter", "最新服務條款版本：" + jobj.get("ver").toString());
                                                                Log.d("GT_MemberLoginAdapter", "同意之服務條款版本：" + jobj.get("content").toString());
                                                                if(!jobj.get("ver").toString().equals("-1")) {
                                                                    // Row 0 passes the fetched content text with FALSE.
                                                                    // Rows 1 and 2 pass a page address with TRUE, so the
                                                                    // flag tells showNovelContent which kind of argument
                                                                    // it got.
                                                                    globals.showNovelContent("服務條款", jobj.get("content").toString(), Boolean.FALSE);
                                                                    globals.loadingFlag = Boolean.TRUE;
                                                                }
                                                                else {
                                                                    globals.showNovelContent("服務條款", jobj.get("content").toString(), Boolean.FALSE);
                                                                    globals.loadingFlag = Boolean.TRUE;
                                                                }
                                                            } else {
                                                                // Any status other than "200" hides both overlays
                                                                // and shows a generic error toast.
                                                                globals.progressView.setVisibility(View.GONE);
                                                                globals.loadingView.setVisibility(View.GONE);
                                                                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            globals.progressView.setVisibility(View.GONE);
                                                            globals.loadingView.setVisibility(View.GONE);
                                                            Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            // setRequestType returns the task itself, so the
                                            // cookie is set on the same object before execution
                                            // starts.
                                            ApiRequestTask request = task.setRequestType("0");
                                            request.cookie = globals.loginToken;
                                            // THREAD_POOL_EXECUTOR lets this request run in
                                            // parallel with other AsyncTasks instead of waiting in
                                            // the default serial queue.
                                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://content.example/dcstore/Terms");

                                        }
                                    });
                                    break;
                                case 1:
                                    lp = new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(23, context)), Math.round(globals.dpToPx(26, context)));
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    lp.setMargins(Math.round(globals.dpToPx(1, context)), 0, 0, 0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(lp);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_balloon);
                                    ((ItemViewHolder) holder).title.setText("隱私權政策");
                                    ((ItemViewHolder) holder).subtitle.setText("150點");
                                    ((ItemViewHolder) holder).subtitle.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d("GT_MemberLoginAdapter", "前往 隱私權政策");
                                            globals.progressView.setVisibility(View.VISIBLE);
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            // Row 1 skips the network request and goes to
                                            // showNovelContent right after setting up the overlays
                                            // and tracking.
                                            com.galmebex.ccstore.myutil.GaTracker.trackScreenView(context,"我的/" + "讀者/" + "新手上路");
                                            // AppFlavor.GT only chooses which page address is
                                            // opened; the title and the TRUE flag are the same in
                                            // both branches.
                                            if(AppFlavor.GT) {
                                                Log.d("GT_MemberLoginAdapter", "前往 隱私權政策");
                                                globals.showNovelContent("隱私權政策", "https://content.example/dcstore/gt-privacy.jsp",Boolean.TRUE);
                                            }
                                            else {
                                                Log.d("GT_MemberLoginAdapter", "前往 隱私權政策");
                                                globals.showNovelContent("隱私權政策", "https://content.example/dcstore/guide.html",Boolean.TRUE);
                                            }
                                        }

                                    });
                                    break;
                                case 2:
                                    lp = new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(23, context)), Math.round(globals.dpToPx(26, context)));
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    lp.setMargins(Math.round(globals.dpToPx(1, context)), 0, 0, 0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(lp);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_question);
                                    ((ItemViewHolder) holder).title.setText("常見問題");
                                    ((ItemViewHolder) holder).subtitle.setText("");
                                    ((ItemViewHolder) holder).subtitle.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Row 2 follows the same pattern as row 1: overlays, a
                                            // tracked screen name, then a flavor-chosen page
                                            // address.
                                            globals.progressView.setVisibility(View.VISIBLE);
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            com.galmebex.ccstore.myutil.GaTracker.trackScreenView(context,"我的/" + "讀者/" + "常見問題");
                                            if(AppFlavor.GT) {
                                                Log.d("GT_MemberLoginAdapter", "前往 常見問題");
                                                globals.showNovelContent("常見問題", "https://content.example/dcstore/gt-faq.jsp",Boolean.TRUE);
                                            }
                                            else {
                                                Log.d("GT_MemberLoginAdapter", "前往 常見問題");
                                                globals.showNovelContent("常見問題", "https://content.example/dcstore/faq.html",Boolean.TRUE);
                                            }
                                        }
                                    });
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // This stays null for any viewType other than 0; getItemViewType only returns 0, so the
        // branch below is always the one taken.
        RecyclerView.ViewHolder ret = null;
            if (viewType == 0) {
                // attachToRoot is false because RecyclerView attaches the row itself. memberView
                // is overwritten on every call, so it holds only the most recently inflated row.
                this.memberView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gt_memberlogin, parent, false);
                ret = new ItemViewHolder(this.memberView);
                // This handler sits on the row's root view, while onBindViewHolder puts its
                // handlers on allLayout. It reads the position tag and the listener only when
                // itemClickListener is non-null, and calls nothing on them.
                this.memberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            ItemClickListener thisListener = itemClickListener;
                            Object objThis = v.getTag();
                        }
                    }
                });
            }

        return ret;
    }

    /**
     * A non-static inner class, so the constructor can reach the adapter's globals and context for
     * the tablet check and dp conversion.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout allLayout;
        RelativeLayout layout;
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView divider;

        public ItemViewHolder(View bookView) {
            super(bookView);
            // Each cast assumes the adapter_gt_memberlogin layout declares these ids with these
            // widget types; a mismatch throws ClassCastException when the holder is created.
            allLayout = (LinearLayout) bookView.findViewById(R.id.GT_MemberLoginAdapter_ALLlayout);
            layout = (RelativeLayout) bookView.findViewById(R.id.GT_MemberLoginAdapter_layout);
            icon = (ImageView) bookView.findViewById(R.id.GT_MemberLoginAdapter_img);
            title = (TextView) bookView.findViewById(R.id.GT_MemberLoginAdapter_textview1);
            subtitle = (TextView) bookView.findViewById(R.id.GT_MemberLoginAdapter_textview2);
            divider = (TextView) bookView.findViewById(R.id.GT_MemberLoginAdapter_line);
            if (globals.isTablet ) {
                // When isTablet is set, the divider is resized to full width and 1.5 dp
                // high, pinned to the bottom of its parent. Otherwise it keeps the size from the
                // layout file.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Math.round(globals.dpToPx((float)1.5, context)));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                divider.setLayoutParams(lp);
            }
        }
    }
}
