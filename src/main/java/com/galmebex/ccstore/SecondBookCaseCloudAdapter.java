/*
 * Shows the logged-in account's cloud bookshelf from globals.shelfBooks, sorted by create_date, as
 * rows with cover, title, author and status badges. The checked and added lists track edit-mode
 * selection and whether a book is already stored locally. In edit mode a tap toggles selection and
 * mirrors it into globals.selectedCount, globals.selectedBookIds and the count labels. Otherwise a
 * tap sets globals.bookId and does one of two things. It either warns about an off-shelf,
 * prohibited book or starts the product-detail request that AddToShelfCallback uses to store the
 * book locally.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * RecyclerView adapter for the account's cloud books in globals.shelfBooks. Per-book data sits in
 * parallel arrays indexed by adapter position. A footer row is added once there are 10 or more
 * books.
 */
public final class SecondBookCaseCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Application object cast from the activity. It holds the shelf data, selection state and
     * shared views that this adapter, the callbacks and the loaders all use.
     */
    MyGlobalValue globals;

    /**
     * activity is used for dialogs, toasts, resources and the application object; context is used
     * for Picasso, toasts and sizing.
     */
    Activity activity;
    Context context;

    private View inflatedView;
    /**
     * Per-row selection flags. reloadBooks sizes them to the book count, and edit-mode taps flip
     * them.
     */
    private List<Boolean> checked;
    /**
     * Per-row flags for books already stored locally. Binding sets them from localBookJson, and a
     * tap sets one before starting an add, so a second tap only shows a toast.
     */
    private List<Boolean> added;
    /**
     * Empty for guests; otherwise the same JSONArray object as globals.shelfBooks.
     */
    private JSONArray books;

    /**
     * Per-row fields copied from each shelf book in reloadBooks. Each array is sized to
     * books.length() and shares its indexes.
     */
    private String[] ids;
    private String[] titles;
    private String[] coverUrls;
    private String[] authors;
    private String[] pendingCovers;
    private String[] pendingTitles;
    private String[] statuses;
    private String[] mainCategories;
    private String[] subCategories;
    private String[] contentTypes;
    private String[] contentRatings;
    private String[] publishTimes;
    /**
     * is_purchase per row. "Y" rows cannot be selected and show the bought label in edit mode.
     */
    private String[] purchased;
    private String[] pendingShelves;
    /**
     * is_shelf per row. "N" together with read_prohibition "Y" gives the default cover, the
     * prohibited badge and a warning dialog on tap.
     */
    private String[] onShelf;
    private String[] readProhibitions;

    /**
     * Handed to globals.selectedBookIds by reference, so clearing and refilling it here also
     * changes what globals holds.
     */
    private List<String> selectedIds;

    public interface ItemClickListener
    {

    }

    private ItemClickListener itemClickListener = null;

    private final String logTag = "SecondBookCaseCloudAdapter";
    /**
     * Row view types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int bookViewType = 0;
    private final int footerViewType = 999;

    /**
     * Footer states compared in onBindViewHolder. footerState starts at 0, which matches none of
     * them, so the footer keeps its layout text with the spinner hidden until a state is set.
     */
    private final int loadingNewState = 998;
    private final int loadingState = 997;
    private final int allLoadedState = 996;
    int footerState = 0;

    public SecondBookCaseCloudAdapter(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
        this.globals = (MyGlobalValue) this.activity.getApplication();
        // The sorted result replaces globals.shelfBooks, so other readers see the same order as
        // this adapter.
        this.globals.shelfBooks = MyGlobalValue.sortJsonByIntKey(this.globals.shelfBooks, "create_date", true);
        // refresh false means no notification and no footer change. delete false builds fresh
        // selection lists even in edit mode, so checked is never null after construction.
        this.reloadBooks(false, false);
    }

    /**
     * Sets the footer to its all-loaded text and redraws every row.
     */
    public final void markAllLoaded()
    {
        footerState = allLoadedState;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds all per-book arrays from globals.shelfBooks. refresh true also sets the footer to
     * all-loaded and notifies the view. In edit mode, delete true keeps the existing checked/added
     * flags and only pads them for new rows.
     */
    public final void reloadBooks(Boolean refresh, Boolean delete)
    {
        // selectedIds is replaced on every reload, so a globals.selectedBookIds taken earlier
        // still points at the old list until the next selection change.
        this.books = new JSONArray();
        this.selectedIds = new ArrayList<String>();

        // A null or empty login token gives an empty shelf, so guests see no rows whatever
        // shelfBooks holds.
        if (globals.loginToken == null || globals.loginToken.equals(""))
        {
            books = new JSONArray();
        }
        else
        {
            if (this.globals.shelfBooks.length() > 0)
            {
                books = this.globals.shelfBooks;
            }
            else
            {
                books = new JSONArray();
            }
        }

        Log.d(logTag, "20190103 雲端書總數量：" + books.length());

        ids = new String[books.length()];
        titles = new String[books.length()];
        coverUrls = new String[books.length()];
        authors = new String[books.length()];
        pendingCovers = new String[books.length()];
        pendingTitles = new String[books.length()];
        statuses = new String[books.length()];
        mainCategories = new String[books.length()];
        subCategories = new String[books.length()];
        contentTypes = new String[books.length()];
        contentRatings = new String[books.length()];
        publishTimes = new String[books.length()];
        purchased = new String[books.length()];
        pendingShelves = new String[books.length()];
        onShelf = new String[books.length()];
        readProhibitions = new String[books.length()];

        // Fields are read in a fixed order. A missing key throws at that field, which leaves it
        // and every later field of the same row null, while the other rows are still filled.
        for (int i = 0; i < books.length(); i++)
        {
            try
            {
                ids[i] = books.getJSONObject(i).getString("id");
                titles[i] = books.getJSONObject(i).getString("title");
                coverUrls[i] = books.getJSONObject(i).getString("imgcover");
                authors[i] = books.getJSONObject(i).getString("author");
                statuses[i] = books.getJSONObject(i).getString("status_status");
                mainCategories[i] = books.getJSONObject(i).getString("main_category");
                subCategories[i] = books.getJSONObject(i).getString("sub_category");
                contentTypes[i] = books.getJSONObject(i).getString("contenttype");
                contentRatings[i] = books.getJSONObject(i).getString("contentrating");
                publishTimes[i] = books.getJSONObject(i).getString("publishtime");
                purchased[i] = books.getJSONObject(i).getString("is_purchase");
                onShelf[i] = books.getJSONObject(i).getString("is_shelf");
                readProhibitions[i] = books.getJSONObject(i).getString("read_prohibition");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        int total = books.length();

        // selectAll checks every row, including purchased ones. onBindViewHolder unchecks
        // purchased rows later, when refreshSelection is set.
        if (globals.selectAll)
        {
            checked = new ArrayList<Boolean>();
            added = new ArrayList<Boolean>();

            for (int i = 0; i < books.length(); i++)
            {
                checked.add(true);
                added.add(false);
            }
        }
        else if (!globals.editMode)
        {
            checked = new ArrayList<Boolean>();
            added = new ArrayList<Boolean>();

            for (int i = 0; i < books.length(); i++)
            {
                checked.add(false);
                added.add(false);
            }
        }
        else if (globals.editMode)
        {
            // delete true keeps the current flags and appends false entries up to the new count.
            // For example, 5 flags and 7 books give 2 new unchecked rows. If the count shrank, the
            // lists keep their old length.
            if (delete)
            {
                for (int i = checked.size(); i < books.length(); i++)
                {
                    checked.add(false);
                    added.add(false);
                }
            }
            else
            {
                checked = new ArrayList<Boolean>();
                added = new ArrayList<Boolean>();

                for (int i = 0; i < books.length(); i++)
                {
                    checked.add(false);
                    added.add(false);
                }
            }
        }

        // A refresh also marks the footer as all loaded before notifying.
        if (refresh == true)
        {
            footerState = allLoadedState;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount()
    {
        // Below ten books there is no footer row. 9 books give 9 rows, while 10 books give 11,
        // with the footer at position 10.
        if (books.length() < 10)
        {
            return books.length();
        }
        else
        {
            return books.length() + 1;
        }
    }

    /**
     * Check if items reached the loading threshold.
     */
    @Override
    public final int getItemViewType(int position)
    {
        // With ten or more books, the footer is always the last position.
        if (books.length() < 10)
        {
            return bookViewType;
        }
        else if (position + 1 == getItemCount())
        {
            return footerViewType;
        }
        else
        {
            return bookViewType;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // Footer holders fall through to the FooterViewHolder branch below.
        if (holder instanceof BookViewHolder)
        {
            ((BookViewHolder) holder).itemView.setTag("SecondBookCaseLocalListAdapter" + position);

            // refreshSelection is a one-shot request. It recomputes checked and selectedIds for
            // every row during this bind, then clears itself so later binds skip it.
            if (globals.refreshSelection)
            {
                if (globals.selectAll)
                {
                    // Select-all checks only rows whose is_purchase is not "Y". For example,
                    // purchases Y, N, N give flags false, true, true, and selectedIds holds the
                    // last two ids.
                    for (int i = 0; i < checked.size(); i++)
                    {
                        if (purchased[i].equals("Y"))
                        {
                            checked.set(i, false);
                        }
                        else
                        {
                            checked.set(i, true);
                        }
                    }

                    selectedIds.clear();

                    for (int i = 0; i < checked.size(); i++)
                    {
                        if (checked.get(i) == true)
                        {
                            // IDs for all selected book.
                            selectedIds.add(ids[i]);
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < checked.size(); i++)
                    {
                        checked.set(i, false);
                    }

                    selectedIds.clear();
                }

                // globals keeps this same list object, not a copy.
                globals.selectedBookIds = selectedIds;
                globals.refreshSelection = false;
            }

            // Each row reads only its own index in the parallel arrays.
            if (books.length() > 0)
            {
                if (coverUrls[position].length() > 0)
                {
                    // Off-shelf prohibited books always show the default cover; the others load
                    // their URL, with the default cover as the error image. NO_CACHE and NO_STORE
                    // make Picasso bypass its memory cache for these loads, and RGB_565 uses 2
                    // bytes per pixel.
                    if (onShelf[position].equals("N") && readProhibitions[position].equals("Y"))
                    {
                        Picasso.with(context).load(R.drawable.defaultcover).error(R.drawable.defaultcover).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(((BookViewHolder) holder).coverImage);
                    }
                    else
                    {
                        Picasso.with(context).load(coverUrls[position].toString()).error(R.drawable.defaultcover).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(((BookViewHolder) holder).coverImage);
                    }

                }
                else
                {
                    // An empty cover URL also gets the default cover, loaded without an error
                    // image.
                    Picasso.with(context).load(R.drawable.defaultcover).fit().config(Bitmap.Config.RGB_565).into(((BookViewHolder) holder).coverImage);
                }

                ((BookViewHolder) holder).titleView.setText(titles[position]);
                ((BookViewHolder) holder).authorView.setText(authors[position]);
            }
            else
            {
                Picasso.with(context).load(R.drawable.defaultcover).error(R.drawable.defaultcover).into(((BookViewHolder) holder).coverImage);
                ((BookViewHolder) holder).titleView.setText("魔神仙王");
                ((BookViewHolder) holder).authorView.setText("作者／輪迴新生");
            }


            // Edit mode hides the add controls. Purchased rows show the bought label in place of
            // the check icon.
            if (globals.editMode)
            {
                ((BookViewHolder) holder).tempLayout.setVisibility(View.GONE);

                if (purchased[position].equals("Y"))
                {
                    ((BookViewHolder) holder).boughtLabel.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).checkIcon.setVisibility(View.GONE);
                }
                else
                {
                    ((BookViewHolder) holder).boughtLabel.setVisibility(View.INVISIBLE);
                    ((BookViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);

                    // The check image is set from checked on each bind, so recycled views show
                    // this row's state.
                    if (checked.get(position))
                    {
                        Picasso.with(context).load(R.drawable.icon_clickon).into(((BookViewHolder) holder).checkIcon);
                    }
                    else
                    {
                        Picasso.with(context).load(R.drawable.icon_clickoff).into(((BookViewHolder) holder).checkIcon);
                    }
                }

                ((BookViewHolder) holder).addIcon.setVisibility(View.GONE);
                ((BookViewHolder) holder).localLabel.setVisibility(View.GONE);
            }
            else
            {
                ((BookViewHolder) holder).tempLayout.setVisibility(View.VISIBLE);
                ((BookViewHolder) holder).checkIcon.setVisibility(View.GONE);
                ((BookViewHolder) holder).boughtLabel.setVisibility(View.GONE);

                ((BookViewHolder) holder).addIcon.setVisibility(View.GONE);
                ((BookViewHolder) holder).localLabel.setVisibility(View.GONE);

                // Scans every local book on each bind, and a matching id sets added to true.
                // Nothing here sets it back to false; only reloadBooks rebuilds the flags.
                for (int i = 0; i < globals.localBookJson.length(); i++)
                {
                    try
                    {
                        if (globals.localBookJson.getJSONObject(i).getString("id").equals(ids[position]))
                        {
                            added.set(position, true);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // added chooses between the add icon and the local label.
                if (added.get(position))
                {
                    ((BookViewHolder) holder).addIcon.setVisibility(View.GONE);
                    ((BookViewHolder) holder).localLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    ((BookViewHolder) holder).addIcon.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).localLabel.setVisibility(View.GONE);
                }
            }

            ((BookViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // clickLocked blocks taps entirely. A bind that finds it set clears it 500 ms
                    // later.
                    if (globals.clickLocked == false)
                    {
                        if (books.length() > 0)
                        {
                            if (globals.editMode)
                            {
                                // Purchased books open an information dialog whose only button
                                // dismisses it; the selection is left unchanged.
                                if (purchased[position].equals("Y"))
                                {
                                    // 跳出已擁有的電子書刪不掉的 dialog，並且不要有任何功能。
                                    final Dialog dialog = new Dialog(activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.secondbookcase_dialog);
                                    dialog.show();

                                    TextView ok = (TextView) dialog.findViewById(R.id.secondbookcase_dialog_ok);
                                    ok.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                else
                                {
                                    // A toggle moves selectedCount by one, rewrites both count
                                    // labels, then rebuilds selectedIds from every checked row.
                                    if (checked.get(position) == true)
                                    {
                                        checked.set(position, false);

                                        Picasso.with(context).load(R.drawable.icon_clickoff).into(((BookViewHolder) holder).checkIcon);
                                        globals.selectedCount = globals.selectedCount - 1;
                                    }
                                    else
                                    {
                                        checked.set(position, true);

                                        Picasso.with(context).load(R.drawable.icon_clickon).into(((BookViewHolder) holder).checkIcon);
                                        globals.selectedCount = globals.selectedCount + 1;
                                    }

                                    globals.selectedCountTop.setText("已選擇 " + globals.selectedCount + " 本");
                                    globals.selectedCountBottom.setText(globals.selectedCount + "");

                                    selectedIds.clear();

                                    for (int i = 0; i < checked.size(); i++)
                                    {
                                        if (checked.get(i) == true)
                                        {
                                            // IDs for all selected book.
                                            selectedIds.add(ids[i]);
                                        }
                                    }

                                    globals.selectedBookIds = selectedIds;
                                }
                            }
                            else
                            {
                                if (books.length() > 0)
                                {
                                    // BookIdParams, ChapterParams, AddToShelfCallback and the
                                    // loaders all read globals.bookId, so the request below
                                    // targets this row. It is set before the network check, so it
                                    // changes even when offline.
                                    globals.bookId = ids[position];

                                    // Without a network, the tap does nothing further.
                                    if (globals.isNetworkAvailable(activity))
                                    {
                                        // The withdrawal warning takes precedence over adding to
                                        // local storage. Its positive button and its dismissal do
                                        // nothing.
                                        if (onShelf[position].equals("N") && readProhibitions[position].equals("Y"))
                                        {
                                            // 有禁止中閱讀狀況的書，要先跳警告視窗，如果使用者沒有購書，要有移出移除書櫃功能
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle("");
                                            builder.setMessage("此作品已被內容授權方下架，您將無法繼續閱讀本作品的所有文章。");

                                            // Only books not bought (is_purchase "N") get the
                                            // remove button. It selects just this book, sets
                                            // selectedCount to 1 and needRefresh, shows the
                                            // progress view, and asks the shelf fragment to remove
                                            // the selection.
                                            if (purchased[position].equals("N"))
                                            {
                                                // 未購買書的狀況
                                                builder.setNegativeButton("移出書架", new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        globals.selectedCount = 1;
                                                        globals.needRefresh = true;
                                                        globals.progressView.setVisibility(View.VISIBLE);

                                                        selectedIds.clear();
                                                        selectedIds.add(globals.bookId);
                                                        globals.selectedBookIds = selectedIds;

                                                        // The fragment is looked up by its class-name tag.
                                                        // If it is absent nothing is removed, although
                                                        // needRefresh and the progress view were already
                                                        // set.
                                                        Fragment fm = globals.fragmentManager.findFragmentByTag(SecondBookCaseFragment.class.getName());

                                                        if (fm instanceof SecondBookCaseFragment)
                                                        {
                                                            ((SecondBookCaseFragment) fm).removeSelectedBooks(true);
                                                        }
                                                    }
                                                });
                                            }

                                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            });

                                            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                                            {
                                                @Override
                                                public void onDismiss(DialogInterface dialog)
                                                {

                                                }
                                            });

                                            // getButton returns the dialog's buttons only after
                                            // show() has created them, so the colours are set
                                            // afterwards.
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                                            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.orange));
                                        }
                                        else
                                        {
                                            // The flag is set before the request, so repeated taps
                                            // on the same row only reach this toast.
                                            if (added.get(position))
                                            {
                                                Toast.makeText(context, titles[position] + "，已加入至本地", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                ((BookViewHolder) holder).addIcon.setVisibility(View.VISIBLE);
                                                ((BookViewHolder) holder).localLabel.setVisibility(View.GONE);
                                                added.set(position, true);

                                                // Redraws this one position through
                                                // globals.shelfAdapter.
                                                globals.shelfAdapter.notifyItemRangeChanged(position, 1);

                                                // Fetch the product details so the book can be stored locally.
                                                ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new BookIdParams(SecondBookCaseCloudAdapter.this));
                                                // The third argument is this row's is_purchase
                                                // value, which AddToShelfCallback writes into the
                                                // record's isPurchase field.
                                                task.responseListener = new AddToShelfCallback(SecondBookCaseCloudAdapter.this, purchased[position], context);
                                                // Request type "1" is used here, while the chapter
                                                // request in AddToShelfCallback uses "0". The login
                                                // token is sent as the cookie.
                                                ApiRequestTask typedTask = task.setRequestType("1");
                                                typedTask.cookie = globals.loginToken;
                                                typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProduct");
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    Log.d(logTag, "非編輯狀態，直接跳頁 " + position);
                                }
                            }
                        }
                        else
                        {
                            if (checked.get(position) == true)
                            {
                                checked.set(position, false);

                                Picasso.with(context).load(R.drawable.icon_clickoff).into(((BookViewHolder) holder).checkIcon);
                                globals.selectedCount = globals.selectedCount - 1;
                            }
                            else
                            {
                                checked.set(position, true);

                                Picasso.with(context).load(R.drawable.icon_clickon).into(((BookViewHolder) holder).checkIcon);
                                globals.selectedCount = globals.selectedCount + 1;
                            }

                            globals.selectedCountTop.setText("已選擇 " + globals.selectedCount + " 本");
                            globals.selectedCountBottom.setText(globals.selectedCount + "");
                        }
                    }
                }
            });

            // selectedCount is recomputed from checked on every bind so it matches the flags. The
            // labels are written inside the loop, so with no rows they keep their old text.
            globals.selectedCount = 0;

            for (int i = 0; i < checked.size(); i++)
            {
                if (checked.get(i) == true)
                {
                    globals.selectedCount = globals.selectedCount + 1;
                }

                globals.selectedCountTop.setText("已選擇 " + globals.selectedCount + " 本");
                globals.selectedCountBottom.setText(globals.selectedCount + "");
            }

            ((BookViewHolder) holder).shelfBadge.setVisibility(View.GONE);
            ((BookViewHolder) holder).prohibitedBadge.setVisibility(View.GONE);

            // Both badges are hidden first so a recycled view keeps no old badge. An off-shelf
            // book then gets the shelf badge, or the prohibited badge when reading is also
            // prohibited.
            if (onShelf[position].equals("N") && readProhibitions[position].equals("N"))
            {
                ((BookViewHolder) holder).shelfBadge.setVisibility(View.VISIBLE);
            }
            else if (onShelf[position].equals("N") && readProhibitions[position].equals("Y"))
            {
                ((BookViewHolder) holder).prohibitedBadge.setVisibility(View.VISIBLE);
            }

            // The release is posted to the handler of the binding thread's looper, which is the
            // main thread for RecyclerView binds.
            if (globals.clickLocked == true)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        globals.clickLocked = false;
                    }
                }, 500);
            }
        }
        else if (holder instanceof FooterViewHolder)
        {
            ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);

            // footerState picks the footer text and spinner. The starting value 0 hits default and
            // leaves the layout's own text.
            switch (footerState) {
                case allLoadedState:
                    ((FooterViewHolder) holder).label.setText("已全數載完!");
                    ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                    break;
                case loadingState:
                    ((FooterViewHolder) holder).label.setText("載入中請稍候...");
                    ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                case loadingNewState:
                    ((FooterViewHolder) holder).label.setText("載入新資料");
                    ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            getItemCount();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any other view type gets null.
        if (viewType == bookViewType)
        {
            this.inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_secondbookcase_cloud, parent, false);

            RecyclerView.ViewHolder holder = new BookViewHolder(this.inflatedView);

            this.inflatedView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickListener != null)
                    {
                        v.getTag();
                    }
                }
            });

            return holder;
        }
        else if (viewType == footerViewType)
        {
            // Footer rows use the pull-up loading layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pulluploading_footer, parent, false);
            RecyclerView.ViewHolder holder = new FooterViewHolder(view);
            Log.d("Footer", "開始載入");
            return holder;
        }
        else
        {
            return null;
        }


    }

    /**
     * Inner class, so it can read globals and context for tablet sizing.
     */
    final class BookViewHolder extends RecyclerView.ViewHolder
    {

        ImageView coverImage;
        RelativeLayout coverLayout;
        RelativeLayout shelfBadge;
        RelativeLayout prohibitedBadge;
        TextView titleView;
        TextView authorView;
        LinearLayout selectLayout;

        RelativeLayout allLayout;
        LinearLayout tempLayout;

        ImageView checkIcon;

        RelativeLayout addLayout;
        ImageView addIcon;
        TextView localLabel;

        TextView boughtLabel;

        LinearLayout contentLayout;

        public BookViewHolder(View holder)
        {
            super(holder);

            coverImage = (ImageView) holder.findViewById(R.id.adapter_secondbookcase_img);
            coverLayout = (RelativeLayout) holder.findViewById(R.id.adapter_secondbookcase_img_layout);
            shelfBadge = (RelativeLayout) holder.findViewById(R.id.adapter_secondbookcase_img_is_shelf);
            prohibitedBadge = (RelativeLayout) holder.findViewById(R.id.adapter_secondbookcase_img_read_prohibition);
            titleView = (TextView) holder.findViewById(R.id.adapter_secondbookcase_tv1);
            authorView = (TextView) holder.findViewById(R.id.adapter_secondbookcase_tv2);
            selectLayout = (LinearLayout) holder.findViewById(R.id.adapter_secondbookcase_L);

            allLayout = (RelativeLayout) holder.findViewById(R.id.adapter_secondbookcase_all);
            tempLayout = (LinearLayout) holder.findViewById(R.id.adapter_secondbookcase_temp);

            checkIcon = (ImageView) holder.findViewById(R.id.adapter_secondbookcase_check);

            addLayout = (RelativeLayout) holder.findViewById(R.id.adapter_secondbookcase_addLayout);
            addIcon = (ImageView) holder.findViewById(R.id.adapter_secondbookcase_addLayout_add);
            localLabel = (TextView) holder.findViewById(R.id.adapter_secondbookcase_addLayout_local);

            boughtLabel = (TextView) holder.findViewById(R.id.adapter_secondbookcase_bought);

            contentLayout = (LinearLayout) holder.findViewById(R.id.adapter_secondbookcase_layout);

            // Tablets get fixed sizes: a 150 dp row, 118 dp content with 15, 25 and 15 dp margins,
            // and a 90×118 dp cover. Phones keep the layout's own sizes.
            if (globals.isTablet == true)
            {
                int layoutHeight = Math.round(globals.dpToPx(150, context));
                LinearLayout.LayoutParams allLayout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
                allLayout.setLayoutParams(allLayout_param);

                int contentHeight = Math.round(globals.dpToPx(118, context));
                RelativeLayout.LayoutParams contentLayout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
                contentLayout_param.setMargins(0, (int) globals.dpToPx(15, context), (int) globals.dpToPx(25, context), (int) globals.dpToPx(15, context));
                contentLayout.setLayoutParams(contentLayout_param);

                int coverWidthPx = Math.round(globals.dpToPx(90, context));
                int coverHeightPx = Math.round(globals.dpToPx(118, context));
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(coverWidthPx, coverHeightPx);
                coverLayout.setLayoutParams(imageParams);
            }
        }
    }

    public final class FooterViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Footer text and spinner, set from footerState in onBindViewHolder.
         */
        TextView label;
        ProgressBar progressBar;

        public FooterViewHolder(View view)
        {
            super(view);
            label = (TextView) view.findViewById(R.id.search_refresh_loadmore_text);
            progressBar = (ProgressBar) view.findViewById(R.id.search_refresh_load_progress);
        }
    }

}
