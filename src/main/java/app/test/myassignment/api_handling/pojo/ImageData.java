package app.test.myassignment.api_handling.pojo;

import java.util.List;

/**
 * The image search reply: "value" lists the images found, each with the URL of its thumbnail and
 * of the full image.
 */
public class ImageData {
    private List<Value> value;

    public List<Value> getValue() {
        return value;
    }

    public static class Value {
        private String thumbnailUrl;
        private String contentUrl;

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
