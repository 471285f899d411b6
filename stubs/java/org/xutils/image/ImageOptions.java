// Stand-in replacement of the xUtils3 library (org.xutils.image.ImageOptions), written from this app's
// callers: how x.image().bind shows an image.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {
    boolean crop;
    ImageView.ScaleType scaleType;
    int loadingDrawableId;
    int failureDrawableId;

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        /** Crop the picture to the view's aspect ratio (centred). */
        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
