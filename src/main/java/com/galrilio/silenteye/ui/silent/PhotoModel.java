package com.galrilio.silenteye.ui.silent;

import java.io.Serializable;

/**
 * Serializable so it can be passed as an intent extra. photoList holds the absolute path of one
 * image file.
 */
public class PhotoModel implements Serializable {
    private String photoList;
    /**
     * Capture time in milliseconds. It defaults to the moment the model was created, until a time
     * parsed from the file name replaces it.
     */
    private long timestamp = System.currentTimeMillis();
    private boolean isSelected = false;

    public PhotoModel() {
    }

    public String getPhotoList() {
        return photoList;
    }

    public void setPhotoList(String photoLog) {
        this.photoList = photoLog;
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
