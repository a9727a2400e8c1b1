// Stand-in for org.devio.takephoto.model.CropOptions of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers: they fill a Builder but never build it nor hand it to TakePhoto, so this stand-in
// crops nothing; the Builder only keeps the values.
package org.devio.takephoto.model;

/**
 * Crop settings (aspect ratio, output size, whether TakePhoto's own cropper is used).
 */
public class CropOptions {

    private CropOptions() {
    }

    public static class Builder {

        private int aspectX;
        private int aspectY;
        private int outputX;
        private int outputY;
        private boolean withOwnCrop;

        public Builder() {
        }

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }
    }
}
