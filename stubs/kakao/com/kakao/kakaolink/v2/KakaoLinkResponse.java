// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.kakaolink.v2.KakaoLinkResponse: what was "sent".
package com.kakao.kakaolink.v2;

import java.util.Map;

public class KakaoLinkResponse {
    private final String templateMsg;
    private final Map<String, String> argumentMsg;

    KakaoLinkResponse(String templateMsg, Map<String, String> argumentMsg) {
        this.templateMsg = templateMsg;
        this.argumentMsg = argumentMsg;
    }

    @Override
    public String toString() {
        return "KakaoLinkResponse{templateMsg=" + templateMsg + ", argumentMsg=" + argumentMsg + "}";
    }
}
