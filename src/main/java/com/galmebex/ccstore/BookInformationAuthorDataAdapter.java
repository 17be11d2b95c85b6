/*
 * Shows the author messages held in MyGlobalValue.visibleMessages as RecyclerView rows, and starts
 * a chain of network requests when a book cover in a row is tapped. loadData copies each message's
 * fields into parallel arrays indexed by adapter position, and onBindViewHolder reads those
 * arrays, choosing a layout by message_type. The request methods run in a fixed order: product,
 * then chapters, then either member account and shelf (when a login token is present) or straight
 * to score. Score leads to the writer account when the book names one, then to the forum, and
 * forum success opens the book detail page. Each step saves its response on MyGlobalValue and
 * calls the next step only when the status is "200", so a failure at any step ends the chain
 * there.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the author messages held in MyGlobalValue.visibleMessages. On phones with 10 or more
 * messages it adds a load-more footer. Tapping a book image loads that book through a chain of API
 * requests.
 */
public final class BookInformationAuthorDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag for the Log.d calls in the request callbacks; the footer creation log uses its own tag.
     */
    private final String logTag = "BookInformationAuthorDataDynamicViewPagerAdapter";
    /**
     * Points to the same JSONArray object as globalValue.visibleMessages at the last loadData
     * call. Its length drives getItemCount and getItemViewType.
     */
    private JSONArray authorMessages;
    Activity activity;
    private Context context;
    private View inflatedView;
    /**
     * Parallel arrays with one slot per message, indexed by adapter position. If parsing a message
     * throws partway through, the fields read before the failure keep their values and the later
     * ones for that slot stay null.
     */
    private String[] messageIds;
    private String[] writerAccounts;
    private String[] writerNicknames;
    private String[] writerAvatars;
    private String[] messageTypes;
    private String[] contents;
    private String[] ids;
    private String[] titles;
    private String[] imgCovers;
    /**
     * Holds display text from MyGlobalValue.formatTimestamp, not the raw create_date value.
     */
    private String[] createDates;
    /**
     * "PHONE_TYPE" turns on the full-length list with its load-more footer; any other value makes
     * getItemCount report a fixed 4 rows.
     */
    private String layoutType = "";
    private final int zeroValue = 0;
    private final int oneValue = 1;
    private final int twoValue = 2;
    /**
     * threeValue is the view type for every message row; getItemViewType returns only it or
     * footerViewType.
     */
    private final int threeValue = 3;
    /**
     * View type of the single load-more row at the end of the list.
     */
    private final int footerViewType = 999;
    /**
     * These three values are matched in onBindViewHolder to pick the footer text. Any other
     * loadState keeps the layout's own text and hides the progress bar.
     */
    private final int loadingNewState = 998;// 載入新資料
    private final int loadingWaitState = 997;// 載入中請稍候
    private final int allLoadedState = 996;// 已全數載完
    /**
     * Starts at zeroValue, which matches no footer state, so the footer shows its default text
     * until setLoadState is called.
     */
    int loadState = zeroValue;
    /**
     * Null by default. When set, it is called with the tag of the tapped row, which is that
     * message's "id" field.
     */
    OnItemClickListener itemClickListener = null;
    /**
     * The Application object, which holds the state that the request chain reads and writes:
     * bookId, account, loginToken, the JSON results and the shared recyclerView.
     */
    MyGlobalValue globalValue;

    /**
     * The activity's Application must be a MyGlobalValue, or the cast throws. loadData runs with
     * false because the arrays must exist before the first getItemCount, and no observer can be
     * attached to a new adapter yet.
     */
    public BookInformationAuthorDataAdapter(Activity activity, Context context, String layoutType) {
        this.activity = activity;
        this.context = context;
        this.layoutType = layoutType;
        globalValue = (MyGlobalValue) this.activity.getApplication();
        loadData(false);
    }

    /**
     * Expects one of loadingNewState, loadingWaitState or allLoadedState. notifyDataSetChanged
     * rebinds every row, including the footer, so the new text appears.
     */
    public final void setLoadState(int loadState){
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Pass true when reloading after visibleMessages has changed, so the list redraws. A null
     * Boolean throws when it is unboxed at the if.
     */
    public final void loadData (Boolean notifyNow) {
        // The arrays are rebuilt from the shared visibleMessages on each call, so their length
        // always matches the current message count.
        authorMessages = globalValue.visibleMessages;
        messageIds = new String[authorMessages.length()];
        writerAccounts = new String[authorMessages.length()];
        writerNicknames = new String[authorMessages.length()];
        writerAvatars = new String[authorMessages.length()];
        messageTypes = new String[authorMessages.length()];
        contents = new String[authorMessages.length()];
        ids = new String[authorMessages.length()];
        titles = new String[authorMessages.length()];
        imgCovers = new String[authorMessages.length()];
        createDates = new String[authorMessages.length()];

        // Each getString throws JSONException for a missing key. The exception is caught per
        // message, so one bad entry does not stop the loop over the rest.
        for (int i = 0; i < authorMessages.length(); i++) {
            try {
                messageIds[i] = authorMessages.getJSONObject(i).getString("message_id");
                writerAccounts[i] = authorMessages.getJSONObject(i).getString("writer_account");
                writerNicknames[i] = authorMessages.getJSONObject(i).getString("writer_nickname");
                writerAvatars[i] = authorMessages.getJSONObject(i).getString("writer_avatar");
                messageTypes[i] = authorMessages.getJSONObject(i).getString("message_type");
                contents[i] = authorMessages.getJSONObject(i).getString("content");
                ids[i] = authorMessages.getJSONObject(i).getString("id");
                titles[i] = authorMessages.getJSONObject(i).getString("title");
                imgCovers[i] = authorMessages.getJSONObject(i).getString("imgcover");
                // create_date is read as a string and parsed as a long. A non-numeric value throws
                // NumberFormatException, which the generic catch below absorbs, leaving
                // createDates[i] null.
                createDates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(authorMessages.getJSONObject(i).getString("create_date")));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // With false, the caller must notify the adapter itself before the RecyclerView shows the
        // new arrays.
        if (notifyNow) notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Phone layout: from 10 messages upward one extra slot holds the footer. For example, 12
        // messages give 13 items with the footer at position 12, while 9 messages give 9 items and
        // no footer.
        if (layoutType == "PHONE_TYPE") {
            if (authorMessages.length() >= 10) {
                return authorMessages.length() + 1;
            } else {
                return authorMessages.length();
            }
        } else {
            // Non-phone layouts always report 4 rows, whatever the message count.
            return 4;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer goes only in the last slot, and only when there are at least 10 messages.
        // With 15 messages in a non-phone layout the count is 4, so position 3 becomes the footer.
        if (authorMessages.length() >= 10 && position + 1 == getItemCount()) {
            return footerViewType;
        } else {
            return threeValue;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Message rows and the footer share one adapter, so the holder type decides which binding
        // runs.
        if (holder instanceof ItemViewHolder) {
            // The row click listener from onCreateViewHolder reads this tag and passes it to
            // itemClickListener.
            holder.itemView.setTag(ids[position]);
            String imgUrl = writerAvatars[position];

            // NO_CACHE skips Picasso's memory cache, so each bind loads the avatar again. A failed
            // load shows default_member, cropped by CircleTransformation.
            RequestCreator requestCreator = Picasso.with(context)
                    .load(imgUrl)
                    .error(R.drawable.default_member)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new CircleTransformation());
            requestCreator.into(((ItemViewHolder) holder).userImage);
            ((ItemViewHolder) holder).dateTime.setText(createDates[position]);
            // message_type picks the row style. "1" is an author note with no cover. "2" is an
            // author note addressed to followers of the title, with a cover. "3" and "4" carry the
            // works label and a cover. Any other value is an announcement that hides the avatar
            // section and the cover.
            if (messageTypes[position].equals("1")) {
                ((ItemViewHolder) holder).userImageLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).userName.setText(writerNicknames[position] + " 說");
                ((ItemViewHolder) holder).contentText.setText(contents[position]);
                ((ItemViewHolder) holder).typeLabel.setText("作者");
                ((ItemViewHolder) holder).typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.FF9400));
                ((ItemViewHolder) holder).crownIcon.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).bookImage.setVisibility(View.GONE);
            } else if (messageTypes[position].equals("2")) {
                ((ItemViewHolder) holder).userImageLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).userName.setText(writerNicknames[position] + "對關注 " + titles[position] + " 的讀者說");
                ((ItemViewHolder) holder).contentText.setText(contents[position]);
                ((ItemViewHolder) holder).typeLabel.setText("作者");
                ((ItemViewHolder) holder).typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.FF9400));
                ((ItemViewHolder) holder).crownIcon.setVisibility(View.VISIBLE);
                // An empty cover URL loads the bundled defaultcover directly. A non-empty one
                // falls back to defaultcover only if that load fails.
                RequestCreator requestCreator2;
                if (imgCovers[position].length() > 0) {
                    requestCreator2 = Picasso.with(context)
                            .load(imgCovers[position])
                            .error(R.drawable.defaultcover);
                } else {
                    requestCreator2 = Picasso.with(context)
                            .load(R.drawable.defaultcover);
                }
                requestCreator2.memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(((ItemViewHolder) holder).bookImage);
                ((ItemViewHolder) holder).bookImage.setVisibility(View.VISIBLE);
            } else if (messageTypes[position].equals("3")) {
                ((ItemViewHolder) holder).userImageLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).userName.setText(writerNicknames[position] + " 說");
                ((ItemViewHolder) holder).contentText.setText(contents[position]);
                ((ItemViewHolder) holder).typeLabel.setText("作品");
                ((ItemViewHolder) holder).typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.F65955));
                ((ItemViewHolder) holder).crownIcon.setVisibility(View.VISIBLE);
                // The same cover rule as message type "2": an empty imgcover loads defaultcover,
                // otherwise the URL is tried first.
                RequestCreator requestCreator3;
                if (imgCovers[position].length() > 0) {
                    requestCreator3 = Picasso.with(context)
                            .load(imgCovers[position])
                            .error(R.drawable.defaultcover);
                } else {
                    requestCreator3 = Picasso.with(context)
                            .load(R.drawable.defaultcover);
                }

                requestCreator3.memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(((ItemViewHolder) holder).bookImage);
                ((ItemViewHolder) holder).bookImage.setVisibility(View.VISIBLE);
            } else if (messageTypes[position].equals("4")) {
                ((ItemViewHolder) holder).userImageLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).userName.setText(writerNicknames[position] + " 說");
                ((ItemViewHolder) holder).contentText.setText(contents[position]);
                ((ItemViewHolder) holder).typeLabel.setText("作品");
                ((ItemViewHolder) holder).typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.F65955));
                ((ItemViewHolder) holder).crownIcon.setVisibility(View.VISIBLE);
                // Type "4" repeats the type "3" binding, including the cover fallback.
                RequestCreator requestCreator4;
                if (imgCovers[position].length() > 0) {
                    requestCreator4 = Picasso.with(context)
                            .load(imgCovers[position])
                            .error(R.drawable.defaultcover);
                } else {
                    requestCreator4 = Picasso.with(context)
                            .load(R.drawable.defaultcover);
                }
                requestCreator4.memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(((ItemViewHolder) holder).bookImage);
                ((ItemViewHolder) holder).bookImage.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).userImageLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).contentText.setText(contents[position]);
                ((ItemViewHolder) holder).typeLabel.setText("公告");
                ((ItemViewHolder) holder).typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.Color1EBABA));
                ((ItemViewHolder) holder).bookImage.setVisibility(View.GONE);
            }

            ((ItemViewHolder) holder).bookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // position is captured when the row is bound. The tapped row's id becomes the
                    // shared bookId, which every request in the chain reads when it builds its
                    // parameters.
                    globalValue.bookId = "" + ids[position];
                    // Starts the request chain. The detail page opens only after the last request,
                    // requestForum, succeeds.
                    requestStoreProduct(context);
                }
            });

        } else {
            // Footer binding: the progress bar is hidden first, and only the two loading states
            // show it again.
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
                switch (loadState) {
                    case loadingNewState:
                        ((FooterViewHolder) holder).loadMoreText.setText("載入新資料");
                        ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                        break;
                    case loadingWaitState:
                        ((FooterViewHolder) holder).loadMoreText.setText("載入中請稍候...");
                        ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                        break;
                    case allLoadedState:
                        ((FooterViewHolder) holder).loadMoreText.setText("已全數載完!");
                        ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                getItemCount();
            }
        }
    }

    // Loads the product, then its chapters; continues with the score, author and forum requests.
    private void requestStoreProduct(final Context context) {
        // The request sends one parameter, id, taken from globalValue.bookId, which the cover
        // click set just before.
        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"id"};
            }

            @Override
            public final String[] getParamValues() {
                return new String[]{globalValue.bookId};
            }
        });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    // A null body is treated as a connection problem: a toast appears and the
                    // loading views are hidden.
                    if (content != null) {
                        JSONObject jsonObject = new JSONObject(content);
                        // status is compared as text through toString, so a numeric 200 and the
                        // string "200" are both accepted.
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            Log.d(logTag, "content : " + content);
                            // Saved before the chain continues, because later steps read
                            // contenttype, writer_account, id and imgcover from bookDetailJson.
                            globalValue.bookDetailJson = jsonObject;

                            String contenttypeGa = "";
                            // Turns contenttype into a category label for analytics. An unmatched
                            // value leaves the label empty, which puts two slashes next to each
                            // other in the event path.
                            switch (jsonObject.get("contenttype").toString()) {
                                case "1":
                                    contenttypeGa = "讀小說";
                                    break;
                                case "2":
                                    contenttypeGa = "出版創作";
                                    break;
                                case "3":
                                    contenttypeGa = "有聲書";
                                    break;
                                default:
                                    break;
                            }
                            // Each of main_category, sub_category and title must be present. A
                            // missing key throws JSONException, which is caught below, so the
                            // chapter request never starts.
                            GaTracker.trackEvent(context, "作品頁來源", "分類頁", globalValue.gaScreenName, "市集/" + contenttypeGa + "/作品頁/" + jsonObject.get("main_category").toString() + "/" + jsonObject.get("sub_category").toString() + "/" + jsonObject.get("title").toString());

                            requestProductChapter(context);
                        } else {
                            // The book is not found: the shared recyclerView is hidden along with
                            // the loading views, and the chain ends.
                            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                            globalValue.recyclerView.setVisibility(View.GONE);
                            globalValue.hideLoadingViews();
                        }

                    } else {
                        Toast.makeText(BookInformationAuthorDataAdapter.this.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The login token goes in as a cookie. THREAD_POOL_EXECUTOR lets the task run in parallel
        // rather than on AsyncTask's serial default executor.
        ApiRequestTask requestTask = apiRequestTask.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/ShowStoreProduct");
    }

    /**
     * Requests the chapter list ordered by chapter for the shared bookId. Its success decides
     * whether the member-specific steps run.
     */
    private void requestProductChapter(final Context context) {
        // A null account becomes an empty string, so the request always has a value. It is
        // computed once, when this method runs.
        final String userAccount = (globalValue.account != null && !globalValue.account.equals("")) ? globalValue.account : "";
        ApiRequestTask apiRequestTask1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"id", "order_by", "account"};
            }

            @Override
            public final String[] getParamValues() {
                Log.d(logTag, "" + (globalValue.account == null));
                return new String[]{globalValue.bookId, "chapter", userAccount};
            }
        });
        apiRequestTask1.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    // This step, unlike the others, does not check content for null before parsing
                    // it.
                    JSONObject jsonObject = new JSONObject(content);
                    // setBookInfo receives the parsed response before status is checked, so a
                    // non-200 body is passed to it as well.
                    globalValue.setBookInfo(jsonObject);
                    String status = jsonObject.get("status").toString();
                    Log.d(logTag, "status : " + status);
                    if (status.equals("200")) {
                        // When a login token is present, the chain goes through member account and
                        // shelf before score. Without one it goes straight to score.
                        if (globalValue.loginToken != null && globalValue.loginToken != "") {
                            requestMemberAccount(context);
                        } else {
                            requestScore(context, globalValue.bookId);
                        }
                    } else {
                        // Same not-found handling as requestStoreProduct: the toast, the hidden
                        // recyclerView and the hidden loading views.
                        Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                        globalValue.recyclerView.setVisibility(View.GONE);
                        globalValue.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask1.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * Looks up the signed-in user's own account data with action "select", then continues to the
     * shelf.
     */
    private void requestMemberAccount(final Context context) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public final String[] getParamValues() {
                return new String[]{globalValue.account, "select"};
            }
        });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    if (content != null) {
                        JSONObject jsonObject = new JSONObject(content);
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            Log.d(logTag, "content : " + content);
                            // Saved as contentJson before the shelf request starts.
                            globalValue.contentJson = jsonObject;
                            requestMyShelf(context);
                        } else {
                            // In this step and those after it, failures show only a toast and do
                            // not hide the loading views.
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/AccountData");
    }

    /**
     * Fetches the user's shelf for the book's contenttype, so it depends on bookDetailJson saved
     * by requestStoreProduct.
     */
    private void requestMyShelf(final Context context) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"account", "contenttype"};
            }

            @Override
            public final String[] getParamValues() {
                try {
                    // The "" + prefix turns a null account into the text "null" rather than a null
                    // entry.
                    return new String[]{"" + globalValue.account, "" + globalValue.bookDetailJson.getString("contenttype")};
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When contenttype is missing, the parameter provider returns null instead of
                    // an array.
                    return null;
                }
            }
        });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    if (content != null) {
                        Log.d(logTag, "content : " + content);
                        JSONObject jsonObject = new JSONObject(content);
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            // A response without "list" throws JSONException here, so requestScore
                            // is not called.
                            globalValue.purchaseJsonArray = jsonObject.getJSONArray("list");
                            requestScore(context, globalValue.bookId);
                        } else {
                            Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/MyShelf");
    }

    /**
     * Fetches the rating with type "2" for the given bookId. bookId is passed in explicitly,
     * rather than read from globalValue, and is captured for the parameter provider.
     */
    private void requestScore(final Context context, final String bookId) {
        ApiRequestTask apiRequestTask2 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"type", "id"};
            }

            @Override
            public final String[] getParamValues() {
                return new String[]{"2", bookId};
            }
        });
        apiRequestTask2.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    if (content != null) {
                        Log.d(logTag, "20180503 content " + bookId + " : " + content);
                        JSONObject jsonObject = new JSONObject(content);
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            Log.d(logTag, "20180503 content : " + content);
                            // ratingJson is saved before the writer lookup, so it is set even if a
                            // later step fails.
                            globalValue.ratingJson = jsonObject;
                            Log.d(logTag, "20180425 writer_account : " + globalValue.bookDetailJson.get("writer_account").toString());
                            // An empty writer_account skips the account lookup. writerInfo is
                            // cleared so data from a previously opened book is not kept.
                            if (!globalValue.bookDetailJson.get("writer_account").toString().equals("")) {
                                requestWriterAccount(context, globalValue.bookDetailJson.get("writer_account").toString());
                            } else {
                                globalValue.writerInfo = null;
                                // The forum request asks for type "3", the book id from
                                // bookDetailJson, and 10 comments per page.
                                requestForum(context, "3", "" + globalValue.bookDetailJson.getString("id"), "10");
                            }
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Unlike the other steps, this request is sent without setting a cookie.
        apiRequestTask2.setRequestType("1")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/Score");
    }

    /**
     * Calls the same account endpoint as requestMemberAccount, but passes the book's
     * writer_account, and saves the result as writerInfo.
     */
    private void requestWriterAccount(final Context context, final String writerAccount) {
        ApiRequestTask apiRequestTask3 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public final String[] getParamValues() {
                return new String[]{writerAccount, "select"};
            }
        });
        apiRequestTask3.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    if (content != null) {
                        JSONObject jsonObject = new JSONObject(content);
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            Log.d(logTag, "20180425 content : " + content);
                            globalValue.writerInfo = jsonObject;
                            // The forum uses the id from bookDetailJson, not the shared bookId.
                            requestForum(context, "3", "" + globalValue.bookDetailJson.getString("id"), "10");
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask3.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/AccountData");
    }

    /**
     * Loads the first page of comments for the book. The writer_account parameter carries the
     * signed-in user's account, not the book's writer.
     */
    private void requestForum(final Context context, final String type, final String bookId, final String amountPerPage) {
        // The page is always 1, so only the first amountPerPage comments are fetched here.
        final int page = 1;
        ApiRequestTask apiRequestTask4 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public final String[] getParamNames() {
                return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
            }

            @Override
            public final String[] getParamValues() {
                return new String[]{type, globalValue.account, bookId, amountPerPage, "" + page};
            }
        });
        apiRequestTask4.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public final void onResponse(String content) {
                try {
                    if (content != null) {
                        JSONObject jsonObject;
                        // A blank body is replaced by a 200 response with an empty list, so a book
                        // with no comments still opens its detail page.
                        if (content.trim().length() > 0) {
                            jsonObject = new JSONObject(content);
                        } else {
                            jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            Log.d(logTag, "content : " + content);
                            // commentArray is saved before the detail page opens.
                            globalValue.commentArray = jsonObject.getJSONArray("list");

                            // The shared list is hidden just before the detail fragment is shown
                            // in its place.
                            globalValue.recyclerView.setVisibility(View.GONE);
                            // An empty account is sent as "GUEST". The cover URL comes from
                            // bookDetailJson, and the page type records that the detail page was
                            // opened from this list.
                            globalValue.openBookDetail(globalValue.bookId, (globalValue.account == "") ? "GUEST" : globalValue.account, globalValue.bookDetailJson.get("imgcover").toString(), PageTypes.PageType.BookInformationAuthorData, BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
                        } else {
                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        ApiRequestTask requestTask = apiRequestTask4.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/Forum");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns only threeValue or footerViewType, so one of the two branches
        // below always sets the holder.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == threeValue) {
            // inflatedView is overwritten each time a row is created. The click listener reads the
            // tag from the view it receives, not from this field, so each row reports its own id.
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bookinformationauthordatadynamicviewpageradapter, parent, false);
            viewHolder = new ItemViewHolder(inflatedView);
            ( inflatedView).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (itemClickListener != null) {
                        // The tag is the String set from ids[position] in onBindViewHolder, so the
                        // listener always gets the id bound most recently to that row.
                        itemClickListener.onItemClick((String) view.getTag());
                    }
                }
            });

        } else if (viewType == footerViewType) {
            // The footer layout is reused for every footer bind, and onBindViewHolder changes only
            // its text and progress bar.
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            viewHolder = new FooterViewHolder(footerView);
            Log.d("Footer", "開始載入");
        }

        return viewHolder;
    }

    /**
     * Implemented by callers that react to a row tap. The value passed is the message's "id"
     * field.
     */
    public interface OnItemClickListener {
        void onItemClick(String bookId);
    }

    /**
     * Holds the footer's text and progress bar, which onBindViewHolder sets according to
     * loadState.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View paramView) {
            super(paramView);
            this.loadMoreText = (TextView) paramView.findViewById(R.id.search_refresh_loadmore_text);
            this.loadProgress = (ProgressBar) paramView.findViewById(R.id.search_refresh_load_progress);
        }

    }

    /**
     * Looks up the row's views once in the constructor, so binds reuse these references instead of
     * calling findViewById on every bind.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout allLayout;
        LinearLayout layout;
        LinearLayout userImageLayout;
        ImageView userImage;
        TextView userName;
        ImageView bookImage;
        TextView dateTime;
        TextView typeLabel;
        ImageView crownIcon;
        TextView contentText;
        TextView lineView;

        public ItemViewHolder(View paramView) {
            super(paramView);
            this.allLayout = (LinearLayout) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_all);
            this.layout = (LinearLayout) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_layout);
            this.userImageLayout = (LinearLayout) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_userimage_layout);
            this.userImage = (ImageView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_userimage);
            this.crownIcon = (ImageView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_userimage_icon_crownbig);
            this.userName = (TextView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_username);
            this.bookImage = (ImageView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_bookimageview);
            this.dateTime = (TextView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_datetime);
            this.typeLabel = (TextView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_type);
            this.contentText = (TextView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_content);
            this.lineView = (TextView) paramView.findViewById(R.id.adapter_BookInformationAuthorDataDynamicViewPagerAdapter_line);
        }
    }
}
