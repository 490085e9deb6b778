// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.message.template.LocationTemplate.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class LocationTemplate extends TemplateParams {
    private final String address;
    private final String addressTitle;
    private final ContentObject content;
    private final List<ButtonObject> buttons;

    private LocationTemplate(Builder builder) {
        this.address = builder.address;
        this.addressTitle = builder.addressTitle;
        this.content = builder.content;
        this.buttons = new ArrayList<>(builder.buttons);
    }

    public static Builder newBuilder(String address, ContentObject content) {
        return new Builder(address, content);
    }

    @Override
    public String toString() {
        return "{\"object_type\":\"location\",\"address\":" + quote(address) + ",\"address_title\":" + quote(addressTitle)
                + ",\"content\":" + content + ",\"buttons\":" + buttons(buttons) + "}";
    }

    /**
     * Unlike the Kakao SDK's builder, this one has no setSocial, so a location message carries no
     * social counts.
     */
    public static class Builder {
        private final String address;
        private final ContentObject content;
        private String addressTitle;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(String address, ContentObject content) {
            this.address = address;
            this.content = content;
        }

        public Builder setAddressTitle(String addressTitle) {
            this.addressTitle = addressTitle;
            return this;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public LocationTemplate build() {
            return new LocationTemplate(this);
        }
    }
}
