/*
 * Drives a fixed three-row writer menu in a RecyclerView. Each row's icon, title and click action
 * are picked by its position. Row 0 opens the sales statistics page. Row 2 requests the terms,
 * using the version stored in globals.userInfo. Row 1 stores a fixed book id and starts a chain of
 * API requests; each response handler saves part of its response to the shared MyGlobalValue and
 * starts the next request, until ListResponseHandler opens the book detail page. The handlers
 * receive this adapter and reach globals and activity through its package-private fields.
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

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Row content comes from getItemCount and the switch in onBindViewHolder, not from the items list
 * or the titles map.
 */
public final class WriterInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ReadingRecordSwipeCallback.SwipeActions {


    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View rootView;
    private final String logTag = "UserInformation_v1_writer_adapter";
    private final int viewType = 0;
    /**
     * Only onItemMoved and onItemSwiped touch items and titles; binding reads neither.
     */
    private List<String> items = new ArrayList<>();
    private Map<Integer, String> titles = new HashMap<>();
    private ItemClickListener listener = null;

    /**
     * The Application cast to MyGlobalValue. It holds the shared state the request handlers read
     * and write through this field: book id, login token, cached JSON and loading views.
     */
    MyGlobalValue globals;
    /**
     * Package-private so the response handlers can use it for toasts and page switches.
     */
    Activity activity;
    private Context context;

    /**
     * acti's getApplication must return a MyGlobalValue, or the cast below throws
     * ClassCastException.
     */
    public WriterInfoAdapter(Activity acti, Context cont) {
        activity = acti;
        context = cont;
        globals = (MyGlobalValue) activity.getApplication();
    }

    public interface ItemClickListener {
    }

    @Override
    public final void onItemSwiped(int adapterPosition) {
        Log.d("position", String.valueOf(adapterPosition));

        // titles is keyed by position, so only the swiped row's key is removed. Entries after it
        // keep their old keys and are not shifted down.
        titles.remove(adapterPosition);

        notifyItemRemoved(adapterPosition);

        globals.swipeEnabled = false;
    }
    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda", "toPosition : " + String.valueOf(toPosition));

        // Collections.swap needs both positions to be valid indexes of items, otherwise it throws
        // IndexOutOfBoundsException.
        Collections.swap(items, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }
    @Override
    public final boolean isLongDragAllowed() {
        return false;
    }
    @Override
    public final boolean isSwipeAllowed() {
        return false;
    }

    /**
     * The count is fixed at three, so RecyclerView binds positions 0, 1 and 2.
     */
    @Override
    public final int getItemCount() {
        return 3;
    }

    /**
     * Only logs the position; the id itself comes from RecyclerView.Adapter's default.
     */
    @Override
    public final long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + String.valueOf(position));
        return super.getItemId(position);
    }

    /**
     * Every row is view type 0, the only case onCreateViewHolder builds a holder for.
     */
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holders that are not ItemHolder are left unbound. For an ItemHolder, the switch on position
     * sets the icon's size, margin and image, the title, the price text's visibility and the row's
     * click action.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder){
            // The new thread does no work itself; it only posts the binding to the UI thread,
            // because views may only be changed there. As a result, the binding runs after this
            // method has returned.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {@Override
                                                        public void run() {
                            // Tagging the row with its position lets the click listener added in
                            // onCreateViewHolder read it from the view.
                            holder.itemView.setTag(position);

                            switch (position) {
                                // Row 0 has a 20 x 18 dp icon with a 2 dp left margin. Each row
                                // builds new RelativeLayout params before adding the rule and
                                // margins, since those calls change that new object. priceText is
                                // GONE here, so it takes no space, while rows 1 and 2 use
                                // INVISIBLE, which keeps its space.
                                case 0:
                                    (((ItemHolder) holder).icon).setLayoutParams(new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(20, context)), Math.round(globals.dpToPx(18, context))));
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).setMargins(Math.round(globals.dpToPx(2, context)), 0, 0, 0);
                                    (((ItemHolder) holder).icon).setImageResource(R.drawable.icon_bar);
                                    (((ItemHolder) holder).titleText).setText("銷售統計");
                                    (((ItemHolder) holder).priceText).setText("150點");
                                    (((ItemHolder) holder).priceText).setVisibility(View.GONE);

                                    (((ItemHolder) holder).allLayout).setOnClickListener(new View.OnClickListener() {@Override
                                        public void onClick(View v) {
                                            Log.d(logTag, "前往 銷售統計" );
                                            // Shows the shared loading and progress views, then
                                            // swaps in the sales statistics page through
                                            // globals.getActivity().
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            globals.progressView.setVisibility(View.VISIBLE);
                                            FragmentUtils.FragmentSwitcher.switchPage(globals.getActivity(), PageTypes.PageType.UserInformation_v1, SalesStatisticsFragment.newInstance(), SalesStatisticsFragment.getPageType());
                                        }
                                    });

                                    break;
                                // Row 1 has an 18 x 20 dp icon with a 3 dp left margin. A click
                                // runs ShowStoreProduct, then ShowStoreProductChapter. Signed-in
                                // users then get AccountData and MyShelf. Every user then gets
                                // Score, an AccountData lookup for the writer when the book names
                                // one, and Forum, and the chain ends on the book detail page.
                                case 1:
                                    (((ItemHolder) holder).icon).setLayoutParams(new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(18, context)), Math.round(globals.dpToPx(20, context))));
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).setMargins(Math.round(globals.dpToPx(3, context)), 0, 0, 0);
                                    (((ItemHolder) holder).icon).setImageResource(R.drawable.icon_notebook);
                                    (((ItemHolder) holder).titleText).setText("創作入門");
                                    (((ItemHolder) holder).priceText).setText("150點");
                                    (((ItemHolder) holder).priceText).setVisibility(View.INVISIBLE);

                                    (((ItemHolder) holder).allLayout).setOnClickListener(new View.OnClickListener() {@Override
                                            public void onClick(View v) {
                                            Log.d(logTag, "前往 創作入門" );
                                            // Each handler in the chain calls hideLoadingViews on
                                            // its failure paths. ListResponseHandler sets
                                            // loadingView to GONE just before it opens the detail
                                            // page.
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            globals.progressView.setVisibility(View.VISIBLE);

                                            GaTracker.trackScreenView(context,"我的/作者/創作入門");

                                            // The fixed id goes into globals.bookId because
                                            // ProductIdParams reads it from there. Later steps,
                                            // such as the Score request and openBookDetail, read
                                            // the same field.
                                            globals.bookId = "32252";

                                            // WriterInfoAdapter.this is passed because params and
                                            // handlers need this adapter's globals and activity; a
                                            // plain this here would be the click listener.
                                            ApiRequestTask task = new ApiRequestTask(context, globals.getActivity(), new ProductIdParams(WriterInfoAdapter.this));
                                            task.responseListener = new BookInfoResponseHandler(WriterInfoAdapter.this, context);
                                            // THREAD_POOL_EXECUTOR lets this request run alongside
                                            // other AsyncTasks instead of waiting in the default
                                            // serial queue.
                                            ApiRequestTask task0 = task.setRequestType("0");
                                            task0.cookie = globals.loginToken;
                                            task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProduct");
                                        }
                                    });
                                    break;
                                // Row 2 has a square 22 dp icon with a 1 dp left margin. A click
                                // requests the Terms, using the term version the user agreed to.
                                case 2:
                                    (((ItemHolder) holder).icon).setLayoutParams(new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(22, context)), Math.round(globals.dpToPx(22, context))));
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).setMargins(Math.round(globals.dpToPx(1, context)), 0, 0, 0);
                                    (((ItemHolder) holder).icon).setImageResource(R.drawable.icon_agreement);
                                    (((ItemHolder) holder).titleText).setText("創作條款");
                                    (((ItemHolder) holder).priceText).setText("150點");
                                    (((ItemHolder) holder).priceText).setVisibility(View.INVISIBLE);

                                    (((ItemHolder) holder).allLayout).setOnClickListener(new View.OnClickListener() {@Override
                                        public void onClick(View v) {
                                            Log.d(logTag, "前往 創作條款" );
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            globals.progressView.setVisibility(View.VISIBLE);

                                            GaTracker.trackScreenView(context,"我的/作者/創作條款");

                                            try {
                                                // The result is thrown away; the call is here for
                                                // its exceptions. get throws JSONException when
                                                // agree_w_term_ver is absent, and a null userInfo
                                                // throws NullPointerException, which the second
                                                // catch handles. Either way no Terms request starts.
                                                globals.userInfo.get("agree_w_term_ver").equals("");

                                                ApiRequestTask task = new ApiRequestTask(context, globals.getActivity(), new TermsParams());
                                                // The agreed version, as a string, is handed to
                                                // WriterInfoTermsResponseHandler along with the
                                                // Terms response.
                                                task.responseListener = new WriterInfoTermsResponseHandler(WriterInfoAdapter.this, globals.userInfo.get("agree_w_term_ver").toString(), context);
                                                ApiRequestTask task0 = task.setRequestType("0");
                                                task0.cookie = globals.loginToken;
                                                task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Terms");

                                            } catch (JSONException e) {
                                                // Both catches undo the loading views shown at the
                                                // start of the click, because no request starts and
                                                // so no handler runs to hide them.
                                                e.printStackTrace();
                                                globals.loadingView.setVisibility(View.GONE);
                                                globals.progressView.setVisibility(View.GONE);
                                                    } catch (Exception ex){
                                                    ex.printStackTrace();
                                                    globals.loadingView.setVisibility(View.GONE);
                                                    globals.progressView.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;
                                case 1999:
                                    (((ItemHolder) holder).icon).setLayoutParams(new RelativeLayout.LayoutParams(Math.round(globals.dpToPx(24, context)), Math.round(globals.dpToPx(24, context))));
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    ((RelativeLayout.LayoutParams) ((ItemHolder) holder).icon.getLayoutParams()).setMargins(0, 0, 0, 0);
                                    (((ItemHolder) holder).icon).setImageResource(R.drawable.icon_pay);
                                    (((ItemHolder) holder).titleText).setText("我要請款");
                                    (((ItemHolder) holder).priceText).setText("150點");
                                    (((ItemHolder) holder).priceText).setVisibility(View.GONE);

                                    (((ItemHolder) holder).allLayout).setOnClickListener(new View.OnClickListener() {@Override
                                        public void onClick(View v) {
                                            Log.d(logTag, "前往 我要請款" );
                                            globals.loadingView.setVisibility(View.VISIBLE);
                                            globals.progressView.setVisibility(View.VISIBLE);

                                            GaTracker.trackScreenView(context,"我的/作者/我要請款");

                                            ApiRequestTask task = new ApiRequestTask(context, globals.getActivity(), new PointRecordParams(WriterInfoAdapter.this));
                                            task.responseListener = new PointRecordResponseHandler(WriterInfoAdapter.this);
                                            task.showProgress = true;
                                            task.cookie = globals.loginToken;
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/PointRecord");
                                        }
                                    });
                                    break;
                                // Any other position gets nothing set, so a reused holder keeps
                                // what it showed before.
                                default:

                                    break;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Only viewType 0 builds a holder; any other type returns null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder = null;
        switch (viewType){
            case 0:
                // Passing parent gives the row layout params from the RecyclerView, and
                // attachToRoot false leaves adding the row to RecyclerView itself.
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformaion_v1, parent, false);
                itemHolder = new ItemHolder(rootView);
                // This listener acts only when listener is non-null, and it reads the tag set in
                // onBindViewHolder.
                rootView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (listener != null) {
                                                        v.getTag();
                                                    }
                                                }
                                            });
                break;
        }
        return itemHolder;
    }

    /**
     * An inner (non-static) class, so its constructor can read the adapter's globals and context.
     */
    final class ItemHolder extends RecyclerView.ViewHolder{
        LinearLayout allLayout;
        RelativeLayout layout;
        ImageView icon;
        TextView titleText;
        TextView priceText;
        TextView dividerLine;

        public ItemHolder(View itemView) {
            super(itemView);
            // All six views are looked up in the adapter_userinformaion_v1 layout; allLayout is
            // the view that gets each row's click listener.
            allLayout = itemView.findViewById(R.id.adapter_userinformaion_v1_ALLlayout);
            layout = itemView.findViewById(R.id.adapter_userinformaion_v1_layout);
            icon = itemView.findViewById(R.id.adapter_userinformaion_v1_img);
            titleText = itemView.findViewById(R.id.adapter_userinformaion_v1_textview1);
            priceText = itemView.findViewById(R.id.adapter_userinformaion_v1_textview2);
            dividerLine = itemView.findViewById(R.id.adapter_userinformaion_v1_line);

            // On tablets the divider gets new params: full width, 1.5 dp tall and aligned to the
            // bottom of its RelativeLayout parent. On other devices the layout's own params stay.
            if(globals.isTablet){
                dividerLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(globals.dpToPx(1.5f, context))));
                ((RelativeLayout.LayoutParams)dividerLine.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }
    }
}
