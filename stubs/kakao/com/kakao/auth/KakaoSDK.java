// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.KakaoSDK: keeps the adapter that Session reads its context from.
package com.kakao.auth;

public final class KakaoSDK {
    private static volatile KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static void init(KakaoAdapter kakaoAdapter) {
        if (kakaoAdapter == null) {
            throw new IllegalArgumentException("KakaoAdapter is null");
        }
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        if (adapter == null) {
            throw new IllegalStateException("KakaoSDK.init(KakaoAdapter) was not called");
        }
        return adapter;
    }
}
