// Stand-in for the Crashlytics crash-reporting service, which is not served here: it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
