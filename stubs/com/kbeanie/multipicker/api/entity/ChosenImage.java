// Stand-in for the image picker library's picked-image entry (com.kbeanie.multipicker, not served).
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String originalPath;

    /**
     * Holds only the path, none of the library entry's size or thumbnail fields.
     */
    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** A readable file path of the picked image. */
    public String getOriginalPath() {
        return originalPath;
    }
}
