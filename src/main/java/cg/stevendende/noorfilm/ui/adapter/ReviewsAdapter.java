/*
 * Shows review rows from a cursor through CursorAdapter. Its onBindViewHolder moves the cursor to
 * the row and calls bindView, which casts the holder and runs bindReview. Each row shows the
 * author from column 1, the content from column 2 with a leading margin span, and the tag line
 * prefix. The row also wires column 3's URL to a browser intent and the content to a share
 * chooser. Each holder picks a random tint on its first bind, and detaching from the RecyclerView
 * swaps the cursor out and drops the stored context.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.ui.customviews.ExpandableTextLayout;
import cg.stevendende.noorfilm.ui.customviews.IndentLeadingMarginSpan;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;
import java.util.Random;

/**
 * Lists reviews from a cursor.
 */
public class ReviewsAdapter extends CursorAdapter {

	/**
	 * Holds a review view.
	 */
	static class ReviewHolder extends RecyclerView.ViewHolder {
		final CircleImageView image;
		AppCompatTextView imageHint;
		final ExpandableTextLayout reviewText;
		AppCompatTextView webUrl;
		AppCompatTextView authorName;
		AppCompatTextView atSign;
		AppCompatTextView tagLine;
		final ImageView shareButton;
		// number of reviews when the holder was first bound.
		private byte reviewCount = 0;

		/**
		 * Tint for the image and the at sign, chosen once per holder along with reviewCount.
		 */
		private int textColor = 0 ;
		public ReviewHolder (View itemView) {
			super(itemView);
			image = (CircleImageView) itemView.findViewById(R.id.image);
			reviewText = (ExpandableTextLayout) itemView.findViewById(R.id.expandable_text);
			imageHint = (AppCompatTextView) itemView.findViewById(R.id.imageHintText);
			webUrl = (AppCompatTextView) itemView.findViewById(R.id.webUrl);
			authorName = (AppCompatTextView) itemView.findViewById(R.id.authorName);
			atSign = (AppCompatTextView) itemView.findViewById(R.id.arobase);
			tagLine = (AppCompatTextView) itemView.findViewById(R.id.movieTagLine);
			shareButton = (ImageView) itemView.findViewById(R.id.share);
		}
	}

	Random r = new Random();
	private Context context;
	/**
	 * Stays empty unless the constructor gets a non-empty tag line, in which case it becomes "***
	 * " followed by that tag line.
	 */
	private String prefix = "";
	private int[] materialColors;
	private int textLeftMargin = 0;
	public ReviewsAdapter (Context context, String tagLine) {
		// With no cursor, swapCursor leaves dataValid false, so getItemCount returns 0 until a
		// cursor is swapped in.
		super(null);
		materialColors = context.getResources().getIntArray(R.array.materialColors);
		// The dimension in pixels is truncated to an int for the span margin.
		textLeftMargin = (int)context.getResources().getDimension(R.dimen.reviews_text_left_margin);
		if (tagLine != null && !tagLine.isEmpty()) {
			this.prefix = "*** "+tagLine;
		}
		this.context = context;
		// Turns isRtl on only for an Arabic default locale. The isRtl initializer declared below
		// has already run, because field initializers run before the constructor body.
		if (Locale.getDefault().getLanguage().toLowerCase().equals("ar")) isRtl = true;
	}


	@Override
	public int getItemCount () {
		return super.getItemCount();
	}


	/**
	 * The viewType argument is not used; every row inflates item_details_review.
	 */
	public ReviewHolder createHolder (ViewGroup parent, int viewType) {
		View root;

		root = LayoutInflater.from(parent.getContext())
		                     .inflate(R.layout.item_details_review, parent, false);

		ReviewHolder mvh = new ReviewHolder(root);

		return mvh;
	}



	@Override
	public void onViewRecycled (RecyclerView.ViewHolder holder) {
		// This cast holds because onCreateViewHolder only creates ReviewHolder instances.
		recycleHolder((ReviewHolder) holder);
		return;
	}

	@Override
	protected void bindView (RecyclerView.ViewHolder holder, Cursor data) {
		bindReview((ReviewHolder) holder, data);
	}

	/**
	 * @param holder to recycle.
	 */
	public void recycleHolder (ReviewHolder holder) {
		super.onViewRecycled(holder);
		// Cancels any Glide request tied to the image view.
		Glide.clear(holder.image);
	}

	private boolean isRtl = false;

	/**
	 * Binds the review at the cursor's position to the provided holder
	 * @param holder including views to bind contents of a review to.
	 * @param data all data to bind.
	 */
	protected void bindReview (ReviewHolder holder, final Cursor data) {
		// A reviewCount of 0 marks a holder that was never bound, so the count and tint are set
		// once and kept when the holder later shows other rows.
		if (holder.reviewCount == 0) {
			holder.reviewCount = (byte) data.getCount();
			holder.textColor = materialColors[r.nextInt(materialColors.length)];
		}
		holder.image.setColorFilter(holder.textColor);
		holder.atSign.setTextColor(holder.textColor);

		holder.imageHint.setText(data.getString(1));
		holder.authorName.setText(data.getString(1));
		holder.tagLine.setText(prefix);
		// When the cursor held exactly one review at the holder's first bind, the expandable text
		// gets 6 max lines; otherwise no limit is set here.
		if (holder.reviewCount == 1) holder.reviewText.setTextMaxLines(6);

		// read now: the shared cursor moves on when other rows are bound.
		final String reviewUrl = data.getString(3);
		final String reviewContent = data.getString(2);
		View.OnClickListener webClickListener = new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Uri.parse does not validate the URL, so an unusable URL or no matching app ends
				// in the catch and a toast.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewUrl));
				try
				{
					v.getContext().startActivity(intent);
				}
				catch (Exception e)
				{
					// Probably no app is capable of handling this intent
					Toast.makeText(v.getContext(), R.string.alert_cant_handle,
					               Toast.LENGTH_SHORT).
							     show();
				}

			}
		};
		holder.webUrl.setOnClickListener(webClickListener);
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// The new task flag lets the chooser start from the adapter's stored context,
				// which need not be an activity.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, reviewContent);
				context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string
						                                                                                        .share_via)));
			}
		});

		// Reads column 2 again at this row, and the span is set on this copy.
		SpannableString ss = new SpannableString(data.getString(2));
		IndentLeadingMarginSpan leadingMarginSpan = new IndentLeadingMarginSpan(3, textLeftMargin);
		// The span starts at index 1 in RTL and at 0 otherwise, and runs to the end. For a
		// 3-character review that gives 1..3 or 0..3.
		ss.setSpan(leadingMarginSpan, isRtl ? 1 : 0,
		           ss.length(), 0);
		holder.reviewText.setText(ss);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	@Override
	public void onDetachedFromRecyclerView (RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// swapCursor(null) unregisters the observer from the old cursor, marks the data invalid
		// and notifies the RecyclerView.
		this.swapCursor(null);
		// Drops the context reference that the share button uses.
		context = null;
	}
}
