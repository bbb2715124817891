// Stand-in for the AttributionPresenter library's License, which is not served here: the licences the app names.
package com.franmontiel.attributionpresenter.entities;

public enum License {
    APACHE("Apache Version 2.0"),
    MIT("MIT License"),
    BSD_3("BSD 3-Clause License");

    private final String name;

    License(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
