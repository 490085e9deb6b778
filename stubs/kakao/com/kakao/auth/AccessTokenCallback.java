// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.AccessTokenCallback.
package com.kakao.auth;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;

public abstract class AccessTokenCallback {
    public abstract void onAccessTokenReceived(AccessToken accessToken);

    public abstract void onAccessTokenFailure(ErrorResult errorResult);
}
