/*
 * Builds an about dialog from the dialog_about layout. It sets a fixed version label, applies a
 * font loaded from assets to the app name and version views, and wires a card that opens a list of
 * open-source library attributions. A click on that card shows the attribution list through
 * AttributionPresenter and then dismisses this dialog.
 */
package cg.stevendende.noorfilm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import com.franmontiel.attributionpresenter.AttributionPresenter;

/**
 * dialog showing information about the app and the open source libraries attribution
 */
public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Takes no arguments, because the dialog reads nothing from a bundle.
     */
    public static DialogFragment newInstance() {
        AboutDialogFragment frag = new AboutDialogFragment();
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_about, null, false);
        builder.setView(view);
        TextView appName = view.findViewById(R.id.appName);
        TextView versiontV = view.findViewById(R.id.version);
        // The version label comes from a literal in code, not from a resource or the package info.
        versiontV.setText("v1.1.0 pyaar");
        // The font file is loaded from assets each time the dialog is created; createFromAsset
        // throws if the asset is missing.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),"Fibon_Sans_Regular.otf");
        appName.setTypeface(font);
        versiontV.setTypeface(font);

        ((CardView) view.findViewById(R.id.cardOpenSourceLibs)).setOnClickListener(this);

        // Create the AlertDialog object and return it
        return builder.create();
    }


    void showOpenSourceLibraries() {
        new AttributionPresenter.Builder(getContext())
                .addAttributions(com.franmontiel.attributionpresenter.entities.Library.GLIDE)
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("AttributionPresenter") // library name
                        .addCopyrightNotice("Copyright 2017 Alex Rivera") // library copyright
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE) // license
                        .setWebsite("https://github.com/alexrivera/AttributionPresenter") // project web site
                        .build()) // builds the library attribution
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("FloatingActionButton")
                        .addCopyrightNotice("Copyright 2015 Sam Porter")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/samporter/FloatingActionButton")
                        .build())
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("ArcNavigationView")
                        .addCopyrightNotice("Copyright 2017 Jordan Lee.")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/jordanlee/ArcNavigationView")
                        .build())
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("android-gif-drawable")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.MIT)
                        .setWebsite("https://github.com/chriswebb/android-gif-drawable")
                        .build())
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("CircleImageView")
                        .addCopyrightNotice("Copyright 2014 - 2017 Taylor Morgan")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/taylormorgan/CircleImageView")
                        .build())
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("SimpleRatingBar")
                        .addCopyrightNotice("Copyright 2016 Casey Brooks")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/caseybrooks/SimpleRatingBar")
                        .build())
                .addAttributions(new com.franmontiel.attributionpresenter.entities.Attribution.Builder("multiline-collapsingtoolbar")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/opacapp/multiline-collapsingtoolbar")
                        .build())
                .build()
                .showDialog("Open Source Libraries");

    }

    /**
     * dismiss() runs after every click. When the libraries card was clicked, the libraries list is
     * requested first and dismiss() follows.
     */
    @Override
    public void onClick(View view) {
        // In onCreateDialog, only the libraries card is registered with this listener.
        if(view.getId() == R.id.cardOpenSourceLibs) {
            showOpenSourceLibraries();
        }

        dismiss();

    }
}
