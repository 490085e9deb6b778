// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.message.template.ContentObject (setDescrption is the SDK's spelling).
package com.kakao.message.template;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private final String description;

    private ContentObject(Builder builder) {
        this.title = builder.title;
        this.imageUrl = builder.imageUrl;
        this.link = builder.link;
        this.description = builder.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    @Override
    public String toString() {
        return "{\"title\":" + TemplateParams.quote(title) + ",\"image_url\":" + TemplateParams.quote(imageUrl)
                + ",\"link\":" + link + ",\"description\":" + TemplateParams.quote(description) + "}";
    }

    /**
     * Only the description can be set here; the Kakao SDK's builder also takes an image width and
     * height, which this stub lacks.
     */
    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private String description;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
