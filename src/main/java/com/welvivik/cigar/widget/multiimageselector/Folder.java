/*
 * Holds one media directory's display name, path, cover image and image list; two folders are
 * equal when their directory paths match ignoring case.
 */
package com.welvivik.cigar.widget.multiimageselector;

import java.util.List;

public class Folder {
    public String name;
    public String dirPath;
    public Image cover;
    public List<Image> images;

    @Override
    public boolean equals(Object o) {
        try {
            Folder other = (Folder) o;
            return this.dirPath.equalsIgnoreCase(other.dirPath);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
