// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.message.template.TemplateParams, the common type of the
// message templates that KakaoLinkService sends.
package com.kakao.message.template;

public abstract class TemplateParams {
    static String quote(String s) {
        return s == null ? "null" : org.json.JSONObject.quote(s);
    }

    static String buttons(java.util.List<ButtonObject> buttons) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < buttons.size(); i++) {
            b.append(i == 0 ? "" : ",").append(buttons.get(i));
        }
        return b.append("]").toString();
    }
}
