/*
 * Turns a Cursor, passed as the first task argument, into a Movie on a background thread by
 * copying each named column into the Movie setter it is paired with. readMovieFromCursor does the
 * work, and doInBackground returns its result, a Movie or null.
 */
package cg.stevendende.noorfilm;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cg.stevendende.noorfilm.model.Movie;

public class CursorToMovieTask extends AsyncTask {
	
	/**
	 * Builds a fresh Movie for each row visited, so the result is the last one built; it is null
	 * when the cursor is null or has no rows. Per-row failures are logged, and the outer catch
	 * absorbs any RuntimeException, so the method returns rather than throws.
	 */
	protected Movie readMovieFromCursor(Object[] parameters){
		Movie mMovie =null;
		try {
			Cursor mCursor = (Cursor) parameters[0];
			String mCurrentCollectionType = (String) parameters[1];
			if (mCursor != null)
				while (mCursor.moveToNext()) {
					try {
						mMovie = new Movie();
						mMovie.setMovieId(mCursor.getLong(mCursor.getColumnIndex("_id")));
						mMovie.setTitle(mCursor.getString(mCursor.getColumnIndex("mov_title")));
						mMovie.setOriginalTitle(mCursor.getString(mCursor.getColumnIndex("mov_origin_title")));
						mMovie.setPoster(mCursor.getString(mCursor.getColumnIndex("mov_img_poster")));
						mMovie.setBackdrop(mCursor.getString(mCursor.getColumnIndex("mov_img_backdrop")));
						mMovie.setOverview(mCursor.getString(mCursor.getColumnIndex("mov_overview")));
						mMovie.setRating(mCursor.getFloat(mCursor.getColumnIndex("mov_rating")));
						mMovie.setCount(mCursor.getLong(mCursor.getColumnIndex("mov_votes_count")));
						mMovie.setReleaseDateText(mCursor.getString(mCursor.getColumnIndex("mov_rel_date")));
						mMovie.setLang(mCursor.getString(mCursor.getColumnIndex("mov_origin_language")));
						// Int flags become booleans: only 1 counts as true, and any other value
						// counts as false.
						mMovie.setAdult(mCursor.getInt(mCursor.getColumnIndex("mov_adult")) == 1);
						mMovie.setPlayed(mCursor.getInt(mCursor.getColumnIndex("mov_fav_local")) == 1);
						mMovie.setYoutubeKey(mCursor.getString(mCursor.getColumnIndex("mov_collection")));
						mMovie.setPopularity(mCursor.getFloat(mCursor.getColumnIndex("mov_popularity")));
						mMovie.setReleaseTime(mCursor.getLong(mCursor.getColumnIndex("mov_budget")));
						mMovie.setUpdateTime(mCursor.getLong(mCursor.getColumnIndex("mov_revenue")));
						mMovie.setRuntime(mCursor.getInt(mCursor.getColumnIndex("mov_runtime")));
						mMovie.setCrew(mCursor.getString(mCursor.getColumnIndex("mov_status")));
						mMovie.setTagline(mCursor.getString(mCursor.getColumnIndex("mov_tagline")));
						mMovie.setRatingText(mCursor.getString(mCursor.getColumnIndex("mov_companies")));
						mMovie.setCountries(mCursor.getString(mCursor.getColumnIndex("mov_countries")));
						mMovie.setLastModified(mCursor.getLong(mCursor.getColumnIndex("mov_specific_timestamp")));
						mMovie.setTrailer(mCursor.getString(mCursor.getColumnIndex("mov_categories")));
						Log.i("DetailsFrag AsyncTask", "sucessfully read cursor data collectionType=" + mMovie.getYoutubeKey());
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("DetailsFrag AsyncTask", "error reading the cursor");
					} finally {
						if (mCursor != null)
							mCursor.close();
					}
				}else{
				Log.e("DetailsFrag AsyncTask", "error empty cursor");
				return mMovie;
			}
			mCursor.close();
		}catch (RuntimeException e){
			e.printStackTrace();
		}
	

	return mMovie;
	}

	/**
	 * Runs on AsyncTask's worker thread; the Movie or null it returns becomes the task's result.
	 */
	@Override
	protected Object doInBackground(Object[] parameters) {

		return readMovieFromCursor(parameters);
	}
}
