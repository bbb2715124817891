/*
 * Shows poster images for a list of poster path strings held in the public posterPaths field. Each
 * bind builds a TMDB URL from the small size and the path, and loads it with Glide without disk
 * caching, but only for positions below imageLimit; later positions get the placeholder.
 * getItemCount also tells the PosterClickListener whether the list is empty. A tap reports the
 * path at the holder's stored position, with a null Movie.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Random;

/**
 * Provides a List of movie posters.
 */
public class PosterAdapter extends RecyclerView.Adapter {

	public interface PosterClickListener {
		void onPosterClick (int pos, Movie movie, String path);

		/**
		 * Called from every getItemCount call, so it can fire many times with the same value.
		 */
		void onEmptyChanged (boolean isEmpty);
	}

	private PosterClickListener clickListener;

	/**
	 * Holds a poster.
	 */
	class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		AppCompatTextView title;
		AppCompatTextView releaseDateView;
		ImageView posterImage;
		/**
		 * Position from the holder's last bind; onClick uses it to look up the path.
		 */
		int position;
		public PosterHolder (View itemView) {
			super(itemView);
			title = (AppCompatTextView) itemView.findViewById(R.id.titre);
			releaseDateView = (AppCompatTextView) itemView.findViewById(R.id.releaseDate);
			posterImage = (ImageView) itemView.findViewById(R.id.posterImage);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick (View v) {
			if (clickListener != null) {
				try {
					// Any exception here, such as an index past the end after the list shrank, is
					// swallowed and the click is dropped.
					clickListener.onPosterClick(getAdapterPosition(), null, posterPaths.get
							(position));
				} catch (Exception e) {
					// ignored
				}
			}
		}

	}

	Random random = new Random();

	/**
	 * This adapter's own list. Nothing in this class assigns it, and getItemCount
	 * treats null as 0 items.
	 */
	public ArrayList<String> posterPaths;
	/**
	 * Positions at or above this limit get the placeholder instead of a download.
	 */
	public int imageLimit = 100;
	private boolean loadEnabled = true;
	public boolean loading = false;
	String posterPath;
	String imageSize;
	/**
	 * Drawable shown while a poster loads and for positions beyond imageLimit.
	 */
	int placeholderId = R.drawable.alt_image;


	public PosterAdapter (Context context) {
	}


	@Override
	public int getItemCount () {
		// An empty list reports true, while a non-empty or null list reports false; null still
		// counts as 0 items.
		if (posterPaths != null && posterPaths.size() == 0) {
			// means no poster whatsoever !
			if (clickListener != null) {
				clickListener.onEmptyChanged(true);
			}
		} else {
			if (clickListener != null) {
				clickListener.onEmptyChanged(false);
			}
		}
		return posterPaths != null ? posterPaths.size() : 0;
	}


	/**
	 * @param parent
	 * 			of insertion.
	 * @param viewType
	 * 			view type.
	 * @return the new holder.
	 */
	public PosterHolder createHolder (ViewGroup parent, int viewType) {


		View root = LayoutInflater.from(parent.getContext())
		                          .inflate(R.layout.item_picture_people_details, parent,
		                                   false);

		PosterHolder mvh = new PosterHolder(root);

		return mvh;
	}

	@Override
	public void onViewRecycled (RecyclerView.ViewHolder holder) {
		recycleHolder((PosterHolder) holder);
		return;
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
		bindPoster((PosterHolder) holder, position);
	}

	public void recycleHolder (PosterHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * @param holder
	 * 			to bind.
	 * @param position
	 * 			index of poster item.
	 */
	public void bindPoster (PosterHolder holder, int position) {
		holder.position = position;

		// Reset on each bind, so this field and posterPath hold the values of the last bound row.
		imageSize = SyncIntentService.smallSize;
		posterPath = posterPaths.get(position);
		// Example: with imageLimit 100, position 99 loads its poster and position 100 gets the
		// placeholder.
		if (position < this.imageLimit) {
			Glide.with(holder.itemView.getContext())
			     .load("https://image.tmdb.org/t/p/" +
					        imageSize + posterPath)
			     .placeholder(placeholderId)
			     .diskCacheStrategy(DiskCacheStrategy.NONE)
			     .into(holder.posterImage);
		} else {
			// Clearing first cancels any load still aimed at this recycled view, which would
			// otherwise replace the placeholder when it finished.
			Glide.clear(holder.posterImage);
			holder.posterImage.setImageResource(placeholderId);
		}
	}


	/**
	 * To setup a recycler view's adapter's click listener.
	 * @param clickListener
	 * 			the implementation of the interface for handling clicks.
	 */
	public void setClickListener (PosterClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	@Override
	public void onDetachedFromRecyclerView (RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.clickListener = null;
	}
}
