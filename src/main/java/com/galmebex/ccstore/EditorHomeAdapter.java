/*
 * Shows the editor's project list in a RecyclerView. The constructor and reloadData copy each JSON
 * object of the application's editorProjects into parallel per-field arrays. fillMissingFields
 * then turns any field left unset by a parse error into an empty string or a 0 time.
 * onCreateViewHolder inflates one row layout for both view types and wires the row click, and
 * onBindViewHolder fills the row from the arrays at the same index and tags it with the project
 * uid and position. A click hands that tag to the package-visible itemClickListener; reloadData
 * does not notify the RecyclerView itself, so whoever calls it must do that.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

public final class EditorHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private Context context;
    private String deviceType;
    private final String TAG = "EditorHomeAdapter";

    /**
     * Set by onCreateViewHolder just before each holder is built; the holder's constructor looks
     * up its child views through this field, not through its own view argument.
     */
    private View currentView;

    private MyGlobalValue globalValue;
    private JSONArray projects;

    /**
     * Parallel arrays indexed by adapter position: index i holds the fields of project i, and
     * after a load none of them holds null.
     */
    private String[] projectUids;
    private String[] titles;
    private String[] coverImages;
    private String[] authors;
    private String[] statuses;
    private String[] publishedFlags;
    private String[] articles;
    private String[] publishArticles;
    /**
     * Last article creation time parsed from the JSON string; 0 means the project has no article
     * yet, which onBindViewHolder shows as a separate message.
     */
    private Long[] lastUpdateTimes;


    /**
     * View type ids returned by getItemViewType; as constant final ints they can serve as case
     * labels in onCreateViewHolder.
     */
    private final int viewTypePhone = 0, viewTypePad = 1 ;


    //constructor
    public EditorHomeAdapter( Activity activity, Context context, String deviceType ) {
        super();

        this.activity = activity;
        this.context = context;
        this.deviceType = deviceType;

        //讀取專案資料
        globalValue = (MyGlobalValue) this.activity.getApplication();
        // The adapter keeps this same JSONArray reference, so getItemCount follows its length
        // until reloadData replaces it.
        projects = globalValue.editorProjects;

        // Every array is sized to the project count so that index i lines up with adapter position
        // i.
        this.projectUids = new String[projects.length()];
        this.titles = new String[projects.length()];
        this.coverImages = new String[projects.length()];
        this.authors = new String[projects.length()];
        this.statuses = new String[projects.length()];
        this.publishedFlags = new String[projects.length()];
        this.articles = new String[projects.length()];
        this.publishArticles = new String[projects.length()];
        this.lastUpdateTimes = new Long[projects.length()];

        // A missing key or an unparsable time stops this index at the failing field. Fields left
        // unset then fall back to "" and a 0 time, and the loop moves on to the next project.
        for ( int i = 0 ; i < projects.length() ; i++ ) {
            try {
                this.projectUids[i] = projects.getJSONObject(i).getString("project_uid");
                this.titles[i] = projects.getJSONObject(i).getString("title");
                this.coverImages[i] = projects.getJSONObject(i).getString("imgcover");
                this.authors[i] = projects.getJSONObject(i).getString("author");
                this.statuses[i] = projects.getJSONObject(i).getString("status");
                this.publishedFlags[i] = projects.getJSONObject(i).getString("ispublished");
                this.articles[i] = projects.getJSONObject(i).getString("article");
                this.publishArticles[i] = projects.getJSONObject(i).getString("publish_article");

                // An empty time string means no article and becomes 0; any other string must be a
                // whole number, otherwise Long.parseLong throws NumberFormatException, which the
                // second catch takes.
                if ( projects.getJSONObject(i).getString("last_article_createtime").equals("") ){
                    this.lastUpdateTimes[i] = Long.parseLong( "0" );
                } else {
                    this.lastUpdateTimes[i] = Long.parseLong( projects.getJSONObject(i).getString("last_article_createtime") );
                }
            } catch ( JSONException e) {
                e.printStackTrace();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            // Runs after the try so a failed index still gets defaults; for example a project
            // missing "author" keeps its uid, title and cover but ends with author, status, flags
            // and counts as "" and time 0.
            fillMissingFields(i);
        }
    }

    /**
     * Rebuilds every array from the current globalValue.editorProjects with the same per-field
     * rules and defaults as the constructor.
     */
    public void reloadData() {
        this.projects = this.globalValue.editorProjects;

        this.projectUids = new String[this.projects.length()];
        this.titles = new String[this.projects.length()];
        this.coverImages = new String[this.projects.length()];
        this.authors = new String[this.projects.length()];
        this.statuses = new String[this.projects.length()];
        this.publishedFlags = new String[this.projects.length()];
        this.articles = new String[this.projects.length()];
        this.publishArticles = new String[this.projects.length()];
        this.lastUpdateTimes = new Long[this.projects.length()];

        for ( int i = 0 ; i < this.projects.length() ; i++ ) {
            try {

                this.projectUids[i] = this.projects.getJSONObject(i).getString("project_uid");
                this.titles[i] = this.projects.getJSONObject(i).getString("title");
                this.coverImages[i] = this.projects.getJSONObject(i).getString("imgcover");
                this.authors[i] = this.projects.getJSONObject(i).getString("author");
                this.statuses[i] = this.projects.getJSONObject(i).getString("status");
                this.publishedFlags[i] = this.projects.getJSONObject(i).getString("ispublished");
                this.articles[i] = this.projects.getJSONObject(i).getString("article");
                this.publishArticles[i] = this.projects.getJSONObject(i).getString("publish_article");

                if ( this.projects.getJSONObject(i).getString("last_article_createtime").equals("") ){
                    this.lastUpdateTimes[i] = Long.parseLong( "0" );
                } else {
                    this.lastUpdateTimes[i] = Long.parseLong( this.projects.getJSONObject(i).getString("last_article_createtime") );
                }
            } catch ( JSONException e) {
                e.printStackTrace();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            fillMissingFields(i);
        }
    }

    /**
     * Replaces nulls at index i only and leaves values that were read untouched, so binding can
     * call equals and setText on every field without a null check.
     */
    private void fillMissingFields( int i ) {
        if ( this.projectUids[i] == null ) this.projectUids[i] = "";
        if ( this.titles[i] == null ) this.titles[i] = "";
        if ( this.coverImages[i] == null ) this.coverImages[i] = "";
        if ( this.authors[i] == null ) this.authors[i] = "";
        if ( this.statuses[i] == null ) this.statuses[i] = "";
        if ( this.publishedFlags[i] == null ) this.publishedFlags[i] = "";
        if ( this.articles[i] == null ) this.articles[i] = "";
        if ( this.publishArticles[i] == null ) this.publishArticles[i] = "";
        if ( this.lastUpdateTimes[i] == null ) this.lastUpdateTimes[i] = 0L;
    }


    // RecyclerView 需要顯示幾個元件
    @Override
    public int getItemCount() {
        // Counts from the stored JSONArray, not the arrays; the two match as long as reloadData
        // runs after any change to the array's length.
        return this.projects.length();
    }

    //取得 viewtype 依裝置類型來判斷
    @Override
    public int getItemViewType(int position) {
        // Any value that does not pass the pad test falls back to the phone type; both types build
        // the same row, so this only picks the case in onCreateViewHolder.
        if ( deviceType == "PHONE_TYPE" ){
            return viewTypePhone;
        } else if ( deviceType == "PAD_TYPE" ){
            return viewTypePad;
        } else {
            return viewTypePhone;
        }
    }


    // 將資料與元件綁定
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Every holder created by onCreateViewHolder is of this type, so each row is bound here.
        if ( holder instanceof EditorHomeViewHolder ) {

            // The worker thread only posts the binding back to the UI thread, so every view update
            // happens there; the arrays are read when the posted task runs, not when the bind was
            // requested.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    // 背景
                    activity.runOnUiThread( new Runnable() {
                        // The row tag is the uid, the literal "split", then the position, e.g. uid
                        // "p7" at position 2 gives "p7split2". Status and publish flags count as
                        // ongoing or hidden only for the exact string "0"; any other value,
                        // including the "" default, shows as finished or public.
                        @Override
                        public void run() {

                            //設定holder
                            holder.itemView.setTag( projectUids[position] + "split" + position );
                            ((EditorHomeViewHolder) holder).titleView.setText( titles[position] );
                            // An empty cover URL shows the bundled default cover; a failed
                            // download also falls back to it through error(). The no-cache
                            // policies make each bind fetch the cover again, fit() sizes the
                            // decode to the ImageView, and RGB_565 uses two bytes per pixel.
                            if ( coverImages[position].equals("") ) {
                                //封面圖片
                                ((EditorHomeViewHolder) holder).coverImage.setImageResource(R.drawable.defaultcover);
                            } else {
                                //載入封面圖片
                                Picasso.with( context )
                                        .load( coverImages[position].toString() )
                                        .error(R.drawable.defaultcover)
                                        .fit()
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .config(Bitmap.Config.RGB_565)
                                        .into(((EditorHomeViewHolder) holder).coverImage);
                            }
                            //作者
                            ((EditorHomeViewHolder) holder).authorView.setText( authors[position] );


                            //專案連載狀態 0:連載中 其他:已完結
                            if ( statuses[position].equals("0") ){
                                ((EditorHomeViewHolder) holder).statusView.setText( "連載中" );
                            } else {
                                ((EditorHomeViewHolder) holder).statusView.setText( "已完結" );
                            }
                            ((EditorHomeViewHolder) holder).statusView.setTextColor( activity.getResources().getColor(R.color.black) );


                            //作品發布狀態
                            if ( publishedFlags[position].equals("0") ){ //未發布
                                ((EditorHomeViewHolder) holder).publishedView.setText( "隱藏" );
                                ((EditorHomeViewHolder) holder).publishedView.setTextColor( activity.getResources().getColor( R.color.word ) );
                            } else { //發布
                                ((EditorHomeViewHolder) holder).publishedView.setText( "公開" );
                                ((EditorHomeViewHolder) holder).publishedView.setTextColor( activity.getResources().getColor( R.color.black ) );
                            }


                            //作品文章數量
                            ((EditorHomeViewHolder) holder).allArticleView.setText( articles[position] );
                            ((EditorHomeViewHolder) holder).publishArticleView.setText( publishArticles[position] );


                            //作品最後更新時間
                            String tempTime = MyGlobalValue.formatTimestamp( lastUpdateTimes[position] );
                            // A time of 0, whether from an empty string or a parse failure, shows
                            // the "no article yet" text instead of a formatted time.
                            if ( lastUpdateTimes[position].toString().equals("0") ) { // 尚未建立文章
                                ((EditorHomeViewHolder) holder).updateView.setText( "尚未建立文章" );
                            } else {
                                ((EditorHomeViewHolder) holder).updateView.setText( "更新時間 " + tempTime );
                            }
                        }
                    } );

                }
            } ).start();

        }
    }


    // 與 RecyclerView 綁定
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,int viewType){

        // Both view types inflate the same layout. The phone/pad difference inside a row comes from
        // globalValue.isTablet in the holder.
        switch (viewType) {
            case viewTypePhone:
            case viewTypePad:
                // currentView must be assigned before the holder is constructed, because
                // EditorHomeViewHolder finds its child views through this field.
                this.currentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_editor_home, parent, false);
                final EditorHomeViewHolder holderPhone = new EditorHomeViewHolder(this.currentView);
                // The listener reads the tag at click time, so it reports the project most
                // recently bound to this row, not the one shown when the view was created.
                this.currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are dropped while no listener is set; there is no setter, so code
                        // in the same package assigns itemClickListener directly.
                        if (itemClickListener != null) {
                            // 取得點擊的資料
                            itemClickListener.onItemClick( (String) view.getTag() );
                        }
                    }
                });
                return holderPhone;
            default:
                // Not reached with the two types getItemViewType returns.
                return null;
        }
    }



    //宣告元件 EditorHomeViewHolder class
    final class EditorHomeViewHolder extends RecyclerView.ViewHolder{

        LinearLayout  contentLayout;
        TextView  titleView, authorView, updateView, allArticleView, publishedView, publishArticleView, statusView;
        ImageView   coverImage;
        TextView phoneLine, padLine;

        public EditorHomeViewHolder( View view ){
            super(view);

            //綁定元件 EditorHomeViewHolder
            contentLayout = (LinearLayout) currentView.findViewById( R.id.adapter_editor_home_L);
            // Found through the adapter's currentView, which onCreateViewHolder pointed at this
            // same row just before calling this constructor.
            titleView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_title);
            authorView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_author);
            updateView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_update);
            allArticleView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_allarticle);
            publishedView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_ispublished);
            publishArticleView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_publish_article);
            statusView = (TextView) currentView.findViewById(R.id.adapter_editor_home_tv_status);
            coverImage = (ImageView) currentView.findViewById(R.id.adapter_editor_home_img );
            phoneLine = (TextView) currentView.findViewById(R.id.adapter_editor_home_line_ForPhone);
            padLine = (TextView) currentView.findViewById(R.id.adapter_editor_home_line_ForPad);



            //是否Pad
            if ( globalValue.isTablet ){

                // The divider choice follows globalValue.isTablet, not the deviceType passed to the
                // adapter.
                phoneLine.setVisibility(View.GONE);
                // Exactly one of the two divider lines is visible in each row.
                padLine.setVisibility(View.VISIBLE);

            } else {

                    phoneLine.setVisibility(View.VISIBLE);
                    padLine.setVisibility(View.GONE);

            }
        }
    }



    //---------------------------------------------------------------------------------------------------
    //宣告 OnItemClickListener

    public interface OnItemClickListener {
        /**
         * Receives the row tag in the form uid + "split" + position, not a bare position.
         */
        public void onItemClick(String position );
    }

    /**
     * Package-visible and null until code outside the adapter assigns it.
     */
    OnItemClickListener itemClickListener = null;

    //宣告 OnItemClickListener end
}
