// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.message.template.ButtonObject.
package com.kakao.message.template;

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    @Override
    public String toString() {
        return "{\"title\":" + TemplateParams.quote(title) + ",\"link\":" + link + "}";
    }
}
