// Stand-in for org.devio.takephoto.model.TakePhotoOptions of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers: only the members they use, plus the getters TakePhoto reads.
package org.devio.takephoto.model;

/**
 * Picking options: withOwnGallery (false: the system gallery, ACTION_PICK; true: any app that
 * offers images, ACTION_GET_CONTENT, as this stand-in has no gallery of its own) and correctImage
 * (turn the picture upright by its EXIF orientation).
 */
public class TakePhotoOptions {

    private boolean withOwnGallery;
    private boolean correctImage;

    private TakePhotoOptions() {
    }

    public boolean isWithOwnGallery() {
        return withOwnGallery;
    }

    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {

        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder() {
        }

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
