/*
 * PublishUploadFile pairs a file path with the list of tags placed on that image. Unlike its
 * sibling models, it is not Serializable. imgtags starts empty, but setImgtags can make it null.
 */
package com.welvivik.cigar.model;

import java.util.ArrayList;
import java.util.List;

public class PublishUploadFile {

    private String filepath;
    private List<Tag> imgtags = new ArrayList<Tag>();

    public String getFilepath() {
        return filepath;
    }

    public List<Tag> getImgtags() {
        return imgtags;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setImgtags(List<Tag> imgtags) {
        this.imgtags = imgtags;
    }
}
