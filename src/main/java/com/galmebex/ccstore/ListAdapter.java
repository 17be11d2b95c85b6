/*
 * Builds a fixed account menu in a RecyclerView. Every row uses one layout, and onBindViewHolder
 * picks each row's icon size, title, price text and click action purely from the row position.
 * Clicks usually show the shared loading and progress views held by MyGlobalValue first. They then
 * send an ApiRequestTask whose parameters and reply handling come from small companion classes,
 * open a page through showNovelContent, or switch fragments. The consumption-record row starts a
 * two-request chain: RecordListResponseHandler handles the type "B" reply and calls setEcharts,
 * which sends the type "S" request. All of these share the application object's login token,
 * account and userInfo.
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
import com.galmebex.ccstore.ReadingRecordSwipeCallback.SwipeActions;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.myutil.PointsResponse;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements SwipeActions so a swipe callback can report moves and swipes; isLongDragAllowed and
 * isSwipeAllowed both return false.
 */
public final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeActions {
    /**
     * Tag for the click logs; the response handlers log under the same literal.
     */
    private final String logTag = "UserInformation_v1_reader_adapter";
    /**
     * The single view type: getItemViewType always returns it, and onCreateViewHolder inflates a
     * row only for it.
     */
    private final int defaultViewType = 0;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    private View adapterView;
    private Context context;
    /**
     * Starts as null; the row-level click listener reads the view tag only when this is non-null.
     */
    private ItemClickListener listener = null;
    /**
     * Order list that onItemMoved swaps in place; it starts empty.
     */
    private List<String> itemOrder = new ArrayList<>();
    /**
     * Titles keyed by row position; onItemSwiped removes the entry for the swiped position.
     */
    private Map<Integer, String> itemTitles = new HashMap<>();
    /**
     * Package-visible so the request and response helper classes can reach the host activity for
     * toasts and fragment switches.
     */
    Activity activity;
    /**
     * The application object cast in the constructor; loginToken, account, userInfo, remainPoint
     * and the loading views are read from here by the adapter and its helper classes.
     */
    MyGlobalValue globalValue;
    /**
     * Point items set by UdnPointResponseHandler, which also puts the same list reference into
     * globalValue.udnPointData.
     */
    ArrayList<PointsResponse.PointItem> points;
    
    public ListAdapter(Activity inputActivity, Context inputContext) {
        activity = inputActivity;
        context = inputContext;
        // The cast requires the activity's Application to be a MyGlobalValue; any other type makes
        // construction fail with ClassCastException.
        globalValue = (MyGlobalValue) activity.getApplication();
    }

    // Queries the subscription records, then continues with the point product list
    final void setEcharts(Context context) {
        // Sends the type "S" record query with the same account and period as row 0's type "B"
        // query. RecordListResponseHandler calls this only after storing the "B" list, so the two
        // requests run one after the other.
        ApiRequestTask requestTask1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new SubscriptionRecordRequestParams(this));
        // The listener is set before execution so that the reply reaches
        // ListAdapterProductListResponseHandler along with this adapter and context.
        requestTask1.responseListener = new ListAdapterProductListResponseHandler(this, context);
        // setRequestType returns the task that is configured and run next, so the cookie and the
        // execution apply to that returned object.
        ApiRequestTask requestTask2 = requestTask1.setRequestType("0");
        // The cookie is read from globalValue.loginToken at call time; a request already sent
        // keeps the token it was given.
        requestTask2.cookie = globalValue.loginToken;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        requestTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/PointRecord");
    }

    @Override
    public final void onItemSwiped(int position) {
        Log.d("position", String.valueOf(position));
        // position is autoboxed to an Integer key, so Map.remove(Object) drops only that key's
        // title. Entries with higher keys keep their old numbers.
        itemTitles.remove(position);
        notifyItemRemoved(position);
        // Clears the shared swipeEnabled flag after every removal.
        globalValue.swipeEnabled = false;
    }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda", "toPosition : " + String.valueOf(toPosition));
        // Collections.swap exchanges just the two entries, which matches a drag by one slot. It
        // throws IndexOutOfBoundsException if either position lies outside itemOrder, which starts
        // empty.
        Collections.swap(itemOrder, fromPosition, toPosition);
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

    @Override
    public final int getItemCount() {
        // When Constants.TRUE holds there are five rows, 0 to 4. Otherwise, a user whose
        // agree_w_term_ver is "" or "0" gets six rows, with the become-author entry at row 4 and
        // FAQ at row 5. Any other value gives five rows, with FAQ at row 4.
        try {
            if (Constants.TRUE) {
                return 5;
            } else {
                // userInfo.get can throw, for example a JSONException for a missing key; both
                // catch blocks then fall through to the five-row default.
                if (globalValue.userInfo.get("agree_w_term_ver").equals("")) {
                    return 6;
                } else {
                    if (globalValue.userInfo.get("agree_w_term_ver").equals("0")) {
                        return 6;
                    } else {
                        return 5;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Five rows is the fallback whenever reading userInfo fails.
        return 5;
    }

    @Override
    public final long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + String.valueOf(position));
        // Only adds logging; the value comes from the base Adapter implementation unchanged.
        return super.getItemId(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // If there is more view type, need to define different constant number.
        return defaultViewType;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only ItemViewHolder rows are bound, and onCreateViewHolder creates no other holder type.
        if (holder instanceof ItemViewHolder) {
            // The new thread only posts the binding back with runOnUiThread. All view changes
            // below therefore run on the main thread, after this method has already returned.
            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Tags the row with the position captured at bind time; the row-level
                            // click listener from onCreateViewHolder reads this tag.
                            holder.itemView.setTag(position);

                            // Each case sets one fixed row's icon size and margin, title, price
                            // text, price visibility and click action. A position without a case
                            // reaches default and leaves the recycled holder as it was.
                            switch (position) {
                                case 0 :
                                    RelativeLayout.LayoutParams params;
                                    // Sizes are given in dp; dpToPx returns a float pixel count,
                                    // which Math.round turns into the int that LayoutParams needs.
                                    // Each row repeats this with its own width, height and left
                                    // margin.
                                    params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(22.0F, context)), Math.round(globalValue.dpToPx(22.0F, context)));
                                    // 置左
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    params.setMargins(0,0,0,0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(params);

                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_wallet);
                                    ((ItemViewHolder) holder).titleView.setText("消費紀錄");
                                    ((ItemViewHolder) holder).priceView.setText("150點");
                                    ((ItemViewHolder) holder).priceView.setVisibility(View.GONE);

                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            // Row 0: the loading and progress views are shown
                                            // before the request starts, and they stay visible
                                            // until other code hides them.
                                            Log.d(logTag, "前往 消費紀錄");
                                            globalValue.loadingView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);

                                            // Sends the type "B" record query. Its handler stores
                                            // the "list" array and then calls setEcharts, so one
                                            // click produces two requests in sequence to the same
                                            // PointRecord address.
                                            ApiRequestTask requestTask1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new BusinessRecordRequestParams(ListAdapter.this));
                                            requestTask1.responseListener = new RecordListResponseHandler(ListAdapter.this, context);
                                            ApiRequestTask requestTask2 = requestTask1.setRequestType("0");
                                            requestTask2.cookie = globalValue.loginToken;
                                            requestTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/PointRecord");
                                        }
                                    });
                                    break;
                                // Top-up row; the only row whose price text stays visible, showing
                                // globalValue.remainPoint as read at bind time.
                                case 1 :
                                    // 我要儲值
                                    params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(26.0F, context)), Math.round(globalValue.dpToPx(24.0F, context)));
                                    // 置左
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    params.setMargins(0,0,0,0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(params);

                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_point);
                                    ((ItemViewHolder) holder).titleView.setText("我要儲值");
                                    ((ItemViewHolder) holder).priceView.setText(globalValue.remainPoint + "點");
                                    ((ItemViewHolder) holder).priceView.setVisibility(View.VISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            Log.d(logTag, "前往 我要儲值");
                                            // With the flag set, the top-up flow goes through
                                            // MainActivity.queryServiceSubscription. The cast
                                            // requires context to be a MainActivity; any other
                                            // Context makes it throw ClassCastException inside
                                            // this click handler.
                                            if (Constants.TRUE) {
                                                globalValue.loadingView.setVisibility(View.VISIBLE);
                                                globalValue.progressView.setVisibility(View.VISIBLE);

                                                ((MainActivity) context).queryServiceSubscription(context, "0", activity, PageTypes.PageType.UserInformation_v1);
                                            } else {
                                                // Without the flag, the loading views are shown and
                                                // UserInformationReserveValueFragment is opened
                                                // directly under the UserInformation_v1 page type.
                                                globalValue.loadingView.setVisibility(View.VISIBLE);
                                                globalValue.progressView.setVisibility(View.VISIBLE);

                                                FragmentSwitcher.switchPage(activity, PageTypes.PageType.UserInformation_v1
                                                        , UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageType());
                                            }
                                        }
                                    });

                                    break;
                                // Terms row: the price text is INVISIBLE rather than GONE, so it
                                // still takes up its space, whereas GONE in row 0 collapses it.
                                case 2 :
                                    // 服務條款
                                    params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(18.0F, context)), Math.round(globalValue.dpToPx(22.0F, context)));
                                    // 置左
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    // A 3dp left margin is added in front of this 18dp-wide icon.
                                    params.setMargins(Math.round(globalValue.dpToPx(3.0F, context)), 0, 0, 0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_terms);
                                    ((ItemViewHolder) holder).titleView.setText("服務條款");
                                    ((ItemViewHolder) holder).priceView.setText("150點");
                                    ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            Log.d(logTag, "前往 服務條款");
                                            globalValue.loadingView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);

                                            // Records an analytics screen view before the terms
                                            // are fetched.
                                            GaTracker.trackScreenView(context, "我的/" + "讀者/" + "服務條款");
                                            String borrowerAgreedVersion;

                                            // Reading the agreed version can throw; any failure is
                                            // printed, and no terms request is sent for that
                                            // click.
                                            try {
                                                // The agreed version is read from agree_gt_term_ver
                                                // when the flag holds, and otherwise from
                                                // agree_s_term_ver; TermsResponseHandler then logs
                                                // it next to the latest version.
                                                if (Constants.TRUE) {
                                                    borrowerAgreedVersion = globalValue.userInfo.get("agree_gt_term_ver").toString();
                                                    Log.d(logTag, "亞太專案 同意之服務條款版本：" + String.valueOf(borrowerAgreedVersion));
                                                } else {
                                                    borrowerAgreedVersion = globalValue.userInfo.get("agree_s_term_ver").toString();
                                                    Log.d(logTag, "讀創故事 同意之服務條款版本：" + String.valueOf(borrowerAgreedVersion));
                                                }

                                                borrowerAgreedVersion.equals("");

                                                // 取得服務條款內容
                                                ApiRequestTask requestTask1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new TermsRequestParams(ListAdapter.this));

                                                // The handler receives the agreed version captured
                                                // at click time, not a value read when the reply
                                                // arrives.
                                                requestTask1.responseListener = new TermsResponseHandler(ListAdapter.this, borrowerAgreedVersion, context);
                                                ApiRequestTask requestTask2 = requestTask1.setRequestType("0");
                                                requestTask2.cookie = globalValue.loginToken;
                                                // TermsRequestParams supplies fixed values, so every
                                                // user requests the same terms document.
                                                requestTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/Terms");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    break;
                                // Row 3's title depends on Constants.TRUE; the click opens the
                                // matching page by address through showNovelContent, with true as
                                // the last argument.
                                case 3 :
                                    // 讀創故事：新手上路；亞太精選：隱私權政策
                                    params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(23.0F, context)), Math.round(globalValue.dpToPx(26.0F, context)));
                                    // 置左
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    params.setMargins(Math.round(globalValue.dpToPx(1.0F, context)), 0, 0, 0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_balloon);

                                    if (Constants.TRUE) {
                                        ((ItemViewHolder) holder).titleView.setText("隱私權政策");
                                    } else {
                                        ((ItemViewHolder) holder).titleView.setText("新手上路");
                                    }

                                    ((ItemViewHolder) holder).priceView.setText("150點");
                                    ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            globalValue.loadingView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);

                                            // Both branches record the same screen path, whichever
                                            // page then opens.
                                            GaTracker.trackScreenView(context, "我的/" + "讀者/" + "新手上路");
                                            if (Constants.TRUE) {
                                                Log.d(logTag, "前往 隱私權政策");
                                                globalValue.showNovelContent("隱私權政策", "https://story.galmebex.com/dcstore/gt-privacy.jsp", true);
                                            } else {
                                                Log.d(logTag, "前往 新手上路");
                                                globalValue.showNovelContent("新手上路", "https://story.galmebex.com/dcstore/guide.html", true);
                                            }
                                        }
                                    });
                                    break;
                                // Row 4 follows the same rule as getItemCount: the flag decides
                                // first, and with the flag off, agree_w_term_ver picks the
                                // become-author entry or FAQ.
                                case 4 :
                                    // The try guards userInfo.get; if it throws, this holder keeps
                                    // the icon, title and listener from its previous bind.
                                    try {
                                        if (Constants.TRUE) {
                                            // 亞太精選：常見問題
                                            params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(23.0F, context)), Math.round(globalValue.dpToPx(26.0F, context)));
                                            // 置左
                                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                            params.setMargins(Math.round(globalValue.dpToPx(1.0F, context)), 0, 0, 0);
                                            ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                            ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_question);
                                            ((ItemViewHolder) holder).titleView.setText("常見問題");
                                            ((ItemViewHolder) holder).priceView.setText("");
                                            ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                            ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view) {
                                                    Log.d(logTag, "前往 亞太 常見問題");
                                                    globalValue.loadingView.setVisibility(View.VISIBLE);
                                                    globalValue.progressView.setVisibility(View.VISIBLE);

                                                    GaTracker.trackScreenView(context, "我的/" + "讀者/" + "常見問題");
                                                    // The FAQ address differs by mode: gt-faq.jsp here,
                                                    // faq.html in the other two FAQ rows.
                                                    globalValue.showNovelContent("常見問題", "https://story.galmebex.com/dcstore/gt-faq.jsp", true);
                                                }
                                            });
                                        } else {
                                            // 讀創故事
                                            if (globalValue.userInfo.get("agree_w_term_ver").equals("") || globalValue.userInfo.get("agree_w_term_ver").equals("0")) {
                                                // 我要成為作者
                                                params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(22.0F, context)), Math.round(globalValue.dpToPx(17.0F, context)));
                                                // 置左
                                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                                // The crown icon gets a 2dp top margin in addition
                                                // to a 3dp left margin.
                                                params.setMargins(Math.round(globalValue.dpToPx(3.0F, context)), Math.round(globalValue.dpToPx(2.0F, context)), 0, 0);
                                                ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                                ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_crown);
                                                ((ItemViewHolder) holder).titleView.setText("我要成為作者");
                                                ((ItemViewHolder) holder).priceView.setText("150點");
                                                ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                                ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View view) {
                                                        Log.d(logTag, "前往 我要成為作者");
                                                        // This row switches to EditorHomeFragment under
                                                        // MyGlobalValue.getReaderType(). Unlike the other
                                                        // rows, it does not show the loading views first.
                                                        GaTracker.trackScreenView(context, "我的/" + "讀者/" + "我要成為作者");
                                                        FragmentSwitcher.switchPage(activity, MyGlobalValue.getReaderType()
                                                                , EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
                                                    }
                                                });
                                            } else {
                                                // 常見問題
                                                params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(23.0F, context)), Math.round(globalValue.dpToPx(26.0F, context)));
                                                // 置左
                                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                                params.setMargins(Math.round(globalValue.dpToPx(1.0F, context)), 0, 0, 0);
                                                ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                                ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_question);
                                                ((ItemViewHolder) holder).titleView.setText("常見問題");
                                                ((ItemViewHolder) holder).priceView.setText("");
                                                ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                                ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View view) {
                                                        Log.d(logTag, "前往 常見問題");
                                                        globalValue.loadingView.setVisibility(View.VISIBLE);
                                                        globalValue.progressView.setVisibility(View.VISIBLE);

                                                        GaTracker.trackScreenView(context, "我的/" + "讀者/" + "常見問題");
                                                        globalValue.showNovelContent("常見問題", "https://story.galmebex.com/dcstore/faq.html", true);
                                                    }
                                                });
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Row 5 exists only when getItemCount returns six, that is, when
                                // the flag is off and agree_w_term_ver is "" or "0". It then holds
                                // the FAQ entry that row 4 shows in the other cases.
                                case 5 :
                                    // 讀創故事：常見問題
                                    params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(23.0F, context)), Math.round(globalValue.dpToPx(26.0F, context)));

                                    // 置左
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    params.setMargins(Math.round(globalValue.dpToPx(1.0F, context)), 0, 0, 0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_question);
                                    ((ItemViewHolder) holder).titleView.setText("常見問題");
                                    ((ItemViewHolder) holder).priceView.setText("");
                                    ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            Log.d(logTag, "前往 常見問題");
                                            globalValue.loadingView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);

                                            GaTracker.trackScreenView(context, "我的/" + "讀者/" + "常見問題");
                                            globalValue.showNovelContent("常見問題", "https://story.galmebex.com/dcstore/faq.html", true);
                                        }
                                    });
                                    break;
                                case 499999 :
                                    // 設定
                                    params = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(24.0F, context)), Math.round(globalValue.dpToPx(24.0F, context)));
                                    // 置左
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    params.setMargins(Math.round(globalValue.dpToPx(2.0F, context)), 0, 0, 0);
                                    ((ItemViewHolder) holder).icon.setLayoutParams(params);
                                    ((ItemViewHolder) holder).icon.setImageResource(R.drawable.icon_setting);
                                    ((ItemViewHolder) holder).titleView.setText("設定");
                                    ((ItemViewHolder) holder).priceView.setText("150點");
                                    ((ItemViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            Log.d(logTag, "前往 設定");
                                            globalValue.loadingView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);

                                            Toast.makeText(activity, "功能尚未開放，敬請期待。", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                // Positions with no case are ignored, so the holder keeps what it
                                // showed before.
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
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns defaultViewType, so this branch is the one that runs; any
        // other type returns null.
        if (viewType == defaultViewType) {
            // Inflates with attachToRoot false so that RecyclerView attaches the row itself, while
            // the parent still supplies the layout params.
            adapterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformaion_v1, parent, false);
            RecyclerView.ViewHolder viewHolder = new ItemViewHolder(adapterView);

            // This whole-row listener only reads the tag set in onBindViewHolder; each row's
            // actual action is set on allLayout during binding.
            adapterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        view.getTag();
                    }
                }
            });
            return viewHolder;
        }

        return null;
    }

    /**
     * An inner, non-static class, so it can read the adapter's globalValue and context. It looks
     * up the row's views once when the holder is created.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView priceView;
        TextView lineView;
        ImageView icon;
        RelativeLayout layout;
        LinearLayout allLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The findViewById results are cast without checks, so the layout must contain these
            // ids with these view types.
            allLayout = (LinearLayout) itemView.findViewById(R.id.adapter_userinformaion_v1_ALLlayout);
            layout = (RelativeLayout) itemView.findViewById(R.id.adapter_userinformaion_v1_layout);
            icon = (ImageView) itemView.findViewById(R.id.adapter_userinformaion_v1_img);
            titleView = (TextView) itemView.findViewById(R.id.adapter_userinformaion_v1_textview1);
            priceView = (TextView) itemView.findViewById(R.id.adapter_userinformaion_v1_textview2);
            lineView = (TextView) itemView.findViewById(R.id.adapter_userinformaion_v1_line);

            // On tablets, the divider gets new params: full width, 1.5dp high and pinned to the
            // bottom of its RelativeLayout parent.
            if (globalValue.isTablet) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(globalValue.dpToPx(1.5F, context)));

                // 置底
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(params);
            }
        }
    }

    /**
     * Empty interface; the listener field is only ever checked against null.
     */
    public interface ItemClickListener {
    }
}
