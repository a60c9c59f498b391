/*
 * Praise holds one user's like entry: uid, nickname, avatar and post time. Its key constants spell
 * the same names as its fields.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;

public class Praise implements Serializable {
    public static final String UID = "uid";
    public static final String POSTTIME = "posttime";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";

    private static final long serialVersionUID = 5959793656680118804L;

    private int uid;
    private String nickname;
    /**
     * Kept as a String exactly as received, unlike the numeric times in other models.
     */
    private String posttime;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPosttime() {
        return posttime;
    }

    public int getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
