// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.Session. Opening the session makes a local access token (the
// system property kakao.access.token, or a random one) and keeps it in the app's SharedPreferences
// until close(); no Kakao server is contacted. Callbacks arrive on the main thread.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Session {
    private static final String PREFS = "kakao_session";
    private static final String KEY_TOKEN = "access_token";
    private static final Session CURRENT = new Session();
    private static Handler mainHandler;

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();

    private Session() {
    }

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public boolean isOpened() {
        return token() != null;
    }

    /** Opens the session with the token kept from an earlier login; false when there is none. */
    public boolean checkAndImplicitOpen() {
        if (!isOpened()) {
            return false;
        }
        notifyOpened();
        return true;
    }

    /** Logs in: makes and keeps a new access token, then tells the callbacks. */
    public void open(AuthType authType, Activity activity) {
        String token = System.getProperty("kakao.access.token");
        if (token == null || token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs().edit().putString(KEY_TOKEN, token).apply();
        notifyOpened();
    }

    /** This stand-in starts no activity for a result, so it never claims one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** No scopes are asked for: the current token is handed back while the session is open. */
    public void updateScopes(Activity activity, List<String> requiredScopes, final AccessTokenCallback callback) {
        final String token = token();
        post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.onAccessTokenReceived(new AccessToken(token));
                } else {
                    callback.onAccessTokenFailure(new ErrorResult(-401, "session is closed"));
                }
            }
        });
    }

    public void close() {
        prefs().edit().remove(KEY_TOKEN).apply();
    }

    private String token() {
        return prefs().getString(KEY_TOKEN, null);
    }

    private void notifyOpened() {
        post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : callbacks) {
                    callback.onSessionOpened();
                }
            }
        });
    }

    private static SharedPreferences prefs() {
        Context context = KakaoSDK.getAdapter().getApplicationConfig().getApplicationContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
