// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.auth.ApprovalType.
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}
