/*
 * Feeds a RecyclerView with a fixed list of two creative tool rows: the sticky notes row at
 * position 0 and the role relationship row at position 1. Binding posts each row's setup to the UI
 * thread. A click on a row shows the shared mask and progress views and starts an ApiRequestTask
 * for the current project, with parameters from NoteRequestParams or RoleRequestParams. The
 * matching response listener then stores the result in MyGlobalValue and switches page. The
 * adapter implements the swipe callback actions, but isSwipeAllowed and isLongDragAllowed both
 * report false.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CreativeToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {

    private final String                 logTag         = "EditorCreativeToolsAdapter";
    /**
     * The one view type this adapter creates; getItemViewType returns 0 for every position, so
     * onCreateViewHolder always takes the inflating branch.
     */
    private final int                    viewType       = 0;
    /**
     * activity and globalValue are package-visible so the request params and response listeners in
     * this package can reach the account, login token and shared lists through the adapter.
     */
    Activity                             activity;
    private Context                      context;
    private List<String>                 items          = new ArrayList<String>();
    private Map<Integer, String>         positionLabels = new HashMap<>();
    private CreativeToolsListener listener       = null;
    private View                         itemView;
    MyGlobalValue globalValue;

    /**
     * The activity's Application must be a MyGlobalValue, or the cast throws ClassCastException
     * here; holders and click handlers all read shared state through globalValue.
     */
    public CreativeToolsAdapter(Activity act, Context con) {
        activity = act;
        context = con;
        globalValue = (MyGlobalValue) activity.getApplication();
    }

    @Override
    public void onItemSwiped(int position) {
        Log.d("position", String.valueOf(position));
        positionLabels.remove(position);
        notifyItemRemoved(position);
        globalValue.swipeEnabled = false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda", "toPosition : " + String.valueOf(toPosition));
        // Swaps the entries of items by index and reports the move so the RecyclerView animates
        // it; both indices must lie within items.
        Collections.swap(items, fromPosition, toPosition);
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

    @Override
    public int getItemCount() {
        // The row count is fixed at two, matching cases 0 and 1 of the switch in onBindViewHolder;
        // it does not follow the size of items.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + String.valueOf(position));
        // The base implementation returns RecyclerView.NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pholder, final int position) {
        if (pholder instanceof CreativeToolsViewHolder) {
            // The new thread only posts the setup back onto the UI thread, so the holder is filled
            // after onBindViewHolder returns rather than during it; position keeps its bind-time
            // value.
            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            final RecyclerView.ViewHolder      holder   = pholder;
                            // The position tag is what the itemView click listener set in
                            // onCreateViewHolder reads back.
                            pholder.itemView.setTag(position);
                            switch (position) {
                                // Only the first row shows topLine; its click loads the project's
                                // notes.
                                case 0:
                                    ((CreativeToolsViewHolder) holder).topLine.setVisibility(View.VISIBLE);
                                    ((CreativeToolsViewHolder) holder).title.setText("便利貼");
                                    ((CreativeToolsViewHolder) holder).subtitle.setVisibility(View.GONE);
                                    ((CreativeToolsViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(logTag, "前往 便利貼");
                                            // The mask and progress views are shared through
                                            // MyGlobalValue and become visible before the request
                                            // starts.
                                            globalValue.maskView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);
                                            // Loads the project's notes, then opens the sticky notes page
                                            ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new NoteRequestParams(CreativeToolsAdapter.this, "select", globalValue.projectUid + ""));
                                            task.responseListener = new NoteResponseListener(CreativeToolsAdapter.this);
                                            // The notes request passes an empty request type,
                                            // whereas the roles request passes "0".
                                            ApiRequestTask request = task.setRequestType("");
                                            // The login token travels as the request cookie and
                                            // has to be set before executeOnExecutor starts the
                                            // task.
                                            request.cookie = globalValue.loginToken;
                                            // THREAD_POOL_EXECUTOR runs this request in parallel
                                            // with other AsyncTasks instead of queuing it behind
                                            // them on the default serial executor.
                                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Note");
                                        }
                                    });
                                    break;
                                // Position 1 hides topLine, so only the first row draws it.
                                case 1:
                                    ((CreativeToolsViewHolder) holder).topLine.setVisibility(View.GONE);
                                    ((CreativeToolsViewHolder) holder).title.setText("角色關係圖");
                                    ((CreativeToolsViewHolder) holder).subtitle.setVisibility(View.GONE);
                                    ((CreativeToolsViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(logTag, "前往 角色關係圖");
                                            globalValue.maskView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);
                                            // Loads the project's roles, then opens the role relationship page
                                            ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new RoleRequestParams(CreativeToolsAdapter.this, "select", globalValue.projectUid + ""));
                                            task.responseListener = new RoleResponseListener(CreativeToolsAdapter.this);
                                            ApiRequestTask request = task.setRequestType("0");
                                            request.cookie = globalValue.loginToken;
                                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Role");
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                }
            });
            thread.start();


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Any other view type returns null below; with getItemViewType fixed at 0, that branch is
        // not reached.
        if (viewType == this.viewType) {
            // attachToRoot is false so the RecyclerView attaches the row itself, while passing
            // parent still lets the layout's params resolve against it.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorcreativetools, parent, false);
            CreativeToolsViewHolder myHolder = new CreativeToolsViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        CreativeToolsListener listener = CreativeToolsAdapter.this.listener;
                        v.getTag();
                    }
                }
            });
            return myHolder;
        }
        return null;
    }

    // Holds the views of one creative tool row
    final class CreativeToolsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout allLayout;
        RelativeLayout layout;
        TextView title, subtitle, topLine, line;
        /**
         * As an inner class, the holder reads the outer adapter's globalValue and context, both of
         * which the adapter constructor sets.
         */
        public CreativeToolsViewHolder(View v) {
            super(v);
            allLayout = (LinearLayout)v.findViewById(R.id.EditorCreativeToolsAdapter_ALLlayout);
            layout = (RelativeLayout)v.findViewById(R.id.EditorCreativeToolsAdapter_layout);
            title = (TextView) v.findViewById(R.id.EditorCreativeToolsAdapter_textview1);
            subtitle = (TextView) v.findViewById(R.id.EditorCreativeToolsAdapter_textview2);
            topLine = (TextView)v.findViewById(R.id.EditorCreativeToolsAdapter_line_top);
            line = (TextView)v.findViewById(R.id.EditorCreativeToolsAdapter_line);

            // On tablets the bottom divider is laid out again at full width, 1.5dp tall and
            // aligned to the parent's bottom; Math.round turns the converted size into whole
            // pixels, so 4.5 becomes 5.
            if (globalValue.isTablet) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(globalValue.dpToPx(1.5f, context)));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                line.setLayoutParams(params);
            }
        }
    }
    /**
     * Type of the listener field; it declares no methods.
     */
    public interface CreativeToolsListener {
    }
}
