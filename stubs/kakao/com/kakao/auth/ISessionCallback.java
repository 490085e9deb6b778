// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.ISessionCallback.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
