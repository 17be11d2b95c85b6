/*
 * Adapts a JSON object's "div_item" array into horizontally laid-out cards for a RecyclerView,
 * each showing a cover image, title, author and plain-text summary. The constructor parses every
 * item once into parallel string arrays, which onBindViewHolder later reads by position.
 * onCreateViewHolder inflates the card layout and attaches a click handler that reads the item id
 * stored in the view's tag by onBindViewHolder. That handler then passes the id to the optional
 * OnItemClickListener. At most ten items are shown, and image loading goes through Picasso with a
 * default cover as fallback.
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
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final String logTag = "MSAdapter";
    /**
     * Offset for view types; onCreateViewHolder maps baseViewType + 0 to CardHolder and
     * baseViewType + 1 to ListHolder.
     */
    private final int baseViewType = 0;
    
    private Context context = null;
    private Activity activity = null;
    /**
     * Overwritten on every inflate, so it only ever refers to the most recently created item view.
     */
    private View currentView = null;
    private String layoutStyle = null;
    private JSONArray divItems = null;
    /**
     * Parallel arrays: index i in each holds the matching field of div_item entry i, sized to the
     * parsed array length.
     */
    private String[] ids = null;
    private String[] titles = null;
    private String[] coverUrls = null;
    private String[] authors = null;
    private String[] summaries = null;
    private MyGlobalValue globalValue = null;

    private final int defaultSpan = 1;
    
    public interface OnItemClickListener {
        void onItemClick(String id);
    }
    
    /**
     * When null, item clicks are ignored; the field is package-private, so it is assigned directly
     * rather than through a setter.
     */
    OnItemClickListener itemClickListener = null;
    
    /**
     * Caches the child views of one inflated adapter_image_text_all layout so binding skips
     * repeated findViewById calls.
     */
    final class CardHolder extends RecyclerView.ViewHolder {
    	LinearLayout root;
        ImageView cover;
        TextView title;
        TextView author;
        TextView summary;

        public CardHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.adapter_image_text_img);
            title = (TextView) view.findViewById(R.id.adapter_image_text_tv1);
            author = (TextView) view.findViewById(R.id.adapter_image_text_tv2);
            summary = (TextView) view.findViewById(R.id.adapter_image_text_tv3);
        	root = (LinearLayout) view.findViewById(R.id.adapter_image_text_all);
        }
    }
    
    /**
     * Looks up the same view ids as CardHolder; only the instanceof check in onBindViewHolder
     * tells them apart.
     */
    final class ListHolder extends RecyclerView.ViewHolder {
    	LinearLayout root;
        ImageView cover;
        TextView title;
        TextView author;
        TextView summary;

        public ListHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.adapter_image_text_img);
            title = (TextView) view.findViewById(R.id.adapter_image_text_tv1);
            author = (TextView) view.findViewById(R.id.adapter_image_text_tv2);
            summary = (TextView) view.findViewById(R.id.adapter_image_text_tv3);
        	root = (LinearLayout) view.findViewById(R.id.adapter_image_text_all);
        }
    }
    
    /**
     * The application object must be a MyGlobalValue, or the cast below throws before any parsing
     * happens.
     */
    public ImageTextAdapter(Activity activity, Context context, String layoutStyle, JSONObject jsonObj)
    {
    	this.activity = activity;
        this.context = context;
        this.layoutStyle = layoutStyle;
        globalValue = (MyGlobalValue) activity.getApplication();
        
        try {
        	// A missing or non-array "div_item" key is logged and leaves divItems null, which the
        	// next check turns into an empty list.
        	divItems = jsonObj.getJSONArray("div_item");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        if (divItems == null) {
        	divItems = new JSONArray();
        }
        ids = new String[divItems.length()];
        titles = new String[divItems.length()];
        coverUrls = new String[divItems.length()];
        authors = new String[divItems.length()];
        summaries = new String[divItems.length()];
        
        // Fields are read in order, so if one key is missing the exception skips the rest of that
        // item. For example, no "imgcover" leaves coverUrls[i], authors[i] and summaries[i] null
        // while ids[i] and titles[i] are set.
        for (int i=0; i<divItems.length(); i++) {
			try {
				ids[i] = divItems.getJSONObject(i).getString("id");
				titles[i] = divItems.getJSONObject(i).getString("title");
				coverUrls[i] = divItems.getJSONObject(i).getString("imgcover");
				authors[i] = divItems.getJSONObject(i).getString("author");
				// Html.fromHtml parses the summary's markup and toString keeps only the plain
				// text.
				summaries[i] = Html.fromHtml(divItems.getJSONObject(i).getString("summary")).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    @Override
    public int getItemCount() {
    	int t = 0;
    	
    	// Caps the list at ten rows: 15 parsed items give a count of 10, and 4 items give 4.
    	if (divItems.length() > 10) {
    		t = 10;
    	} else {
    		t = divItems.length();
    	}
    	
        return t;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CardHolder) {	// 第一種樣式
			// The card size is fixed at 274 by 131 dp, converted to pixels for the current display
			// density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) MyGlobalValue.dpToPx(274, context), (int) MyGlobalValue.dpToPx(131, context));
			
			// Outer spacing: the first card gets 25 dp on the left, the last gets 25 dp on the
			// right, and the gaps between cards are 10 dp. With only one item, position 0 wins, so
			// its right margin is 10 dp rather than 25.
			if(position == 0){
	            params.setMargins((int) MyGlobalValue.dpToPx(25, context), 0, (int) MyGlobalValue.dpToPx(10, context), 0);
	        }
	        else{
	            params.setMargins(0, 0, (int) (position == (getItemCount() - 1) ? MyGlobalValue.dpToPx(25, context) : MyGlobalValue.dpToPx(10, context)), 0);
	        }
			
			((CardHolder) viewHolder).root.setLayoutParams(params);
			// The click handler set in onCreateViewHolder reads this tag, so the tag must be
			// refreshed on every bind as views are recycled.
			viewHolder.itemView.setTag(ids[position]);
        	
	        if (divItems != null) {
	        	// A null or empty cover URL falls back to the default cover drawable instead of a
	        	// network load. Failed loads also show that drawable through error().
	        	if (coverUrls[position] != null && 0 < coverUrls[position].length()) {
	        		Picasso.with(context)
		        	.load(coverUrls[position].toString())
		        	.error(R.drawable.defaultcover)	// 載圖失敗
		        	.fit()
		        	.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
		        	.config(Bitmap.Config.RGB_565)
		        	.into(((CardHolder) viewHolder).cover);
	        	} else {
	        		Picasso.with(context)
		        	.load(R.drawable.defaultcover)
		        	.fit()
		        	.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
		        	.config(Bitmap.Config.RGB_565)
		        	.into(((CardHolder) viewHolder).cover);
	        	}
	        }
        	
            ((CardHolder) viewHolder).title.setText(titles[position]);
            ((CardHolder) viewHolder).author.setText("" + authors[position]);
            ((CardHolder) viewHolder).summary.setText("" + summaries[position]);
		} else if (viewHolder instanceof ListHolder) {	// 第二種樣式
			int[] resId2 = { 
					R.drawable.a201707251,
					R.drawable.a201707252,
					R.drawable.a201707253,
					R.drawable.a201707254
					};
			
			int[] resId3 = { 
					R.drawable.b201707251,
					R.drawable.b201707252,
					R.drawable.b201707253,
					R.drawable.b201707254
					};
			
			String[] title = { 
					"天武逆神",
					"通天大帝",
					"劍來",
					"庶女狂醫"
					};
			
			String[] author = { 
					"飛天琴仙",
					"公子無明",
					"烽火戲諸侯",
					"汐灣"
					};
			
			String[] summary = { 
					"年輕殺手雲飛羽與敵人同歸於盡，穿越到天武大陸，靈魂附身在一個廢體上，本該庸庸碌碌，平凡一輩子，但在寒潭中被一道紫光擊中，丹田發生了翻天覆地的變化，從此開始了對武道的追求，對力量的追求......新書《星空大帝》，求支援~ ", 
					"神州大陸，這裡強者無數，帝國、宗門林立，妖獸無盡，群魔亂舞，天才輩出，萬類霜天競自由！ 一個穿越而來的少年，在神秘珠子的幫助下，卻走向了一條主宰萬古的通天之路。 一段驚天之謎盛大開啟，且看這朗朗乾坤，萬古星河，究竟誰主沉浮？ 無他，唯我通天大帝！  ", 
					"有位孤苦伶仃的清瘦少年，此時他正按照習俗，一手持蠟燭，一手持桃枝，照耀房樑、牆壁、木床等處，用桃枝敲敲打打，試圖借此驅趕蛇蠍、蜈蚣等，嘴裏唸唸有詞，是這座小鎮祖祖輩輩傳下來的老話：二月二，燭照梁，桃打牆，人間蛇蟲無處藏。 ", 
					"二十一世紀醫學院女學生顏小茴不慎穿越，淪為太傅府流落在外十六年的庶出二小姐。好不容易被親人尋回，本以為榮華富貴、錦衣玉食，沒想到親爹不管不顧，嫡母姨娘拈酸爭寵潑髒水，連丫鬟婆子都敢給她穿小鞋。更有冷面將軍糾纏不休，病鬼皇帝恩寵並施。顏小茴托腮：“我到底選哪個當夫君？”某男咬牙切齒，直接扛起來押送成親……  "	
					};
			
			// Chooses between the two drawable arrays by style string, using resId3 only for "2".
			// Any other style leaves the holder's previous content in place.
			if (layoutStyle.equals("1")) {
				Picasso.with(context)
				.load(resId2[position])
				.transform(new RoundedCornersTransformation(40))
				.into(((ListHolder) viewHolder).cover);
				
				((ListHolder) viewHolder).title.setText(title[position]);
				((ListHolder) viewHolder).author.setText(author[position]);
				((ListHolder) viewHolder).summary.setText(summary[position]);
			} else if (layoutStyle.equals("2")) {
				Picasso.with(context)
				.load(resId3[position])
				.transform(new RoundedCornersTransformation(40))
				.into(((ListHolder) viewHolder).cover);
				
				((ListHolder) viewHolder).title.setText(title[position]);
				((ListHolder) viewHolder).author.setText(author[position]);
				((ListHolder) viewHolder).summary.setText(summary[position]);
			} else if (layoutStyle.equals("3")) {
				Picasso.with(context)
				.load(resId2[position])
				.transform(new RoundedCornersTransformation(40))
				.into(((ListHolder) viewHolder).cover);
				
				((ListHolder) viewHolder).title.setText(title[position]);
				((ListHolder) viewHolder).author.setText(author[position]);
				((ListHolder) viewHolder).summary.setText(summary[position]);
			}
		}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        
        // An unknown view type matches neither branch and returns null.
        if (viewType == baseViewType + 0) {
        	currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_text_all, parent, false);
        	viewHolder = new CardHolder(currentView);
        	// The listener reads the tag at click time rather than capturing a position, so it
        	// stays correct after the view is rebound to another item.
        	currentView.setOnClickListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
    				if (itemClickListener!=null) {
    					itemClickListener.onItemClick((String) v.getTag());
					}
				}
    		});
		} else if (viewType == baseViewType + 1) {
			currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_text_all, parent, false);
        	viewHolder = new ListHolder(currentView);
        	currentView.setOnClickListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
    				if (itemClickListener!=null) {
    					itemClickListener.onItemClick((String) v.getTag());
					}
				}
    		});
		}

        return viewHolder;
    }
}
