package cg.stevendende.noorfilm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.sy.SyncIntentService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Random;

/**
 * Provides a List of movie posters, in reverse order.
 */
public class ReversedPosterAdapter extends RecyclerView.Adapter {

	/**
	 * Holds a poster.
	 */
	class ReversedPosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		AppCompatTextView title;
		AppCompatTextView releaseDateView;
		ImageView posterImage;
		int position;
		public ReversedPosterHolder (View itemView) {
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
					clickListener.onPosterClick(getAdapterPosition(), null, posterPaths.get
							(posterPaths.size() - 1 - position));
				} catch (Exception e) {
					// ignored
				}
			}
		}

	}

	Random random = new Random();

	/**
	 * This adapter's own list. It is a separate field from
	 * PosterAdapter.posterPaths.
	 */
	public ArrayList<String> posterPaths;
	public int imageLimit = 100;
	private boolean loadEnabled = true;
	public boolean loading = false;
	String posterPath;
	String imageSize;
	int placeholderId = R.drawable.alt_image;


	/**
	 * The context is not kept.
	 */
	public ReversedPosterAdapter (Context context) {
	}

	/**
	 * Typed with PosterAdapter's interface, and separate from PosterAdapter's own listener.
	 */
	private PosterAdapter.PosterClickListener clickListener;

	@Override
	public int getItemCount () {
		// This runs on every count query, so onEmptyChanged repeats even when nothing changed. A
		// null list reports false and counts 0.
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
	public ReversedPosterHolder createHolder (ViewGroup parent, int viewType) {


		View root = LayoutInflater.from(parent.getContext())
		                          .inflate(R.layout.item_picture_people_details, parent,
		                                   false);

		ReversedPosterHolder mvh = new ReversedPosterHolder(root);

		return mvh;
	}

	@Override
	public void onViewRecycled (RecyclerView.ViewHolder holder) {
		recycleHolder((ReversedPosterHolder) holder);
		return;
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
		bindPoster((ReversedPosterHolder) holder, position);
	}

	/**
	 * Sets new data, which is shown in reverse order.
	 *
	 * @param data
	 * 			poster paths.
	 */
	public void setPosterPaths (ArrayList<String> data) {
		this.posterPaths = data;
		// A full refresh, since the reversed order shifts every position.
		notifyDataSetChanged();
	}

	public void recycleHolder (ReversedPosterHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * @param holder
	 * 			to bind.
	 * @param position
	 * 			index of poster item.
	 */
	public void bindPoster (ReversedPosterHolder holder, int position) {
		holder.position = position;

		imageSize = SyncIntentService.smallSize;
		// Positions map from the end. With 5 paths, position 0 reads index 4 and position 4 reads
		// index 0.
		posterPath = posterPaths.get(posterPaths.size()-1-position);
		// With the default limit of 100, only the first 100 positions request an image.
		if (position < this.imageLimit) {
			// The URL is built as base + size + path with no separator, and nothing is cached on
			// disk.
			Glide.with(holder.itemView.getContext())
			     .load("https://image.tmdb.org/t/p/" +
					        imageSize + posterPath)
			     .placeholder(placeholderId)
			     .diskCacheStrategy(DiskCacheStrategy.NONE)
			     .into(holder.posterImage);
		} else {
			Glide.clear(holder.posterImage);
			holder.posterImage.setImageResource(placeholderId);
		}
	}


	/**
	 * To setup a recycler view's adapter's click listener.
	 * @param clickListener
	 * 			the implementation of the interface for handling clicks.
	 */
	public void setClickListener (PosterAdapter.PosterClickListener clickListener) {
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
