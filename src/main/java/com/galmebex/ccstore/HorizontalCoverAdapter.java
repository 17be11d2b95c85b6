/*
 * Binds each entry of a section's div_item array to a cover cell. The array is read once in the
 * constructor and getItemCount reports its length. onBindViewHolder stores each entry's id as the
 * cell's tag, so the click listener set in onCreateViewHolder can report it. The caller assigns
 * the listener field after construction, and it may stay null.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers and titles of a section's "div_item" entries in a row. A click reports the entry's id
 * through OnItemClickListener.
 */
public final class HorizontalCoverAdapter extends RecyclerView.Adapter<HorizontalCoverAdapter.CoverHolder> {
    private final Context context;
    /**
     * Starts as an empty array, so a section without div_item, where getJSONArray throws, yields
     * zero items instead of a null reference.
     */
    private JSONArray divItems = new JSONArray();

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    /**
     * Read on every click, so setting it after the adapter is attached still takes effect; while
     * it is null, clicks do nothing.
     */
    OnItemClickListener listener = null;

    final class CoverHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        CoverHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.adapter_home_cover_img);
            title = (TextView) view.findViewById(R.id.adapter_home_cover_title);
        }
    }

    public HorizontalCoverAdapter(Activity activity, Context context, String tabType, JSONObject div) {
        this.context = context;
        try {
            divItems = div.getJSONArray("div_item");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return divItems.length();
    }

    @Override
    public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_cover, parent, false);
        // The listener is attached once per created view, and the id comes from the tag set at
        // bind time, so a recycled view reports the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick((String) v.getTag());
                }
            }
        });
        return new CoverHolder(view);
    }

    @Override
    public void onBindViewHolder(CoverHolder holder, int position) {
        JSONObject item = divItems.optJSONObject(position);
        // optString yields an empty string for a missing key, so an entry without id reports empty
        // text on click.
        holder.itemView.setTag(item.optString("id"));
        holder.title.setText(item.optString("title"));
        String cover = item.optString("imgcover");
        // An empty imgcover skips Picasso and shows the default cover directly; a URL that fails
        // to load also falls back to defaultcover through error().
        if (cover.length() > 0) {
            // fit() scales the image to the view size, the memory policies keep the bitmap out of
            // Picasso's memory cache for both reading and writing, and RGB_565 uses two bytes per
            // pixel instead of four.
            Picasso.with(context).load(cover).error(R.drawable.defaultcover).fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.defaultcover);
        }
    }
}
