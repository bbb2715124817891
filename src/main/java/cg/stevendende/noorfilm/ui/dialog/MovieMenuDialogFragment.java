package cg.stevendende.noorfilm.ui.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.g;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cg.stevendende.noorfilm.AppPrefs;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieContract;
import cg.stevendende.noorfilm.model.Movie;
import cg.stevendende.noorfilm.sy.SyncIntentService;
import cg.stevendende.noorfilm.ui.details.CollectionFragment;

/**
 * dialog or context menu showing options for a movie item:
 * delete, toggle favorite, use as background
 */
public class MovieMenuDialogFragment extends g implements View.OnClickListener {

    /**
     * Static, so every instance shares it and it holds only the value from the latest newInstance
     * call. It is kept outside the arguments bundle.
     */
    static String movieSource;
    Movie movie;
    ImageUrlListener imageListener;

    public interface ImageUrlListener {
        void onImageUrlSelected(String url);
    }

    /**
     * The movie travels in the arguments bundle under "cg.appdev.extra.movie", and c(Bundle) reads
     * it back with the same key.
     */
    public static g newInstance(Movie mo, String source) {
        g frag = new MovieMenuDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("cg.appdev.extra.movie", mo);
        frag.g(args);
        movieSource = source;
        return frag;
    }

    @Override
    public void a(Context context) {
        super.a(context);

        // The host context must implement ImageUrlListener, or the cast throws ClassCastException.
        // It is assigned only while the field is still null.
        if(imageListener == null) {
            imageListener = (ImageUrlListener)context;
        }

    }

    /**
     * Pairs with a(Context): the listener is dropped here and set again on the next attach.
     */
    @Override
    public void e() {
        super.e();
        imageListener = null;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        movie = j().getParcelable("cg.appdev.extra.movie");
        android.support.v7.app.b.a_2 builder = new android.support.v7.app.b.a_2(n());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(n());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_movie_menu, null, false);
        LinearLayout titleContainer = v.findViewById(R.id.titleContainer);
        TextView title = v.findViewById(R.id.titleMovie);
        LinearLayout toggleFav  = v.findViewById(R.id.toggleFav);
        TextView titleFav  = v.findViewById(R.id.titleFav);
        LinearLayout removeFromCollectionsLay  = v.findViewById(R.id.removeFromCollections);
        TextView titleRemoveCollections  = v.findViewById(R.id.titleRemoveCollection);
        LinearLayout deleteLay = v.findViewById(R.id.delete);
        LinearLayout useAsBgLay = v.findViewById(R.id.useAsBg);
        title.setText(movie.getTitle());
        // getSortOrder() is used as a packed colour int for the header background.
        titleContainer.setBackgroundColor(movie.getSortOrder());
        // This row is always hidden, though its click listener is still set below.
        removeFromCollectionsLay.setVisibility(View.GONE);

        // isPlayed() picks the label: true shows the remove text, false shows the add text. The
        // toggle branch in onClick reads the same flag.
        int fav = movie.isPlayed() ? R.string.dialog_favorite_remove : R.string.dialog_favorite_add;
        titleFav.setText(a(fav));

        builder.b(v);

        deleteLay.setOnClickListener(this);
        removeFromCollectionsLay.setOnClickListener(this);
        toggleFav.setOnClickListener(this);
        useAsBgLay.setOnClickListener(this);


        // Create the AlertDialog object and return it
        return builder.b();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.delete:
                Context context = v.getContext();
                // Deletes the movie row, then its reviews, trailers and characters by movie id.
                // Each child table names the id column differently (mov_id, movie_id, c_movie), so
                // every selection must use its own table's column.
                context.getContentResolver().delete(MovieContract.MovieColumns.withMoviesId(movie.getMovieId()),null,null);
                context.getContentResolver().delete(MovieContract.ReviewColumns.reviewUri,"mov_id=?",new String[]{ "" + movie.getMovieId()});
                context.getContentResolver().delete(MovieContract.TrailerColumns.trailerUri,"movie_id=?",new String[]{ "" + movie.getMovieId()});
                context.getContentResolver().delete(MovieContract.CharacterColumns.characterUri,"c_movie=?",new String[]{ "" + movie.getMovieId()});
                Toast.makeText(v.getContext(),a(R.string.alert_movie_deleted),Toast.LENGTH_SHORT).show();

                ((CollectionFragment) n().f().a("tag.main.fragment")).callback.reload(false,movieSource);

                // The favourites list is reloaded only when the deleted movie was a favourite. A
                // failure there is logged and skipped.
                if(movie.isPlayed()) {
                    try {
                        ((CollectionFragment) n().f().a("tag.main.fragment")).callback.reload(true,"favorite");
                    }catch (Exception e){
                        Log.e("DialogFrag","not attached");
                    }
                }
                break;

            case R.id.toggleFav:
                ContentValues values = new ContentValues();
                // Final, so the undo listener can still use the id after the dialog is gone.
                final long movieId = movie.getMovieId();
                // Writes the negation of isPlayed() without changing the movie object. The message
                // below therefore reads the old state: isPlayed() true writes false and shows the
                // "removed" text.
                values.put("mov_fav_local",!movie.isPlayed());
                v.getContext().getApplicationContext().getContentResolver()
                        .update(MovieContract.MovieColumns.withMoviesId(movieId),values,null,null);
                String alert =movie.getTitle()+ ((movie.isPlayed())
                        ? a(R.string.snack_favorite_removed)
                        : a(R.string.snack_favorite_added));
                Snackbar snackbar = Snackbar
                        .a(n().getWindow().findViewById(R.id.coordinatorLayout),alert, Snackbar.LENGTH_LONG);
                snackbar.a(R.string.snack_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContentValues valuesRestored = new ContentValues();
                        // Undo always writes true, whichever way the toggle went.
                        valuesRestored.put("mov_fav_local", true);
                        int rowsCount = v.getContext().getApplicationContext().getContentResolver()
                                .update(MovieContract.MovieColumns.withMoviesId(movieId), valuesRestored, null, null);
                        // The toast and the favourites reload happen only when the update matched
                        // at least one row.
                        if (rowsCount > 0) {
                            Toast.makeText(v.getContext(), R.string.toast_mov_fav_restored, Toast.LENGTH_SHORT).show();
                            //notify fragments
                            try {
                                ((CollectionFragment) n().f().a("tag.main.fragment")).callback.reload(true,"favorite");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                snackbar.c();

                try {
                    ((CollectionFragment) n().f().a("tag.main.fragment")).callback.reload(true,"favorite");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.removeFromCollections:

                break;

            case R.id.useAsBg:
                // getOriginalTitle() is preferred as the image path and appended after
                // primaryImageSize. getOverview() is used with fallbackImageSize. When both are
                // null, nothing is saved or sent, and only the first branch shows a snackbar.
                if(movie.getOriginalTitle() != null) {
                    AppPrefs.setDefaultBackgroundImage(n(),movie.getOriginalTitle());
                    String msg = movie.getTitle() + " " + a(R.string.snack_dialog_used_as_bg);
                    Snackbar.a(n().getWindow().findViewById(R.id.coordinatorLayout),
                            msg, Snackbar.LENGTH_LONG).c();
                    imageListener.onImageUrlSelected(
                            new StringBuilder(100)
                                    .append("https://image.tmdb.org/t/p/")
                                    .append(SyncIntentService.primaryImageSize)
                                    .append(movie.getOriginalTitle())
                                    .toString());

                }else if (movie.getOverview() != null) {
                    AppPrefs.setDefaultBackgroundImage(n(),movie.getOverview());

                    imageListener.onImageUrlSelected(new StringBuilder(100)
                            .append("https://image.tmdb.org/t/p/")
                            .append(SyncIntentService.fallbackImageSize)
                            .append(movie.getOverview()).toString());
                }


                break;
        }

        // Runs after every option, including the empty removeFromCollections case.
        c();

    }


}
