package com.welvivik.cigar.model;

import java.io.Serializable;

/**
 * The brief of the post an article forwards (Article.retBrief). Nothing reads its content yet.
 */
public class RetBrief implements Serializable {
	private static final long serialVersionUID = -5170348225617593911L;
}
