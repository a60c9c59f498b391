/*
 * Photo describes one image, with an optional video URL, its pixel size and two UI flags.
 * getIndexByUrl finds a photo's position in a list by comparing URLs rather than object
 * references.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Photo implements Serializable {

    public static final String URL = "URL";
    public static final String PHOTO = "photo";
    private static final long serialVersionUID = 200093129287454947L;
    private String url;
    private String videoUrl;
    private int width;
    private int height;
    private boolean isDelete;
    private boolean current;

    /**
     * Walks the list in order and stops at the first element whose url equals the given photo's
     * url. Photo does not override equals, so indexOf then returns that element's own position.
     * For URLs [a, b, c] and a photo with url b, the result is 1. Any exception is swallowed and
     * -1 is returned: a null list, a null photo, or an element with a null url reached before the
     * match.
     */
    public static final int getIndexByUrl(ArrayList<Photo> photos, Photo photo) {
        int index = -1;
        try {
            Iterator<Photo> iterator = photos.iterator();
            while (iterator.hasNext()) {
                Photo p = iterator.next();
                if (p.getUrl().equals(photo.getUrl())) {
                    index = photos.indexOf(p);
                    break;
                }
            }
        } catch (Exception e) {
        }
        return index;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
