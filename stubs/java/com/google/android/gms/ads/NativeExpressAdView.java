// Stand-in for the Google Mobile Ads SDK's native express ad view, which is not served here: no ad is ever filled.
package com.google.android.gms.ads;

public class NativeExpressAdView {
}
