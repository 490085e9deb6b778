// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.usermgmt.callback.MeResponseCallback.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ResponseCallback<UserProfile> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();
}
