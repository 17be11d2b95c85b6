/*
 * Turns a JSON array of book objects into parallel per-field string arrays once, at construction,
 * and then binds each row of a RecyclerView to a fixed-size cover image. onCreateViewHolder
 * inflates the item layout and attaches a click handler that passes the row's view tag to the
 * listener, and onBindViewHolder sets that tag to the row's position. Covers whose URL ends in
 * "gif" load through Glide with no disk caching, and all others load through Picasso with no
 * memory caching; both fall back to a default drawable on error. Position-based margins give the
 * first and last items a wider outer edge.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter showing the book covers of a JSON book list
 */
public final class BookCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Receives the view tag set in onBindViewHolder, which is the adapter position as a decimal
	 * string, for example "3".
	 */
	public interface ItemClickListener {
	    public void onItemClick(String pos);
	}
    
    private Activity activity;
    private Context context;
	private String[] urls;
	private MyGlobalValue globalValue;

	final private String logTag = "A2Adapter";	
	private JSONArray books;
	private String category;
	
	/**
	 * Each of these arrays is indexed by the position in books and has exactly books.length()
	 * entries.
	 */
	private String[] ids;
    private String[] summaries;
    private String[] protocols;
    private String[] titles;
    private String[] weights;
    private String[] covers;
    private String[] authors;

    final private int viewType = 0;
    
    private View rowView;
    /**
     * Package-visible and assigned from outside; while it is null, clicks are ignored.
     */
    ItemClickListener listener = null;
    
	public BookCoverAdapter(Activity context, Context applicationContext, String category, JSONArray books) {
		this.activity = context;
        this.context = applicationContext;
	    this.category = category;
	    this.books = books;
		// The cast requires the application class to be MyGlobalValue, otherwise it throws
		// ClassCastException.
		globalValue =(MyGlobalValue) this.activity.getApplication();
        
		this.ids = new String[books.length()];
	    this.summaries = new String[books.length()];
	    this.protocols = new String[books.length()];
	    this.titles = new String[books.length()];
	    this.weights = new String[books.length()];
	    this.covers = new String[books.length()];
	    this.urls = new String[books.length()];
	    this.authors = new String[books.length()];
		
		// A missing key makes getString throw, which the catch below only logs, so that book's
		// later fields in this order stay null.
		for (int i = 0; i < books.length(); i++) {
			try {
				ids[i] = books.getJSONObject(i).getString("id");
				// Html.fromHtml parses the HTML summary and toString keeps only its plain text.
				summaries[i] = Html.fromHtml(books.getJSONObject(i).getString("summary")).toString();
				protocols[i] = books.getJSONObject(i).getString("protocol");
				titles[i] = books.getJSONObject(i).getString("title");
				weights[i] = books.getJSONObject(i).getString("weight");
				covers[i] = books.getJSONObject(i).getString("imgcover");
				urls[i] = books.getJSONObject(i).getString("url");
				// Unlike the getString calls above, optString returns an empty string when the key
				// is absent, so a missing author never aborts the entry.
				authors[i] = books.getJSONObject(i).optString("author");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getItemCount() {
		// Uses books.length(), which matches the length of every parallel array built in the
		// constructor.
		return books.length();	//return the size of this list 
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

    /**
     * Called By RecyclerView whenever a ViewHolder needs data for a certain
     * position and so RecyclerView wants to associate the data with a ViewHolder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            // Stored as a string so the click handler from onCreateViewHolder can hand it to the
            // listener without knowing the position.
            holder.itemView.setTag(String.valueOf(position));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) MyGlobalValue.dpToPx(260.0f, context),
                    (int) MyGlobalValue.dpToPx(130.0f, context));
            // With 5 books, position 0 gets 25dp left and 10dp right, positions 1 to 3 get 10dp
            // right, and position 4 gets 25dp right; a single book takes this branch and gets a
            // 10dp right margin.
            if(position == 0) {
                layoutParams.setMargins((int) MyGlobalValue.dpToPx(25f, context), 0,
                        (int) (MyGlobalValue.dpToPx(10f, context)), 0);
            }
            else {
                layoutParams.setMargins(0, 0,
                        (int) ((position == this.books.length()-1) ? (MyGlobalValue.dpToPx(25f, context))
                                : (MyGlobalValue.dpToPx(10f, context))), 0);
            }
            ((ImageViewHolder) holder).container.setLayoutParams(layoutParams);

            // Only the last three characters are compared, case-sensitively, so "a.GIF" goes to
            // Picasso.
            if(covers[position] != null && covers[position].substring(covers[position].length()-3).equals("gif")) {

                Glide
                        .with(context)
                        .load(covers[position])
                        .asGif()
                        .error(R.drawable.defaultcover)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(((ImageViewHolder) holder).image);
            }
            else {
                // fit() resizes to the ImageView's measured size, and RGB_565 stores each pixel in
                // 2 bytes with no alpha.
                Picasso
                        .with(context)
                        .load(covers[position])
                        .error(R.drawable.defaultcover)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(((ImageViewHolder) holder).image);
            }
        }
    }

    /**
     * Invoked by RecyclerView to create a new ViewHolder for recyclerView
     * If there is no Recyclable ViewHolder
     * Whenever there is no recycleable ViewHolder, the Recycler Will Invoke this method to create a new one
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Any other view type returns null.
        if (viewType == this.viewType) //only this.viewType is defined
        {
            rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_image, viewGroup, false);
            ImageViewHolder imageViewHolder = new ImageViewHolder(rowView);
            // listener is read when the click happens, so a listener set after the views are
            // created still receives the click.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick((String) v.getTag());
                }
            });
            return imageViewHolder;
        }
        else
            return null;
    }

	/**
	 * ViewHolder for each Image in ListView
	 * ViewHolder = pattern to cache the view for every row of the view in a list, 
	 * 			 thus we can save the resources from searching our View -- findViewById for each time
	 */
	final class ImageViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Caches both views found once at creation, so binding reuses them instead of searching
		 * again.
		 */
		ImageView image;
        LinearLayout container;
	    
	    public ImageViewHolder(View itemView) {
	        super(itemView);
	        this.image = (ImageView) itemView.findViewById(R.id.adapter_image_img);
            this.container = (LinearLayout) itemView.findViewById(R.id.adapter_image);
	    }
	}

}
