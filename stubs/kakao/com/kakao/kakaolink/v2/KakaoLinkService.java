// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.kakaolink.v2.KakaoLinkService. Nothing reaches KakaoTalk: the last
// template and server callback arguments are kept in static fields, and the callback's onSuccess
// runs on the main thread.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.callback.ResponseCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    /** The last template sent, and its server callback arguments (empty when none were given). */
    public static volatile TemplateParams lastSentTemplate;
    public static volatile Map<String, String> lastServerCallbackArgs;

    private KakaoLinkService() {
    }

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
        sendDefault(context, params, Collections.<String, String>emptyMap(), callback);
    }

    public void sendDefault(Context context, TemplateParams params, Map<String, String> serverCallbackArgs,
                            final ResponseCallback<KakaoLinkResponse> callback) {
        if (params == null) {
            throw new IllegalArgumentException("TemplateParams is null");
        }
        final Map<String, String> args = Collections.unmodifiableMap(new HashMap<>(serverCallbackArgs));
        lastSentTemplate = params;
        lastServerCallbackArgs = args;
        final KakaoLinkResponse response = new KakaoLinkResponse(params.toString(), args);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
