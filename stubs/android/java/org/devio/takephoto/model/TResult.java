// Stand-in for org.devio.takephoto.model.TResult of the TakePhoto library
// (com.jph.takephoto:takephoto_library), which no registry here serves. Written from this app's
// callers: only the members they use, plus the constructor TakePhoto needs.
package org.devio.takephoto.model;

import java.util.ArrayList;

/**
 * Result of one take: the pictures (this stand-in takes or picks one at a time, so there is one,
 * or none when the take failed before a picture existed).
 */
public class TResult {

    private final ArrayList<TImage> images = new ArrayList<>();

    public TResult(TImage image) {
        if (image != null) {
            images.add(image);
        }
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    /**
     * The first picture, null when there is none.
     */
    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}
