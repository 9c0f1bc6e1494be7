/*
 * Holds a user's uid and the channel's own user ID as two separate strings with no checks.
 */
package com.ey.sdk.base.model;

/**
 * 渠道用户信息
 */
public class UserInfo {
    private String uid;
    private String chUserID;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChUserID() {
        return chUserID;
    }

    public void setChUserID(String chUserID) {
        this.chUserID = chUserID;
    }
}
