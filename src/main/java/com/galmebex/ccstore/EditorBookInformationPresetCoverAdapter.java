/*
 * Loads the list of preset cover URLs from the shared cover JSON once, in the constructor. Each
 * row is bound by loading its URL with Picasso into a square cell a quarter of the screen wide.
 * Taps toggle a single selection held in selectedStates. globalValue.selectedCoverView remembers
 * the visible check mark so that a new selection can hide the old one without rebinding.
 * globalValue.loadingFlag limits how often a tap changes the selection to once per 300 ms.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the preset covers listed under "default_cover" in globalValue.coverListJson as a
 * single-selection grid. A tap stores the shown bitmap in globalValue.selectedCoverBitmap.
 */
public final class EditorBookInformationPresetCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "EditorBookInformation_PresetCover_Adapter";
    private final int viewType = 0;

    private Activity activity;
    private Context context;
    private String type;

    private MyGlobalValue globalValue;

    private View itemView;

    private JSONObject settings;
    private JSONArray defaultCovers;
    /**
     * coverUrls is filled from each entry's "url" and is indexed by row position.
     */
    private String[] coverUrls;
    private String[] coverUids;
    /**
     * Holds one flag per cover, all false at the start; after any tap handled below, at most one
     * flag is true.
     */
    private List<Boolean> selectedStates;

    public EditorBookInformationPresetCoverAdapter(Activity activity, Context context, String type) {
        this.activity = activity;
        this.context = context;
        this.type = type;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();
        this.settings = this.globalValue.coverListJson;

        // If "default_cover" is missing, or settings is null, defaultCovers stays null and
        // getItemCount reports no rows.
        try {
            defaultCovers = settings.getJSONArray("default_cover");

            coverUrls = new String[defaultCovers.length()];
            coverUids = new String[defaultCovers.length()];

            selectedStates = new ArrayList<>();
            for (int i=0; i<defaultCovers.length(); i++) {
                coverUrls[i] = defaultCovers.getJSONObject(i).getString("url");
                selectedStates.add(false);
            }

        }
        catch (JSONException ex) {
            ex.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorbookinformation_presetcover, parent, false);
            PresetCoverViewHolder item = new PresetCoverViewHolder(itemView);

            return item;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The null check covers the constructor failing before defaultCovers was set.
        return defaultCovers == null ? 0 : defaultCovers.length();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PresetCoverViewHolder) {
            // The thread only posts the binding back to the UI thread, where Picasso and the view
            // changes run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows defaultcover on a load error and sizes the image to the view.
                            // The memory cache is neither read nor written, so every bind loads
                            // the image again. RGB_565 uses two bytes per pixel instead of four.
                            Picasso.with(context)
                                    .load(coverUrls[position])
                                    .error(R.drawable.defaultcover)
                                    .fit()
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(((PresetCoverViewHolder) holder).coverImage);

                            ((PresetCoverViewHolder) holder).urlText.setText(coverUrls[position]);
                            ((PresetCoverViewHolder) holder).uidText.setText(coverUids[position]);

                            // Visibility is set on every bind, so a recycled row never keeps
                            // another cover's check mark.
                            if (selectedStates.get(position)) ((PresetCoverViewHolder) holder).selectImage.setVisibility(View.VISIBLE);
                            else ((PresetCoverViewHolder) holder).selectImage.setVisibility(View.GONE);

                            ((PresetCoverViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The shown bitmap is taken before the debounce check, so even
                                    // an ignored tap updates selectedCoverBitmap. It is null when
                                    // the view holds no BitmapDrawable, for example before Picasso
                                    // has set an image.
                                    globalValue.selectedCoverBitmap = ((PresetCoverViewHolder) holder).coverImage.getDrawable() instanceof BitmapDrawable
                                            ? ((BitmapDrawable)((PresetCoverViewHolder) holder).coverImage.getDrawable()).getBitmap() : null;

                                    // loadingFlag is cleared on a handled tap and set back 300 ms
                                    // later, and taps in between leave the selection unchanged.
                                    // Example: taps at 0 ms and 100 ms change the selection once;
                                    // a tap at 350 ms is handled again.
                                    if(globalValue.loadingFlag){
                                        globalValue.loadingFlag = false;
                                        // Tapping the selected cover deselects it. Tapping another
                                        // cover clears every flag, marks this one and hides the
                                        // previously remembered check mark.
                                        if (selectedStates.get(position)) {
                                            selectedStates.set(position, false);
                                            ((PresetCoverViewHolder) holder).selectImage.setVisibility(View.GONE);
                                            globalValue.selectedCoverView = null;
                                        }
                                        else {
                                            for (int i=0; i<selectedStates.size(); i++) selectedStates.set(i, false);

                                            selectedStates.set(position, true);
                                            ((PresetCoverViewHolder) holder).selectImage.setVisibility(View.VISIBLE);

                                            if (globalValue.selectedCoverView != null) globalValue.selectedCoverView.setVisibility(View.GONE);
                                            globalValue.selectedCoverView = ((PresetCoverViewHolder) holder).selectImage;
                                        }
                                        // The Handler is created on the UI thread, so the delayed
                                        // reset also runs there.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                globalValue.loadingFlag = true;
                                            }
                                        }, 300);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Looks up the row's views once and sizes the cover image when the holder is created.
     */
    final class PresetCoverViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout allLayout;
        ImageView coverImage;
        ImageView selectImage;
        TextView urlText;
        TextView uidText;

        public PresetCoverViewHolder(View itemView) {
            super(itemView);

            allLayout = (RelativeLayout) itemView.findViewById(R.id.editorbookinformation_presetcover_all);
            coverImage = (ImageView)itemView.findViewById(R.id.editorbookinformation_presetcover_image);
            selectImage = (ImageView)itemView.findViewById(R.id.editorbookinformation_presetcover_select);
            urlText = (TextView)itemView.findViewById(R.id.editorbookinformation_presetcover_url);
            uidText = (TextView)itemView.findViewById(R.id.editorbookinformation_presetcover_uid);

            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();

            // 封面寬高為螢幕寬度的四分之一
            int w = width / 4;
            // Equal width and height make each cover square; on a 1080-pixel-wide display that is
            // 270 by 270.
            int h = w;

            coverImage.measure(0,0);
            coverImage.getMeasuredWidth();
            coverImage.getMeasuredHeight();

            // New RelativeLayout parameters replace any rules or margins from the XML layout for
            // the cover image.
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        }
    }
}
