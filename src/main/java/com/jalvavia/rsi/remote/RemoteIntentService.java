/*
 * Abstract IntentService base whose handler does nothing and which holds one static Remote shared
 * by all subclasses, configured through serverInit and getRemote.
 */
package com.jalvavia.rsi.remote;

import android.app.IntentService;
import android.content.Intent;

public abstract class RemoteIntentService extends IntentService {
    public RemoteIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public static Remote remote;

    private static String mVersion;

    public Remote getRemote() {
        return remote;
    }

    /**
     * Empty or null versions are ignored; otherwise the string is parsed as an int for init, so a
     * non-numeric value throws NumberFormatException.
     */
    public static void serverInit(String apiVersion) {
        if ("".equals(apiVersion) || apiVersion == null) {
            return;
        }

        mVersion = apiVersion;
        remote.init(System.getProperty("realstep.url", "https://checkin-server.example/app"), Integer.parseInt(apiVersion));

    }

    /**
     * Makes the Remote and runs serverInit and the apiKey assignment only while remote is null;
     * afterwards both arguments are ignored.
     */
    public static Remote getRemote(String apiVersion, String apiKey){
        if(remote==null){
            remote = new Remote();
            serverInit(apiVersion);
            remote.apiKey = apiKey;
        }
        return remote;
    }


}
