// Stand-in for the Google Mobile Ads SDK (no registry here serves it, and ad services are not
// rebuilt): only the members that MyWebAppActivity calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final List<String> pvlstTestDevices;

    private AdRequest(List<String> vllstTestDevices) {
        pvlstTestDevices = vllstTestDevices;
    }

    public static class Builder {
        private final List<String> pvlstTestDevices = new ArrayList<>();

        public Builder addTestDevice(String vlstrDeviceId) {
            pvlstTestDevices.add(vlstrDeviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(pvlstTestDevices));
        }
    }
}
