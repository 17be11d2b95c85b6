/*
 * Lists a chapter's versions from globalValue.articleJson["ver"]. Each row shows the version
 * number, its formatted publish time, and a check mark when selected. The constructor fills three
 * index-aligned arrays from the version objects, and onCreateViewHolder recomputes them every time
 * a row holder is created. Binding copies one position's entries into the row and tags the row
 * view with its ver_no. Clicking a row hands that tag to the VerSelectListener. A non-empty
 * globalValue.selectedVer checks the matching ver_no; an empty one falls back to status flags in
 * the constructor or to the first row in onCreateViewHolder.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各章節新舊版本列表介面使用之Adapter
 * 顯示各章節內容版本號及該版本的發布時間
 */
public final class ChapterVerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "EditorChapterVerAdapter";

    private MyGlobalValue globalValue;
    private Context context;
    private Activity activity;
    private final int typeSlot = 0;
    private final int viewType = 1;

    private String type = null;
    private JSONObject versionData;
    /**
     * Starts as an empty array so getItemCount and the loops below see zero versions when "ver" is
     * missing or cannot be parsed.
     */
    private JSONArray versions = new JSONArray();
    private String[] verNos;
    private String[] verDates;
    /**
     * Per-version check flag, index-aligned with verNos and verDates.
     */
    private Boolean[] selected;

    /* vars for listener */
    public interface VerSelectListener {
        void select(String verNo);
    }
    /**
     * Package-private and null by default; row clicks do nothing until it is assigned.
     */
    VerSelectListener listener = null;


    /**
     * Reads the version list from globalValue.articleJson["ver"]. Taking toString and parsing it again
     * accepts the value whether it is stored as a JSONArray or as its JSON text.
     */
    public ChapterVerAdapter(Activity a, Context c, String s) {
        this.activity = a;
        this.context = c;
        this.type = s;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();
        this.versionData = globalValue.articleJson;
        try {
            String versionString = versionData.get("ver").toString();
            Log.d(tag, "ShowProjectVer : " + versionString);
            this.versions = new JSONArray(versionString);
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        verNos = new String[versions.length()];
        verDates = new String[versions.length()];
        selected = new Boolean[versions.length()];
        for (int i = 0; i < versions.length(); i++){
            try{
                // Version Nos
                verNos[i] = versions.getJSONObject(i).getString("ver_no");
                // Version Date Array
                try {
                    // timepublish is read as a string and parsed to a long before formatting. A
                    // missing key stores an empty date instead.
                    verDates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(versions.getJSONObject(i).getString("timepublish")));
                } catch (JSONException je) {
                    je.printStackTrace();
                    verDates[i] = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Version Selected Array
                // first time enter
                if (globalValue.selectedVer.equals("")){
                    if (versions.getJSONObject(i).getString("status").toString().equals("1") || versions.getJSONObject(i).getString("status").toString().equals("Y")){
                        selected[i] = true;
                    }else{
                        selected[i] = false;
                    }

                }else { // already enter
                    // Once a version has been chosen, only rows whose ver_no equals
                    // globalValue.selectedVer are checked.
                    if (globalValue.selectedVer.equals(verNos[i])){
                        selected[i] = true;
                    }else{
                        selected[i] = false;
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View currentView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case typeSlot:
                View v0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorchapterver, parent, false);
                // currentView must be set before the holder is built, because VerViewHolder looks
                // up its child views through currentView rather than through its constructor
                // argument.
                currentView = v0;
                holder = new VerViewHolder(v0);
                // Resets the flags to the remembered version before the full recomputation below,
                // which repeats the constructor's parsing for each new row holder.
                if (!globalValue.selectedVer.equals("")){
                    for (int i = 0; i < versions.length(); i++){
                        selected[i] = false;
                        if (globalValue.selectedVer.equals(verNos[i])){
                            selected[i] = true;
                        }
                    }
                }
                for (int i = 0; i < versions.length(); i++){
                    try{
                        // Version Nos
                        verNos[i] = versions.getJSONObject(i).getString("ver_no");
                        // Version Date Array
                        try {
                            verDates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(versions.getJSONObject(i).getString("timepublish")));
                        } catch (JSONException je) {
                            je.printStackTrace();
                            verDates[i] = "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Version Selected Array
                        // first time enter
                        if (globalValue.selectedVer.equals("")){
                            // Unlike the constructor, an empty selectedVer here checks only the
                            // first row, so creating a holder replaces the status-based choice.
                            // For example, statuses ["0", "Y"] first check row 1, then row 0 after
                            // this loop.
                            if ( i == 0){
                                selected[i] = true;
                            }else{
                                selected[i] = false;
                            }

                        }else { // already enter
                            if (globalValue.selectedVer.equals(verNos[i])){
                                selected[i] = true;
                            }else{
                                selected[i] = false;
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reads the version from the view's tag rather than a captured position, so a
                // recycled row reports the ver_no it was last bound to.
                currentView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (ChapterVerAdapter.this.listener != null){
                            ChapterVerAdapter.this.listener.select((String) view.getTag());
                        }
                    }
                });
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)  {
        if (holder instanceof VerViewHolder){
            // The thread only hands the binding to the UI thread, where all view changes happen.
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable(){
                        public void run() {
                            // This tag is the value the click listener from onCreateViewHolder
                            // passes to VerSelectListener.select.
                            holder.itemView.setTag(verNos[position]);
                            //check checked statue
                            if (selected[position]){
                                ((VerViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
                            }else{
                                ((VerViewHolder) holder).checkIcon.setVisibility(View.INVISIBLE);
                            }
                            ((VerViewHolder) holder).verText.setText("版本 "+verNos[position]);
                            ((VerViewHolder) holder).dateText.setText(""+verDates[position]);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the type string given at construction to a view type, falling back to typeSlot when
        // it matches neither value.
        if (type == "PHONE_TYPE"){
            return typeSlot;
        }else if(type == "PAD_TYPE"){
            return viewType;
        }
        return typeSlot;
    }

    @Override
    public int getItemCount() {
        return this.versions.length();
    }

    final class VerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView verText;
        TextView dateText;
        ImageView checkIcon;

        public VerViewHolder(View base) {
            super(base);
            layout = (LinearLayout) currentView.findViewById(R.id.adapter_editorchapterver_layout);
            verText = (TextView)currentView.findViewById(R.id.adapter_editorchapterver_tv);
            dateText = (TextView)currentView.findViewById(R.id.adapter_editorchapterver_tv_datetime);
            checkIcon = (ImageView)currentView.findViewById(R.id.adapter_editorchapterver_image);

        }
    }
}
