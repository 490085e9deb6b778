// Stand-in for IGAWorks' com.igaworks.core.AdvertisingIdClient (not served by the Maven registry).
// Asks Google Play services (play-services-ads-identifier) for the advertising id; where that is
// not available the id is empty. Blocking: call it off the main thread.
package com.igaworks.core;

import android.content.Context;
import android.util.Log;

public final class AdvertisingIdClient {

    public interface ListenAdvertisingIdInfo {
        void onResult(AdInfo adInfo);
    }

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private AdvertisingIdClient() {
    }

    public static AdInfo getAdvertisingIdInfo(Context context, ListenAdvertisingIdInfo listener) {
        String id = "";
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null) {
                id = info.getId();
            }
        } catch (Exception e) {
            Log.w("AdvertisingIdClient", "advertising id not available: " + e);
        }
        AdInfo adInfo = new AdInfo(id);
        if (listener != null) {
            listener.onResult(adInfo);
        }
        return adInfo;
    }
}
