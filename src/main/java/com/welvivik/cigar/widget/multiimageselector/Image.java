/*
 * Holds one image's file path, display name and date. Equality compares paths ignoring case, so
 * ImageAdapter's selection list finds, removes and numbers images by path.
 */
package com.welvivik.cigar.widget.multiimageselector;

/**
 * 图片实体
 */
public class Image {
    public String path;
    public String name;
    public long date;
    public Image(String path, String name, long date) {
        this.path = path;
        this.name = name;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        try {
            Image other = (Image) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

}
