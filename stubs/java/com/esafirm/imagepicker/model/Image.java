// Stand-in for com.esafirm.imagepicker.model.Image of the esafirm image picker (image-picker 2.x), which no
// registry here serves: a picked image as a file path.
package com.esafirm.imagepicker.model;

public class Image {
    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
