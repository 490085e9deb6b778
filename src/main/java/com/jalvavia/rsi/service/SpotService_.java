/*
 * Hooks SpotService into Android. onCreate builds prefs and the shared remote, onHandleIntent
 * turns the intent action into checkAuth or scanOnce, and registDevice, visitRequest and
 * visitRequestV2 are queued on BackgroundExecutor so the caller returns at once. Callers start it
 * with intent(context) followed by checkAuth() or scanOnce() on the builder.
 */
package com.jalvavia.rsi.service;

import android.content.Context;
import android.content.Intent;

import com.jalvavia.device.wifi.WifiData;
import com.jalvavia.rsi.base.Prefs_;
import com.jalvavia.rsi.remote.RemoteIntentService;
import com.jalvavia.rsi.remote.Remote_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SpotService_ extends SpotService {
    public static final String ACTION_CHECK_AUTH = "checkAuth";
    public static final String ACTION_SCAN_ONCE = "scanOnce";

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate so prefs and remote exist before any intent is handled.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        // Actions other than the two constants are ignored.
        if (ACTION_CHECK_AUTH.equals(action)) {
            super.checkAuth();
        } else {
            if (ACTION_SCAN_ONCE.equals(action)) {
                super.scanOnce();
            }
        }
    }

    private void init_() {
        prefs = new Prefs_(this);
        // The remote is static and is shared with every instance and with locateOnce.
        RemoteIntentService.remote = Remote_.getInstance_(this);
    }

    @Override
    void registDevice() {
        // Because this returns before the work runs, checkAuth goes on to scanOnce while
        // registration may still be in flight; the V2 upload shares the serial "spot", so it runs
        // after it. Throwables are passed to the default uncaught handler rather than being lost
        // on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "spot") {
            @Override
            public void execute() {
                try {
                    SpotService_.super.registDevice();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), t);
                }
            }

        }
        );
    }

    @Override
    void visitRequest(List<WifiData> wData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SpotService_.super.visitRequest(wData);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), t);
                }
            }

        }
        );
    }

    @Override
    void visitRequestV2(List<WifiData> wData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "spot") {
            @Override
            public void execute() {
                try {
                    SpotService_.super.visitRequestV2(wData);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), t);
                }
            }

        }
        );
    }

    /**
     * Returns a builder whose checkAuth or scanOnce sets the action that onHandleIntent
     * dispatches.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, SpotService_.class);
        }

        public IntentBuilder_ checkAuth() {

            action(ACTION_CHECK_AUTH);
            return this;

        }

        public IntentBuilder_ scanOnce() {

            action(ACTION_SCAN_ONCE);

            return this;
        }
    }

}
