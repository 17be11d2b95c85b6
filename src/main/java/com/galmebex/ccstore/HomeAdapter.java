package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is one section of the tab, not one book. A position indexes sortedItems and every div
 * array at the same index, and the nested holder classes are the four row shapes that
 * getItemViewType can choose.
 */
public final class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String logTag = "HomeAdapter";
    /**
     * Cast from the Application in the constructor. It is the shared store that every click
     * handler and request step reads and writes, including bookId, bookDetailJson, account,
     * loginToken and the mask, loading and progress views.
     */
    MyGlobalValue appValue;
    private final int tabZero = 0;
    private final int tabOne = 1;
    private final int tabTwo = 2;
    private final int tabThree = 3;
    Activity activity;
    private Context context;
    /**
     * Tab key, expected to be "0" to "3". It chooses the source lists in the constructor and the
     * section label for tracking. The click handlers pass it to Integer.parseInt, so a non-numeric
     * value throws there.
     */
    String tabType;
    private JSONArray firstTabItems;
    private JSONArray secondTabItems;
    /**
     * Holds all of firstTabItems plus those sections of the second list whose div_ui_type is not
     * A1. Its order does not matter, because it is sorted into sortedItems right after.
     */
    private JSONArray combinedItems;
    /**
     * The rows of the adapter, read by position in getItemCount, getItemViewType and the see-more
     * handlers. The constructor resets it to an empty array when any step throws, so a malformed
     * tab shows no rows.
     */
    private JSONArray sortedItems;
    /**
     * Written by the A2 and A3 click handlers from tabType just before tracking, and read only in
     * the tracking path they build.
     */
    private String sectionName = "";
    /**
     * Holds only the most recently inflated row view, which onCreateViewHolder wraps in a holder
     * right away.
     */
    private View inflatedView;
    /**
     * divIds through divItems are parallel arrays filled from sortedItems in one loop, with one
     * slot per row. divItems holds each section's child item list. The A2 and A3 binds replace
     * their slot with the list sorted by weight, and later item clicks index into that replaced
     * array.
     */
    String[] divIds;
    private String[] divWeights;
    String[] divTitles;
    String[] divSubTitles;
    private String[] divUiTypes;
    String[] divTypes;
    private JSONArray[] divItems;
    
    /**
     * Row for view type 0, which covers div_ui_type MC and any unrecognised type, inflated from
     * adapter_home_mc. onBindViewHolder fills title and the more link and gives recycler a
     * HorizontalCoverAdapter.
     */
    final class ImageTextViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView moreText;
        RecyclerView recycler;
        ImageView image;

        public ImageTextViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.adapter_home_image_text_tv1);
            moreText = (TextView) itemView.findViewById(R.id.adapter_home_image_text_tv2);
            recycler = (RecyclerView) itemView.findViewById(R.id.adapter_home_image_text_recycler);
            image = (ImageView) itemView.findViewById(R.id.adapter_home_image_text_iv);
        }
    }

    /**
     * Row for view type 1 (MS), inflated from adapter_home_ms. It is bound like the MC row but
     * with an ImageTextAdapter in recycler.
     */
    final class ImageTextAllViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView moreText;
        RecyclerView recycler;
        ImageView image;

        public ImageTextAllViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.adapter_home_image_text_all_tv1);
            moreText = (TextView) itemView.findViewById(R.id.adapter_home_image_text_all_tv2);
            recycler = (RecyclerView) itemView.findViewById(R.id.adapter_home_image_text_all_recycler);
            image = (ImageView) itemView.findViewById(R.id.adapter_home_image_text_all_iv);
        }
    }

    /**
     * Row for view type 2 (A2), inflated from adapter_home_a2. The bind hides layout and shows
     * only recycler, filled by a BookCoverAdapter over the section's sorted items.
     */
    final class ImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView title;
        TextView moreText;
        RecyclerView recycler;
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.adapter_home_image_layout);
            title = (TextView) itemView.findViewById(R.id.adapter_home_image_tv1);
            moreText = (TextView) itemView.findViewById(R.id.adapter_home_image_tv2);
            recycler = (RecyclerView) itemView.findViewById(R.id.adapter_home_image_recycler);
            image = (ImageView) itemView.findViewById(R.id.adapter_home_image_iv);
        }
    }

    /**
     * Row for view type 3 (A3), inflated from adapter_home_a3. It is bound like the A2 row but
     * with a MarketingAdapter, whose item clicks also handle the upoint protocol.
     */
    final class MarketingImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView title;
        TextView moreText;
        RecyclerView recycler;
        ImageView image;

        public MarketingImageViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.adapter_home_image_marketing_layout);
            title = (TextView) itemView.findViewById(R.id.adapter_home_image_marketing_tv1);
            moreText = (TextView) itemView.findViewById(R.id.adapter_home_image_marketing_tv2);
            recycler = (RecyclerView) itemView.findViewById(R.id.adapter_home_image_marketing_recycler);
            image = (ImageView) itemView.findViewById(R.id.adapter_home_image_marketing_iv);
        }
    }

    /**
     * Builds all row data once, and nothing in this class reloads it later. Each of the tab's two
     * appValue objects must contain a list array. Every section in them must carry div_id,
     * div_weight, div_title, div_sub_title, div_ui_type, div_type and a div_item array.
     */
    public HomeAdapter(Activity activity, Context context, String tabType) {
        this.activity = activity;
        this.context = context;
        this.tabType = tabType;
        // The cast runs before the try block, so an Application that is not a MyGlobalValue throws
        // out of the constructor rather than leaving an empty adapter.
        this.appValue = (MyGlobalValue) activity.getApplication();
        try {
            // Both lists start empty, so a tabType outside "0" to "3" matches no case and the
            // adapter ends with zero rows.
            firstTabItems = new JSONArray();
            secondTabItems = new JSONArray();
            switch (tabType) {
                case "0":
                    firstTabItems = appValue.indexLayoutData.getJSONArray("list");
                    secondTabItems = appValue.featuredTopicData.getJSONArray("list");
                    break;
                case "1":
                    firstTabItems = appValue.weeklyRecommendData.getJSONArray("list");
                    secondTabItems = appValue.serialRecommendData.getJSONArray("list");
                    break;
                case "2":
                    firstTabItems = appValue.bookInfo.getJSONArray("list");
                    secondTabItems = appValue.planInfo.getJSONArray("list");
                    break;
                case "3":
                    firstTabItems = appValue.tabThreePrimary.getJSONArray("list");
                    secondTabItems = appValue.tabThreeSecondary.getJSONArray("list");
                    break;
            }
            // 將 firstTabItems 和 secondTabItems 內容結合
            combinedItems = new JSONArray();
            for (int i = 0; i < firstTabItems.length(); i++) {
                combinedItems.put(firstTabItems.getJSONObject(i));
            }
            // The A1 filter applies only to the second list. An A1 section in the first list is
            // kept and, having no view type of its own, is drawn as an MC row. Example: first [MC
            // weight 3] and second [A1 weight 1, A2 weight 2] combine to [MC 3, A2 2].
            for (int i = 0; i < secondTabItems.length(); i++) {
                // 過濾掉 div_ui_type 為 "A1" 的區塊
                if (!secondTabItems.getJSONObject(i).getString("div_ui_type").equals("A1")) {
                    combinedItems.put(secondTabItems.getJSONObject(i));
                }
            }

            // 依據 div_weight 排序內容
            sortedItems = MyGlobalValue.sortJsonByIntKey(combinedItems, "div_weight", true);
            // Every array is sized to sortedItems, so index i in any of them and in sortedItems
            // refers to the same section.
            divIds = new String[sortedItems.length()];
            divWeights = new String[sortedItems.length()];
            divTitles = new String[sortedItems.length()];
            divSubTitles = new String[sortedItems.length()];
            divUiTypes = new String[sortedItems.length()];
            divTypes = new String[sortedItems.length()];
            divItems = new JSONArray[sortedItems.length()];
            // getString and getJSONArray throw JSONException for a missing key. One incomplete
            // section therefore sends control to the catch and empties the whole tab, not just
            // that row.
            for (int i = 0; i < sortedItems.length(); i++) {
                divIds[i] = sortedItems.getJSONObject(i).getString("div_id");
                divWeights[i] = sortedItems.getJSONObject(i).getString("div_weight");
                divTitles[i] = sortedItems.getJSONObject(i).getString("div_title");
                divSubTitles[i] = sortedItems.getJSONObject(i).getString("div_sub_title");
                divUiTypes[i] = sortedItems.getJSONObject(i).getString("div_ui_type");
                divTypes[i] = sortedItems.getJSONObject(i).getString("div_type");
                divItems[i] = sortedItems.getJSONObject(i).getJSONArray("div_item");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // With sortedItems empty, getItemCount returns zero and no row is bound, so the partly
            // filled div arrays are not read by position.
            sortedItems = new JSONArray();
        } catch (Exception e) {
            // Covers failures that are not JSON errors, such as a null list object in appValue
            // raising NullPointerException, and gives the same empty result.
            e.printStackTrace();
            sortedItems = new JSONArray();
        }
    }

    /**
     * One row per sorted section.
     */
    @Override
    public int getItemCount() {
        return sortedItems.length();
    }

    /**
     * Only logs each call. The value comes from RecyclerView.Adapter, which returns NO_ID unless
     * stable ids are set up.
     */
    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    /**
     * Maps div_ui_type to a row shape: MC is 0, MS is 1, A2 is 2 and A3 is 3. Any other value, a
     * missing key or an error falls through to result, which stays 0, so an A1 section from the
     * first list is drawn as an MC row. These four numbers must match the branches in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        try {
            // get followed by toString also accepts a non-string value, so a numeric div_ui_type
            // is compared by its text.
            String uiType = sortedItems.getJSONObject(position).get("div_ui_type").toString();
            if (uiType.equals("MC")) {
                return 0;
            }
            if (uiType.equals("MS")) {
                return 1;
            }
            if (uiType.equals("A2")) {
                return 2;
            }
            if (uiType.equals("A3")) {
                return 3;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Binds each row according to its holder class. Each branch starts a thread whose only work is
     * to post back through runOnUiThread, so the views are set on the UI thread some time after
     * this call returns. Every bind creates a fresh horizontal LinearLayoutManager and child
     * adapter, so a recycled holder drops its previous child list. position is captured as final
     * and reused by all click handlers of the row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageTextViewHolder) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageTextViewHolder) holder).title.setText(divTitles[position]);
                            ((ImageTextViewHolder) holder).moreText.setText("更多");
                            // set the layout manager
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
                            // set the orientation
                            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            // set layout to recyclerview
                            ((ImageTextViewHolder) holder).recycler.setLayoutManager(horizontalLayoutManager);
                            // Starts as null because the child adapter is built inside a try.
                            // HorizontalCoverAdapter receives the whole section object from
                            // sortedItems, not just its div_item array.
                            HorizontalCoverAdapter adapter = null;
                            try {
                                adapter = new HorizontalCoverAdapter(activity, context, tabType, sortedItems.getJSONObject(position));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((ImageTextViewHolder) holder).recycler.setAdapter(adapter);
                            // A cover click records the tab and row in appValue, takes the clicked
                            // string as bookId, shows the mask and loading overlays and starts the
                            // book lookup chain. The overlays stay up until a step of that chain
                            // hides them.
                            adapter.listener = new HorizontalCoverAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(String item) {
                                    appValue.selectedTabType = Integer.parseInt(tabType);
                                    appValue.selectedPosition = position;
                                    appValue.bookId = String.valueOf(item);
                                    appValue.maskView.setVisibility(View.VISIBLE);
                                    appValue.loadingView.setVisibility(View.VISIBLE);
                                    // call api /ShowStoreProduct
                                    requestBookDetail(HomeAdapter.this, context);
                                }
                            };
                            ((ImageTextViewHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(logTag, divTitles[position] + " 更多" + divIds[position]);
                                    appValue.selectedTabType = Integer.parseInt(tabType);
                                    appValue.selectedPosition = position;
                                    appValue.maskView.setVisibility(View.VISIBLE);
                                    appValue.loadingView.setVisibility(View.VISIBLE);
                                    // When Constants.TRUE holds, the see-more page opens at once
                                    // from the section already in sortedItems, which is stored as
                                    // appValue.selectedItem. Otherwise requestIndexDiv fetches the
                                    // section from IndexDiv first and stores the first entry of
                                    // its list instead.
                                    if (Constants.TRUE) {
                                        try {
                                            appValue.selectedItem = sortedItems.getJSONObject(position);
                                        } catch (JSONException e) {
                                            // If the section cannot be read, selectedItem keeps
                                            // its earlier value and the page still opens.
                                            e.printStackTrace();
                                        }
                                        // Passes the row's title, subtitle, div_type and div_id.
                                        // The third argument here is the literal "1", where
                                        // requestIndexDiv passes the tab key.
                                        FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.HomeFragment, HomeSeeMoreFragment.newInstance(divTitles[position],
                                                divSubTitles[position], "1", divTypes[position], divIds[position], "999999999"), HomeSeeMoreFragment.getPageType());
                                    } else {
                                        // The tab key goes through Integer.parseInt and back to
                                        // text, so "2" stays "2", while a non-numeric key throws
                                        // before any request is made.
                                        requestIndexDiv(HomeAdapter.this, context, String.valueOf(Integer.parseInt(tabType)), position);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        } else if (holder instanceof ImageTextAllViewHolder) {
            // Same steps as the MC branch, but the row is an ImageTextAllViewHolder and the child
            // list an ImageTextAdapter, whose listener field is itemClickListener rather than
            // listener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageTextAllViewHolder) holder).title.setText(divTitles[position]);
                            ((ImageTextAllViewHolder) holder).moreText.setText("更多");
                            // set the layout manager
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
                            // set the orientation
                            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            // set layout to recyclerview
                            ((ImageTextAllViewHolder) holder).recycler.setLayoutManager(horizontalLayoutManager);
                            ImageTextAdapter adapter = null;
                            try {
                                adapter = new ImageTextAdapter(activity, context, tabType, sortedItems.getJSONObject(position));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((ImageTextAllViewHolder) holder).recycler.setAdapter(adapter);
                            // Item clicks take the same route as cover clicks in the MC row:
                            // record the selection, set bookId and start requestBookDetail.
                            adapter.itemClickListener = new ImageTextAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(String item) {
                                    appValue.selectedTabType = Integer.parseInt(tabType);
                                    appValue.selectedPosition = position;
                                    appValue.bookId = String.valueOf(item);
                                    appValue.maskView.setVisibility(View.VISIBLE);
                                    appValue.loadingView.setVisibility(View.VISIBLE);
                                    // call api /ShowStoreProduct
                                    requestBookDetail(HomeAdapter.this, context);
                                }
                            };
                            ((ImageTextAllViewHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(logTag, divTitles[position] + " 更多 " + divIds[position]);
                                    appValue.selectedTabType = Integer.parseInt(tabType);
                                    appValue.selectedPosition = position;
                                    appValue.maskView.setVisibility(View.VISIBLE);
                                    appValue.loadingView.setVisibility(View.VISIBLE);
                                    // Identical to the more link of the MC row, including the
                                    // Constants.TRUE choice between opening the page directly and
                                    // calling requestIndexDiv.
                                    if (Constants.TRUE) {
                                        try {
                                            appValue.selectedItem = sortedItems.getJSONObject(position);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.HomeFragment, HomeSeeMoreFragment.newInstance(divTitles[position],
                                                divSubTitles[position], "1", divTypes[position], divIds[position], "999999999"), HomeSeeMoreFragment.getPageType());
                                    } else {
                                        requestIndexDiv(HomeAdapter.this, context, String.valueOf(Integer.parseInt(tabType)), position);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        } else if (holder instanceof ImageViewHolder) {
            // A2 rows show only the child list: the title header layout is hidden. Each item click
            // is resolved through the item's JSON instead of being a book id directly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageViewHolder) holder).layout.setVisibility(View.GONE);
                            // set the layout manager
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
                            // set the orientation
                            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            // set layout to recyclerview
                            ((ImageViewHolder) holder).recycler.setLayoutManager(horizontalLayoutManager);
                            // The sort by item weight runs on the UI thread at every bind, and its
                            // result replaces divItems[position]. BookCoverAdapter is given this
                            // array, and the click handler looks indexes up in divItems[position],
                            // so both refer to the same order.
                            divItems[position] = MyGlobalValue.sortJsonByIntKey(divItems[position], "weight", true);
                            BookCoverAdapter adapter = new BookCoverAdapter(activity, context, tabType, divItems[position]);
                            ((ImageViewHolder) holder).recycler.setAdapter(adapter);
                            adapter.listener = new BookCoverAdapter.ItemClickListener() {
                                // The callback passes a position as a string, which is parsed with
                                // Integer.parseInt on each lookup. A null or non-numeric value
                                // throws NumberFormatException and ends in the general catch
                                // without any action.
                                @Override
                                public void onItemClick(String index) {
                                    try {
                                        // title is read before anything else, so an item without a
                                        // title key throws and does nothing, even when it has a
                                        // protocol or url.
                                        String title = divItems[position].getJSONObject(Integer.parseInt(index)).getString("title");
                                        // Maps the tab key to its section label for the tracking
                                        // path. A key outside "0" to "3" leaves sectionName at its
                                        // previous value, which starts empty.
                                        switch (tabType) {
                                            case "0":
                                                sectionName = "首頁";
                                                break;
                                            case "1":
                                                sectionName = "讀小說";
                                                break;
                                            case "2":
                                                sectionName = "出版創作";
                                                break;
                                            case "3":
                                                sectionName = "有聲書";
                                                break;
                                        }
                                        if (index != null) {
                                            // An item is a book when protocol is non-empty, and a
                                            // link when protocol is empty and url is non-empty.
                                            // With both empty, nothing happens. A missing protocol
                                            // or url key throws JSONException, which is only
                                            // printed.
                                            if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("protocol").toString().length() > 0) {
                                                appValue.selectedTabType = Integer.parseInt(tabType);
                                                appValue.selectedPosition = position;
                                                appValue.maskView.setVisibility(View.VISIBLE);
                                                appValue.loadingView.setVisibility(View.VISIBLE);
                                                // The protocol text is used as the book id for the
                                                // ShowStoreProduct lookup.
                                                appValue.bookId = divItems[position].getJSONObject(Integer.parseInt(index)).getString("protocol");
                                                // call api /ShowStoreProduct
                                                requestBookDetail(HomeAdapter.this, context);
                                            } else if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("url").toString().length() > 0) {
                                                // indexOf matches http anywhere in the url, not only
                                                // as a prefix. A url without it is ignored with no
                                                // message.
                                                if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("url").toString().indexOf("http") != -1) {
                                                    // Builds the screen path from sectionName, the row
                                                    // title and the item title. Example: tab "1", row
                                                    // title T and item title X give 市集/讀小說/廣告/T/X.
                                                    GaTracker.trackScreenView(context, "市集/" + sectionName + "/廣告"
                                                            + "/" + divTitles[position] + "/" + title);
                                                    // The overlays are shown before showWebPage is
                                                    // handed the url.
                                                    appValue.maskView.setVisibility(View.VISIBLE);
                                                    appValue.loadingView.setVisibility(View.VISIBLE);
                                                    appValue.showWebPage(divItems[position].getJSONObject(Integer.parseInt(index)).getString("url"));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                    });
                }
            }).start();
        } else if (holder instanceof MarketingImageViewHolder) {
            // Same as the A2 branch, but with a MarketingAdapter, whose listener field is
            // itemClickListener, and one more protocol case.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MarketingImageViewHolder) holder).layout.setVisibility(View.GONE);
                            // set the layout manager
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
                            // set the orientation
                            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            // set layout to recyclerview
                            ((MarketingImageViewHolder) holder).recycler.setLayoutManager(horizontalLayoutManager);
                            divItems[position] = MyGlobalValue.sortJsonByIntKey(divItems[position], "weight", true);
                            MarketingAdapter adapter = new MarketingAdapter(activity, context, tabType, divItems[position]);
                            ((MarketingImageViewHolder) holder).recycler.setAdapter(adapter);
                            adapter.itemClickListener = new MarketingAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(String index) {
                                    try {
                                        // As in the A2 row, a missing title key stops the click
                                        // before protocol or url is looked at.
                                        String title = divItems[position].getJSONObject(Integer.parseInt(index)).getString("title");
                                        switch (tabType) {
                                            case "0":
                                                sectionName = "首頁";
                                                break;
                                            case "1":
                                                sectionName = "讀小說";
                                                break;
                                            case "2":
                                                sectionName = "出版創作";
                                                break;
                                            case "3":
                                                sectionName = "有聲書";
                                                break;
                                        }
                                        if (index != null) {
                                            if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("protocol").toString().length() > 0) {
                                                appValue.selectedTabType = Integer.parseInt(tabType);
                                                appValue.selectedPosition = position;
                                                appValue.maskView.setVisibility(View.VISIBLE);
                                                appValue.loadingView.setVisibility(View.VISIBLE);
                                                // The protocol upoint does not name a book: it
                                                // selects the mine tab through openHomeTab instead.
                                                // selectedTabType, selectedPosition and the overlays
                                                // have already been set above in either case.
                                                if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("protocol").toString().equals("upoint")) {
                                                    openHomeTab(HomeAdapter.this);
                                                } else {
                                                    // Any other non-empty protocol is taken as a book
                                                    // id.
                                                    appValue.bookId = divItems[position].getJSONObject(Integer.parseInt(index)).getString("protocol").toString();
                                                    // call api /ShowStoreProduct
                                                    requestBookDetail(HomeAdapter.this, context);
                                                }
                                            } else if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("url").toString().length() > 0) {
                                                // Same link handling as the A2 row: the url must
                                                // contain http somewhere, and the click is tracked
                                                // before showWebPage.
                                                if (divItems[position].getJSONObject(Integer.parseInt(index)).getString("url").toString().indexOf("http") != -1) {
                                                    GaTracker.trackScreenView(context, "市集/" + sectionName + "/廣告"
                                                            + "/" + divTitles[position] + "/" + title);
                                                    appValue.maskView.setVisibility(View.VISIBLE);
                                                    appValue.loadingView.setVisibility(View.VISIBLE);
                                                    appValue.showWebPage(divItems[position].getJSONObject(Integer.parseInt(index)).getString("url"));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Inflates one of four layouts by view type and wraps it in the matching holder.
     * getItemViewType only returns 0 to 3, so the final null is not reached for the types this
     * adapter produces. attachToRoot is false because the RecyclerView attaches the row, while
     * parent still supplies layout parameters.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_mc, parent, false);
            return new ImageTextViewHolder(inflatedView);
        } else if (viewType == 1) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_ms, parent, false);
            return new ImageTextAllViewHolder(inflatedView);
        } else if (viewType == 2) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_a2, parent, false);
            return new ImageViewHolder(inflatedView);
        } else if (viewType == 3) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_a3, parent, false);
            return new MarketingImageViewHolder(inflatedView);
        }
        return null;
    }

    /**
     * First step of the book lookup chain: asks ShowStoreProduct for appValue.bookId, which the
     * caller must set first. On status 200 it stores the reply as bookDetailJson, logs a tracking
     * event and calls requestBookChapters.
     */
    static void requestBookDetail(final HomeAdapter adapter, final Context context){
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "id" };

            }
            @Override
            public String[] getParamValues(){
                return new String[]{ adapter.appValue.bookId };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject data = new JSONObject(response);
                        // status is compared as text, so both a numeric 200 and the string "200"
                        // pass.
                        if (data.get("status").toString().equals("200")) {
                            Log.d(adapter.logTag, "content : " + response);
                            // Later steps read bookDetailJson: requestMyShelf takes contenttype,
                            // requestScore takes writer_account and id, and requestForumList takes
                            // imgcover.
                            adapter.appValue.bookDetailJson = data;
                            String type = "";
                            // The label comes from the book's own contenttype, not from the tab.
                            // An unknown value leaves it empty.
                            switch (data.get("contenttype").toString()) {
                                case "1":
                                    type = "讀小說";
                                    break;
                                case "2":
                                    type = "出版創作";
                                    break;
                                case "3":
                                    type = "有聲書";
                                    break;
                            }
                            String trackingPath;
                            // Tab "0" always tracks 市集/首頁, and other tabs track 市集/ plus the label
                            // plus /主頁. Example: a book with contenttype "3" opened from tab "2"
                            // gives 市集/有聲書/主頁.
                            if (!adapter.tabType.equals("0")) {
                                trackingPath = "市集/" + type + "/" + "主頁";
                            } else {
                                trackingPath = "市集/" + "首頁";
                            }
                            // The last argument joins the label with main_category, sub_category
                            // and title. A missing key throws JSONException, which skips
                            // requestBookChapters and leaves the overlays shown.
                            GaTracker.trackEvent(context, "作品頁來源", "首頁、頻道主頁", trackingPath, "市集/" + type + "/作品頁/" + data.get("main_category").toString() + "/" + data.get("sub_category").toString() + "/" + data.get("title").toString());
                            // call api /ShowStoreProductChapter
                            requestBookChapters(adapter, context);
                        }else{
                            // A non-200 status also hides progressView before hideLoadingViews.
                            Toast.makeText(adapter.activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                            adapter.appValue.progressView.setVisibility(View.GONE);
                            adapter.appValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The ApiRequestTask returned by setRequestType("0") gets the login token as its cookie
        // and runs on AsyncTask's thread pool, alongside any other tasks started there.
        ApiRequestTask task = requestTask.setRequestType("0");
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProduct");
    }

    /**
     * Score lookup for a book. It sends type "2" and the given id, and stores the reply in
     * ratingJson.
     */
    static void requestScore(final HomeAdapter adapter, final Context context, final String bookId){
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "type", "id" };

            }
            @Override
            public String[] getParamValues(){
                return new String[]{ "2", bookId };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        Log.d(adapter.logTag, "20180503 content " + bookId + " : " + response);
                        JSONObject data = new JSONObject(response);
                        // On 200 the reply becomes ratingJson. Both branches after it end in
                        // requestForumList, either directly or through requestAccountData.
                        if (data.get("status").toString().equals("200")) {
                            Log.d(adapter.logTag, "20180503 content : " + response);
                            // The writer_account from the book detail decides the next step. A
                            // non-empty account fetches that writer's AccountData, which is stored
                            // into writerInfo before the forum request.
                            adapter.appValue.ratingJson = data;
                            // bookDetailJson must hold writer_account. If it is absent, get throws
                            // JSONException, which is only printed, so neither the forum request
                            // nor hideLoadingViews runs.
                            Log.d(adapter.logTag, "20180425 writer_account : " + adapter.appValue.bookDetailJson.get("writer_account").toString());
                            if (!adapter.appValue.bookDetailJson.get("writer_account").toString().equals("")) {
                                requestAccountData(adapter, adapter.activity, adapter.appValue.bookDetailJson.get("writer_account").toString());
                            } else {
                                // writerInfo is cleared when there is no writer account, so
                                // account data from an earlier lookup is not carried into this
                                // book's page.
                                adapter.appValue.writerInfo = null;
                                // Forum type "3", this book's id and a page size of "10";
                                // requestAccountData calls it with the same arguments.
                                requestForumList(adapter, context, "3", adapter.appValue.bookDetailJson.getString("id") + "", "10");
                            }
                        }else{
                            // A non-200 score reply stops the chain here, before the forum list or
                            // the book page.
                            Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            adapter.appValue.hideLoadingViews();
                        }
                    }else{
                        Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        requestTask.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/Score");
    }

    /**
     * Fetches one section from IndexDiv for the see-more page. Values come from the adapter's
     * arrays at position, with the literals "999999999" for data_size and "2" for platform. On 200
     * the first entry of list becomes selectedItem and HomeSeeMoreFragment opens with the tab key.
     * An empty list makes getJSONObject(0) throw, so the page does not open.
     */
    static void requestIndexDiv(final HomeAdapter adapter, final Context context, final String tabTypeText, final int position) {
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{ "contenttype", "div_type", "div_id", "data_size", "platform" };

            }
            @Override
            public String[] getParamValues(){
                return new String[]{ tabTypeText, adapter.divTypes[position], adapter.divIds[position], "999999999", "2" };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject data = new JSONObject(response);
                        if (data.get("status").toString().equals("200")) {
                            adapter.appValue.selectedItem = data.getJSONArray("list").getJSONObject(0);
                            FragmentUtils.FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.HomeFragment, HomeSeeMoreFragment.newInstance(adapter.divTitles[position], adapter.divSubTitles[position], tabTypeText,  adapter.divTypes[position], adapter.divIds[position], "999999999"), HomeSeeMoreFragment.getPageType());
                        }else{
                            Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask task = requestTask.setRequestType("0");
        // The timeout and no-data callbacks only write a log line.
        task.timeoutCallback = new ApiRequestTask.TimeoutCallback() {
            @Override
            public void onTimeout(){
                Log.d(adapter.logTag, "timeout 要做的事情，按確定後要做的事情");
            }
        };
        task.noDataListener = new ApiRequestTask.OnNoDataListener() {
            @Override
            public void onNoData(){
                Log.d(adapter.logTag, "取不到資料或回傳是 null 要做的事情");
            }
        };
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/IndexDiv");
    }

    /**
     * Forum list request. A 200 reply stores the list in commentArray, hides the progress view and
     * opens the book information page.
     */
    static void requestForumList(final HomeAdapter adapter, final Context context, final String type, final String id, final String amountPerPage){
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "type", "writer_account", "id", "amount_per_page", "page" };

            }
            @Override
            public String[] getParamValues(){
                // writer_account is filled from appValue.account, the signed-in member, not from
                // the book's writer, and page is always "1".
                return new String[]{ type, adapter.appValue.account, id, amountPerPage, 1 + "" };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject data;
                        // A blank body is replaced by a 200 reply with an empty list, so the book
                        // page still opens, with no comments.
                        if (response.trim().length() > 0) {
                            data = new JSONObject(response);
                        } else {
                            data = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        if (data.get("status").toString().equals("200")) {
                            Log.d(adapter.logTag, "content : " + response);
                            JSONArray otherDiscuss = data.getJSONArray("list");
                            // commentArray is replaced, not appended to, so comments from an
                            // earlier book do not remain.
                            adapter.appValue.commentArray = otherDiscuss;
                            adapter.appValue.progressView.setVisibility(View.GONE);
                            // An empty account is sent as GUEST. A null account is passed as null,
                            // because "".equals(null) is false. The cover comes from
                            // bookDetailJson.imgcover.
                            adapter.appValue.openBookDetail(adapter.appValue.bookId, "".equals(adapter.appValue.account) ? "GUEST" : adapter.appValue.account, adapter.appValue.bookDetailJson.get("imgcover").toString(), PageTypes.PageType.HomeFragment, BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
                        }else{
                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            adapter.appValue.hideLoadingViews();
                        }
                    }else{
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask task = requestTask.setRequestType("0");
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/Forum");
    }

    /**
     * Second step: asks ShowStoreProductChapter for the chapters of bookId, ordered by chapter,
     * with the member account or an empty one.
     */
    static void requestBookChapters(final HomeAdapter adapter, final Context context){
        String init = "";
        // A null or empty account becomes "", so the request always carries an account value. The
        // final copy tempAccount is what the anonymous provider captures.
        if (adapter.appValue.account != null && !adapter.appValue.account.equals("")) {
            init = adapter.appValue.account;
        }
        final String tempAccount = init;
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "id", "order_by", "account" };

            }
            @Override
            public String[] getParamValues(){
                Log.d(adapter.logTag, "" + (adapter.appValue.account == null));
                return new String[]{ adapter.appValue.bookId, "chapter", tempAccount };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject data = new JSONObject(response);
                        // setBookInfo receives the reply before its status is checked, so a
                        // non-200 reply is stored too.
                        adapter.appValue.setBookInfo(data);
                        Log.d(adapter.logTag, "status : " + data.get("status").toString());
                        if (data.get("status").toString().equals("200")) {
                            // With a non-empty login token the chain goes through member
                            // AccountData and MyShelf, then Score. Without one it goes straight to
                            // Score. Both routes continue the same way from requestScore.
                            if (adapter.appValue.loginToken != null && !"".equals(adapter.appValue.loginToken)) {
                                // get member's account information  call api /AccountData
                                requestMemberAccount(adapter, context);
                            } else {
                                requestScore(adapter, context, adapter.appValue.bookId);
                            }
                        }else{
                            Toast.makeText(adapter.activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                            adapter.appValue.progressView.setVisibility(View.GONE);
                            adapter.appValue.hideLoadingViews();
                        }
                    }else{
                        Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask task = requestTask.setRequestType("0");
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * AccountData lookup for the book's writer. A 200 reply goes into writerInfo and then moves
     * on to the forum request.
     */
    static void requestAccountData(final HomeAdapter adapter, final Context context, final String writerAccount){
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "account", "action" };

            }
            @Override
            public String[] getParamValues(){
                return new String[]{ writerAccount, "select" };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject data = new JSONObject(response);
                        if (data.get("status").toString().equals("200")) {
                            Log.d(adapter.logTag, "20180425 content : " + response);
                            adapter.appValue.writerInfo = data;
                            Log.d(adapter.logTag, "20180724 1");
                            // Continues with the same forum arguments as the branch in
                            // requestScore for books without a writer account.
                            requestForumList(adapter, context, "3", adapter.appValue.bookDetailJson.getString("id") + "", "10");
                        }else{
                            Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            adapter.appValue.hideLoadingViews();
                        }
                    }else{
                        Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask task = requestTask.setRequestType("0");
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/AccountData");
    }

    /**
     * AccountData lookup for the signed-in member. A 200 reply goes into contentJson and then
     * moves on to the shelf request.
     */
    static void requestMemberAccount(final HomeAdapter adapter, final Context context){
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "account", "action" };

            }
            @Override
            public String[] getParamValues(){
                // Reached only from requestBookChapters with a non-empty login token. The account
                // is sent as it is, without the empty-string substitution used there.
                return new String[]{ adapter.appValue.account, "select" };
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject data = new JSONObject(response);
                        if (data.get("status").toString().equals("200")) {
                            Log.d(adapter.logTag, "content : " + response);
                            // contentJson holds the member's own AccountData, separate from
                            // writerInfo, which holds the writer's.
                            adapter.appValue.contentJson = data;
                            requestMyShelf(adapter, context);
                        }else{
                            Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            adapter.appValue.hideLoadingViews();
                        }
                    }else{
                        Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask task = requestTask.setRequestType("0");
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/AccountData");
    }

    /**
     * Gets the member's shelf for the book's content type. On 200 the list becomes
     * purchaseJsonArray and the chain moves to requestScore.
     */
    static void requestMyShelf(final HomeAdapter adapter, final Context context){
        ApiRequestTask requestTask = new ApiRequestTask(context , MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames(){
                return new String[]{ "account", "contenttype" };

            }
            @Override
            public String[] getParamValues(){
                try {
                    // Concatenating with "" turns a null account into the text "null". If
                    // bookDetailJson has no contenttype, the provider returns null instead of an
                    // array.
                    return new String[]{ adapter.appValue.account + "", adapter.appValue.bookDetailJson.getString("contenttype") + "" };
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        Log.d(adapter.logTag, "content : " + response);
                        JSONObject data = new JSONObject(response);
                        if (data.get("status").toString().equals("200")) {
                            JSONArray myShelfs = data.getJSONArray("list");
                            adapter.appValue.purchaseJsonArray = myShelfs;
                            requestScore(adapter, context, adapter.appValue.bookId);
                        } else {
                            // Toasts in this listener use MyGlobalValue.getActivity() rather than
                            // adapter.activity.
                            Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            adapter.appValue.hideLoadingViews();
                        }
                    }else{
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        adapter.appValue.hideLoadingViews();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask task = requestTask.setRequestType("0");
        task.cookie = adapter.appValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/MyShelf");
    }

    /**
     * Marks the mine tab as selected: its icon switches to the "on" drawable and its text turns
     * orange, while the other four are reset to black. With a member token it goes to the
     * subscription query. Without a token and with network, it opens login and records the page to
     * go to afterwards. Offline, it shows the network overlay and leaves a handler to retry.
     */
    static void openHomeTab(final HomeAdapter adapter) {
        // Add color to icon and text
        int black = adapter.activity.getResources().getColor(R.color.black);
        int orange = adapter.activity.getResources().getColor(R.color.orange);
        // All five icons and texts are set on each call, so whichever tab was selected before is
        // cleared without having to know which one it was.
        adapter.appValue.homeIcon.setImageResource(R.drawable.icon_store);
        adapter.appValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
        adapter.appValue.createIcon.setImageResource(R.drawable.icon_create);
        adapter.appValue.messageIcon.setImageResource(R.drawable.icon_message);
        adapter.appValue.mineIcon.setImageResource(R.drawable.icon_mineon);
        adapter.appValue.homeText.setTextColor(black);
        adapter.appValue.bookcaseText.setTextColor(black);
        adapter.appValue.createText.setTextColor(black);
        adapter.appValue.messageText.setTextColor(black);
        adapter.appValue.mineText.setTextColor(orange);
        // A member counts as signed in when loginToken is non-null and non-empty, the same test
        // requestBookChapters uses.
        if (adapter.appValue.loginToken != null && !"".equals(adapter.appValue.loginToken))  {
            // This branch casts adapter.context to MainActivity, and the login branches cast
            // adapter.activity. Each path therefore needs that object to be a MainActivity.
            if (Constants.TRUE) {
                ((MainActivity)adapter.context).queryServiceSubscription(adapter.context, "0", adapter.activity, PageTypes.PageType.HomeFragment);
            } else {
                FragmentUtils.FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.HomeFragment, UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageType());
            }
        } else if (adapter.appValue.isNetworkAvailable(adapter.activity) == true) {
            adapter.appValue.pendingPage = PageTypes.PageType.UserInformation_v1_ReserveValue;
            ((MainActivity)adapter.activity).openLoginFragment();
        } else {
            // Offline, a handler is left in appValue for other code to message. On message 1001 it
            // sets loadingFlag. If the network is back, it hides the loading view and opens login
            // with the same pendingPage; if not, it shows progressView for 300 ms. Other message
            // codes are ignored.
            adapter.appValue.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        adapter.appValue.loadingFlag = true;
                        if (adapter.appValue.isNetworkAvailable(adapter.activity) == true) {
                            adapter.appValue.loadingView.setVisibility(View.GONE);
                            adapter.appValue.pendingPage = PageTypes.PageType.UserInformation_v1_ReserveValue;
                            ((MainActivity)adapter.activity).openLoginFragment();
                        } else {
                            adapter.appValue.progressView.setVisibility(View.VISIBLE);
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.appValue.progressView.setVisibility(View.GONE);
                                }
                            }, 300);
                        }
                    }
                }
            };
            // The loading view stays visible until that message arrives and finds the network
            // available.
            adapter.appValue.loadingView.setVisibility(View.VISIBLE);
        }
        // In every branch, loadingFlag is set true 300 ms after the call, on the looper of the
        // calling thread. openHomeTab must therefore run on a thread with a Looper, such as the UI
        // thread from which the A3 item click reaches it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.appValue.loadingFlag = true;
            }
        }, 300);
    }
}
