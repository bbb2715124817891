// Stand-in for the Google Mobile Ads SDK's AdMob adapter, which is not served here: it only names the
// network whose extras a request carries; no ad is ever filled.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
