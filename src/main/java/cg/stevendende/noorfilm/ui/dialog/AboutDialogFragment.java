package cg.stevendende.noorfilm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import com.c.a.b_2;

/**
 * dialog showing information about the app and the open source libraries attribution
 */
public class AboutDialogFragment extends g implements View.OnClickListener {

    /**
     * Takes no arguments, so nothing is put in the bundle; every call returns a new instance.
     */
    public static g newInstance() {
        AboutDialogFragment frag = new AboutDialogFragment();
        return frag;
    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {

        android.support.v7.app.b.a_2 builder = new android.support.v7.app.b.a_2(n());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(n());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_about, null, false);
        builder.b(view);
        TextView appName = view.findViewById(R.id.appName);
        TextView versiontV = view.findViewById(R.id.version);
        // The version label is fixed text, so it does not follow the build's version.
        versiontV.setText("v1.1.0 pyaar");
        // The font file name must match the asset exactly, including the .otf extension. It is
        // loaded again each time the dialog is created.
        Typeface font = Typeface.createFromAsset(l().getAssets(),"Fibon_Sans_Regular.otf");
        appName.setTypeface(font);
        versiontV.setTypeface(font);

        ((CardView) view.findViewById(R.id.cardOpenSourceLibs)).setOnClickListener(this);

        // Create the AlertDialog object and return it
        return builder.b();
    }


    void showOpenSourceLibraries() {
        new b_2.a_2(l())
                .a(com.c.a.a.b.GLIDE)
                .a(new com.c.a.a.a_2.a_3("AttributionPresenter") // library name
                        .a("Copyright 2017 Alex Rivera") // library copyright
                        .a(com.c.a.a.c.APACHE) // license
                        .b("https://github.com/alexrivera/AttributionPresenter") // project web site
                        .a()) // builds the library attribution
                .a(new com.c.a.a.a_2.a_3("FloatingActionButton")
                        .a("Copyright 2015 Sam Porter")
                        .a(com.c.a.a.c.APACHE)
                        .b("https://github.com/samporter/FloatingActionButton")
                        .a())
                .a(new com.c.a.a.a_2.a_3("ArcNavigationView")
                        .a("Copyright 2017 Jordan Lee.")
                        .a(com.c.a.a.c.APACHE)
                        .b("https://github.com/jordanlee/ArcNavigationView")
                        .a())
                .a(new com.c.a.a.a_2.a_3("android-gif-drawable")
                        .a(com.c.a.a.c.MIT)
                        .b("https://github.com/chriswebb/android-gif-drawable")
                        .a())
                .a(new com.c.a.a.a_2.a_3("CircleImageView")
                        .a("Copyright 2014 - 2017 Taylor Morgan")
                        .a(com.c.a.a.c.APACHE)
                        .b("https://github.com/taylormorgan/CircleImageView")
                        .a())
                .a(new com.c.a.a.a_2.a_3("SimpleRatingBar")
                        .a("Copyright 2016 Casey Brooks")
                        .a(com.c.a.a.c.APACHE)
                        .b("https://github.com/caseybrooks/SimpleRatingBar")
                        .a())
                .a(new com.c.a.a.a_2.a_3("multiline-collapsingtoolbar")
                        .a(com.c.a.a.c.APACHE)
                        .b("https://github.com/opacapp/multiline-collapsingtoolbar")
                        .a())
                .a()
                .a("Open Source Libraries");

    }

    /**
     * c() runs after every click. When the libraries card was clicked, the libraries list is
     * requested first and c() follows.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.cardOpenSourceLibs) {
            showOpenSourceLibraries();
        }

        c();

    }
}
