/*
 * Lists the media entries of globalValue.mediaJson in a RecyclerView and lets the user toggle a
 * selection on each row. The constructor copies each entry's media_url and media_uid into parallel
 * arrays, builds a matching list of false flags, and stores all three on globalValue. Because the
 * same list object is stored there, toggles made here are visible through
 * globalValue.chapterMediaSelected. Binding loads the image with Picasso and mirrors the flag in
 * the row's select icon. It also slides the shared globalValue.mediaBar in when any flag is set
 * and out when none is. Row clicks flip a flag only while globalValue.loadingFlag is true, then
 * hold that flag false for 300 ms.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各章節媒體資料列表介面使用之Adapter,
 * 使用Picasso製作圖片由網址轉圖檔並顯示於使用者介面上,
 * 已勾選之媒體資料顯示選取標記。
 */
public final class ChapterMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "EditorChapterMediaLibraryAdapter";
    private MyGlobalValue globalValue;
    private Context context;
    private Activity activity;
    /**
     * Sole view type: getItemViewType always returns it, and it is the only case
     * onCreateViewHolder builds a holder for.
     */
    private final int mode = 0;

    private JSONObject data;
    // Media Url List
    private JSONArray mediaArray;
    /**
     * Index-aligned with mediaUids and selected: entry i of each comes from mediaArray[i], so one
     * RecyclerView position indexes all three.
     */
    private String[] mediaUrls;
    private String[] mediaUids;

    // selected List
    private List<Boolean> selected;

    private String extra = null;

    /**
     * Builds the row data from globalValue.mediaJson["media"]. It also stores the resulting
     * arrays and selection list on globalValue.
     */
    public ChapterMediaAdapter(Activity a, Context c, String s) {
        this.activity = a;
        this.context = c;
        this.extra = s;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();
        this.data = globalValue.mediaJson;
        try {
            // A missing "media" key or a non-array value throws here before selected is created.
            // That leaves it null, so getItemCount reports 0 rows.
            mediaArray = data.getJSONArray("media");
            mediaUrls = new String[mediaArray.length()];
            mediaUids = new String[mediaArray.length()];
            selected = new ArrayList<>();
            for (int i = 0; i < mediaArray.length(); i++){
                // Media Urls
                mediaUrls[i] = mediaArray.getJSONObject(i).getString("media_url");
                mediaUids[i] = mediaArray.getJSONObject(i).getString("media_uid");
                // Every entry starts unselected, and one flag is added per entry read, so the list
                // length counts the entries parsed so far.
                selected.add(false);
            }
            // If an entry lacks media_url or media_uid, the loop throws first and these
            // assignments are skipped. globalValue then keeps its previous arrays, and selected
            // holds only the entries read before the failure. For example, with 5 entries where
            // the third lacks media_uid, selected has 2 flags and getItemCount reports 2.
            globalValue.chapterMediaUrls = mediaUrls;
            globalValue.chapterMediaUids = mediaUids;
            globalValue.chapterMediaSelected = selected;
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private View currentView;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case mode:
                View v0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorchaptermedialibraryadapter, parent, false);
                currentView = v0;
                holder = new MediaViewHolder(v0);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)  {
        if (holder instanceof MediaViewHolder){
            // The worker thread does no work of its own. It only posts the binding to the UI
            // thread, so every view update below runs on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable(){
                        public void run() {
                            // Picasso fetches the URL asynchronously and shows
                            // R.drawable.defaultcover if loading fails. The two texts carry the
                            // raw URL and uid of the same index.
                            Picasso.with(context).load(mediaUrls[position]).error(R.drawable.defaultcover).into(((MediaViewHolder) holder).image);
                            ((MediaViewHolder) holder).urlText.setText(mediaUrls[position]);
                            ((MediaViewHolder) holder).uidText.setText(mediaUids[position]);
                            //check checked statue
                            if (selected.get(position)){
                                ((MediaViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
                            }else{
                                ((MediaViewHolder) holder).selectIcon.setVisibility(View.GONE);
                            }
                            // if there is no selected, hide select bar
                            Boolean temp = false;
                            // Scans all flags on every bind and stops at the first true one. With
                            // flags [false, true, false], temp becomes true at i = 1.
                            for (int i = 0 ; i < selected.size() ; i++){
                                if (selected.get(i) == true){
                                    temp = true;
                                    break;
                                }
                            }
                            // mediaBarShown records which side of the slide the bar is on. The bar
                            // therefore moves only when the any-selected state changes, and
                            // repeated binds do not push it further.
                            if (temp == true){
                                if (!globalValue.mediaBarShown){
                                    globalValue.mediaBarShown = true;
                                    // measure(0, 0) passes UNSPECIFIED specs so the bar reports
                                    // its natural height. Translating by minus that height over
                                    // 300 ms lifts it by exactly its own height, e.g. 120 px, and
                                    // the hint appears with it.
                                    globalValue.mediaBar.measure(0, 0);
                                    int w = globalValue.mediaBar.getMeasuredWidth();
                                    int h = globalValue.mediaBar.getMeasuredHeight();
                                    globalValue.mediaBar.animate().translationYBy(-globalValue.mediaBar.getMeasuredHeight()).setDuration(300);
                                    globalValue.mediaBarHint.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if (globalValue.mediaBarShown){
                                    globalValue.mediaBarShown = false;
                                    globalValue.mediaBar.measure(0, 0);
                                    int w = globalValue.mediaBar.getMeasuredWidth();
                                    int h = globalValue.mediaBar.getMeasuredHeight();
                                    // Moves the bar back down by the same measured height,
                                    // returning it to where it started, and hides the hint.
                                    globalValue.mediaBar.animate().translationYBy(globalValue.mediaBar.getMeasuredHeight()).setDuration(300);
                                    globalValue.mediaBarHint.setVisibility(View.GONE);
                                }
                            }

                            ((MediaViewHolder) holder).layout.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {
                                    // check loadingFlag
                                    if (globalValue.loadingFlag){
                                        // Clearing the global loadingFlag blocks every click gated
                                        // on it, on this row or any other, until the delayed task
                                        // below sets it back. A quick double tap therefore toggles
                                        // only once.
                                        globalValue.loadingFlag = false;
                                        // set selected
                                        if (selected.get(position)){
                                            // Flips the flag in place. Because this list is the
                                            // one stored on globalValue, the change is visible
                                            // there at once.
                                            selected.set(position,false);
                                            ((MediaViewHolder) holder).selectIcon.setVisibility(View.GONE);
                                        }else{
                                            selected.set(position,true);
                                            ((MediaViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
                                        }
                                        // if there is no selected, hide select bar
                                        Boolean temp = false;
                                        // Repeats the any-selected scan and bar slide from binding
                                        // so the bar reacts to this click immediately instead of
                                        // waiting for the next bind.
                                        for (int i = 0 ; i < selected.size() ; i++){
                                            if (selected.get(i) == true){
                                                temp = true;
                                                break;
                                            }
                                        }
                                        if (temp == true){
                                            if (!globalValue.mediaBarShown){
                                                globalValue.mediaBarShown = true;
                                                globalValue.mediaBar.measure(0, 0);
                                                int w = globalValue.mediaBar.getMeasuredWidth();
                                                int h = globalValue.mediaBar.getMeasuredHeight();
                                                globalValue.mediaBar.animate().translationYBy(-globalValue.mediaBar.getMeasuredHeight()).setDuration(300);
                                                globalValue.mediaBarHint.setVisibility(View.VISIBLE);
                                            }
                                        }else{
                                            if (globalValue.mediaBarShown){
                                                globalValue.mediaBarShown = false;
                                                globalValue.mediaBar.measure(0, 0);
                                                int w = globalValue.mediaBar.getMeasuredWidth();
                                                int h = globalValue.mediaBar.getMeasuredHeight();
                                                globalValue.mediaBar.animate().translationYBy(globalValue.mediaBar.getMeasuredHeight()).setDuration(300);
                                                globalValue.mediaBarHint.setVisibility(View.GONE);
                                            }
                                        }
                                        // set loadingFlag
                                        new Handler().postDelayed(new Runnable() {
                                            // Re-enables clicks after 300 ms, the same length as
                                            // the bar's slide animation.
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

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @Override
    public int getItemCount() {
        // Row count follows the selection list, which is null only when the constructor failed
        // before creating it.
        return this.selected == null ? 0 : this.selected.size();
    }

    final class MediaViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;
        TextView urlText;
        TextView uidText;
        ImageView selectIcon;

        public MediaViewHolder(View base) {
            super(base);
            layout = (RelativeLayout) base.findViewById(R.id.editorchaptermedialibraryadapter_all);
            image = (ImageView)base.findViewById(R.id.editorchaptermedialibraryadapter_image);
            selectIcon = (ImageView) base.findViewById(R.id.editorchaptermedialibraryadapter_select);
            urlText = (TextView)base.findViewById(R.id.editorbookinformation_presetcover_url);
            uidText = (TextView)base.findViewById(R.id.editorbookinformation_presetcover_uid);

            // get Width
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Images are made square at a quarter of the display width. For example, a 1080 px
            // wide display gives 270 by 270.
            int size = width/4;
            // set Width
            image.measure(0, 0);
            int w = image.getMeasuredWidth();
            int h = image.getMeasuredHeight();
            // New RelativeLayout params replace the image's existing ones, so any layout rules or
            // margins the inflated layout gave this view no longer apply.
            ViewGroup.LayoutParams imgParam = new RelativeLayout.LayoutParams(size,size);
            image.setLayoutParams(imgParam);
        }
    }
}
