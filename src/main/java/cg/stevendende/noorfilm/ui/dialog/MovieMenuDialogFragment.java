/*
 * Shows an action menu for one movie, which is passed in the arguments bundle, with delete,
 * favourite-toggle and use-as-background rows; the remove-from-collections row is hidden and its
 * case does nothing. Delete removes the movie row and its reviews, trailers and characters through
 * the ContentResolver, and the toggle flips mov_fav_local and offers an undo in a Snackbar. After
 * a change, the fragment tagged "tag.main.fragment" is cast to CollectionFragment and asked
 * through its callback to reload the affected list. The background action stores an image path in
 * AppPrefs and passes a full image URL to the host, which must implement ImageUrlListener. Every
 * click ends by dismissing the dialog.
 */
package cg.stevendende.noorfilm.ui.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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
public class MovieMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it holds the source from the most recent newInstance call and is not part of the
     * arguments bundle; delete passes it to reload.
     */
    static String movieSource;
    Movie movie;
    /**
     * Taken from the host in onAttach and cleared in onDetach.
     */
    ImageUrlListener imageListener;

    public interface ImageUrlListener {
        void onImageUrlSelected(String url);
    }

    /**
     * The movie travels in the arguments bundle under "cg.appdev.extra.movie", and onCreateDialog reads
     * it back with the same key.
     */
    public static MovieMenuDialogFragment newInstance(Movie mo, String source) {
        MovieMenuDialogFragment frag = new MovieMenuDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("cg.appdev.extra.movie", mo);
        frag.setArguments(args);
        movieSource = source;
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(imageListener == null) {
            // The cast throws ClassCastException when the host does not implement
            // ImageUrlListener.
            imageListener = (ImageUrlListener)context;
        }

    }

    /**
     * Pairs with onAttach: the listener is dropped here and set again on the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        imageListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        movie = getArguments().getParcelable("cg.appdev.extra.movie");
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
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
        // getSortOrder() is used directly as the title strip's background colour int.
        titleContainer.setBackgroundColor(movie.getSortOrder());
        removeFromCollectionsLay.setVisibility(View.GONE);

        // isPlayed() is read as the current favourite state: true shows the remove label and false
        // shows the add label.
        int fav = movie.isPlayed() ? R.string.dialog_favorite_remove : R.string.dialog_favorite_add;
        titleFav.setText(getString(fav));

        builder.setView(v);

        deleteLay.setOnClickListener(this);
        removeFromCollectionsLay.setOnClickListener(this);
        toggleFav.setOnClickListener(this);
        useAsBgLay.setOnClickListener(this);


        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.delete:
                Context context = v.getContext();
                // The four deletes are keyed by the same movie id: the movie row by its id URI,
                // then reviews by mov_id, trailers by movie_id and characters by c_movie. For
                // example, id 550 binds "550" to each of the last three.
                context.getContentResolver().delete(MovieContract.MovieColumns.withMoviesId(movie.getMovieId()),null,null);
                context.getContentResolver().delete(MovieContract.ReviewColumns.reviewUri,"mov_id=?",new String[]{ "" + movie.getMovieId()});
                context.getContentResolver().delete(MovieContract.TrailerColumns.trailerUri,"movie_id=?",new String[]{ "" + movie.getMovieId()});
                context.getContentResolver().delete(MovieContract.CharacterColumns.characterUri,"c_movie=?",new String[]{ "" + movie.getMovieId()});
                Toast.makeText(v.getContext(),getString(R.string.alert_movie_deleted),Toast.LENGTH_SHORT).show();

                ((CollectionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tag.main.fragment")).callback.reload(false,movieSource);

                // If the deleted movie was a favourite, the favourite list is reloaded too; a
                // failure is only logged.
                if(movie.isPlayed()) {
                    try {
                        ((CollectionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tag.main.fragment")).callback.reload(true,"favorite");
                    }catch (Exception e){
                        Log.e("DialogFrag","not attached");
                    }
                }
                break;

            case R.id.toggleFav:
                ContentValues values = new ContentValues();
                final long movieId = movie.getMovieId();
                // The state before the toggle, for the undo: the card may rebind the movie meanwhile.
                final boolean wasFavourite = movie.isPlayed();
                // The undo comes after dismiss, when getActivity() is null: it keeps the host.
                final FragmentActivity host = getActivity();
                // The inverted state is written, and the local Movie object is left unchanged.
                values.put("mov_fav_local",!movie.isPlayed());
                v.getContext().getApplicationContext().getContentResolver()
                        .update(MovieContract.MovieColumns.withMoviesId(movieId),values,null,null);
                // Because the Movie object is not updated, isPlayed() still gives the state before
                // the toggle, so a movie that was a favourite gets the removed message.
                String alert =movie.getTitle()+ ((movie.isPlayed())
                        ? getString(R.string.snack_favorite_removed)
                        : getString(R.string.snack_favorite_added));
                // The Snackbar is anchored to the coordinatorLayout view found in the activity's
                // window.
                Snackbar snackbar = Snackbar
                        .make(getActivity().getWindow().findViewById(R.id.coordinatorLayout),alert, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.snack_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContentValues valuesRestored = new ContentValues();
                        // Undo writes back the state from before the toggle.
                        valuesRestored.put("mov_fav_local", wasFavourite);
                        int rowsCount = v.getContext().getApplicationContext().getContentResolver()
                                .update(MovieContract.MovieColumns.withMoviesId(movieId), valuesRestored, null, null);
                        // The confirmation toast and favourite reload run only when the update
                        // changed at least one row.
                        if (rowsCount > 0) {
                            Toast.makeText(v.getContext(), R.string.toast_mov_fav_restored, Toast.LENGTH_SHORT).show();
                            //notify fragments
                            try {
                                ((CollectionFragment) host.getSupportFragmentManager().findFragmentByTag("tag.main.fragment")).callback.reload(true,"favorite");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                snackbar.show();

                // Reloads the favourite list right after the toggle, whatever the undo later does.
                try {
                    ((CollectionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tag.main.fragment")).callback.reload(true,"favorite");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.removeFromCollections:

                // This row is hidden in onCreateDialog, and its case only falls through to
                // dismiss.
                break;

            case R.id.useAsBg:
                // The getOriginalTitle() path takes priority and is paired with primaryImageSize;
                // getOverview() with fallbackImageSize is used only when the first is null. The
                // URL is the base, then the size, then the path, joined with no separator added.
                // Only the first branch shows a Snackbar, and when both values are null nothing is
                // stored or sent.
                if(movie.getOriginalTitle() != null) {
                    AppPrefs.setDefaultBackgroundImage(getActivity(),movie.getOriginalTitle());
                    String msg = movie.getTitle() + " " + getString(R.string.snack_dialog_used_as_bg);
                    Snackbar.make(getActivity().getWindow().findViewById(R.id.coordinatorLayout),
                            msg, Snackbar.LENGTH_LONG).show();
                    imageListener.onImageUrlSelected(
                            new StringBuilder(100)
                                    .append("https://image.tmdb.org/t/p/")
                                    .append(SyncIntentService.primaryImageSize)
                                    .append(movie.getOriginalTitle())
                                    .toString());

                }else if (movie.getOverview() != null) {
                    AppPrefs.setDefaultBackgroundImage(getActivity(),movie.getOverview());

                    imageListener.onImageUrlSelected(new StringBuilder(100)
                            .append("https://image.tmdb.org/t/p/")
                            .append(SyncIntentService.fallbackImageSize)
                            .append(movie.getOverview()).toString());
                }


                break;
        }

        // Runs after every case, including the empty removeFromCollections case.
        dismiss();

    }


}
