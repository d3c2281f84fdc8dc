// Stand-in for the ad SDK, which no registry here serves: no ad ever loads, so no event comes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
