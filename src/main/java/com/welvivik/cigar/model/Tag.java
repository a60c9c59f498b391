package com.welvivik.cigar.model;

import java.io.Serializable;

/**
 * A label placed on a picture. localDir/minDir name the picture it belongs to; left/top are its
 * pixel position while editing, x/y the position as a fraction of the picture width, and dir the
 * side its pointer is on ("left" or "right").
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = -6119483637719622084L;

	private String name;
	private String localDir;
	private String minDir;
	private String dir = "right";
	private String x;
	private String y;
	private int left;
	private int top;

	public Tag(String name, String localDir, String minDir) {
		this.name = name;
		this.localDir = localDir;
		this.minDir = minDir;
	}

	public String getName() {
		return name;
	}

	public String getLocalDir() {
		return localDir;
	}

	public String getMinDir() {
		return minDir;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
