// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.usermgmt.UserManagement. The profile comes from the system
// properties kakao.user.id and kakao.user.nickname; without them the id is a random number made
// once per install and kept in SharedPreferences, and the nickname is "Kakao user".
package com.kakao.usermgmt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.concurrent.ThreadLocalRandom;

public final class UserManagement {
    private static final UserManagement INSTANCE = new UserManagement();
    private static final String PREFS = "kakao_session";
    private static final String KEY_USER_ID = "user_id";

    private UserManagement() {
    }

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    public void requestMe(final MeResponseCallback callback) {
        final boolean opened = Session.getCurrentSession().isOpened();
        final UserProfile profile = opened ? new UserProfile(userId(), System.getProperty("kakao.user.nickname", "Kakao user")) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
                } else {
                    callback.onSuccess(profile);
                }
            }
        });
    }

    private static synchronized long userId() {
        String property = System.getProperty("kakao.user.id");
        if (property != null && !property.isEmpty()) {
            return Long.parseLong(property);
        }
        Context context = KakaoSDK.getAdapter().getApplicationConfig().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long id = prefs.getLong(KEY_USER_ID, 0L);
        if (id == 0L) {
            id = ThreadLocalRandom.current().nextLong(1_000_000_000L, 10_000_000_000L);
            prefs.edit().putLong(KEY_USER_ID, id).apply();
        }
        return id;
    }
}
