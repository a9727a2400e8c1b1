// Stand-in for org.devio.takephoto.compress.CompressConfig of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers: only the members they use, plus the getters TakePhoto reads.
package org.devio.takephoto.compress;

/**
 * How TakePhoto compresses a taken or picked picture: maxPixel caps the longer side (pixel
 * compression), maxSize caps the file size in bytes (quality compression), reserveRaw keeps the
 * original file beside the compressed one instead of replacing it.
 */
public class CompressConfig {

    private int maxSize = 200 * 1024;
    private int maxPixel = 1280;
    private boolean enablePixelCompress = true;
    private boolean enableQualityCompress = true;
    private boolean enableReserveRaw = true;

    private CompressConfig() {
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaxPixel(int maxPixel) {
        this.maxPixel = maxPixel;
    }

    public void enablePixelCompress(boolean enablePixelCompress) {
        this.enablePixelCompress = enablePixelCompress;
    }

    public void enableQualityCompress(boolean enableQualityCompress) {
        this.enableQualityCompress = enableQualityCompress;
    }

    public void enableReserveRaw(boolean enableReserveRaw) {
        this.enableReserveRaw = enableReserveRaw;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isEnablePixelCompress() {
        return enablePixelCompress;
    }

    public boolean isEnableQualityCompress() {
        return enableQualityCompress;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }

    public static class Builder {

        public Builder() {
        }

        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
