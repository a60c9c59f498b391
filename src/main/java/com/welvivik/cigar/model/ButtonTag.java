/*
 * Plain tag record for a button, holding a name and three boolean states. Its id is marked with
 * xUtils' @Id as the database key.
 */
package com.welvivik.cigar.model;

import com.lidroid.xutils.db.annotation.Id;

public class ButtonTag {

    @Id
    private int id;
    private String name;
    private boolean isHot;
    private boolean isRecommend;
    private boolean isCur;

    public int getId() {
        return id;
    }

    public Boolean getIsCur() {
        return isCur;
    }

    public Boolean getIsHot() {
        return isHot;
    }

    public Boolean getIsRecommend() {
        return isRecommend;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The Boolean setters unbox into primitive fields, so passing null throws
     * NullPointerException.
     */
    public void setIsCur(Boolean isCur) {
        this.isCur = isCur;
    }

    public void setIsHot(Boolean isHot) {
        this.isHot = isHot;
    }

    public void setIsRecommend(Boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setName(String name) {
        this.name = name;
    }
}
