// Stand-in for the Google Mobile Ads SDK (no registry here serves it, and ad services are not
// rebuilt): only the members that MyWebAppActivity calls. No ad is asked for, so the request
// holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * The id is ignored in this stub; the SDK adds it to the request's test devices.
         */
        public Builder addTestDevice(String vlstrDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
