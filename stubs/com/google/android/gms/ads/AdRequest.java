// Stand-in for the ad SDK's AdRequest, which no registry here serves. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code a load reports when it found no network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
