/*
 * PublishVerify carries the posting limits returned for the current user, such as a time limit,
 * post counts, required checks, a minimum level and rule text. It also holds that user's profile.
 * The factory fills the scalar fields through Gson and then rebuilds myUserInfo through
 * User.parseJson.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class PublishVerify implements Serializable {
    public static final String MYUSERINFO = "myUserInfo";
    private static final long serialVersionUID = 4315181403569246472L;

    /**
     * The int flags and counts are kept as the JSON gives them, and each stays 0 when its key is
     * absent.
     */
    private long timeLimit;//发布时间限制
    private int canAdd; //可发布帖子数
    private int canSendNum;
    private int surplusSendNum;
    private int sendNeedWeixin; //是否需要关注微信公众号
    private int sendNeedPhone;//手机验证
    private int sendMinLevel;//最低可发布帖子等级
    private String sendRule;//发帖规则
    private User myUserInfo;

    /**
     * has() guards the key, and optJSONObject still returns null when the value is not an object.
     * Gson's own myUserInfo is then kept. User.parseJson receives null as its second argument. Any
     * exception in this block, including setMyUserInfo on a null section, is swallowed, so the
     * Gson result is returned either way.
     */
    public static final PublishVerify getPublishVerifyFromJSONObject(
            final Gson gson, final JSONObject jsonObject) {
        PublishVerify section = gson.fromJson(jsonObject.toString(), PublishVerify.class);
        try {
            if (jsonObject.has(MYUSERINFO)) {
                JSONObject myUserInfo = jsonObject
                        .optJSONObject(MYUSERINFO);
                if (myUserInfo != null) {
                    User user = User.parseJson(gson, null, myUserInfo);
                    if (user != null) {
                        section.setMyUserInfo(user);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return section;
    }

    public int getCanAdd() {
        return canAdd;
    }

    public int getCanSendNum() {
        return canSendNum;
    }

    public User getMyUserInfo() {
        return myUserInfo;
    }

    public int getSendMinLevel() {
        return sendMinLevel;
    }

    public int getSendNeedPhone() {
        return sendNeedPhone;
    }

    public int getSendNeedWeixin() {
        return sendNeedWeixin;
    }

    public String getSendRule() {
        return sendRule;
    }

    public int getSurplusSendNum() {
        return surplusSendNum;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setCanAdd(int canAdd) {
        this.canAdd = canAdd;
    }

    public void setCanSendNum(int canSendNum) {
        this.canSendNum = canSendNum;
    }

    public void setMyUserInfo(User myUserInfo) {
        this.myUserInfo = myUserInfo;
    }

    public void setSendMinLevel(int sendMinLevel) {
        this.sendMinLevel = sendMinLevel;
    }

    public void setSendNeedPhone(int sendNeedPhone) {
        this.sendNeedPhone = sendNeedPhone;
    }

    public void setSendNeedWeixin(int sendNeedWeixin) {
        this.sendNeedWeixin = sendNeedWeixin;
    }

    public void setSendRule(String sendRule) {
        this.sendRule = sendRule;
    }

    public void setSurplusSendNum(int surplusSendNum) {
        this.surplusSendNum = surplusSendNum;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

}
