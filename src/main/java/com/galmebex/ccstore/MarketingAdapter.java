/*
 * Shows marketing cards from a JSONArray. The constructor copies each entry's fields into parallel
 * arrays indexed by position, and onBindViewHolder sizes and spaces each card, loads its cover
 * image and sets its title and summary. Every position uses the single marketing view type. A tap
 * on a card passes its position, stored as the view tag, to itemClickListener if one is set.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

public final class MarketingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "A3Adapter";

    private Context context;
    private Activity activity;

    private MyGlobalValue globalValue;

    private String title;
    private JSONArray items;
    /**
     * Parallel arrays filled once in the constructor; index i holds the fields of entry i of
     * items.
     */
    private String[] ids;
    private String[] summaries;
    private String[] protocols;
    private String[] titles;
    private String[] weights;
    private String[] coverUrls;
    private String[] urls;
    private String[] authors;

    private View rootView;

    // Adapter 類型 廣告
    private final int VIEW_TYPE_MARKETING = 0;

    /**
     * Set by the owner; while it is null, card taps are ignored.
     */
    ItemClickListener itemClickListener = null;

    public MarketingAdapter(final Activity activity, final Context context,
                            final String title,
                            final JSONArray items) {
        this.activity = activity;
        this.context = context;
        this.title = title;
        this.items = items;

        globalValue = (MyGlobalValue) this.activity.getApplication();

        ids = new String[items.length()];
        summaries = new String[items.length()];
        protocols = new String[items.length()];
        titles = new String[items.length()];
        weights = new String[items.length()];
        coverUrls = new String[items.length()];
        urls = new String[items.length()];
        authors = new String[items.length()];

        for (int i = 0; i < items.length(); i++) {
            // The try covers one entry at a time, so a missing key stops only that entry. Fields
            // read before the key keep their values, and later ones stay null. For example, an
            // entry without "weight" keeps its id, summary, protocol and title but has a null
            // cover, url and author.
            try {
                ids[i] = items.getJSONObject(i).getString("id");
                // Html.fromHtml turns the summary markup into plain text, so tags are dropped and
                // entities decoded before display.
                summaries[i] = Html.fromHtml(items.getJSONObject(i).getString("summary")).toString();
                protocols[i] = items.getJSONObject(i).getString("protocol");
                titles[i] = items.getJSONObject(i).getString("title");
                weights[i] = items.getJSONObject(i).getString("weight");
                coverUrls[i] = items.getJSONObject(i).getString("imgcover");
                urls[i] = items.getJSONObject(i).getString("url");
                // optString gives an empty string when "author" is absent instead of throwing, so
                // the author field alone never aborts an entry.
                authors[i] = items.getJSONObject(i).optString("author");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getItemViewType(final int position) {
        int viewType = VIEW_TYPE_MARKETING;
        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_MARKETING) {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_image_marketing, parent, false);
            viewHolder = new MarketingViewHolder(rootView);
            rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((String) v.getTag());
                    }
                }
            });
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MarketingViewHolder) {
            // The tag is the position as a string, for example "2", which the root click listener
            // hands to itemClickListener.
            holder.itemView.setTag(String.valueOf(position));

            // 調整 Padding
            int padding_in_dp;
            int padding_in_px;

            // 設定 Layout param
            int width = (int) MyGlobalValue.dpToPx(260.0f, context);     // 260 dp
            int height = (int) MyGlobalValue.dpToPx(240.0f, context);    // 240 dp

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // The margins set the spacing between cards. The first card gets 25 dp on the left and
            // 10 dp on the right, the last gets 25 dp on the right, and the others get 10 dp on
            // the right. With a single item, position 0 is also the last, but the first-card
            // branch is the one taken.
            if (position == 0) {
                padding_in_dp = 25;
                padding_in_px = (int) MyGlobalValue.dpToPx(padding_in_dp, context);
                params.setMargins(padding_in_px, 0, (int) MyGlobalValue.dpToPx(10, context), 0);

            } else if (position == items.length() - 1) {
                padding_in_dp = 25;
                padding_in_px = (int) MyGlobalValue.dpToPx(padding_in_dp, context);
                params.setMargins(0, 0, padding_in_px, 0);

            } else {
                padding_in_dp = 10;
                padding_in_px = (int) MyGlobalValue.dpToPx(padding_in_dp, context);
                params.setMargins(0, 0, padding_in_px, 0);

            }
            ((MarketingViewHolder) holder).marketingLayout.setLayoutParams(params);

            // 判斷是否為GIF
            if (coverUrls[position] != null
                    && coverUrls[position].endsWith("gif")) {
                Glide.with(context)
                        .load(coverUrls[position])
                        .asGif().error(R.drawable.defaultcover)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(((MarketingViewHolder) holder).coverImage);
            } else {
                // Picasso scales the image to fit the view and skips the memory cache for both
                // reads and writes. It decodes as RGB_565, which uses two bytes per pixel instead
                // of four for ARGB_8888.
                Picasso.with(context).load(coverUrls[position])
                        .error(R.drawable.defaultcover)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(((MarketingViewHolder) holder).coverImage);
            }
            // 設定廣告內容
            ((MarketingViewHolder) holder).titleText.setText(titles[position]);
            ((MarketingViewHolder) holder).summaryText.setText(summaries[position]);
        }
    }

    // recyclerview的item數目
    @Override
    public final int getItemCount() {
        // The count comes from items, the same array that sized the parallel arrays.
        return items.length();
    }

    /**
     * Receives the tag of the tapped card, which is its position as a string.
     */
    public interface ItemClickListener {
        void onItemClick(final String url);
    }

    // 一般的 Marketing item
    final class MarketingViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        RelativeLayout relativeLayout;
        TextView titleText;
        TextView summaryText;
        LinearLayout marketingLayout;

        /**
         * Looks up the card's views once; marketingLayout is the view whose size and margins
         * onBindViewHolder sets.
         */
        public MarketingViewHolder(final View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.adapter_image_img);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_image_relative);
            titleText = (TextView) itemView.findViewById(R.id.adapter_image_text_tv1);
            summaryText = (TextView) itemView.findViewById(R.id.adapter_image_text_tv2);
            marketingLayout = (LinearLayout) itemView.findViewById(R.id.adapter_image_marketing);
        }
    }

}
