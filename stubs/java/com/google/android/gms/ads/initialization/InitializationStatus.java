// Stand-in for the Google Mobile Ads SDK, written for this project: the status handed to the
// start-up listener. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
