/*
 * Holds one video's file path, display name, thumbnail path, a picture field and a time, which the
 * video picker fills with the duration in milliseconds. It is Serializable, and two videos are
 * equal when their paths match ignoring case.
 */
package com.welvivik.cigar.widget.multiimageselector;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class Video implements Serializable {
    /**
     * 产生序列号
     */
    private static final long serialVersionUID = -5665069672193792433L;
    public String path;
    public String name;
    public String localPic;
    public String pic;
    public long time;

    public Video(String path, String name, String localPath, String pic,
                 long time) {
        this.path = path;
        this.name = name;
        this.localPic = localPath;
        this.pic = pic;
        this.time = time;
    }
    /**
     * Leaves localPic and pic null; the picker sets localPic after construction.
     */
    public Video(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
    @Override
    public boolean equals(Object o) {
        try {
           Video other = (Video) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
