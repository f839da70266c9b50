/*
 * Immutable pair of an image filename and its caption, built by LauncherConfig.parse.
 */
package com.nordevo.launcher;

public class ImageEntry {
    public final String filename;
    public final String caption;

    public ImageEntry(String filename, String caption) {
        this.filename = filename;
        this.caption = caption;
    }
}
