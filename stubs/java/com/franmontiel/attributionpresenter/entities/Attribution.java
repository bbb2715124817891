// Stand-in for the AttributionPresenter library's Attribution, which is not served here: a library's name, copyright
// notices, licences and web site, shown as one text.
package com.franmontiel.attributionpresenter.entities;

import java.util.ArrayList;
import java.util.List;

public class Attribution {

    private final String name;
    private final List<String> copyrightNotices;
    private final List<License> licenses;
    private final String website;

    private Attribution(String name, List<String> copyrightNotices, List<License> licenses, String website) {
        this.name = name;
        this.copyrightNotices = copyrightNotices;
        this.licenses = licenses;
        this.website = website;
    }

    @Override
    public String toString() {
        // In this stub the whole attribution is one newline-joined text: name, each notice, each
        // licence name, then the website if set. Library.GLIDE, for example, gives four lines.
        StringBuilder text = new StringBuilder(name);
        for (String notice : copyrightNotices) {
            text.append('\n').append(notice);
        }
        for (License license : licenses) {
            text.append('\n').append(license.getName());
        }
        if (website != null) {
            text.append('\n').append(website);
        }
        return text.toString();
    }

    public static class Builder {
        private final String name;
        private final List<String> copyrightNotices = new ArrayList<>();
        private final List<License> licenses = new ArrayList<>();
        private String website;

        public Builder(String name) {
            this.name = name;
        }

        public Builder addCopyrightNotice(String copyrightNotice) {
            copyrightNotices.add(copyrightNotice);
            return this;
        }

        public Builder addLicense(License license) {
            licenses.add(license);
            return this;
        }

        public Builder setWebsite(String website) {
            this.website = website;
            return this;
        }

        public Attribution build() {
            return new Attribution(name, copyrightNotices, licenses, website);
        }
    }
}
