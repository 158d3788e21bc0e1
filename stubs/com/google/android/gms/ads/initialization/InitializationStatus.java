// Stand-in for Google Mobile Ads (not the real SDK): adapter statuses keyed by adapter class name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
