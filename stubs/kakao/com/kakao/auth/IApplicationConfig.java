// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.IApplicationConfig.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
