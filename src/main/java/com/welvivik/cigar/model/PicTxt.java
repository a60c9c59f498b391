/*
 * PicTxt is one block of mixed content, whose type is compared against TYPE_IMG or TYPE_TEXT, plus
 * display width and height. It declares no serialVersionUID, so the JVM derives one from the class
 * shape, and adding or changing fields changes it.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;

public class PicTxt implements Serializable {
    public static final String CON = "con";

    public static final String TYPE = "type";
    public static final String TYPE_IMG = "img";
    public static final String TYPE_TEXT = "text";
    //图片显示属性
    public static final String SW = "w";
    public static final String SH = "h";

    private String con;
    private String type;

    private String title;
    //图片显示属性
    private int w;
    private int h;

    public String getCon() {
        return con;
    }

    public int getH() {
        return h;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getW() {
        return w;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setW(int w) {
        this.w = w;
    }

}
