// Stand-in for the AttributionPresenter library's Library, which is not served here: the ready-made attribution of
// each well-known library the app names.
package com.franmontiel.attributionpresenter.entities;

public enum Library {
    GLIDE(new Attribution.Builder("Glide")
            .addCopyrightNotice("Copyright 2014 Google, Inc. All rights reserved.")
            .addLicense(License.BSD_3)
            .setWebsite("https://github.com/bumptech/glide")
            .build());

    private final Attribution attribution;

    Library(Attribution attribution) {
        this.attribution = attribution;
    }

    public Attribution getAttribution() {
        return attribution;
    }
}
