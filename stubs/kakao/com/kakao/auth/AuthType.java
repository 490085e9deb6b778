// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.AuthType.
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
