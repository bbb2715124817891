// Stand-in for the Answers analytics service (Crashlytics), which is not served here: a named event that is never sent.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
