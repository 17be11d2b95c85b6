/*
 * Shows a single-selection list of category rows and, when a row is tapped, loads three product
 * lists for that category one after another before switching to the category page. Binding goes
 * through a worker thread that hands the work straight back to the UI thread, so all view updates
 * and click handling run there. The selectedStates list records which row is highlighted, and a
 * click clears any other highlighted row before marking the tapped one. The tap then waits 300 ms,
 * shows the shared loading mask, and, only while a NovelCategoryMainFragment is current, chains
 * three ApiRequestTask calls whose results are stored on the fragment's application object. Each
 * step starts the next only after its own response parses with status 200, and any break in the
 * chain hides the mask again.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseData;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class NovelCategoryMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "NovelCategoryMainAdapter";
    private Activity activity;
    private Context context;
    /**
     * Holds the most recently inflated row view. onCreateViewHolder overwrites it on every call,
     * so it does not belong to any particular row.
     */
    private View itemView;
    /**
     * The only value getItemViewType returns and the only case onCreateViewHolder handles.
     */
    private final int defaultType = 0;
    private String title;
    /**
     * Row data. A row displays a book's url and cover fields, and a click uses its name as the
     * category request value and its url as the category id for the next page.
     */
    private ArrayList<BookCaseData.Shelf.Book> items;
    /**
     * Highlight flag per row index, read while binding and rewritten by the click handler. Once
     * any click has run, at most one entry is true, because a click clears every true entry before
     * setting its own.
     */
    private List<Boolean> selectedStates = new ArrayList<>();
    /**
     * Passed unchanged to NovelCategoryFragment.newInstance when the request chain completes.
     */
    private String sourceKey;

    /**
     * Shared application state supplying the mask, loading view and fragment manager used during a
     * click.
     */
    private MyGlobalValue app;

    /**
     * The activity's Application is cast to MyGlobalValue, so that cast throws ClassCastException
     * unless the app's application class is MyGlobalValue. items must be non-null because its size
     * is read right away.
     */
    public NovelCategoryMainAdapter(Activity activity, Context context, String title, ArrayList<BookCaseData.Shelf.Book> items, String sourceKey) {
        this.activity = activity;
        this.context = context;
        this.title = title;
        this.items = items;
        this.sourceKey = sourceKey;
        this.app = (MyGlobalValue) activity.getApplication();

        // The bound is inclusive, so 3 items add 4 false flags (indexes 0 to 3). Binding reads
        // only indexes 0 to items.size() - 1.
        for (int i =0; i<=items.size(); i++) {
            selectedStates.add(false);
        }
    }

    @Override
    public int getItemCount() {
        Log.d(tag,""+this.items);
        // The row count comes from items, not from selectedStates.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return defaultType;
    }

    /**
     * Only CategoryViewHolder rows are bound. The new thread does nothing except post the binding
     * through runOnUiThread, so text, colours and the listener are applied shortly after this
     * method returns rather than during it.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CategoryViewHolder) holder).titleText.setText(items.get(position).url);
                            ((CategoryViewHolder) holder).subtitleText.setText(items.get(position).cover);
                            // Selected rows get orange text and the orange rounded background, and
                            // the rest get black text and the line background. A rebind triggered
                            // by notifyItemRangeChanged therefore repaints the highlight from the
                            // flag.
                            if(selectedStates.get(position)){
                                ((CategoryViewHolder) holder).titleText.setTextColor(activity.getResources().getColor(R.color.orange));
                                ((CategoryViewHolder) holder).rootLayout.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_orange);
                            } else {
                                ((CategoryViewHolder) holder).titleText.setTextColor(activity.getResources().getColor(R.color.black));
                                ((CategoryViewHolder) holder).rootLayout.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);
                            }

                            ((CategoryViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // position is the value captured when this row was bound, and
                                    // it indexes both items and selectedStates in the click flow.
                                    Log.d(tag, "按鈕事件："+items.get(position).name);

                                    // Tapping an already selected row skips the reset and goes
                                    // straight to the delayed load. Otherwise, for example with
                                    // row 2 selected and row 5 tapped, flag 2 is set false and row
                                    // 2 rebound, then flag 5 is set true and row 5 rebound.
                                    if (!selectedStates.get(position)) {
                                        for (int i = 0; i < selectedStates.size(); i++) {
                                            if (selectedStates.get(i)) {
                                                selectedStates.set(i, false);
                                                notifyItemRangeChanged(i, 1);
                                            }
                                        }
                                        selectedStates.set(position, true);
                                        notifyItemRangeChanged(position, 1);
                                    }

                                    // new Handler() attaches to the current thread's looper.
                                    // onClick runs on the UI thread, so the delayed runnable also
                                    // runs there and may touch views.
                                    Handler handler = new Handler();
                                    Runnable delayRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The mask and loading view stay visible until a
                                            // failure path calls hideLoading. The successful path
                                            // leaves them visible when it switches pages.
                                            app.maskView.setVisibility(View.VISIBLE);
                                            app.loadingView.setVisibility(View.VISIBLE);

                                            // If the fragment in fragment_layout is not a
                                            // NovelCategoryMainFragment, no request is sent and
                                            // the mask shown above stays visible.
                                            if (app.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof NovelCategoryMainFragment) {
                                                NovelCategoryMainFragment fragment = (NovelCategoryMainFragment)app.fragmentManager.findFragmentById(R.id.fragment_layout);

                                                // These final locals are captured by the anonymous
                                                // ParamsProvider and ResponseListener classes below.
                                                // categoryTag and categoryId are read from the row
                                                // when the delayed runnable runs, not at click time.
                                                final Context context = NovelCategoryMainAdapter.this.context;
                                                final String categoryTag = items.get(position).name;
                                                final String categoryId = items.get(position).url;
                                                // The three requests in the chain use the same names
                                                // and values except the second value, which is 1
                                                // here, 2 for the second request and 5 for the
                                                // third.
                                                ApiRequestTask taskBookList = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                    @Override
                                                    public String[] getParamNames() {
                                                        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
                                                    }

                                                    @Override
                                                    public String[] getParamValues() {
                                                        return new String[]{"1", "1", "10", "1", categoryTag, "2"};
                                                    }
                                                });
                                                taskBookList.responseListener = new ApiRequestTask.ResponseListener() {
                                                    @Override
                                                    public void onResponse(String string) {
                                                        // bookListDone turns true only after the second
                                                        // request has been launched. The finally block
                                                        // relies on it, so any earlier exit (null response,
                                                        // non-200 status, missing list, parse error) hides
                                                        // the loading mask.
                                                        boolean bookListDone = false;
                                                        try {

                                                            // A null response shows the connection toast. A
                                                            // parsed response whose status is not 200 shows the
                                                            // generic error toast.
                                                            if (string != null) {
                                                                final JSONObject jsonObject = new JSONObject(string);
                                                                // get("status").toString() makes a numeric 200 and
                                                                // the string "200" compare the same. A missing
                                                                // status key throws JSONException and ends the
                                                                // chain.
                                                                if (jsonObject.get("status").toString().equals("200")) {
                                                                    try {
                                                                        JSONArray listArray = jsonObject.getJSONArray("list");
                                                                        // An empty list is replaced by a newly built object
                                                                        // with status 200 and an empty list, and otherwise
                                                                        // the whole response is stored. Either way
                                                                        // type1ListJson is set before the second request
                                                                        // starts. A missing list key throws JSONException,
                                                                        // so bookListDone stays false.
                                                                        if (listArray.length() == 0) {
                                                                            fragment.app.type1ListJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                        } else {
                                                                            fragment.app.type1ListJson = jsonObject;
                                                                        }

                                                                        // The second request is launched only from inside
                                                                        // the first one's successful response, so the three
                                                                        // calls never overlap.
                                                                        ApiRequestTask taskProductList = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                                            @Override
                                                                            public String[] getParamNames() {
                                                                                return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
                                                                            }

                                                                            @Override
                                                                            public String[] getParamValues() {
                                                                                return new String[]{"1", "2", "10", "1", categoryTag, "2"};
                                                                            }
                                                                        });
                                                                        taskProductList.responseListener = new ApiRequestTask.ResponseListener() {
                                                                            @Override
                                                                            public void onResponse(String string) {
                                                                                // This plays the same role as bookListDone, one step
                                                                                // later: it is set only once the third request has
                                                                                // been launched.
                                                                                boolean productListDone = false;
                                                                                try {

                                                                                    if (string != null) {
                                                                                        final JSONObject jsonObject = new JSONObject(string);
                                                                                        if (jsonObject.get("status").toString().equals("200")) {
                                                                                            try {
                                                                                                JSONArray listArray = jsonObject.getJSONArray("list");
                                                                                                // This is the same empty-list substitution as the
                                                                                                // first step, written to type2ListJson.
                                                                                                if (listArray.length() == 0) {
                                                                                                    fragment.app.type2ListJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                                                } else {
                                                                                                    fragment.app.type2ListJson = jsonObject;
                                                                                                }

                                                                                                ApiRequestTask taskCategoryList = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                                                                    @Override
                                                                                                    public String[] getParamNames() {
                                                                                                        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
                                                                                                    }

                                                                                                    @Override
                                                                                                    public String[] getParamValues() {
                                                                                                        return new String[]{"1", "5", "10", "1", categoryTag, "2"};
                                                                                                    }
                                                                                                });
                                                                                                taskCategoryList.responseListener = new ApiRequestTask.ResponseListener() {
                                                                                                    @Override
                                                                                                    public void onResponse(String string) {
                                                                                                        // This is the last step's flag. It becomes true only
                                                                                                        // after the page switch, so a failure here still
                                                                                                        // hides the mask.
                                                                                                        boolean categoryListDone = false;
                                                                                                        try {

                                                                                                            if (string != null) {
                                                                                                                final JSONObject jsonObject = new JSONObject(string);
                                                                                                                if (jsonObject.get("status").toString().equals("200")) {
                                                                                                                    try {
                                                                                                                        JSONArray listArray = jsonObject.getJSONArray("list");
                                                                                                                        // This is the same empty-list substitution, written
                                                                                                                        // to type5ListJson. All three results are therefore
                                                                                                                        // stored before the page changes.
                                                                                                                        if (listArray.length() == 0) {
                                                                                                                            fragment.app.type5ListJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                                                                        } else {
                                                                                                                            fragment.app.type5ListJson = jsonObject;
                                                                                                                        }
                                                                                                                        // Switches from the main category page to a
                                                                                                                        // NovelCategoryFragment for this category, passing
                                                                                                                        // categoryTag, categoryId and sourceKey.
                                                                                                                        FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), NovelCategoryMainFragment.getPageType(), NovelCategoryFragment.newInstance(categoryTag, categoryId, sourceKey), NovelCategoryFragment.getPageType());
                                                                                                                        categoryListDone = true;
                                                                                                                    } catch (JSONException e) {
                                                                                                                        e.printStackTrace();
                                                                                                                    } catch (Exception e) {
                                                                                                                        e.printStackTrace();
                                                                                                                    }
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
                                                                                                        } finally {
                                                                                                            if (!categoryListDone) hideLoading();
                                                                                                        }
                                                                                                    }
                                                                                                };
                                                                                                // The request type is set to "0" and the returned
                                                                                                // task is sent with the application's login token as
                                                                                                // cookie. It runs on the thread-pool executor rather
                                                                                                // than the default serial one.
                                                                                                ApiRequestTask march3task4 = taskCategoryList.setRequestType("0");
                                                                                                march3task4.cookie = fragment.app.loginToken;
                                                                                                march3task4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProductList");
                                                                                                // Set after the third task starts, so this step's
                                                                                                // finally leaves the mask for the third response to
                                                                                                // clear.
                                                                                                productListDone = true;
                                                                                            } catch (JSONException e) {
                                                                                                e.printStackTrace();
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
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
                                                                                } finally {
                                                                                    if (!productListDone) hideLoading();
                                                                                }
                                                                            }
                                                                        };
                                                                        // This sends the second request the same way as the
                                                                        // third. Its response listener was attached above,
                                                                        // before execution begins.
                                                                        ApiRequestTask march3task2 = taskProductList.setRequestType("0");
                                                                        march3task2.cookie = fragment.app.loginToken;
                                                                        march3task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProductList");
                                                                        // Set after the second task starts, so this finally
                                                                        // block does not hide the mask while the chain is
                                                                        // still running.
                                                                        bookListDone = true;

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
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
                                                        } finally {
                                                            if (!bookListDone) hideLoading();
                                                        }
                                                    }
                                                };
                                                ApiRequestTask march3task = taskBookList.setRequestType("0");
                                                march3task.cookie = fragment.app.loginToken;
                                                // Starts the chain. Each tap posts its own delayed
                                                // runnable, so two quick taps send two independent
                                                // chains.
                                                march3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowStoreProductList");
                                            }
                                        }
                                    };
                                    // The request chain begins 300 ms after the tap.
                                    handler.postDelayed(delayRunnable, 300L);
                                }
                            });
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Hides the mask and loading view stored on the application. The fragment's initViews sets
     * app.maskView, so it must have run before a failure reaches here.
     */
    private void hideLoading() {
        app.maskView.setVisibility(View.GONE);
        app.loadingView.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 0 returns null. getItemViewType only returns 0, so the null path
        // is never reached through this adapter.
        switch (viewType) {
            case 0:
                this.itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_novelcategorymain, parent, false);
                return new CategoryViewHolder(this.itemView);
        }
        return null;
    }

    /**
     * Holds the row's clickable container and its two text views, looked up by id in the
     * adapter_novelcategorymain layout.
     */
    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView titleText;
        TextView subtitleText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.adapter_novelcategorymain_all);
            titleText = itemView.findViewById(R.id.adapter_novelcategorymain_textview1);
            subtitleText = itemView.findViewById(R.id.adapter_novelcategorymain_textview2);
        }
    }
}
