/*
 * Process-wide Remote subclass created on first use and bound to the application context.
 */
package com.jalvavia.rsi.remote;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Remote_ extends com.jalvavia.rsi.remote.Remote {
    private static Remote_ instance_;
    private Context context_;

    private Remote_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds the instance with the notifier cleared around init_, then restores it;
     * Remote.init is still needed before requests.
     */
    public static Remote_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Remote_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
