package com.galrilio.silenteye.ui.silent;

import java.io.Serializable;

/**
 * Serializable so it can be passed as an intent extra. photoPath holds the absolute path of one
 * image file.
 */
public class PhotoModel implements Serializable {
    private String photoPath;
    /**
     * Capture time in milliseconds. It defaults to the moment the model was created, until a time
     * parsed from the file name replaces it.
     */
    private long timestamp = System.currentTimeMillis();
    private boolean isSelected = false;

    public PhotoModel() {
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
