// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.message.template.FeedTemplate.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate extends TemplateParams {
    private final ContentObject content;
    private final List<ButtonObject> buttons;

    private FeedTemplate(Builder builder) {
        this.content = builder.content;
        this.buttons = new ArrayList<>(builder.buttons);
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    @Override
    public String toString() {
        return "{\"object_type\":\"feed\",\"content\":" + content + ",\"buttons\":" + buttons(buttons) + "}";
    }

    /**
     * Unlike the Kakao SDK's builder, this one has no setSocial, so a feed carries no social
     * counts.
     */
    public static class Builder {
        private final ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
