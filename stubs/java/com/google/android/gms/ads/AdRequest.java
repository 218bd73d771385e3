// Stand-in for the Google Mobile Ads SDK, written for this project: an ad request. It carries no
// targeting; the app only builds an empty one.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
