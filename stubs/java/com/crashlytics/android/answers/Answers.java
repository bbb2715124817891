// Stand-in for the Answers analytics service (Crashlytics), which is not served here: events are dropped, nothing is sent.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}
