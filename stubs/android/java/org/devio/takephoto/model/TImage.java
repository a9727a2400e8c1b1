// Stand-in for org.devio.takephoto.model.TImage of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers: only the members they use, plus the constructor TakePhoto needs.
package org.devio.takephoto.model;

/**
 * One taken or picked picture: originalPath is the file the picture was saved to, compressPath
 * the compressed file (null when compression was not enabled; the same path as originalPath when
 * the compressed picture replaced the original).
 */
public class TImage {

    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
